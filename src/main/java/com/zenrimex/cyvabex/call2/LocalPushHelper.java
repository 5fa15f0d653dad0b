/*
 * Keeps a shuffled order of local push messages and a version number in default shared
 * preferences, and cancels the pending local push alarm. isLocalPushOutdated compares the saved
 * version with the version resource. shuffleMessages records the current version, then saves a new
 * random order of message positions as a JSON array. stopLocalPush and disableLocalPush both just
 * cancel the same alarm.
 */
package com.zenrimex.cyvabex.call2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.cyvabex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;

public final class LocalPushHelper {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
    private static LocalPushMessageBean pushConfig = null;
    /**
     * The saved order holds positions in this array, not the resource ids themselves.
     */
    private static final int[] messageIds = new int[]{R.string.Local_push_message1, R.string.Local_push_message2, R.string.Local_push_message3, R.string.Local_push_message4, R.string.Local_push_message5, R.string.Local_push_message6};

    public static final class LocalPushMessageBean {
        private int minDelayDays;
        private int postAtTimeByMinutes;
        private ArrayList<Object> messageList;
        private ArrayList<Object> specialMessageList;

        @Override
        public final String toString() {
            return "LocalPushMessageBean{messageList=" + messageList + ", specialMessageList=" + specialMessageList + ", minDelayDays=" + minDelayDays + ", postAtTimeByMinutes=" + postAtTimeByMinutes + '}';
        }
    }

    /**
     * With nothing saved, the default 0 counts as outdated whenever the resource version is above
     * 0.
     */
    public static boolean isLocalPushOutdated(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("settings_local_push_version", 0) < context.getResources().getInteger(R.integer.settings_local_push_version);
    }

    public static void shuffleMessages(Context context) {
        // The version is saved first, so isLocalPushOutdated already reports false before the new
        // order is written.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("settings_local_push_version", context.getResources().getInteger(R.integer.settings_local_push_version)).apply();
        int[] messageList = new int[messageIds.length];
        for (int i = 0; i < messageIds.length; i++) {
            messageList[i] = i;
        }
        Random rand = new Random();
        // Fisher-Yates shuffle: each i from the end swaps with a random index in 0..i, giving
        // every ordering of the six positions equal odds; for example, a draw of 2 at i=5 swaps
        // the last and third slots.
        for (int i = messageList.length - 1; i > 0; i--) {
            int index = rand.nextInt(i + 1);
            int temp = messageList[i];
            messageList[i] = messageList[index];
            messageList[index] = temp;
        }
        JSONArray messageJsonArray = new JSONArray();
        for (int i = 0; i < messageList.length; i++) {
            messageJsonArray.put(messageList[i]);
        }
        // Saved as text such as [3,0,5,1,4,2].
        String message = messageJsonArray.toString();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("settings_local_push_message", message).apply();
    }

    public static void stopLocalPush(Context context) {
        cancelAlarm(context);
    }

    /**
     * AlarmManager.cancel removes only alarms whose PendingIntent matches by action and request
     * code, so changing local_push_action or 10001 here would leave an alarm set with the old
     * values in place.
     */
    private static void cancelAlarm(Context context) {
        ((AlarmManager) context.getSystemService("alarm")).cancel(PendingIntent.getBroadcast(context, 10001, new Intent("local_push_action"), 268435456));
    }

    public static void disableLocalPush(Context context) {
        cancelAlarm(context);
    }
}
