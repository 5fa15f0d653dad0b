/*
 * Runs ChooseUserActivity actions that need runtime permissions, asking the system first when they
 * are missing. Each entry point checks its permission array with
 * PermissionUtils.hasSelfPermissions and, if granted, calls the activity at once. Otherwise it
 * parks the action in a static pending field and calls ActivityCompat.requestPermissions with a
 * fixed request code. The activity must pass its permission results to onRequestPermissionsResult,
 * which matches the code, runs the parked action's grant() only when verifyPermissions accepts the
 * results, and then clears that field. Parked actions hold the activity through a WeakReference,
 * so an action whose activity is gone does nothing.
 */
package com.zenrimex.cyvabex;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import com.zenrimex.cyvabex.call2.Person;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

final class ChooseUserPermissions {

    // single
    private static final String[] singleAddPermissions = new
            String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Both single-contact actions are gated by the same storage write permission as
     * singleAddPermissions, under separate request codes 7 and 8.
     */
    private static final String[] singleRemovePermissions = new
            String[]  {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    // multi
    private static final String[] cameraMicPermissions = new
            String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    /**
     * A voice call needs only the microphone (code 10), while cameraMicPermissions gates the video
     * call (code 9).
     */
    private static final String[] micPermissions = new
            String[] {Manifest.permission.RECORD_AUDIO};

    /**
     * Each list or map array pairs with one request code: list remove 3, list add 4, map remove 5,
     * map add 6. The remove arrays require camera and microphone, the add arrays only the
     * microphone.
     */
    private static final String[] listRemovePermissions = new
            String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    private static final String[] listAddPermissions = new
            String[] {Manifest.permission.RECORD_AUDIO};

    private static final String[] mapRemovePermissions = new
            String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    private static final String[] mapAddPermissions = new
            String[] {Manifest.permission.RECORD_AUDIO};

    /**
     * There is one slot per request code, and a slot holds only the latest parked action. A second
     * call before the result arrives overwrites the first, which then never runs. Being static,
     * the slots are shared by every ChooseUserActivity instance.
     */
    private static permissions.dispatcher.GrantableRequest pendingListRemoveCallback;
    private static permissions.dispatcher.GrantableRequest pendingListAddCallback;
    private static permissions.dispatcher.GrantableRequest pendingMapRemoveCallback;
    private static permissions.dispatcher.GrantableRequest pendingMapAddCallback;

    /**
     * Example: with RECORD_AUDIO already granted, createVoiceGroup(items) runs right away;
     * otherwise the items are kept in a ListAddAction until code 4 comes back granted.
     */
    static void addContacts(ChooseUserActivity activity, ArrayList<Person> items) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, listAddPermissions)) {
            activity.createVoiceGroup(items);
        } else {
            pendingListAddCallback = new ListAddAction(activity, items);
            // Request code 4 must stay equal to the matching case in onRequestPermissionsResult,
            // or the parked action is never run or cleared.
            ActivityCompat.requestPermissions(activity, listAddPermissions, 4);
        }
    }

    /**
     * Needs both microphone and camera and leads to createVideoGroup, parked under code 3.
     */
    static void removeContacts(ChooseUserActivity activity, ArrayList<Person> items) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, listRemovePermissions)) {
            activity.createVideoGroup(items);
        } else {
            pendingListRemoveCallback = new ListRemoveAction(activity, items);
            ActivityCompat.requestPermissions(activity, listRemovePermissions, 3);
        }
    }

    /**
     * The map variants work the same way: callMembersVoice needs only the microphone (code 6), and
     * removeContactMap's callMembersVideo needs camera and microphone (code 5).
     */
    static void addContactMap(ChooseUserActivity activity, Map<String, Person> map) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, mapAddPermissions)) {
            activity.callMembersVoice(map);
        } else {
            pendingMapAddCallback = new MapAddAction(activity, map);
            ActivityCompat.requestPermissions(activity, mapAddPermissions, 6);
        }
    }

    static void removeContactMap(ChooseUserActivity activity, Map<String, Person> map) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, mapRemovePermissions)) {
            activity.callMembersVideo(map);
        } else {
            pendingMapRemoveCallback = new MapRemoveAction(activity, map);
            ActivityCompat.requestPermissions(activity, mapRemovePermissions, 5);
        }
    }

    private static permissions.dispatcher.GrantableRequest pendingSingleAddCallback;
    private static permissions.dispatcher.GrantableRequest pendingSingleRemoveCallback;

    /**
     * The single-contact variants pass one Person to shareImageToContact (code 7) or
     * shareVideoToContact (code 8) once storage write is granted.
     */
    static void addContact(ChooseUserActivity activity, Person p2) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, singleAddPermissions)) {
            activity.shareImageToContact(p2);
        } else {
            pendingSingleAddCallback = new SingleAddAction(activity, p2);
            ActivityCompat.requestPermissions(activity, singleAddPermissions, 7);
        }
    }

    static void removeContact(ChooseUserActivity activity, Person p2) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, singleRemovePermissions)) {
            activity.shareVideoToContact(p2);
        } else {
            pendingSingleRemoveCallback = new SingleRemoveAction(activity, p2);
            ActivityCompat.requestPermissions(activity, singleRemovePermissions, 8);
        }
    }

    /**
     * Nothing is parked here. On a granted code 10 the result handler calls startVoiceCall on
     * whichever activity it is given.
     */
    static void startAudioAction(ChooseUserActivity activity) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, micPermissions)) {
            activity.startVoiceCall();
        } else {
            ActivityCompat.requestPermissions(activity, micPermissions, 10);
        }
    }

    /**
     * Same pattern for video under code 9, calling startVideoCall once both camera and microphone
     * are granted.
     */
    static void startAudioVideoAction(ChooseUserActivity activity) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, cameraMicPermissions)) {
            activity.startVideoCall();
        } else {
            ActivityCompat.requestPermissions(activity, cameraMicPermissions, 9);
        }
    }

    /**
     * The activity must call this from its own onRequestPermissionsResult. Codes not listed, such
     * as those PermissionHelper uses, pass through the switch untouched.
     */
    static void onRequestPermissionsResult(ChooseUserActivity activity,
                                           int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 7:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingSingleAddCallback != null) {
                        pendingSingleAddCallback.grant();
                    }
                }
                // The slot is cleared on denial too, so a refused action cannot run on a later,
                // unrelated grant of the same code.
                pendingSingleAddCallback = null;
                break;
            case 8:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingSingleRemoveCallback != null) {
                        pendingSingleRemoveCallback.grant();
                    }
                }
                pendingSingleRemoveCallback = null;
                break;
            // Codes 9 and 10 have no slot; they act directly on the activity argument.
            case 9:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.startVideoCall();
                }
                break;
            case 10:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.startVoiceCall();
                }
                break;
            case 3:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingListRemoveCallback != null) {
                        pendingListRemoveCallback.grant();
                    }
                }
                pendingListRemoveCallback = null;
                break;
            case 4:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingListAddCallback != null) {
                        pendingListAddCallback.grant();
                    }
                }
                pendingListAddCallback = null;
                break;
            case 5:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingMapRemoveCallback != null) {
                        pendingMapRemoveCallback.grant();
                    }
                }
                pendingMapRemoveCallback = null;
                break;
            case 6:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingMapAddCallback != null) {
                        pendingMapAddCallback.grant();
                    }
                }
                pendingMapAddCallback = null;
                break;
        }
    }

    /**
     * Parked form of addContactMap. It keeps the map and only a weak link to the activity, so the
     * static slot does not keep the activity alive while the permission dialog is up.
     */
    private static final class MapAddAction implements permissions.dispatcher.GrantableRequest {

        private final WeakReference<ChooseUserActivity> activityRef;
        private final Map<String, Person> map;

        @Override
        public final void grant() {
            // Returns null once the activity is collected, and grant() then skips the call.
            ChooseUserActivity activity = activityRef.get();
            if (activity != null) {
                activity.callMembersVoice(map);
            }
        }

        private MapAddAction(ChooseUserActivity activity, Map<String, Person> map) {
            this.activityRef = new WeakReference<>(activity);
            this.map = map;
        }
    }

    /**
     * Parked form of removeContactMap, replayed as callMembersVideo.
     */
    private static final class MapRemoveAction implements permissions.dispatcher.GrantableRequest {

        private final WeakReference<ChooseUserActivity> activityRef;
        private final Map<String, Person> map;

        @Override
        public final void grant() {
            ChooseUserActivity activity = activityRef.get();
            if (activity != null) {
                activity.callMembersVideo(map);
            }
        }

        private MapRemoveAction(ChooseUserActivity activity,
                                Map<String, Person> map) {
            this.activityRef = new WeakReference<>(activity);
            this.map = map;
        }
    }

    /**
     * Parked form of addContacts, replayed as createVoiceGroup with the same list object it was
     * given.
     */
    private static final class ListAddAction implements permissions.dispatcher.GrantableRequest {

        private final WeakReference<ChooseUserActivity> activityRef;
        private final ArrayList<Person> items;

        @Override
        public final void grant() {
            ChooseUserActivity activity = activityRef.get();
            if (activity != null) {
                activity.createVoiceGroup(items);
            }
        }

        private ListAddAction(ChooseUserActivity activity,
                              ArrayList<Person> items) {
            this.activityRef = new WeakReference<>(activity);
            this.items = items;
        }
    }

    /**
     * Parked form of removeContacts, replayed as createVideoGroup.
     */
    private static final class ListRemoveAction implements permissions.dispatcher.GrantableRequest {

        private final WeakReference<ChooseUserActivity> activityRef;
        private final ArrayList<Person> items;

        @Override
        public final void grant() {
            ChooseUserActivity activity = activityRef.get();
            if (activity != null) {
                activity.createVideoGroup(items);
            }
        }

        private ListRemoveAction(ChooseUserActivity activity,
                                 ArrayList<Person> items) {
            this.activityRef = new WeakReference<>(activity);
            this.items = items;
        }
    }

    /**
     * Parked form of removeContact, replayed as shareVideoToContact.
     */
    private static final class SingleRemoveAction implements permissions.dispatcher.GrantableRequest {

        private final WeakReference<ChooseUserActivity> activityRef;
        private final Person item;

        @Override
        public final void grant() {
            ChooseUserActivity activity = activityRef.get();
            if (activity != null) {
                activity.shareVideoToContact(item);
            }
        }

        private SingleRemoveAction(ChooseUserActivity activity, Person item) {
            this.activityRef = new WeakReference<>(activity);
            this.item = item;
        }
    }

    /**
     * Parked form of addContact, replayed as shareImageToContact.
     */
    private static final class SingleAddAction implements permissions.dispatcher.GrantableRequest {

        private final WeakReference<ChooseUserActivity> activityRef;
        private final Person item;

        @Override
        public final void grant() {
            ChooseUserActivity activity = activityRef.get();
            if (activity != null) {
                activity.shareImageToContact(item);
            }
        }

        private SingleAddAction(ChooseUserActivity activity, Person item) {
            this.activityRef = new WeakReference<>(activity);
            this.item = item;
        }
    }
}
