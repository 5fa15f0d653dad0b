/*
 * Builds the emoji panel: a ViewPager with a single page, which is a seven-column RecyclerView
 * grid listing eight emoji groups, with each title spanning a full row. The fragment is the grid's
 * click listener; a click on an emoji cell is mapped back to its group and index through
 * EmojiAdapter, and that emoji is inserted into the EditText handed to newInstance. The EditText
 * lives only in a field, not in the arguments, so an instance not made by newInstance has none,
 * and its clicks are only logged.
 */
package com.zenrimex.cyvabex.emojikeyboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.common.collection.util.ListUtils;
import com.zenrimex.cyvabex.emojikeyboard.EmojiGroupProvider.EmojiGroup;
import com.zenrimex.cyvabex.emojikeyboard.EmojiRecyclerHolder.OnEmojiClickListener;
import com.cyvabex.R;
import com.cyvabex.ui.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class EmojiPanelFragment extends Fragment implements OnEmojiClickListener {

    @BindView(R.id.viewPager)
    ViewPager viewPager;

    private EditText editText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_emoji_panel, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds viewPager, which must happen before the adapter is set on it below.
        ButterKnife.bind(this, view);

        List<RecyclerView> recyclerViews = new ArrayList<>();

        // Rows appear in this array's order, not in the order of the group numbers.
        EmojiGroup[] groups = {
                EmojiGroupProvider.getGroup(6),
                EmojiGroupProvider.getGroup(2),
                EmojiGroupProvider.getGroup(4),
                EmojiGroupProvider.getGroup(1),
                EmojiGroupProvider.getGroup(8),
                EmojiGroupProvider.getGroup(5),
                EmojiGroupProvider.getGroup(7),
                EmojiGroupProvider.getGroup(3)
        };
        List<EmojiGroup> dataList = ListUtils.toList(groups);
        EmojiAdapter adapterEmoji = new EmojiAdapter(getContext(), dataList, this);

        RecyclerView recyclerView = new RecyclerView(getContext());
        // Seven columns; the title span returned below must equal this count to fill a row.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 7);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapterEmoji.getItemViewType(position) == EmojiAdapter.VIEW_TYPE_EMOJI) {
                    return 1;
                }
                // Titles take the whole row.
                return 7;
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapterEmoji);
        recyclerViews.add(recyclerView);

        EmojiPagerAdapter emojiPagerAdapter = new EmojiPagerAdapter(recyclerViews);
        viewPager.setAdapter(emojiPagerAdapter);
    }

    @Override
    public final void onEmojiClick(EmojiAdapter adapter, int position) {
        // Title rows are ignored; only emoji cells insert text.
        if (adapter.getItemViewType(position) == EmojiAdapter.VIEW_TYPE_EMOJI) {
            EmojiGroup group = adapter.getGroupAt(position);
            if (group != null) {
                if (editText == null) {
                    DebugLog.info("EmojiTag", "Emoji clicked when EditText is not prepared.");
                    return;
                }
                CharSequence sequence = group.items[adapter.getIndexInGroup(position)];
                int index = editText.getSelectionStart();
                // Inserts at the selection start, replaces the whole text and then puts the cursor
                // at the end: text ab with the cursor at 1 and emoji X becomes aXb with the cursor
                // at 3.
                StringBuilder builder = new StringBuilder(editText.getText().toString());
                builder.insert(index, sequence);
                editText.setText(builder);
                editText.setSelection(editText.length());
            }
        }
    }

    public static EmojiPanelFragment newInstance(EditText editText) {
        Bundle args = new Bundle();
        EmojiPanelFragment fragment = new EmojiPanelFragment();
        // The arguments bundle stays empty; the EditText reaches the fragment only through the
        // field.
        fragment.setArguments(args);
        fragment.editText = editText;
        return fragment;
    }

}
