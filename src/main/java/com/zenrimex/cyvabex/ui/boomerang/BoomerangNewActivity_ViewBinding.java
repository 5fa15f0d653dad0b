/*
 * Wires BoomerangNewActivity's views from a source view. The constructor finds each required view
 * by id, stores it in the activity's field and attaches handlers; unbind undoes all of this.
 * Clicks on the avatar and create button reach avatarPick and createNewOrEdit through debouncing
 * listeners. Each text change in the name, description and label fields calls refresh. The binding
 * keeps each view and watcher so unbind can detach exactly those listeners, and unbind may run
 * only once.
 */
package com.zenrimex.cyvabex.ui.boomerang;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

public class BoomerangNewActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; null means the bindings were already released.
     */
    private BoomerangNewActivity target;

    private View viewAvatar;
    private View viewName;
    private TextWatcher nameWatcher;
    private View viewDescription;
    private TextWatcher descriptionWatcher;
    private View viewLabel;
    private TextWatcher labelWatcher;
    private View viewCreate;

    public BoomerangNewActivity_ViewBinding(BoomerangNewActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws, with this description in its message, when the id is missing,
        // so the layout must contain all five ids.
        view = Utils.findRequiredView(source, R.id.avatarView, "field 'avatarView' and method 'avatarPick'");
        target.avatarView = Utils.castView(view, R.id.avatarView, "field 'avatarView'", AvatarView.class);
        viewAvatar = view;
        // The debouncing listener drops further clicks until the main thread re-enables it, so a
        // rapid double tap calls avatarPick once.
        viewAvatar.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.avatarPick();
            }
        });
        view = Utils.findRequiredView(source, R.id.etName, "field 'etName' and method 'refresh'");
        target.etName = Utils.castView(view, R.id.etName, "field 'etName'", EditText.class);
        viewName = view;
        // Only onTextChanged does work and the other two callbacks are empty, so refresh runs once
        // per edit.
        nameWatcher = new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.refresh();
            }

            @Override
            public final void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {

            }

            @Override
            public final void afterTextChanged(Editable p0) {

            }
        };
        ((TextView) view).addTextChangedListener(nameWatcher);
        // Same pattern as the name field: every edit to the description calls refresh.
        view = Utils.findRequiredView(source, R.id.etDescription, "field 'etDescription' and method 'refresh'");
        target.etDescription = Utils.castView(view, R.id.etDescription, "field 'etDescription'", EditText.class);
        viewDescription = view;
        descriptionWatcher = new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.refresh();
            }

            @Override
            public final void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {

            }

            @Override
            public final void afterTextChanged(Editable p0) {

            }
        };
        ((TextView) view).addTextChangedListener(descriptionWatcher);
        view = Utils.findRequiredView(source, R.id.etLabel, "field 'etLabel' and method 'refresh'");
        target.etLabel = Utils.castView(view, R.id.etLabel, "field 'etLabel'", EditText.class);
        viewLabel = view;
        labelWatcher = new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.refresh();
            }

            @Override
            public final void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {

            }

            @Override
            public final void afterTextChanged(Editable p0) {

            }
        };
        ((TextView) view).addTextChangedListener(labelWatcher);
        // The layout id is btnCreate while the field is btnCreateOrEdit; creating and editing both
        // go through createNewOrEdit.
        view = Utils.findRequiredView(source, R.id.btnCreate, "field 'btnCreateOrEdit' and method 'createNewOrEdit'");
        target.btnCreateOrEdit = Utils.castView(view, R.id.btnCreate, "field 'btnCreateOrEdit'", Button.class);
        viewCreate = view;
        viewCreate.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.createNewOrEdit();
            }
        });

    }

    @Override
    public void unbind() {
        BoomerangNewActivity target = this.target;
        // A second unbind throws here instead of touching views that were already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the activity's fields means the activity holds no views after unbind.
        target.avatarView = null;
        target.etName = null;
        target.etDescription = null;
        target.etLabel = null;
        target.btnCreateOrEdit = null;

        // Listeners are removed through the views and watchers kept in this object, because the
        // activity's fields were just cleared.
        viewAvatar.setOnClickListener(null);
        viewAvatar = null;
        ((TextView) viewName).removeTextChangedListener(nameWatcher);
        nameWatcher = null;
        viewName = null;
        ((TextView) viewDescription).removeTextChangedListener(descriptionWatcher);
        descriptionWatcher = null;
        viewDescription = null;
        ((TextView) viewLabel).removeTextChangedListener(labelWatcher);
        labelWatcher = null;
        viewLabel = null;
        viewCreate.setOnClickListener(null);
        viewCreate = null;
    }
}
