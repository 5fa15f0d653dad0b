/*
 * Collects a new user's nickname, optional birthday and optional avatar after sign-up, then saves
 * them to ProfileManager and opens MainActivity. onCreate wires the form: Continue is enabled only
 * while the name is non-empty, and the birthday field is filled only through a DatePickerDialog
 * whose result arrives in onDateSet. Picking a photo goes through MediaPickActivity with request
 * code 100. onActivityResult then prefetches the cropped image, uploads it and stores the upload
 * key and local path in thumbnailUrl and thumbnailLocal. onContinue needs both set to skip the
 * add-photo prompt (request code 101), whose answer also comes back to onActivityResult.
 */
package com.zenrimex.cyvabex.login;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;

import com.cyvabex.R;
import com.cyvabex.ui.KeyboardUtils;
import com.cyvabex.ui.ThemeManager;
import com.zenrimex.cyvabex.BasicConfirmActivity;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.account.ProfileManager;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.avatar.ImageCropActivity;
import com.zenrimex.cyvabex.avatar.MediaItem;
import com.zenrimex.cyvabex.avatar.MediaPickActivity;
import com.zenrimex.cyvabex.cloud.FileUploader;
import com.zenrimex.cyvabex.transform.CropCircleTransformation;
import com.zenrimex.cyvabex.util.DialogUtil;
import com.zenrimex.cyvabex.util.Toasts;
import com.zenrimex.cyvabex.util.ViewBackgrounds;
import com.zenrimex.cyvabex.view.AvatarView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;

public class AddProfileActivity extends BaseLoginActivity implements DatePickerDialog.OnDateSetListener {

    AvatarView avatarView;
    View photoLayout;
    Button continueButton;
    EditText nameInput;

    private EditText birthdayInput;

