/*
 * A grid video item that also holds an avatar holder made by an injected factory for its
 * participant. When the factory returned a holder, that holder's uri replaces the inherited
 * display name.
 */
package com.zenrimex.conf.jccomponent.multicall;

import com.zenrimex.conf.ConferenceClient;
import com.zenrimex.conf.jccomponent.model.VideoItem;
import com.zenrimex.conf.jccomponent.multicall.model.AvatarHolder;

public final class CallRenderModel extends VideoItem {

    public interface RenderModelFactory {
        AvatarHolder createAvatarHolder(String participantId);
    }

    /**
     * Null when the factory returns none, as MultiCallManagerImpl does when it has no delegate.
     * The grid adapter sets this holder's avatar view and asks it to load.
     */
    AvatarHolder avatarHolder;

    CallRenderModel(ConferenceClient confManager, String participantId, RenderModelFactory factory) {
        super(confManager, participantId);
        this.avatarHolder = factory.createAvatarHolder(participantId);
    }

    @Override
    public String getDisplayName() {
        if (avatarHolder != null) {
            return avatarHolder.uri;
        }
        return super.getDisplayName();
    }

}
