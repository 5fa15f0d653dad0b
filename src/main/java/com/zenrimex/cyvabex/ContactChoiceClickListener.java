/*
 * Dialog handler that, after refreshing the call screen, starts either a one-to-one call or a
 * group call, depending on the choice fixed at construction.
 */
package com.zenrimex.cyvabex;

import android.content.DialogInterface;

import com.zenrimex.cyvabex.call2.Person;
import com.cyvabex.ui.CallDelegate;

import java.util.ArrayList;

final class ContactChoiceClickListener implements DialogInterface.OnClickListener {
    ContactChoiceClickListener(CallActivity callActivity, int choice, Person person, ArrayList
            contacts) {
        this.callActivity = callActivity;
        this.choice = choice;
        this.person = person;
        this.contacts = contacts;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CallDelegate.refreshCallScreen();
        // Choice 1 calls the person, keeping the current video state. Choice 2 starts a group call
        // with the held contacts. Any other value only refreshes.
        if (choice == 1) {
            CallDelegate.startCall(callActivity, person, callActivity.isVideoEnabled(), "call");
        } else if (choice == 2) {
            CallDelegate.startGroupCall(person, false, true, contacts);
        }
    }

    final CallActivity callActivity;
    final int choice;
    final Person person;
    final ArrayList contacts;
}
