/*
 * Click handler bound to one adapter position that forwards taps to
 * RingtoneAdapter.dispatchRingtoneChanged. Instances come only from the create factory, since the
 * constructor is private.
 */
package com.zenrimex.cyvabex.settings;

import android.view.View;

final class RingtoneClickListener implements View.OnClickListener {
    private final int position;
    private final RingtoneAdapter adapter;

    private RingtoneClickListener(RingtoneAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public static View.OnClickListener create(RingtoneAdapter adapter, int position) {
        return new RingtoneClickListener(adapter, position);
    }

    @Override
    public void onClick(View view) {
        RingtoneAdapter.dispatchRingtoneChanged(adapter, position);
    }
}
