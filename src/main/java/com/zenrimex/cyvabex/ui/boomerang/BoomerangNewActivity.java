/*
 * Fills the form from the boomerang in the launch intent, if there is one, and keeps the save
 * button enabled only while name and label are non-blank. On save, a new boomerang's name,
 * description and label go as JSON to the cloud call, while an edit starts from the stored
 * boomerang. Either base is zipped with the typed fields and passed through the combiner and
 * mapper on the io scheduler. The screen then closes, first opening BoomerangShareActivity for a
 * new boomerang. The pending request is disposed in onDestroy.
 */
package com.zenrimex.cyvabex.ui.boomerang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.zenrimex.cyvabex.UserIdHelper;
import com.zenrimex.cyvabex.avatar.MediaItem;
import com.zenrimex.cyvabex.avatar.MediaPickActivity;
import com.zenrimex.cyvabex.avatar.ImageCropActivity;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.db.WebCall;
import com.zenrimex.cyvabex.net.CyvaBexCloudUtils;
import com.zenrimex.cyvabex.util.Toasts;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcUeDb;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a boomerang (a call room others reach through its link) from a name, description, label
 * and picture, or edits those of an existing one. A new boomerang is made by the web service and
 * then kept in Realm; an edit is kept in Realm only.
 */
public class BoomerangNewActivity extends BoomerangBaseActivity {

    /**
     * Request code for the picture picker; onActivityResult accepts a result only when it carries
     * this code.
     */
    private static final int REQ_PICK_AVATAR = 1;

    AvatarView avatarView;
    EditText etName;
    EditText etDescription;
    EditText etLabel;
    Button btnCreateOrEdit;

    /** The boomerang being edited, or null when a new one is made. */
    private WebCall editing;
    /**
     * Local file path of the picture. It holds the stored path when editing, is replaced by each
     * successful pick, and stays null when no picture has been chosen.
     */
    private String avatarPath;
    /**
     * Kept so onDestroy can dispose the save request, which stops its callbacks from touching a
     * finished activity.
     */
    private Disposable request;

    public static void start(Context context, WebCall webCall) {
        Intent intent = new Intent(context, BoomerangNewActivity.class);
        if (webCall != null) {
            // The extra is omitted for null, so getParcelableExtra in onCreate returns null and
            // the screen starts in create mode.
            intent.putExtra("webCall", webCall);
        }
        context.startActivity(intent);
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_boomerang_new;
    }

    @Override
    protected final String getToolbarTitle() {
        return "";
    }

    @Override
    protected final String getPageName() {
        return "BoomerangNewActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editing = getIntent().getParcelableExtra("webCall");
        if (editing != null) {
            etName.setText(editing.getName());
            etDescription.setText(editing.getDescription());
            etLabel.setText(editing.getLabel());
            // Starting from the stored local path means a save without a new pick writes the same
            // picture back through setThumbnailLocal.
            avatarPath = editing.getThumbnailLocal();
        }
        btnCreateOrEdit.setText(editing == null ? R.string.Create : R.string.edit);
        applyButtonStyle(btnCreateOrEdit);
        // Sets the avatar and the button's enabled state for the prefilled or empty form right
        // away.
        refresh();
    }

    @Override
    protected void onDestroy() {
        if (request != null) {
            request.dispose();
        }
        super.onDestroy();
    }

    void avatarPick() {
        ImageCropActivity.CropParams params = new ImageCropActivity.CropParams();
        // Crops to a square, with the avatar view's default size on both sides.
        params.width = AvatarView.DEFAULT_SIZE;
        params.height = AvatarView.DEFAULT_SIZE;
        MediaPickActivity.startCrop(this, REQ_PICK_AVATAR, params);
    }

