/*
 * Static helpers for Android runtime permissions covering microphone, camera, phone calls,
 * contacts, phone state and storage. Each request method checks through hasPermission and starts a
 * system request only when the permission is missing. It returns true only if the permission was
 * already granted, so false means the answer arrives later in the caller's
 * onRequestPermissionsResult under the given code. The rationale methods show a dialog pointing to
 * the app settings screen when shouldShowRequestPermissionRationale is false, and return whether
 * they showed it.
 */
package com.zenrimex.cyvabex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.cyvabex.R;

import java.util.ArrayList;

public final class PermissionHelper {

    /**
     * With checkCamera true, both microphone and camera must be granted; otherwise only the
     * microphone counts.
     */
    public static boolean hasPermissions(Context context, boolean checkCamera) {
        if (checkCamera) {
            return hasPermission(context, Manifest.permission.RECORD_AUDIO)
                    && hasPermission(context, Manifest.permission.CAMERA);
        } else {
            return hasPermission(context, Manifest.permission.RECORD_AUDIO);
        }
    }

    /**
     * Fixed codes used in this class: 1000 microphone, 1001 missing call permissions, 1002 call
     * phone, 1003 read contacts, 1004 audio and storage. Callers match results by these values.
     */
    public static boolean requestMicrophone(Activity activity) {
        final boolean granted = hasPermission(activity, Manifest.permission.RECORD_AUDIO);
        if (!granted) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.RECORD_AUDIO
            }, 1000);
        }
        return granted;
    }

    /**
     * Asks for every permission from getMissingPermissions in one request. Example: microphone
     * granted and camera not gives a request for CAMERA alone and returns false; with nothing
     * missing it returns true and makes no request.
     */
    public static boolean requestMissingPermissions(Activity activity) {
        final boolean granted;
        final ArrayList<String> permissions = getMissingPermissions(activity);
        if (permissions.size() > 0) {
            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), 1001);
            granted = false;
        } else {
            granted = true;
        }
        return granted;
    }

    public static boolean requestCallPhone(Activity activity) {
        final boolean granted = hasPermission(activity, Manifest.permission.CALL_PHONE);
        if (!granted) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.CALL_PHONE
            }, 1002);
        }
        return granted;
    }

    public static boolean requestReadContacts(Activity activity) {
        final boolean granted = hasPermission(activity, Manifest.permission.READ_CONTACTS);
        if (!granted) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.READ_CONTACTS
            }, 1003);
        }
        return granted;
    }

    /**
     * The Fragment overload routes the result to the fragment's onRequestPermissionsResult instead
     * of the activity's, with the same code 1003.
     */
    public static boolean requestReadContacts(Fragment fragment) {
        final boolean granted = hasPermission(fragment.getContext(), Manifest.permission.READ_CONTACTS);
        if (!granted) {
            fragment.requestPermissions(new String[]{
                    Manifest.permission.READ_CONTACTS
            }, 1003);
        }
        return granted;
    }

    /**
     * The caller picks the request code, as in requestStoragePermission.
     */
    public static boolean requestPhoneState(Activity activity, int requestCode) {
        final boolean granted
                = hasPermission(activity, Manifest.permission.READ_PHONE_STATE);
        if (!granted) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.READ_PHONE_STATE
            }, requestCode);
        }
        return granted;
    }

    /**
     * Only RECORD_AUDIO decides the return value and whether to ask; storage write is requested
     * alongside it but not checked on its own.
     */
    public static boolean requestAudioAndStorage(Activity activity) {
        final boolean granted = hasPermission(activity, Manifest.permission.RECORD_AUDIO);
        if (!granted) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 1004);
        }
        return granted;
    }

    public static boolean showMicrophoneRationale(Activity activity) {
        // The dialog is shown when the platform reports that no rationale is due. It reports this
        // before the first request and after the user has blocked further prompts.
        final boolean show = !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO);
        if (show) {
            createPermissionDialog(activity, activity.getString(R.string.Permission_microphone),
                    activity.getString(R.string.Permission_content_voice_call), null);
        }
        return show;
    }

    /**
     * In this variant the buttons run the caller's doNext and doCancel instead of opening
     * settings, and the dialog cannot be dismissed with back.
     */
    public static boolean showMicrophoneRationale(Activity activity,
                                                  DialogInterface.OnClickListener doNext, DialogInterface.OnClickListener doCancel) {
        final boolean show = !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO);
        if (show) {
            showPermissionDialog(activity, activity.getString(R.string.Permission_microphone),
                    activity.getString(R.string.Permission_content_voice_call), doNext, doCancel);
        }
        return show;
    }

    /**
     * Shows a dialog only when getMissingPermissionMessage names a permission; null means nothing
     * was shown, and false is returned.
     */
    public static boolean showVideoCallRationale(
            Activity activity, boolean askMicrophoneFirst, boolean askCameraFirst) {
        final String missingPermissionMsg = getMissingPermissionMessage(activity, askMicrophoneFirst, askCameraFirst);
        final boolean show = missingPermissionMsg != null;
        if (show) {
            createPermissionDialog(activity, missingPermissionMsg,
                    activity.getString(R.string.Permission_content_video_call), null);
        }
        return show;
    }

    public static boolean showCallPhoneRationale(Activity activity) {
        final boolean show = !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE);
        if (show) {
            createPermissionDialog(activity, activity.getString(R.string.Permission_phone),
                    activity.getString(R.string.Permission_content_regular_call), null);
        }
        return show;
    }

    public static boolean showCameraRationale(Activity activity) {
        final boolean show = !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
        if (show) {
            createPermissionDialog(activity, activity.getString(R.string.Permission_camera),
                    activity.getString(R.string.Permission_content_qr), null);
        }
        return show;
    }

    public static boolean showStorageRationale(Activity activity) {
        final boolean show = !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (show) {
            createPermissionDialog(activity, activity.getString(R.string.Permission_storage),
                    activity.getString(R.string.Permission_content_storage), null);
        }
        return show;
    }

    /**
     * Reads only the first result: {GRANTED, DENIED} yields true, and an empty array yields false.
     */
    public static boolean isGranted(int[] grantResults) {
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the system details screen for this package via a "package:" URI. Any exception is
     * printed and swallowed, so the caller gets no signal of failure.
     */
    public static void openAppSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The title is put into Permission_title_format, and the same title is appended to the message
     * through Permission_content_next_format. setCancelable(false) together with
     * setCanceledOnTouchOutside(false) leaves the two buttons as the only way out.
     */
    static void showPermissionDialog(Context context, String title, String msg,
                                     DialogInterface.OnClickListener doNext, DialogInterface.OnClickListener doCancel) {
        final String formattedTitle = context.getString(R.string.Permission_title_format, title);
        msg = msg + context.getString(R.string.Permission_content_next_format, title);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(formattedTitle)
                .setMessage(msg)
                .setPositiveButton(R.string.Settings, doNext)
                .setNegativeButton(R.string.Deny, doCancel)
                .setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The positive button always opens app settings. Back can still dismiss this dialog, since
     * setCancelable is not called. The shown dialog is returned so the caller can dismiss it.
     */
    public static AlertDialog createPermissionDialog(
            Context context, String title, String msg,
            DialogInterface.OnClickListener doOnCancel) {
        final String formattedTitle = context.getString(R.string.Permission_title_format, title);
        msg = msg + context.getString(R.string.Permission_content_next_format, title);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(formattedTitle)
                .setMessage(msg)
                .setPositiveButton(R.string.Settings, SettingsClickListener.create(context))
                .setNegativeButton(R.string.Deny, doOnCancel);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * The flags decide which permissions are checked. Only askMicrophoneFirst set checks the
     * microphone, only askCameraFirst set checks the camera, and neither set checks both. Both set
     * checks nothing and so yields null.
     */
    static String getMissingPermissionMessage(Activity activity, boolean askMicrophoneFirst, boolean askCameraFirst) {
        boolean camera = false;
        boolean microphone = false;

        if (askMicrophoneFirst) {
            if (!askCameraFirst) {
                microphone = !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO);
            }
        } else if (askCameraFirst) {
            camera = !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
        } else {
            camera = !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
            microphone = !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO);
        }

        // Example: camera flagged and microphone not gives the camera string; both flagged gives
        // the combined string.
        if (camera || microphone) {
            if (!camera) {
                return activity.getString(R.string.Permission_microphone);
            } else if (!microphone) {
                return activity.getString(R.string.Permission_camera);
            } else {
                return activity.getString(R.string.Permission_camera_and_microphone);
            }
        } else {
            return null;
        }
    }

    public static boolean requestStoragePermission(Activity activity, int requestCode) {
        final boolean granted = hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!granted) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, requestCode);
        }
        return granted;
    }

    /**
     * Microphone comes before camera in the list; an empty list means both are granted.
     */
    public static ArrayList<String> getMissingPermissions(Context context) {
        ArrayList<String> permissions = new ArrayList<>();
        if (!PermissionHelper.hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if (!PermissionHelper.hasPermission(context, Manifest.permission.CAMERA)) {
            permissions.add(Manifest.permission.CAMERA);
        }
        return permissions;
    }

    /**
     * Wraps ContextCompat.checkSelfPermission; every check in this class goes through here.
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
