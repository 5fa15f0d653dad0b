/*
 * Keeps one process-wide list of listeners and asks the Facebook Graph API for the user's friends.
 * Each returned JSON object becomes a FacebookFriend that carries only a name, and the same list
 * is handed to every registered listener.
 */
package com.zenrimex.cyvabex.facebook;

import com.facebook.GraphRequest;
import com.zenrimex.cyvabex.JApplication;

import java.util.ArrayList;
import java.util.List;

public class FriendRegistry {

    /**
     * Each entry is cast to Listener when friends arrive, so any other object placed here throws
     * ClassCastException at that point.
     */
    public List<Object> items = new ArrayList<>();

    private volatile static FriendRegistry instance = null;

    /**
     * Double-checked locking: the volatile field lets the second null check see a fully built
     * instance without locking on every call.
     */
    public static FriendRegistry getInstance() {
        if (instance == null) {
            synchronized (FriendRegistry.class) {
                if (instance == null) {
                    instance = new FriendRegistry();
                }
            }
        }
        return instance;
    }

    /** A screen that shows the Facebook friends; it registers in items. */
    public interface Listener {
        void onFacebookFriends(ArrayList<FacebookFriend> friends);
    }

    /**
     * Asks Facebook for the signed-in user's friends and answers every registered screen on the
     * main looper.
     */
    public static void requestFacebookFriends() {
        GraphRequest.newMyFriendsRequest(objects -> {
            ArrayList<FacebookFriend> friends = new ArrayList<>();
            for (int i = 0; i < objects.length(); i++) {
                FacebookFriend friend = new FacebookFriend();
                // optString yields an empty string rather than null when the name key is absent;
                // uid, uri and serverFriend stay unset.
                friend.name = objects.optJSONObject(i).optString("name");
                friends.add(friend);
            }
            // Iterating over a copy lets a listener add or remove itself from items during the
            // callback without a ConcurrentModificationException.
            for (Object item : new ArrayList<>(getInstance().items)) {
                ((Listener) item).onFacebookFriends(friends);
            }
        }).executeAsync();
    }

    public static void checkCaller() {
        if (!JApplication.isJusTalkcChannel()) {
            throw new IllegalArgumentException("CyvaBex invoke justalc's method");
        }
    }
}
