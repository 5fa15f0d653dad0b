/*
 * Declares the single multi-party call manager reached through getInstance. The holder class
 * creates one MultiCallManagerImpl on first use and returns it every time after. initialize must
 * run before startCall. The package-private methods serve the call screen, timer and floating
 * bubble.
 */
package com.zenrimex.conf.jccomponent.multicall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenrimex.conf.jccomponent.multicall.model.AvatarHolder;
import com.zenrimex.conf.jccomponent.multicall.model.CallInfo;

public abstract class MultiCallManager {

    /**
     * Supplied with startCall; it opens the member picker and creates the avatar holder for each
     * participant.
     */
    public interface MultiCallDelegate {

        void onPickMembers(Activity activity);

        AvatarHolder createAvatarHolder(String participantId);
    }

    public abstract void initialize(Context context);


    public abstract boolean startCall(CallInfo call, MultiCallDelegate delegate);

    public abstract boolean hasPendingCall();

    public abstract boolean resumeCall();

    public abstract boolean resumeWithIntent(Intent intent);

    public abstract boolean isCallConnected();

    public abstract CallRenderModel.RenderModelFactory getRenderFactory();

    public abstract String getRoomName();

    abstract void pickMembers(Activity activity);

    abstract long getStartElapsed();

    public abstract long getStartWall();

    abstract void setTimestamps(long start, long wall);

    abstract void showFloatWindow();

    abstract void hideFloatWindow();

    public abstract void release();

    public static MultiCallManager getInstance() {
        return InstanceHolder.getInstance();
    }

    private static final class InstanceHolder {
        private static final MultiCallManager instance = new MultiCallManagerImpl();
        public static MultiCallManager getInstance() {
            return instance;
        }
    }
}