    /** Shows the picture or initials for the name, and allows saving once name and label are set. */
    void refresh() {
        String name = etName.getText().toString().trim();
        // When editing, the stored remote thumbnail goes along with the local path; in create mode
        // only the local path and the name are passed.
        avatarView.setAvatar(editing != null ? editing.getThumbnail() : null, avatarPath, name);
        // Description is optional. For example, a name of "Team" with a label of "  " leaves a
        // blank label after trim, so the button stays disabled.
        btnCreateOrEdit.setEnabled(!TextUtils.isEmpty(name)
                && !TextUtils.isEmpty(etLabel.getText().toString().trim()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or missing data leaves the current picture
        // unchanged.
        if (requestCode == REQ_PICK_AVATAR && resultCode == RESULT_OK && data != null) {
            MediaItem item = data.getParcelableExtra("out_media");
            if (item != null) {
                avatarPath = item.path;
                refresh();
            }
        }
    }

    void createNewOrEdit() {
        // The typed values are trimmed, and the type combines the voice and video flags with
        // bitwise OR.
        WebCall input = new WebCall()
                .setName(etName.getText().toString().trim())
                .setDescription(etDescription.getText().toString().trim())
                .setLabel(etLabel.getText().toString().trim())
                .setThumbnailLocal(avatarPath)
                .setType(WebCall.TYPE_VOICE | WebCall.TYPE_VIDEO);
        Flowable<WebCall> base;
        if (editing != null) {
            // The stored boomerang serves as the base, so an edit makes no network call.
            base = Flowable.just(editing);
        } else {
            JSONObject data = new JSONObject();
            try {
                data.put("name", input.getName());
                data.put("description", input.getDescription());
                data.put("label", input.getLabel());
            } catch (JSONException e) {
                // If building the JSON fails, nothing is sent and the button keeps its current
                // state.
                return;
            }
            // The type is sent as the decimal text that String.valueOf gives for the combined
            // flags.
            base = CyvaBexCloudUtils.createOrEditBoomerang(MtcUeDb.Mtc_UeDbGetUserName(),
                    UserIdHelper.getUid(), getPackageName(), String.valueOf(input.getType()), data.toString());
        }
        // Disabling the button before subscribing blocks a second save while the first is running;
        // the error path enables it again.
        btnCreateOrEdit.setEnabled(false);
        // The base's item is zipped with the input and the combined result is then mapped.
        // subscribeOn moves the service call and the mapping off the main thread, and observeOn
        // brings the result back to it for the UI.
        request = base.zipWith(Flowable.just(input), BoomerangNewWebCallCombiner.getInstance())
                .map(BoomerangNewWebCallMapper.getInstance())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saved -> {
                    // Only a new boomerang goes on to the share screen; an edit just closes.
                    if (editing == null) {
                        BoomerangShareActivity.start(this, (WebCall) saved);
                    }
                    finish();
                }, error -> {
                    // On any error the screen stays open with the button enabled again, so the
                    // user can retry.
                    btnCreateOrEdit.setEnabled(true);
                    Toasts.showToast2(this, R.string.Please_check_the_network_and_try_again);
                });
    }

    /**
     * The boomerang as the service (or the stored one) gives it, with the fields the user typed:
     * name, description, label, picture and type.
     */
    static WebCall combineWebCalls(WebCall base, WebCall input) {
        WebCall combined = new WebCall()
                .setWid(base.getWid())
                .setUrl(base.getUrl())
                .setPwd(base.getPwd())
                .setThumbnail(base.getThumbnail())
                .setTimestamp(base.getTimestamp() != 0 ? base.getTimestamp() : System.currentTimeMillis())
                .setName(input.getName())
                .setDescription(input.getDescription())
                .setLabel(input.getLabel())
                .setThumbnailLocal(input.getThumbnailLocal())
                .setType(input.getType())
                .setSaved(true);
        return combined;
    }

    /** Stores the boomerang, keeping the call logs it already has, and returns it. */
    static WebCall mapWebCall(WebCall webCall) {
        Realm realm = RealmManager.getDefaultRealm();
        try {
            realm.executeTransaction(transactionRealm -> {
                // The lookup by wid runs inside the same transaction as the write, so both see one
                // state of the database.
                WebCall stored = transactionRealm.where(WebCall.class).equalTo(WebCall.FIELD_WID, webCall.getWid()).findFirst();
                if (stored != null) {
                    // Without copying the stored logs over, copyToRealmOrUpdate would replace them
                    // with whatever this object holds.
                    webCall.setLogs(stored.getLogs());
                }
                // Inserts a new row when no row has this wid; otherwise it overwrites the existing
                // row.
                transactionRealm.copyToRealmOrUpdate(webCall);
            });
        } finally {
            // Closed in finally, so the Realm instance is released even when the transaction
            // throws.
            realm.close();
        }
        // Returns the unmanaged argument rather than a managed copy, so the result stays usable
        // after the Realm is closed above.
        return webCall;
    }
}
