/*
 * Connects a SuperFixedHeadViewHolder to the six add-friend rows of its header layout, plus the
 * invite summary text and the contacts icon. Each row is stored on the holder and given a
 * debouncing click listener. Every listener calls the one shared handler, onFixedHeadItemClicked,
 * which tells the rows apart by view id. The binding keeps its own reference to each row so unbind
 * can remove all six listeners. It then clears target, so later unbind calls return early.
 */
package com.zenrimex.cyvabex;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class SuggestionsFragment$SuggestionsRecyclerViewAdapter$SuperFixedHeadViewHolder_ViewBinding implements Unbinder {
    private SuggestionsFragment.SuggestionsRecyclerViewAdapter.SuperFixedHeadViewHolder target;

    /**
     * Private copies of the six row views; unbind needs them to set each listener back to null.
     */
    private View viewCyvaBexId;

    private View viewContacts;

    private View viewFacebook;

    private View viewPhoneNumber;

    private View viewQRCode;

    private View viewInvite;

    public SuggestionsFragment$SuggestionsRecyclerViewAdapter$SuperFixedHeadViewHolder_ViewBinding(final SuggestionsFragment.SuggestionsRecyclerViewAdapter.SuperFixedHeadViewHolder target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the quoted description when the id is missing, so every row
        // id used here must exist in the inflated header layout.
        view = Utils.findRequiredView(source, R.id.item_add_friends_by_cyvabex_id, "field 'itemByCyvaBexId' and method 'onFixedHeadItemClicked'");
        target.itemByCyvaBexId = view;
        viewCyvaBexId = view;
        // Every row calls the same handler. Adding a row means binding it here and also adding an
        // id branch in onFixedHeadItemClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onFixedHeadItemClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_add_friends_by_contacts, "field 'itemByContacts' and method 'onFixedHeadItemClicked'");
        target.itemByContacts = view;
        viewContacts = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onFixedHeadItemClicked(p0);
            }
        });
        // The item_add_friends_by_search id is stored in itemByPhoneNumber; the handler's search
        // branch matches on this id.
        view = Utils.findRequiredView(source, R.id.item_add_friends_by_search, "field 'itemByPhoneNumber' and method 'onFixedHeadItemClicked'");
        target.itemByPhoneNumber = view;
        viewPhoneNumber = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onFixedHeadItemClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_add_friends_by_facebook, "field 'itemByFacebook' and method 'onFixedHeadItemClicked'");
        target.itemByFacebook = view;
        viewFacebook = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onFixedHeadItemClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_scan_qr_code, "field 'itemByQRCode' and method 'onFixedHeadItemClicked'");
        target.itemByQRCode = view;
        viewQRCode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onFixedHeadItemClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_add_friends_by_invite, "field 'itemByInvite' and method 'onFixedHeadItemClicked'");
        target.itemByInvite = view;
        viewInvite = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onFixedHeadItemClicked(p0);
            }
        });
        // These two views get no listener; the holder sets their content once in its constructor.
        target.tvInviteSummary = Utils.findRequiredViewAsType(source, R.id.tvInviteSummary, "field 'tvInviteSummary'", TextView.class);
        target.ivContacts = Utils.findRequiredViewAsType(source, R.id.icon_contacts, "field 'ivContacts'", ImageView.class);
    }

    @Override
    public void unbind() {
        // A null target means unbind already ran, so the early return makes a repeat call do
        // nothing.
        if (target == null) {
            return;
        }
        // Detaches the click listeners and drops the holder reference
        viewCyvaBexId.setOnClickListener(null);
        viewCyvaBexId = null;
        viewContacts.setOnClickListener(null);
        viewContacts = null;
        viewPhoneNumber.setOnClickListener(null);
        viewPhoneNumber = null;
        viewFacebook.setOnClickListener(null);
        viewFacebook = null;
        viewQRCode.setOnClickListener(null);
        viewQRCode = null;
        viewInvite.setOnClickListener(null);
        viewInvite = null;
        // Clearing target is what marks the binding as unbound for the check at the top of this
        // method.
        target = null;
    }

}