    /**
     * The same instance formats the date in onDateSet and parses it in onContinue, so the birthday
     * text round-trips only because both sides use this default-locale MEDIUM style.
     */
    private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());

    /**
     * Upload key and local file path of the chosen avatar; both stay null until an upload started
     * in onActivityResult succeeds, and onContinue needs both to count the avatar as set.
     */
    String thumbnailUrl;
    String thumbnailLocal;
    /**
     * Created in onPreExecute of the upload task and dismissed by the upload callback on both
     * success and error.
     */
    Dialog progressDialog2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_profile);
        avatarView = (AvatarView) findViewById(R.id.account_avatar);
        photoLayout = findViewById(R.id.layout_photo);
        continueButton = (Button) findViewById(R.id.btn_continue);

        ViewBackgrounds.applyBackground(continueButton, ThemeManager.getRoseRedPrimaryColor());
        continueButton.setTextColor(ThemeManager.getWhiteColorStateList());
        // Starts disabled; the name watcher below enables it, and the nickname prefill further
        // down triggers that watcher as well.
        continueButton.setEnabled(false);
        TextInputLayout nameLayout = (TextInputLayout) findViewById(R.id.layout_input_name);
        TextInputLayout birthdayLayout = (TextInputLayout) findViewById(R.id.layout_input_birthday);

        nameInput = nameLayout.getEditText();
        birthdayInput = birthdayLayout.getEditText();

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluated on each edit, so clearing the name disables Continue again.
                continueButton.setEnabled(!TextUtils.isEmpty(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // TYPE_NULL keeps the soft keyboard from typing into the field, so its text comes only
        // from onDateSet.
        birthdayInput.setInputType(InputType.TYPE_NULL);
        birthdayInput.setOnFocusChangeListener(new AddProfileFocusListener(this));
        // The click listener covers taps while the field already has focus, when no focus change
        // happens.
        birthdayInput.setOnClickListener(v -> showDatePicker());


        ProfileManager profileManager = ProfileManager.getInstance();
        String nickName = profileManager.getNickName();
        if (!TextUtils.isEmpty(nickName)) {
            nameInput.setText(nickName);
            // Places the cursor after the prefilled name.
            nameInput.setSelection(nickName.length());
        }

        // Only displays the existing avatar; thumbnailUrl and thumbnailLocal stay null here, so
        // onContinue still shows the add-photo prompt unless a new photo is uploaded.
        if (!TextUtils.isEmpty(profileManager.getThumbnailUrl())) {
            avatarView.setAvatar(profileManager.getThumbnailUrl(), null, "");
            avatarView.setVisibility(View.VISIBLE);
            photoLayout.setVisibility(View.GONE);
        }

        final ViewGroup parentLayout = (ViewGroup) findViewById(R.id.layout_parent);

        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);

        // Scroll the form up when the keyboard hides part of it
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        Rect r = new Rect();

                        scrollView.getWindowVisibleDisplayFrame(r);

                        int height = parentLayout.getHeight();

                        // Example: a parent 1800 px tall and a visible frame 1000 px tall give
                        // 800, so the scroll view scrolls to y 800.
                        int heightDifference = height - (r.bottom - r.top);
                        if (height > r.bottom - r.top) {
                            scrollView.smoothScrollTo(0, heightDifference);
                        }
                    }
                });

        Analytics2.logEvent(this, "addProfileCreate");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 100 carries the result of MediaPickActivity.startCrop, started from
        // onAddPhoto or from the add-photo prompt; a cancelled pick leaves the form unchanged.
        if (requestCode == 100) {
            if (resultCode != RESULT_OK) {
                return;
            }
            // Expects a successful pick to carry an "out_media" MediaItem; its path is the local
            // file that is both cached and uploaded.
            MediaItem mediaItem = data.getParcelableExtra("out_media");
            final String path = mediaItem.path;

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Asks Picasso to load the picked file into its cache, circle-cropped and
                    // resized to AvatarView.DEFAULT_SIZE.
                    Picasso.with(AddProfileActivity.this)
                            .load(new File(path))
                            .transform(new CropCircleTransformation())
                            .resize(AvatarView.DEFAULT_SIZE, AvatarView.DEFAULT_SIZE)
                            .fetch();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    FileUploader.UploadCallback uploadCallback = new FileUploader.UploadCallback() {

                        @Override
                        public void onStart2() {

                        }

                        @Override
                        public void onSuccess(String key) {
                            // On success the avatar replaces the add-photo area, the upload key
                            // becomes thumbnailUrl and the picked path becomes thumbnailLocal.
                            progressDialog2.dismiss();
                            avatarView.setVisibility(View.VISIBLE);
                            photoLayout.setVisibility(View.GONE);
                            thumbnailUrl = key;
                            thumbnailLocal = path;
                            avatarView.setAvatar(thumbnailUrl, thumbnailLocal, nameInput.getText().toString());
                        }

                        @Override
                        public void onError(String error) {
                            // On error the add-photo area returns, and thumbnailUrl and
                            // thumbnailLocal keep any values an earlier successful upload set.
                            progressDialog2.dismiss();
                            avatarView.setVisibility(View.GONE);
                            photoLayout.setVisibility(View.VISIBLE);
                            Toasts.showToast2(AddProfileActivity.this, R.string.profile_save_failed);
                        }

                        @Override
                        public void onFinish() {

                        }
                    };

                    // Started from onPostExecute, so the upload begins only after doInBackground
                    // has returned.
                    FileUploader.uploadFile(path, -1, uploadCallback);

                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The dialog is assigned before the task runs, so the upload callbacks find
                    // progressDialog2 set when they dismiss it.
                    progressDialog2 = DialogUtil.showProgressDialog(
                            AddProfileActivity.this, R.string.Loading);
                }
            }.executeOnExecutor(Executors.newCachedThreadPool());
        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                Analytics2.logEvent(this, "addProfileConfirmAvatar",
                        "avatar", "1");
                ImageCropActivity.CropParams cropOptions = new ImageCropActivity.CropParams();
                cropOptions.width = AvatarView.DEFAULT_SIZE;
                cropOptions.height = AvatarView.DEFAULT_SIZE;
                MediaPickActivity.startCrop(this, 100, cropOptions);
            } else if (resultCode == 100) {
                Analytics2.logEvent(this, "addProfileConfirmAvatar",
                        "avatar", "0");
                if (JApplication.isKidsChannel()) {
                    goToMain();
                } else {
                    goToMain();
                }
            }
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // month is zero-based, as Calendar expects; the current time of day is kept, but the
        // MEDIUM format leaves it out of the text.
        calendar.set(year, month, dayOfMonth);
        String date = dateFormat.format(calendar.getTime());

        birthdayInput.setText(date);
    }

    /**
     * Handler for the add-photo view; the crop is square at AvatarView.DEFAULT_SIZE, and its
     * result arrives as request code 100.
     */
    public void onAddPhoto(View view) {
        ImageCropActivity.CropParams cropOptions = new ImageCropActivity.CropParams();
        cropOptions.width = AvatarView.DEFAULT_SIZE;
        cropOptions.height = AvatarView.DEFAULT_SIZE;
        MediaPickActivity.startCrop(this, 100, cropOptions);
    }

    public void onContinue(View view) {
        String nickName = nameInput.getText().toString();
        String birthday = birthdayInput.getText().toString();
        // Guard only, since Continue is disabled while the name is empty.
        if (TextUtils.isEmpty(nickName)) {
            return;
        }

        // Analytics flags, "1" or "0", logged at the end of both outcomes.
        String hasBirthday = "0";
        String hasAvatar = "0";

        ProfileManager profileManager = ProfileManager.getInstance();
        profileManager.setProperty("Basic.NickName", nickName);

        if (!TextUtils.isEmpty(birthday)) {
            hasBirthday = "1";
            // A parse failure is only printed: the birthday is not saved, but hasBirthday stays
            // "1".
            try {
                Date d = dateFormat.parse(birthday);
                profileManager.setBirthday(d.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // With a finished upload the avatar is saved and the user goes straight to the main
        // screen. Otherwise the prompt opens with request code 101, and this activity stays open
        // until onActivityResult.
        if (!TextUtils.isEmpty(thumbnailUrl) && !TextUtils.isEmpty(thumbnailLocal)) {
            hasAvatar = "1";
            profileManager.setProperty("thumbnailUrl", thumbnailUrl);
            profileManager.setProperty("thumbnailLocal", thumbnailLocal);
            if (JApplication.isKidsChannel()) {
                goToMain();
            } else {
                goToMain();
            }
        } else {
            BasicConfirmActivity.startWithSummary(this, getString(R.string.Your_photo_can_help_friends_recognize_you),
                    null, getString(R.string.Add_photo), getString(R.string.Later), 101);
        }

        // Runs after either branch, including after goToMain has called finish(), because finish()
        // does not end this method.
        Analytics2.logEvent(this, "addProfileContinue",
                "birthday", hasBirthday,
                "avatar", hasAvatar);
    }

    final void onBirthdayFocusChange(boolean hasFocus) {
        if (hasFocus) {
            showDatePicker();
        }
    }

    final void showDatePicker() {
        KeyboardUtils.hideKeyboard(this, nameInput);

        ProfileManager profileManager = ProfileManager.getInstance();
        // -1 means no birthday is saved yet, so the picker opens at
        // ProfileManager.defaultBirthday.
        long now = profileManager.getBirthday();
        if (now == -1) {
            now = ProfileManager.defaultBirthday;
        }
        Calendar calendar = Calendar.getInstance();
        // clear() resets every field before setTimeInMillis sets the starting date for the picker.
        calendar.clear();
        calendar.setTimeInMillis(now);

        DatePickerDialog dialog = new DatePickerDialog(this, this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        if (JApplication.isKidsChannel()) {
            // In the kids channel the earliest selectable date is a fixed timestamp.
            dialog.getDatePicker().setMinDate(1136044800000L);
        }
        // Future dates cannot be picked.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();

    }

    private void goToMain() {
        Intent intent = new Intent(AddProfileActivity.this, MainActivity.class);
        // CLEAR_TOP together with finish() keeps this screen off the back stack; tab_index 3 and
        // the "SignUpActivity" source name are passed to MainActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tab_index", 3);
        intent.putExtra("from_activity_name", "SignUpActivity");
        startActivity(intent);
        finish();
    }

}
