/*
 * Keeps one text for each entry of the decline_responses array, stored under decline_response_
 * plus its index, and falls back to the array's entry where nothing is stored. getResponses builds
 * the merged list that this screen and other callers read. onItemClick edits one entry in a
 * dialog, writes or removes its key, then refills the adapter from getResponses.
 */
package com.zenrimex.cyvabex.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.cyvabex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The texts offered when an incoming call is declined with a message, from the call settings. A
 * tap edits one; an emptied text goes back to its default.
 */
public class DeclineResponsesActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ArrayAdapter<String> adapter;

    /**
     * The stored texts, or the defaults of decline_responses where none is stored.
     */
    public static List<String> getResponses(Context context) {
        String[] defaults = context.getResources().getStringArray(R.array.decline_responses);
        List<String> responses = new ArrayList<>();
        // The array's length fixes the count. With three defaults and only decline_response_1
        // stored, the result is default 0, the stored text, then default 2; stored keys past the
        // array's end are never read.
        for (int i = 0; i < defaults.length; i++) {
            responses.add(PreferenceManager.getDefaultSharedPreferences(context).getString("decline_response_" + i, defaults[i]));
        }
        return responses;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_decline_responses;
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.Decline_responses);
    }

    @Override
    protected String getPageName() {
        return "DeclineResponsesActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = (ListView) findViewById(R.id.list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResponses(this));
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        final EditText edit = new EditText(this);
        edit.setText(adapter.getItem(position));
        // Puts the cursor after the current text.
        edit.setSelection(edit.length());
        new AlertDialog.Builder(this)
                .setView(edit)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = edit.getText().toString().trim();
                        // A text of only spaces trims to empty, so its key is removed and the
                        // default shows again.
                        if (TextUtils.isEmpty(text)) {
                            PreferenceManager.getDefaultSharedPreferences(DeclineResponsesActivity.this).edit().remove("decline_response_" + position).apply();
                        } else {
                            PreferenceManager.getDefaultSharedPreferences(DeclineResponsesActivity.this).edit().putString("decline_response_" + position, text).apply();
                        }
                        // apply updates the in-memory preferences at once, so getResponses already
                        // sees the new value here; the whole list is refilled rather than one item
                        // being set.
                        adapter.clear();
                        adapter.addAll(getResponses(DeclineResponsesActivity.this));
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }
}
