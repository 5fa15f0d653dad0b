/*
 * Runnable that captures a video path and a Person and, when run, hands them to
 * MessageSendHelper.shareVideo; the constructor is private, so create is the only way to build
 * one.
 */
package com.zenrimex.cyvabex.im;

import com.zenrimex.cyvabex.call2.Person;

public final class ShareVideoRunnable implements Runnable {
    private final String videoPath;
    private final Person friend;

    private ShareVideoRunnable(String videoPath, Person friend) {
        this.videoPath = videoPath;
        this.friend = friend;
    }

    public static Runnable create(String videoPath, Person friend) {
        return new ShareVideoRunnable(videoPath, friend);
    }

    @Override
    public void run() {
        MessageSendHelper.shareVideo(videoPath, friend);
    }
}
