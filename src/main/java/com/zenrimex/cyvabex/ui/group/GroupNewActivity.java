/*
 * Lets the user name a new group and creates it with the members passed in by start. Tapping next
 * sends the typed name and the members to GroupManager.createGroup. A progress dialog stays up
 * until the callback reports success or failure, and both outcomes are reported through
 * ChooseUserActivity. On success the new group goes back to the caller as the "extra_server_group"
 * result. onActivityResult also handles an OK result by opening the message screen for the group
 * with the returned id.
 */
package com.zenrimex.cyvabex.ui.group;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.ChooseUserActivity;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.cloud.GroupManager;
import com.zenrimex.cyvabex.db.GroupEntity;
import com.zenrimex.cyvabex.db.GroupRepository;
import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.util.ViewBackgrounds;
import com.zenrimex.cyvabex.util.Toasts;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class GroupNewActivity extends BaseActivity {

    @BindView(R.id.btn_next)
    Button btnNext;
    @BindView(R.id.et_group_name)
    EditText etGroupName;

    private List<Person> members;
    /**
     * Source tag copied from the launching intent and passed on unchanged to the create-group
     * report.
     */
    private String asFrom;

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_group_new;
    }

    @Override
    protected final String getToolbarTitle() {
        return getString(R.string.title_set_group_name);
    }

    @Override
    protected final String getPageName() {
        return "GroupNewActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewBackgrounds.tintTextFieldBackground(etGroupName, ThemeManager.getPrimaryColor());
        ViewBackgrounds.applyDefaultBackground(btnNext);
        Analytics2.logEvent(this, "createGroupSetNameCreate");
        // The extra is missing when start was called with an empty list, because start only adds
        // it for a non-empty list; an empty list stands in then.
        members = getIntent().getParcelableArrayListExtra("extra_members");
        // Keeps members non-null, because both callbacks read members.size().
        if (members == null) {
            members = new ArrayList<>();
        }
        asFrom = getIntent().getStringExtra("extra_as_from");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Runs for any request code that returns OK; a missing or unknown group id makes the
            // lookup return null, and then nothing happens.
            GroupEntity group = GroupRepository.findGroupDefault(data.getStringExtra("groupId"));
            if (group != null) {
                MessageActivity.launch(this, Person.createWithAvatar(null, group.getGroupId(), group.getName(), null), "GroupNewActivity");
                finish();
            }
        }
    }

    @OnClick(R.id.btn_next)
    void userPicker() {
        // The name can be empty; the empty check that decides the report flag is made on the name
        // the server returned on success, and on the typed name on failure.
        final String groupName = etGroupName.getText().toString();
        GroupManager.createGroup(groupName, members, new GroupManager.GroupCreateCallback() {

            ProgressDialog dialog;

            // Both onCreated and onFailed dismiss the dialog created here, so onStart2 has to
            // come first.
            @Override
            public void onStart2() {
                dialog = ProgressDialog.show(GroupNewActivity.this, "", getString(R.string.create_group_ing));
            }

            @Override
            public void onCreated(GroupEntity groupEntity) {
                dialog.dismiss();
                ChooseUserActivity.reportCreateGroup(GroupNewActivity.this, asFrom,
                        TextUtils.isEmpty(groupEntity.getName()), members.size() + 1, true);
                Intent i = new Intent();
                i.putExtra("extra_server_group", groupEntity);
                // Sending the created group back as the result and finishing both happen here, so
                // the caller receives the group without this screen opening it.
                setResult(RESULT_OK, i);
                finish();
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailed() {
                dialog.dismiss();
                ChooseUserActivity.reportCreateGroup(GroupNewActivity.this, asFrom,
                        TextUtils.isEmpty(groupName), members.size() + 1, false);
                // The activity stays open on failure, so the user can tap next again.
                Toasts.showToast2(GroupNewActivity.this, R.string.create_group_failed);
            }
        });
    }

    /**
     * Starts this screen for result with request code 9001; when the caller gets RESULT_OK, the
     * created group is in the "extra_server_group" extra.
     */
    public static void start(Activity context, List<Person> persons, String asFrom) {
        Intent i = new Intent();
        i.setClass(context, GroupNewActivity.class);
        // Only a non-empty list is cast to ArrayList, so an empty list of any List type is
        // accepted, while a non-empty one has to be an ArrayList or the cast throws.
        if (persons.size() > 0) {
            i.putParcelableArrayListExtra("extra_members", (ArrayList<? extends Parcelable>) persons);
        }
        i.putExtra("extra_as_from", asFrom);
        context.startActivityForResult(i, 9001);
    }

}
