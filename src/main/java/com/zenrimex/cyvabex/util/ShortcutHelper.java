/*
 * Builds home-screen shortcuts that open MessageActivity for a Person. ShortcutTask loads the
 * avatar off the main thread and stores it on the Person. Then, on the main thread, it builds the
 * launch intent and draws the avatar as a circle at the launcher icon size. On O and later it asks
 * ShortcutManager to pin the shortcut; on older versions it broadcasts the install-shortcut intent
 * and shows a toast. createShortcutInfo reads person.avatar, so it runs only after the background
 * step has filled it.
 */
package com.zenrimex.cyvabex.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.zenrimex.cyvabex.UserIdHelper;
import com.zenrimex.cyvabex.avatar2.ImageLoader;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.transform.CropCircleTransformation;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public final class ShortcutHelper {
    Context context;
    int launcherIconSize;

    /**
     * Reads the launcher's large icon size once; it sizes both the fallback avatar and the final
     * circular icon.
     */
    public ShortcutHelper(Context context) {
        this.context = context;
        launcherIconSize = NullChecks.requireNonNull((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE)).getLauncherLargeIconSize();
    }

    /**
     * Uses the person's uid as the shortcut id and the already loaded person.avatar as an adaptive
     * icon.
     */
    final ShortcutInfo createShortcutInfo(Person person) {
        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, person.uid)
                .setIntent(createShortcutIntent(person)).setIcon(Icon.createWithAdaptiveBitmap(person.avatar));

        String label = person.displayName;
        // A label of 30 chars or more keeps its first 29, trimmed, plus an ellipsis, so the long
        // label is at most 30 chars.
        if (label.length() < 30) {
            builder.setLongLabel(label);
        } else {
            builder.setLongLabel(label.substring(0, 29).trim() + "…");
        }
        // The short label follows the same rule at 12: a 15-char name keeps its first 11 chars,
        // trimmed, plus an ellipsis.
        if (label.length() < 12) {
            builder.setShortLabel(label);
        } else {
            builder.setShortLabel(label.substring(0, 11).trim() + "…");
        }

        return builder.build();
    }

    /**
     * Picasso's get() loads synchronously, so this runs on a background thread such as
     * doInBackground. Only IOException is caught; other failures reach the caller.
     */
    final Bitmap loadAvatarBitmap(Person person) {
        Bitmap large = null;
        try {
            if (!TextUtils.isEmpty(person.avatarSmall)) {
                large = Picasso.with(context)
                        .load(ImageLoader.normalizeUrl(person.avatarSmall))
                        .transform(new CropCircleTransformation())
                        .resize(AvatarView.DEFAULT_SIZE, AvatarView.DEFAULT_SIZE)
                        .get();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // An empty URL or a failed load falls back to an avatar drawn from the display name,
        // passing 35% of the icon size, e.g. 67 for a 192 px icon.
        if (large == null) {
            large = AvatarView.createAvatarBitmap(context, person.displayName,
                    (int) (launcherIconSize * 0.35f), -1, launcherIconSize);
        }

        return large;
    }

    /**
     * Used both inside the pinned ShortcutInfo and as the target of the older broadcast, so both
     * paths open the same screen with the same extras.
     */
    final Intent createShortcutIntent(Person person) {
        Intent shortcutIntent = new Intent(Intent.ACTION_VIEW);
        shortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shortcutIntent.setClassName(context.getPackageName(), MessageActivity.class.getName());
        shortcutIntent.putExtra("extra_logged_uid", UserIdHelper.getUid());
        shortcutIntent.putExtra("extra_uid", person.uid);
        shortcutIntent.putExtra("extra_uri", person.uri);
        shortcutIntent.putExtra("extra_display_name", person.displayName);
        shortcutIntent.putExtra("extra_avatar_small", person.avatarSmall);
        // Start in a fresh task without animation
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        shortcutIntent.putExtra("com.android.launcher.intent.extra.shortcut.INGORE_LAUNCH_ANIMATION", false);
        return shortcutIntent;
    }

    /**
     * Execute with one Person. doInBackground fills its avatar, and onPostExecute publishes the
     * shortcut on the main thread. As an inner class it holds the helper and its context until it
     * finishes.
     */
    @SuppressLint("StaticFieldLeak")
    public final class ShortcutTask extends AsyncTask<Person, Void, Person> {


        @Override
        protected final Person doInBackground(Person... params) {
            // Only the first Person is used, so execute must be given at least one.
            Person person = params[0];
            person.avatar = loadAvatarBitmap(person);
            return person;
        }

        @Override
        protected final void onPostExecute(Person person) {
            super.onPostExecute(person);

            ShortcutHelper helper = ShortcutHelper.this;

            // On O and later the extras below are added to the result intent that the system
            // builds; older versions start from an empty intent.
            Intent moveLoingIntent = null;
            if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.O)) {
                moveLoingIntent = NullChecks.requireNonNull((ShortcutManager)
                        helper.context.getSystemService(Context.SHORTCUT_SERVICE))
                        .createShortcutResultIntent(helper.createShortcutInfo(person));
            }

            Intent shortcutIntent = helper.createShortcutIntent(person);

            // The avatar is scaled to fill a square the size of the launcher icon before it is
            // masked.
            Drawable iconDrawable = new BitmapDrawable(person.avatar);
            // Draw drawable to bitmap
            Bitmap bitmap = Bitmap.createBitmap(helper.launcherIconSize, helper.launcherIconSize,
                    Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            Rect rect = new Rect(0, 0, helper.launcherIconSize, helper.launcherIconSize);
            iconDrawable.setBounds(rect);
            iconDrawable.draw(canvas);
            android.support.v4.graphics.drawable.RoundedBitmapDrawable roundedDrawable =
                    android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory.create(helper.context.getResources(), bitmap);
            roundedDrawable.setAntiAlias(true);
            // A corner radius of half the side turns the square into a circle; with integer
            // division a 192 px icon gives 96.
            roundedDrawable.setCornerRadius(helper.launcherIconSize / 2);
            // Convert roundedDrawable to bitmap.
            Bitmap roundedBitmap = Bitmap.createBitmap(helper.launcherIconSize, helper.launcherIconSize,
                    Bitmap.Config.ARGB_4444);
            canvas.setBitmap(roundedBitmap);
            roundedDrawable.setBounds(rect);
            roundedDrawable.draw(canvas);
            // Detaches the canvas so nothing more is drawn into roundedBitmap.
            canvas.setBitmap(null);

            Intent intent = moveLoingIntent != null ? moveLoingIntent : new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, roundedBitmap);
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, person.displayName);

            // On O and later the shortcut is pinned through ShortcutManager with no callback, and
            // no toast is shown.
            if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.O)) {
                NullChecks.requireNonNull((ShortcutManager)
                        helper.context.getSystemService(Context.SHORTCUT_SERVICE))
                        .requestPinShortcut(helper.createShortcutInfo(person), null);
            } else {
                // The launcher takes the icon, target intent and name from the broadcast extras.
                // The toast is shown as soon as the broadcast is sent, with no reply from the
                // launcher.
                intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                helper.context.sendBroadcast(intent);

                String shortcutName = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
                Toasts.showToast(helper.context, helper.context.getString(
                        R.string.create_person_shortcut_successful, shortcutName));
            }
        }

        private ShortcutTask() {}

        /**
         * The only public constructor; the byte argument is not read.
         */
        public ShortcutTask(byte ignored) {
            this();
        }
    }
}
