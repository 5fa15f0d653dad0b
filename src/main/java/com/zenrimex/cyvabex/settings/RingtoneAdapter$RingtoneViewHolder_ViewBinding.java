/*
 * Binds the four views of a ringtone row into a RingtoneViewHolder's fields, and unbind clears
 * them again.
 */
package com.zenrimex.cyvabex.settings;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class RingtoneAdapter$RingtoneViewHolder_ViewBinding implements Unbinder {
  private RingtoneAdapter.RingtoneViewHolder target;

  public RingtoneAdapter$RingtoneViewHolder_ViewBinding(RingtoneAdapter.RingtoneViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the row layout, and the quoted field name goes
    // into the error message.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subTitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subTitle'", TextView.class);
    target.radioButton = Utils.findRequiredViewAsType(source, R.id.radio_button, "field 'radioButton'", RadioButton.class);
    target.plus = Utils.findRequiredView(source, R.id.plus, "field 'plus'");
  }

  @Override
  public void unbind() {
    RingtoneAdapter.RingtoneViewHolder target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.subTitle = null;
    target.radioButton = null;
    target.plus = null;
  }
}
