/*
 * Binds the holder's two TextViews with optional lookups, so a layout that lacks one leaves that
 * field null instead of throwing. This lets one holder class serve both the title and the content
 * layouts. unbind clears both fields and may run only once; a second call throws.
 */
package com.zenrimex.cyvabex.emojikeyboard;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class EmojiRecyclerHolder_ViewBinding implements Unbinder {
    private EmojiRecyclerHolder target;

    public EmojiRecyclerHolder_ViewBinding(EmojiRecyclerHolder target, View source) {
        this.target = target;

        target.tvEmojiTitle = Utils.findOptionalViewAsType(source, R.id.tv_emoji_title,
                "field 'tvEmojiTitle'", TextView.class);
        target.tvEmojiContent = Utils.findOptionalViewAsType(source, R.id.tv_emoji_content,
                "field 'tvEmojiContent'", TextView.class);
    }

    @Override
    public void unbind() {
        EmojiRecyclerHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvEmojiTitle = null;
        target.tvEmojiContent = null;
    }
}
