package com.zenrimex.cyvabex;

import com.zenrimex.cyvabex.analytics.Analytics2;
import com.cyvabex.R;

import permissions.dispatcher.PermissionUtils;

final class ContactsPermissionHelper {
    private static final String[] CONTACTS_PERMISSIONS = { "android.permission.READ_CONTACTS" };

    /**
     * When hasSelfPermissions accepts the permission list, contacts load at once. Otherwise, a request is made
     * with code 13, which handleContactsPermissionResult must match.
     */
    static void requestContactsPermission(FriendsFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), CONTACTS_PERMISSIONS)) {
            fragment.loadContacts();
        } else {
            fragment.requestPermissions(CONTACTS_PERMISSIONS, 13);
        }
    }

    static void handleContactsPermissionResult(FriendsFragment fragment, int requestCode, int[] grantResult) {
        // Other request codes are ignored. A rejected result shows the permission dialog when the
        // shouldShowRequestPermissionRationale check fails. Otherwise it logs the event and,
        // outside the kids channel, opens the settings screen.
        switch (requestCode) {
            case 13:
                if (PermissionUtils.verifyPermissions(grantResult)) {
                    fragment.loadContacts();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, CONTACTS_PERMISSIONS)) {
                    PermissionHelper.createPermissionDialog(fragment.getContext(), fragment.getString(R.string.Permission_contacts), fragment.getString(R.string.Permission_content_contacts),
                            FriendsFragmentPermissionDialogClickListener.create(fragment));
                } else {
                    Analytics2.logEvent(fragment.getContext(), "contactsNotAllow", new String[0]);
                    if (!JApplication.isKidsChannel()) {
                        InfoSettingsActivity.startForFragmentResult(fragment, 2, fragment.getString(R.string.Invite_deny_contacts), 5);
                    }
                }
        }
    }
}
