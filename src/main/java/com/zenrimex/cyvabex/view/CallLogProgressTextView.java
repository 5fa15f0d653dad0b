/*
 * A text view that shows an integer progress as "N%" and also stores a call log id.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CallLogProgressTextView extends AppCompatTextView {
    private int callLogId;
    private int progress;

    public CallLogProgressTextView(Context context) {
        super(context);
    }

    public CallLogProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CallLogProgressTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallLogId(int callLogId) {
        // The id is only stored; nothing here displays it.
        if (this.callLogId != callLogId) {
            this.callLogId = callLogId;
        }
    }

    public void setProgress(int progress) {
        // The text changes only when the value differs. A fresh view starts at 0, so
        // setProgress(0) sets no text, while 42 shows "42%".
        if (this.progress != progress) {
            this.progress = progress;
            setText(progress + "%");
        }
    }
}
