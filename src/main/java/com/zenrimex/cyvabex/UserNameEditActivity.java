package com.zenrimex.cyvabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.EditText;

import com.cyvabex.R;
import com.zenrimex.cyvabex.common.BaseActionBarActivity;

/**
 * Edits one name: a friend's name (asked for before adding, or changed later), a group's name or
 * the user's alias in a group. Done returns the entered text to the caller with RESULT_OK.
 */
public class UserNameEditActivity extends BaseActionBarActivity {
    private static final String EXTRA_NAME = "extra_name";
    private static final String EXTRA_HINT = "extra_hint";
    private static final String EXTRA_EDIT = "extra_edit";

    private EditText nameEdit;

    /**
     * Asks for the name of someone about to be added; the result comes back as request 1.
     */
    public static void startFromActivity(Activity activity, String name) {
        activity.startActivityForResult(createIntent(activity, name, null, false), 1);
    }

    /**
     * Result as request 1; edit comes back through isEditExtra.
     */
    public static void startFromFragment(Fragment fragment, String name, boolean edit) {
        fragment.startActivityForResult(createIntent(fragment.getContext(), name, null, edit), 1);
    }

    public static void startFromFragmentWithHint(Fragment fragment, String name, String hint,
                                                 boolean edit, int requestCode) {
        fragment.startActivityForResult(createIntent(fragment.getContext(), name, hint, edit), requestCode);
    }

    private static Intent createIntent(Context context, String name, String hint, boolean edit) {
        Intent intent = new Intent(context, UserNameEditActivity.class);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_HINT, hint);
        intent.putExtra(EXTRA_EDIT, edit);
        return intent;
    }

    /**
     * The entered name, trimmed; it may be empty.
     */
    public static String getNameExtra(Intent data) {
        return data.getStringExtra(EXTRA_NAME);
    }

    /**
     * The edit flag the screen was started with.
     */
    public static boolean isEditExtra(Intent data) {
        return data.getBooleanExtra(EXTRA_EDIT, false);
    }

    @Override
    protected final String getPageName() {
        return "UserNameEditActivity";
    }

    @Override
    protected final int getMenuRes() {
        return R.menu.action_done;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_name_edit);
        setTitle(R.string.Edit_name);
        nameEdit = (EditText) findViewById(R.id.name_edit_text_view);
        nameEdit.setHint(getIntent().getStringExtra(EXTRA_HINT));
        String name = getIntent().getStringExtra(EXTRA_NAME);
        if (name != null) {
            nameEdit.setText(name);
            nameEdit.setSelection(name.length());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            Intent data = new Intent();
            data.putExtra(EXTRA_NAME, nameEdit.getText().toString().trim());
            data.putExtra(EXTRA_EDIT, getIntent().getBooleanExtra(EXTRA_EDIT, false));
            setResult(RESULT_OK, data);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
