/*
 * Shows blocked people from a live Realm query and keeps the list current through the activity's
 * own change listener. The adapter reads positions and size straight from the query results, so
 * onChange only has to refresh it; the listener is added in onCreate and removed in onDestroy.
 * Each BlockedHolder remembers the record it shows: a tap opens the profile and a long press opens
 * a removal dialog. removeFromBlacklist sends the removal and posts FriendsChangedEvent when it
 * finishes.
 */
package com.zenrimex.cyvabex.settings;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrimex.cyvabex.InfoActivity;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.cloud.MtcUserManager;
import com.zenrimex.cyvabex.data.FriendsChangedEvent;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import org.greenrobot.eventbus.EventBus;

/**
 * The blocked people (relation type 16), reached from Privacy. A tap opens the person's profile; a
 * long press offers to remove the person from the blacklist.
 */
public class BlacklistActivity extends BaseActivity implements RealmChangeListener<RealmResults<ServerFriend>> {

    private RealmResults<ServerFriend> blocked;
    private RecyclerView.Adapter<BlockedHolder> adapter;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_blacklist;
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.blocked);
    }

    @Override
    protected String getPageName() {
        return "BlackListActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findAllSorted returns results that update themselves as records change, so the adapter
        // keeps no copy of its own.
        blocked = realm.where(ServerFriend.class).equalTo("relationType", 16).findAllSorted("sortKey", Sort.ASCENDING);
        blocked.addChangeListener(this);
        RecyclerView list = (RecyclerView) findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter = new RecyclerView.Adapter<BlockedHolder>() {
            @Override
            public BlockedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new BlockedHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blacklist, parent, false));
            }

            @Override
            public void onBindViewHolder(BlockedHolder holder, int position) {
                holder.bind(blocked.get(position));
            }

            @Override
            public int getItemCount() {
                return blocked.size();
            }
        });
    }

    @Override
    public void onChange(RealmResults<ServerFriend> results) {
        // Any change, even to a single row, redraws the whole list without item animations.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Taken off before the activity goes away, so later Realm changes no longer call into it.
        blocked.removeChangeListener(this);
        super.onDestroy();
    }

    /**
     * Removes the relation on the server; the local record is cleared at once, which drops the row.
     */
    static void removeFromBlacklist(ServerFriend friend) {
        // The server call gets friend.copy() rather than the record the list shows.
        MtcUserManager.removeFriend(friend.copy(), new MtcUserManager.FriendRemoveCallback() {
            @Override
            public void onStart2() {
            }

            @Override
            public void onFinish() {
                // Only the finish is acted on; the event is posted so that subscribers to
                // FriendsChangedEvent learn of the change.
                EventBus.getDefault().post(new FriendsChangedEvent());
            }
        });
    }

    final class BlockedHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final AvatarView avatarView;
        private final TextView nameText;
        /**
         * Set in bind; holders are recycled, so click and long press always use the record bound
         * last.
         */
        private ServerFriend friend;

        BlockedHolder(View itemView) {
            super(itemView);
            avatarView = (AvatarView) itemView.findViewById(R.id.avatar);
            nameText = (TextView) itemView.findViewById(R.id.text_primary);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        void bind(ServerFriend friend) {
            this.friend = friend;
            nameText.setText(friend.getDisplayName());
            avatarView.setAvatar(friend.getUid(), friend.getThumbnailUrl(), friend.getDisplayName());
        }

        @Override
        public void onClick(View v) {
            InfoActivity.start(BlacklistActivity.this, Person.fromServerFriend(friend), "block_list", "BlackListActivity");
        }

        @Override
        public boolean onLongClick(View v) {
            // The positive button's listener is built from this row's record, so the dialog acts
            // on the person it names.
            new AlertDialog.Builder(BlacklistActivity.this)
                    .setTitle(friend.getDisplayName())
                    .setPositiveButton(R.string.Remove_from_blacklist, BlacklistClickListener.create(friend))
                    .setNegativeButton(R.string.Cancel, null)
                    .show();
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
