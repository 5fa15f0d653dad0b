/*
 * Each setter returns true only when every reflective step succeeds. A null window, or any
 * exception, gives false, and the exception is logged, so callers can fall back when the fields or
 * methods are absent. getStatusBarHeight reads the framework's status_bar_height dimension and
 * returns 0 when it is not found.
 */
package com.zenrimex.cyvabex.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Dark status bar icons on Meizu and MIUI windows, set through reflection, and the status bar height.
 */

public final class WindowFlagUtils {

    public static boolean setMeizuDarkStatusBarIcon(Window window) {
        if (window != null) {
            try {
                WindowManager.LayoutParams wmlp = window.getAttributes();
                Class<?> clzFlag = WindowManager.LayoutParams.class;
                // If either field is absent, NoSuchFieldException goes to the catch and the method
                // returns false. setAccessible lets non-public fields be read and written.
                Field fieldFlagDark = clzFlag.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field fieldFlagMeizu = clzFlag.getDeclaredField("meizuFlags");
                fieldFlagDark.setAccessible(true);
                fieldFlagMeizu.setAccessible(true);
                int flagDark = fieldFlagDark.getInt(null);
                int flagMeizu = fieldFlagMeizu.getInt(wmlp);
                // ORs the flag into the existing bits so other flags stay set; setAttributes then
                // applies the change to the window.
                fieldFlagMeizu.setInt(wmlp, flagMeizu | flagDark);
                window.setAttributes(wmlp);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean setMiuiDarkStatusBarMode(Window window) {
        if (window != null) {
            Class<?> clazz = window.getClass();
            try {
                int darkModeFlag;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The field is static, so the object passed to getInt is ignored.
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        Resources res = context.getResources();
        // getIdentifier returns 0 when no such resource exists, so the height stays 0.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            statusBarHeight = res.getDimensionPixelSize(resourceId);
        }

        return statusBarHeight;
    }
}
