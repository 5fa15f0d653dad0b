package com.zenrimex.cyvabex;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import com.zenrimex.cyvabex.call2.Person;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

/**
 * Request codes 3 to 10 must stay unique within ChooseUserActivity and match the cases in
 * onRequestPermissionsResult.
 */
final class ChooseUserPermissions {

    // single
    private static final String[] singleAddPermissions = new
            String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] singleRemovePermissions = new
            String[]  {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    // multi
    private static final String[] cameraMicPermissions = new
            String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    private static final String[] micPermissions = new
            String[] {Manifest.permission.RECORD_AUDIO};

    private static final String[] listRemovePermissions = new
            String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    private static final String[] listAddPermissions = new
            String[] {Manifest.permission.RECORD_AUDIO};

    private static final String[] mapRemovePermissions = new
            String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    private static final String[] mapAddPermissions = new
            String[] {Manifest.permission.RECORD_AUDIO};

    /**
     * Static, so only one pending action per kind survives. A second request of the same kind
     * before the result replaces the first.
     */
    private static d.a.a_2 pendingListRemoveCallback;
    private static d.a.a_2 pendingListAddCallback;
    private static d.a.a_2 pendingMapRemoveCallback;
    private static d.a.a_2 pendingMapAddCallback;

    static void addContacts(ChooseUserActivity activity, ArrayList<Person> items) {
        // Otherwise the action is parked and replayed from onRequestPermissionsResult with code 4.
        if (d.a.b_2.a(activity, listAddPermissions)) {
            activity.createVoiceGroup(items);
        } else {
            pendingListAddCallback = new ListAddAction(activity, items);
            ActivityCompat.requestPermissions(activity, listAddPermissions, 4);
        }
    }

    static void removeContacts(ChooseUserActivity activity, ArrayList<Person> items) {
        if (d.a.b_2.a(activity, listRemovePermissions)) {
            activity.createVideoGroup(items);
        } else {
            pendingListRemoveCallback = new ListRemoveAction(activity, items);
            ActivityCompat.requestPermissions(activity, listRemovePermissions, 3);
        }
    }

    static void addContactMap(ChooseUserActivity activity, Map<String, Person> map) {
        if (d.a.b_2.a(activity, mapAddPermissions)) {
            activity.callMembersVoice(map);
        } else {
            pendingMapAddCallback = new MapAddAction(activity, map);
            ActivityCompat.requestPermissions(activity, mapAddPermissions, 6);
        }
    }

    static void removeContactMap(ChooseUserActivity activity, Map<String, Person> map) {
        if (d.a.b_2.a(activity, mapRemovePermissions)) {
            activity.callMembersVideo(map);
        } else {
            pendingMapRemoveCallback = new MapRemoveAction(activity, map);
            ActivityCompat.requestPermissions(activity, mapRemovePermissions, 5);
        }
    }

    private static d.a.a_2 pendingSingleAddCallback;
    private static d.a.a_2 pendingSingleRemoveCallback;

    static void addContact(ChooseUserActivity activity, Person p2) {
        if (d.a.b_2.a(activity, singleAddPermissions)) {
            activity.shareImageToContact(p2);
        } else {
            pendingSingleAddCallback = new SingleAddAction(activity, p2);
            ActivityCompat.requestPermissions(activity, singleAddPermissions, 7);
        }
    }

    static void removeContact(ChooseUserActivity activity, Person p2) {
        if (d.a.b_2.a(activity, singleRemovePermissions)) {
            activity.shareVideoToContact(p2);
        } else {
            pendingSingleRemoveCallback = new SingleRemoveAction(activity, p2);
            ActivityCompat.requestPermissions(activity, singleRemovePermissions, 8);
        }
    }

    /**
     * No pending action is kept here. The result handler calls startVoiceCall on the activity it
     * is given.
     */
    static void startAudioAction(ChooseUserActivity activity) {
        if (d.a.b_2.a(activity, micPermissions)) {
            activity.startVoiceCall();
        } else {
            ActivityCompat.requestPermissions(activity, micPermissions, 10);
        }
    }

    static void startAudioVideoAction(ChooseUserActivity activity) {
        if (d.a.b_2.a(activity, cameraMicPermissions)) {
            activity.startVideoCall();
        } else {
            ActivityCompat.requestPermissions(activity, cameraMicPermissions, 9);
        }
    }

    /**
     * Each parked action is cleared after its result, granted or not, so a later unrelated grant
     * cannot replay it. Unknown codes are ignored.
     */
    static void onRequestPermissionsResult(ChooseUserActivity activity,
                                           int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 7:
                if (d.a.b_2.a(grantResults)) {
                    if (pendingSingleAddCallback != null) {
                        pendingSingleAddCallback.a();
                    }
                }
                pendingSingleAddCallback = null;
                break;
            case 8:
                if (d.a.b_2.a(grantResults)) {
                    if (pendingSingleRemoveCallback != null) {
                        pendingSingleRemoveCallback.a();
                    }
                }
                pendingSingleRemoveCallback = null;
                break;
            // Codes 9 and 10 act on the activity passed in, not on a stored reference.
            case 9:
                if (d.a.b_2.a(grantResults)) {
                    activity.startVideoCall();
                }
                break;
            case 10:
                if (d.a.b_2.a(grantResults)) {
                    activity.startVoiceCall();
                }
                break;
            case 3:
                if (d.a.b_2.a(grantResults)) {
                    if (pendingListRemoveCallback != null) {
                        pendingListRemoveCallback.a();
                    }
                }
                pendingListRemoveCallback = null;
                break;
            case 4:
                if (d.a.b_2.a(grantResults)) {
                    if (pendingListAddCallback != null) {
                        pendingListAddCallback.a();
                    }
                }
                pendingListAddCallback = null;
                break;
            case 5:
                if (d.a.b_2.a(grantResults)) {
                    if (pendingMapRemoveCallback != null) {
                        pendingMapRemoveCallback.a();
                    }
                }
                pendingMapRemoveCallback = null;
                break;
            case 6:
                if (d.a.b_2.a(grantResults)) {
                    if (pendingMapAddCallback != null) {
                        pendingMapAddCallback.a();
                    }
                }
                pendingMapAddCallback = null;
                break;
        }
    }

    /**
     * Holds the activity weakly so the static pending field does not keep it alive. If it is gone
     * by the time the result arrives, the action is silently dropped.
     */
    private static final class MapAddAction implements d.a.a_2 {

        private final WeakReference<ChooseUserActivity> activityRef;
        private final Map<String, Person> map;

        @Override
        public final void a() {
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
     * Same weak-reference rule as MapAddAction.
     */
    private static final class MapRemoveAction implements d.a.a_2 {

        private final WeakReference<ChooseUserActivity> activityRef;
        private final Map<String, Person> map;

        @Override
        public final void a() {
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
     * Same weak-reference rule as MapAddAction.
     */
    private static final class ListAddAction implements d.a.a_2 {

        private final WeakReference<ChooseUserActivity> activityRef;
        private final ArrayList<Person> items;

        @Override
        public final void a() {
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
     * Same weak-reference rule as MapAddAction.
     */
    private static final class ListRemoveAction implements d.a.a_2 {

        private final WeakReference<ChooseUserActivity> activityRef;
        private final ArrayList<Person> items;

        @Override
        public final void a() {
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
     * Same weak-reference rule as MapAddAction.
     */
    private static final class SingleRemoveAction implements d.a.a_2 {

        private final WeakReference<ChooseUserActivity> activityRef;
        private final Person item;

        @Override
        public final void a() {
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
     * Same weak-reference rule as MapAddAction.
     */
    private static final class SingleAddAction implements d.a.a_2 {

        private final WeakReference<ChooseUserActivity> activityRef;
        private final Person item;

        @Override
        public final void a() {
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
