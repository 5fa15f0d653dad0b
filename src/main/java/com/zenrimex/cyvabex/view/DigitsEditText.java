package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The dial pad's number field: it takes its digits from the pad, so focusing it does not open
 * the soft keyboard, and it reports every cursor move.
 */
public class DigitsEditText extends AppCompatEditText {

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int selStart);
    }

    private OnSelectionChangedListener selectionChangedListener;

    public DigitsEditText(Context context) {
        this(context, null);
    }

    public DigitsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShowSoftInputOnFocus(false);
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        selectionChangedListener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (selectionChangedListener != null) {
            selectionChangedListener.onSelectionChanged(selStart);
        }
    }
}
