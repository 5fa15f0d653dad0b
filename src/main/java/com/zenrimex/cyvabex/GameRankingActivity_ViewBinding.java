/*
 * Looks up thirteen views of GameRankingActivity in the given source and stores each in the
 * activity's matching field. Most are checked against the expected type, so a view of the wrong
 * class fails at bind time. unbind clears the stored activity first and then nulls every one of
 * those fields, so the activity no longer holds its views. A second unbind throws instead of
 * clearing again.
 */
package com.zenrimex.cyvabex;

import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

/**
 * Binds GameRankingActivity's views by id. findRequiredView throws if the layout lacks one of them.
 */
public class GameRankingActivity_ViewBinding implements Unbinder {
    private GameRankingActivity target;

    public GameRankingActivity_ViewBinding(GameRankingActivity target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mGameResultLabel = Utils.findRequiredViewAsType(source, R.id.game_result_label, "field 'mGameResultLabel'", TextView.class);
        target.mTotalScore = Utils.findRequiredViewAsType(source, R.id.total_score, "field 'mTotalScore'", TextView.class);
        target.mGameScoreMyMax = Utils.findRequiredViewAsType(source, R.id.game_score_my_max, "field 'mGameScoreMyMax'", TextView.class);
        target.mGameScorePeerMax = Utils.findRequiredViewAsType(source, R.id.game_score_peer_max, "field 'mGameScorePeerMax'", TextView.class);
        target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
        target.mRanking = Utils.findRequiredViewAsType(source, R.id.ranking, "field 'mRanking'", TextView.class);
        target.mAddMoreFriendText = Utils.findRequiredViewAsType(source, R.id.add_more_friend_text, "field 'mAddMoreFriendText'", TextView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
        // mRetry is bound as a plain View with no type check, so any view class with this id is
        // accepted.
        target.mRetry = Utils.findRequiredView(source, R.id.retry, "field 'mRetry'");
        target.mAvatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mAvatar'", ImageView.class);
        target.mAvatarMe = Utils.findRequiredViewAsType(source, R.id.avatar_me, "field 'mAvatarMe'", ImageView.class);
        target.mAvatarPeer = Utils.findRequiredViewAsType(source, R.id.avatar_peer, "field 'mAvatarPeer'", ImageView.class);
    }

    @Override
    public void unbind() {
        GameRankingActivity target = this.target;
        // A null activity means unbind already ran once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The stored activity is cleared before the fields, so this binding drops its own
        // reference even though it still clears the activity's views below.
        this.target = null;

        // Fields are nulled in the same order they were bound in the constructor; each of the
        // thirteen bound there is cleared here.
        target.mRecyclerView = null;
        target.mGameResultLabel = null;
        target.mTotalScore = null;
        target.mGameScoreMyMax = null;
        target.mGameScorePeerMax = null;
        target.mName = null;
        target.mRanking = null;
        target.mAddMoreFriendText = null;
        target.mProgressBar = null;
        target.mRetry = null;
        target.mAvatar = null;
        target.mAvatarMe = null;
        target.mAvatarPeer = null;
    }
}
