/*
 * A token-entry text field whose tokens are server members, each shown as a small inflated text
 * chip. Each chip shows the member's display name on a background produced by the theme manager.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.util.NullChecks;
import com.zenrimex.cyvabex.view.spantextview.TokenCompleteTextView;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeManager;

public class ServerMemberSearchTextView extends TokenCompleteTextView {

    @Override
    protected final View getViewForObject(Object object) {
        // Every token object is cast to ServerMember, so any other type added as a token throws
        // ClassCastException here.
        ServerMember result = (ServerMember) object;

        LayoutInflater inflater = NullChecks.requireNonNull((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // The parent is passed only so layout parameters are resolved. attachToRoot is false, and
        // the base class places the returned view.
        TextView view = (TextView) inflater.inflate(R.layout.item_span_view, (ViewGroup) ServerMemberSearchTextView.this.getParent(), false);
        view.setBackgroundDrawable(ThemeManager.createSpanTextBackground());
        view.setText(result.getDisplayName());

        return view;
    }

    public ServerMemberSearchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
