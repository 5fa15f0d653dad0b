/*
 * Token field whose tokens appear as chips: each completion object, expected to be a Person, is
 * shown as a TextView inflated from item_span_view that carries the person's display name on a
 * themed background.
 */
package com.zenrimex.cyvabex.view.spantextview;

import com.cyvabex.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrimex.cyvabex.call2.Person;
import com.cyvabex.ui.ThemeManager;

public class SpanTextView extends TokenCompleteTextView {

    public SpanTextView(Context context) {
        super(context);
    }

    public SpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final View getViewForObject(Object completionText) {
        // Any other object type throws ClassCastException here.
        Person contactsBean = (Person) completionText;
        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent only supplies layout params; with attachToRoot false the chip is not added to
        // the view hierarchy.
        TextView view = (TextView) l.inflate(R.layout.item_span_view, (ViewGroup) getParent(), false);
        view.setBackgroundDrawable(ThemeManager.createSpanTextBackground());
        view.setText(contactsBean.displayName);
        return view;
    }

}
