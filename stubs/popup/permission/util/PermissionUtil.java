// Replacement for the small outside utility popup.permission.util, which no registry here serves:
// the permission to draw over other apps, checked and asked for through the Android settings.
package popup.permission.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public final class PermissionUtil {

    private PermissionUtil() {
    }

    public static boolean isGranted(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static void openSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
