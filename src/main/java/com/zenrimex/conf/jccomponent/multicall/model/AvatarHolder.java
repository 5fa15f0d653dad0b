/*
 * Holds one participant's name, avatar file and uri together with a weak reference to the view
 * that shows them. loadAvatar passes all three, with the view's image and text views, to
 * ImageLoader.loadAvatarOrText.
 */
package com.zenrimex.conf.jccomponent.multicall.model;

import android.text.TextUtils;

import com.zenrimex.cyvabex.avatar2.ImageLoader;
import com.zenrimex.cyvabex.view.RectangleAvatarView;

import java.lang.ref.WeakReference;

public final class AvatarHolder {

    public String name;
    public String avatarFile;
    public String uri;

    public WeakReference<RectangleAvatarView> avatarView;

    public void loadAvatar() {
        // The referenced view may have been collected, in which case nothing is loaded.
        if (avatarView == null || avatarView.get() == null) {
            return;
        }
        // TextUtils.isEmpty treats null as empty. With avatarFile, uri and name all missing, nothing
        // is loaded.
        boolean isEmptyAvatar = TextUtils.isEmpty(avatarFile) && TextUtils.isEmpty(uri) && TextUtils.isEmpty(name);
        if (isEmptyAvatar) {
            return;
        }
        RectangleAvatarView avatarView = this.avatarView.get();
        ImageLoader.loadAvatarOrText(avatarView.getContext(), uri, avatarFile, name, avatarView.imageAvatarView, avatarView.textAvatarView);
    }
}
