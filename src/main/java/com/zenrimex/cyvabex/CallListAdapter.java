/*
 * Shows the calls in CallCell.getCalls() as list rows. The adapter keeps no copy of that static
 * list: every count and item request reads it again. getView reuses the recycled row or inflates
 * item_call_cell. It then gives that row's name, status and timer views to the row's cell, fills
 * them from the cell's data, and sends taps on the row to the cell's own onClick.
 */
package com.zenrimex.cyvabex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.TextView;

import com.zenrimex.cyvabex.call2.CallCell;
import com.cyvabex.R;

/**
 * The calls of CallCell's list, one row each; a row's views become the cell's title, subtitle and
 * timer, and a tap opens the cell's end/redial choices.
 */
public final class CallListAdapter extends BaseAdapter {
    private final Context context;

    public CallListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // The size is read from the static list on each call, so a change to the calls shows once
        // the list view asks again.
        return CallCell.getCalls().size();
    }

    @Override
    public CallCell getItem(int position) {
        return CallCell.getCalls().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when calls before this one are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_call_cell, parent, false);
        final CallCell cell = getItem(position);
        // The cell's view fields are set before the setters below, which read the cell's fields.
        cell.titleView = (TextView) view.findViewById(R.id.call_cell_name);
        cell.subtitleView = (TextView) view.findViewById(R.id.call_cell_status);
        cell.timer = (Chronometer) view.findViewById(R.id.call_cell_timer);
        cell.titleView.setText(cell.callData.displayName);
        cell.subtitleView.setText(cell.displayText);
        cell.setStatusText(cell.statusText, cell.ellipsized);
        // A new listener is set on every bind, so a recycled row always taps through to the cell
        // it shows now.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cell.onClick();
            }
        });
        return view;
    }
}
