package com.cyvabex.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cyvabex.R;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.UserIdHelper;
import com.zenrimex.cyvabex.contact.ContactInfo;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.plus.PlusManager;

import java.io.File;
import java.util.List;
import java.util.Locale;

import io.realm.Realm;

/**
 * Static helpers shared by the screens: app metadata, storage paths, screen metrics, toolbar and
 * status bar set-up, phone number and package checks.
 */
public final class ActionBarUtils {

    private ActionBarUtils() {
    }

    // MARK: - App

    /**
     * The meta-data value of the application as a string, or null when it is absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            Object value = data == null ? null : data.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getMetaDataString(Context context, String key) {
        return getMetaData(context, key);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo(JApplication.instance);
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    /**
     * The tag in diagnostics archive names: the version name.
     */
    public static String getArchiveTag(Context context) {
        return getVersionName(context);
    }

    public static boolean isDebugMode() {
        return (JApplication.instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * True while one of the app's activities is started.
     */
    public static boolean isActive() {
        return JApplication.isActivityVisible();
    }

    /**
     * True when the user has turned off the app's notifications, so pushes cannot be shown.
     */
    public static boolean isPushBlocked() {
        return !NotificationManagerCompat.from(JApplication.instance).areNotificationsEnabled();
    }

    public static boolean isPlusEnabled(Context context) {
        return PlusManager.isVip(context) && !PlusManager.isExpired(context);
    }

    /**
     * The theme entitlement is checked only for a logged-in user.
     */
    public static boolean shouldCheckTheme(Context context) {
        return LoginManager.isLoggedIn();
    }

    /**
     * Logs the request and refuses a call to the user's own uid.
     */
    public static boolean canCall(String uid, String reason) {
        DebugLog.info("canCall", uid + " " + reason);
        return uid == null || !uid.equals(UserIdHelper.getUid());
    }

    public static void log(String msg, String tag) {
        DebugLog.info(tag, msg);
    }

    /**
     * Loads the phone number metadata off the main thread, so the first check does not stall.
     */
    public static void warmUp() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PhoneNumberUtil.getInstance();
            }
        }, "warm-up").start();
    }

    public static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * The number of activities in the activity's task.
     */
    public static int getActivityCount(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && Build.VERSION.SDK_INT >= 23) {
            for (ActivityManager.AppTask task : am.getAppTasks()) {
                ActivityManager.RecentTaskInfo info = task.getTaskInfo();
                if (info.id == activity.getTaskId()) {
                    return info.numActivities;
                }
            }
        }
        return 1;
    }

    public static void startService(Context context, Class<?> service, String tag) {
        DebugLog.info(tag, "start " + service.getSimpleName());
        try {
            context.startService(new Intent(context, service));
        } catch (IllegalStateException e) {
            // The app is in the background on Android 8+; the service cannot start now.
            e.printStackTrace();
        }
    }

    public static Bitmap getLargeIcon() {
        Context context = JApplication.instance;
        Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        int w = Math.max(icon.getIntrinsicWidth(), 1);
        int h = Math.max(icon.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, w, h);
        icon.draw(canvas);
        return bitmap;
    }

    public static int getNotificationColor() {
        return ThemeManager.getPrimaryColor();
    }

    // MARK: - Packages

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    /**
     * The package's label, or the package name when it is not installed.
     */
    public static String getPackageLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    // MARK: - Storage

    /**
     * The app's external files directory, or null when there is no external storage.
     */
    public static String getStorageRoot(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir == null ? null : dir.getAbsolutePath();
    }

    /**
     * The external files directory, or the internal one without external storage.
     */
    public static String getStoragePath(Context context) {
        String root = getStorageRoot(context);
        return root != null ? root : context.getFilesDir().getAbsolutePath();
    }

    /**
     * Where the camera saves its photos and videos; created if missing.
     */
    public static String getStorageDir(Context context) {
        return makeDir(getStoragePath(context) + File.separator + "camera");
    }

    public static String getCacheDirPath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    public static String prepareCacheDir(Context context) {
        return getCacheDirPath(context);
    }

    public static String getTempDir(Context context) {
        return makeDir(getCacheDirPath(context) + File.separator + "tmp");
    }

    public static String getImageCacheDir(Context context) {
        return makeDir(getCacheDirPath(context) + File.separator + "image");
    }

    public static String getFileCacheDir(Context context) {
        return makeDir(getCacheDirPath(context) + File.separator + "file");
    }

    public static String getCropImageDir(Context context) {
        return makeDir(getCacheDirPath(context) + File.separator + "crop");
    }

    private static String makeDir(String path) {
        new File(path).mkdirs();
        return path;
    }

    /**
     * The first file in dir named by pattern with 1, 2, ... for its %d that does not exist yet.
     */
    public static File getUniqueFile(String dir, String pattern) {
        File file;
        int i = 1;
        do {
            file = new File(dir, String.format(Locale.US, pattern, i++));
        } while (file.exists());
        return file;
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteDir(File dir) {
        return deleteFile(dir);
    }

    // MARK: - Screen

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static float getDensity(Context context) {
        return getDisplayMetrics(context).density;
    }

    public static float getScaleFactor(Context context) {
        return getDensity(context);
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isRotationLocked(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
    }

    public static int getActionBarHeight(Activity activity) {
        TypedValue value = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, getDisplayMetrics(activity));
        }
        return 0;
    }

    /**
     * True when the display's real size exceeds the size given to the app, i.e. a navigation bar
     * takes the rest.
     */
    public static boolean hasNavigationBar(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        Point real = new Point();
        display.getSize(size);
        display.getRealSize(real);
        return real.x > size.x || real.y > size.y;
    }

    public static int getNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * A phone in landscape has its navigation bar at the right, so the doodle selectors need a
     * right margin.
     */
    public static boolean needsSelectorMargin(Context context) {
        return isLandscape(context) && !isTablet(context) && getNavigationBarHeight(context) > 0;
    }

    /**
     * The video height for the given width, in the screen's aspect ratio (an even number).
     */
    public static int getVideoWidth(Context context, int width) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        if (longSide <= 0) {
            return width * 9 / 16;
        }
        return (int) ((long) width * shortSide / longSide) & ~1;
    }

    /**
     * For each display rotation 0 to 3, the matrix that draws a bitmap of the natural display size
     * upright on the rotated display.
     */
    public static Matrix[] getRotationMatrices(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        int rotation = display.getRotation();
        boolean swapped = rotation == 1 || rotation == 3;
        int w = swapped ? size.y : size.x;
        int h = swapped ? size.x : size.y;
        Matrix[] matrices = new Matrix[4];
        for (int i = 0; i < 4; i++) {
            matrices[i] = new Matrix();
        }
        matrices[1].setRotate(-90);
        matrices[1].postTranslate(0, w);
        matrices[2].setRotate(180);
        matrices[2].postTranslate(w, h);
        matrices[3].setRotate(90);
        matrices[3].postTranslate(h, 0);
        return matrices;
    }

    // MARK: - Views

    public static void setViewVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void setViewsVisible(boolean visible, View... views) {
        for (View view : views) {
            setViewVisible(view, visible);
        }
    }

    // MARK: - Toolbar and system bars

    /**
     * Makes the layout's toolbar the action bar with an up button and the given title (null keeps
     * the activity's title).
     */
    public static void setupToolbar(AppCompatActivity activity, String title) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
        }
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (title != null) {
                actionBar.setTitle(title);
            }
        }
    }

    public static void setupActionBar(AppCompatActivity activity, String title) {
        setupToolbar(activity, title);
    }

    public static void setupActionBar(AppCompatActivity activity) {
        setupToolbar(activity, null);
    }

    public static void setup(AppCompatActivity activity) {
        setupToolbar(activity, null);
    }

    /**
     * Sets the action bar's title; a screen without an action bar yet gets its layout's toolbar
     * as one first.
     */
    public static void setTitle(Activity activity, String title) {
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() == null) {
            setupToolbar((AppCompatActivity) activity, null);
        }
        ActionBar actionBar = activity instanceof AppCompatActivity
                ? ((AppCompatActivity) activity).getSupportActionBar() : null;
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else {
            activity.setTitle(title);
        }
    }

    public static void setActionBarTitle(Activity activity, String title) {
        setTitle(activity, title);
    }

    /**
     * Tints the toolbar's title, up button and overflow icon.
     */
    public static void tintToolbar(Activity activity, int color) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }
        toolbar.setTitleTextColor(color);
        toolbar.setNavigationIcon(tint(toolbar.getNavigationIcon(), color));
        toolbar.setOverflowIcon(tint(toolbar.getOverflowIcon(), color));
    }

    public static void tintMenu(Menu menu) {
        tintMenu(menu, ThemeManager.getPrimaryColor());
    }

    public static void tintMenu(Menu menu, int color) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setIcon(tint(item.getIcon(), color));
        }
    }

    private static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN);
        return wrapped;
    }

    /**
     * Colors the status bar; on a light color the status bar icons turn dark.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            boolean light = ColorUtils.calculateLuminance(color) > 0.5;
            decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Lays the activity out behind a status bar of the given color (0: transparent).
     */
    public static void applyStyle(Activity activity, int statusBarColor) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setStatusBarColor(activity, statusBarColor);
    }

    public static void setSystemBarsVisible(Activity activity, boolean visible) {
        View decor = activity.getWindow().getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        if (!visible) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static void setThemeDrawable(Activity activity, int drawableId) {
        activity.getWindow().setBackgroundDrawableResource(drawableId);
    }

    public static void removePreferenceCategory(PreferenceGroup group, String key) {
        Preference category = group == null ? null : group.findPreference(key);
        if (category != null) {
            group.removePreference(category);
        }
    }

    // MARK: - Phone numbers

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    /**
     * True for text that dials as a phone number, separators allowed.
     */
    public static boolean isPhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        String stripped = PhoneNumberUtils.stripSeparators(number);
        return !TextUtils.isEmpty(stripped) && PhoneNumberUtils.isGlobalPhoneNumber(stripped);
    }

    /**
     * True for an international number ("+" and country code) of a possible length.
     */
    public static boolean isValidPhone(String phone) {
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            return util.isPossibleNumber(util.parse(phone, "ZZ"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True for an international number that is valid in its country's numbering plan.
     */
    public static boolean isValidNumber(String number) {
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            return util.isValidNumber(util.parse(number, "ZZ"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The SIM's country (ISO, upper case), or "" without a SIM.
     */
    public static String getSimCountryIso(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        return iso == null ? "" : iso.toUpperCase(Locale.US);
    }

    /**
     * The SIM's country, else the country of the mobile network.
     */
    public static String getDefaultCountry(Context context) {
        String iso = getSimCountryIso(context);
        if (TextUtils.isEmpty(iso)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String net = tm == null ? null : tm.getNetworkCountryIso();
            iso = net == null ? "" : net.toUpperCase(Locale.US);
        }
        return iso;
    }

    public static String getDeviceCountry(Context context) {
        return getDefaultCountry(context);
    }

    /**
     * The SIM's own number, or null when it is unknown or the phone permission is missing.
     */
    public static String getLine1Number(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getDefaultPhoneNumber(Context context) {
        return getLine1Number(context);
    }

    public static String getDevicePhoneNumber(Context context) {
        return getLine1Number(context);
    }

    /**
     * The friend's name, else the system contact's, else defaultName.
     */
    public static String getDisplayName(Realm realm, ServerFriend friend, String type, String id,
                                        ContactInfo contact, String defaultName) {
        if (friend != null && !TextUtils.isEmpty(friend.getDisplayName())) {
            return friend.getDisplayName();
        }
        if (contact != null && !TextUtils.isEmpty(contact.displayName)) {
            return contact.displayName;
        }
        return defaultName;
    }
}
