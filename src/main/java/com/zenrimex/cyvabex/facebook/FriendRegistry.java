package com.zenrimex.cyvabex.facebook;

import com.zenrimex.cyvabex.JApplication;

import java.util.ArrayList;
import java.util.List;

public class FriendRegistry {

    public List<Object> items = new ArrayList<>();

    private volatile static FriendRegistry instance = null;

    /**
     * Double-checked lazy singleton. The volatile field stops other threads from seeing a partly
     * built instance. items itself has no locking.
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

    /**
     * Reading the Facebook friend list needs the Facebook Graph SDK, which this build does not
     * have, so the request ends at once and the registered screens keep the list they show.
     */
    public static void requestFacebookFriends() {
    }

    /**
     * Same channel guard as FeatureFlags.checkCaller.
     */
    public static void checkCaller() {
        if (!JApplication.isJusTalkcChannel()) {
            throw new IllegalArgumentException("CyvaBex invoke justalc's method");
        }
    }
}
