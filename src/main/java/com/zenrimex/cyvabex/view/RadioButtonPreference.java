/*
 * A preference row that shows a radio button widget and reports clicks on either the row or the
 * button to a listener. Clicks do not toggle the state themselves. The checked state lives in a
 * field and is pushed to the button on each bind and in setChecked.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyvabex.R;

public class RadioButtonPreference extends Preference {

    /**
     * Shared by the button and the whole row. It does not change the checked state, so the
     * listener must call setChecked for the selection to change.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (listener != null) {
                listener.onRadioButtonClick(RadioButtonPreference.this);
            }
        }
    };
    private boolean checked;
    private RadioButton radioButton;
    /**
     * Public field that is assigned directly. While it is null, clicks are ignored.
     */
    public OnRadioButtonClickListener listener;

    public RadioButtonPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.preferenceStyle);
    }

    public RadioButtonPreference(Context context) {
        this(context, null);
    }

    public RadioButtonPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWidgetLayoutResource(R.layout.radio_button_preference_widget);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        View view = holder.itemView;
        // The button reference is refreshed on every bind, because the row view can be a recycled
        // one.
        radioButton = (RadioButton) view.findViewById(R.id.radio_button);
        radioButton.setChecked(checked);
        radioButton.setOnClickListener(clickListener);
        view.setOnClickListener(clickListener);

        TextView summaryTextView = (TextView) holder.findViewById(android.R.id.summary);
        // The summary colour is set again on every bind, overriding any colour from the style.
        summaryTextView.setTextColor(getContext().getResources().getColor(R.color.text_color_secondary));
    }

    public final void setChecked(boolean checked) {
        if (checked != this.checked) {
            this.checked = checked;
            if (radioButton != null) {
                radioButton.setChecked(checked);
            }
            // notifyChanged triggers a rebind, so the new state reaches whichever row view is
            // currently shown.
            notifyChanged();
        }
    }

    public interface OnRadioButtonClickListener {
        void onRadioButtonClick(RadioButtonPreference preference);
    }
}
