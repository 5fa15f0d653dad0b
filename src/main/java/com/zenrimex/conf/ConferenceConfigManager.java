/*
 * Holds one shared conference configuration, created on first use with fixed defaults and then
 * changed in place by callers. getConfig builds the config lazily from whatever settings object
 * the manager holds at that moment. The other classes in the package read capture, quality,
 * capacity and flags from that single object. A camera id is always chosen: the front camera if
 * one is reported, otherwise the default camera.
 */
package com.zenrimex.conf;

import com.zenrimex.conf.util.StringUtils;

final class ConferenceConfigManager {
    private ConferenceConfigManager() {
    }

    /**
     * Read only when getConfig first builds the config; assigning it later does not reach a config
     * that already exists.
     */
    AudioCameraManager settings;

    ConferenceConfig config;

    static final class InstanceHolder {
        static final ConferenceConfigManager instance = new ConferenceConfigManager();
    }

    /**
     * The first call fixes the config for the life of the process, since the instance is held in a
     * static holder and never replaced.
     */
    final ConferenceConfig getConfig() {
        if (config == null) {
            config = new ConferenceConfig(settings);
        }
        return config;
    }

    static final class ConferenceConfig {
        private ConferenceConfig(AudioCameraManager settings) {
            this.settings = settings;
            capacity = 6;
            // The front camera is preferred; an empty or null name means there is none, so the
            // default camera is used instead.
            captureId = AudioCameraManager.getFrontCameraName();
            if (StringUtils.isEmpty(this.captureId)) {
                captureId = AudioCameraManager.getDefaultCameraName();
            }
            routerAddress = "http:router.confhost.example:8080";
            layoutMode = 0;
            videoQuality = 2;
            width = 640;
            height = 360;
            frameRate = 30;
            smoothMode = true;
            audioOnly = false;
            videoEnabled = true;
            autoReconnect = true;
            defaultAudioOutputMode = 1;
            volumeNotificationEnabled = false;
            webCastingEnabled = false;
            squareVideo = true;
            audioOutputEnabled = true;
        }

        private AudioCameraManager settings;

        /**
         * Left null by the constructor, so ConferenceChecker.isSelf compares against null until a
         * caller sets it.
         */
        String ownUserId;
        int defaultAudioOutputMode;
        int capacity;

        boolean smoothMode;
        boolean audioOnly;
        boolean videoEnabled;
        boolean volumeNotificationEnabled;
        boolean webCastingEnabled;
        boolean squareVideo;

        private int layoutMode;
        int videoQuality;
        int width;
        int height;
        int frameRate;

        String captureId;
        String routerAddress;

        @SuppressWarnings("unused")
        private boolean autoReconnect;

        String webCastingUri;

        /** Log in without an account when a room is joined while logged out. */
        boolean anonymousLogin;
        /** The network name written for an anonymous login; null leaves the default. */
        String network;
        /** Whether the conference plays sound; the speaker is muted when false. */
        boolean audioOutputEnabled;

        /**
         * Uses the same fallback as the constructor: passing null or "" resets the capture to the
         * default camera rather than clearing it.
         */
        final void setCaptureId(String captureId) {
            if (StringUtils.isEmpty(captureId)) {
                this.captureId = AudioCameraManager.getDefaultCameraName();
            } else {
                this.captureId = captureId;
            }
        }
    }
}
