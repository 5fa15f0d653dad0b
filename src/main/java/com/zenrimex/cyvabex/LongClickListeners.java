package com.zenrimex.cyvabex;

import android.content.Context;
import android.view.View;

import com.cyvabex.R;
import com.zenrimex.cyvabex.data2.RecommendContact;
import com.zenrimex.cyvabex.data2.SuggestedContactStore;
import com.zenrimex.cyvabex.util.DialogUtil;

import java.util.Collections;

/**
 * Long press on a suggested contact row: offers Delete, which marks the suggestion deleted so the
 * list drops it.
 */
final class LongClickListeners {

    static View.OnLongClickListener create(SuggestionsFragment.SuggestionsRecyclerViewAdapter adapter,
                                           RecommendContact contact) {
        final String uid = contact.getUid();
        return view -> {
            Context context = view.getContext();
            DialogUtil.showBottomChoiceDialog(context,
                    Collections.singletonList(context.getString(R.string.Delete)),
                    which -> SuggestedContactStore.markContactRead(uid));
            return true;
        };
    }
}
