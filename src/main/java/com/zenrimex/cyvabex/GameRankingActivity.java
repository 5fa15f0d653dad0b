/*
 * Shows the end-of-game screen: the player's and the peer's scores with a won, lost or tie label,
 * the player's total from its score record, and a ranked list of the player among friends.
 * onCreate registers recordListener with the ScoreManager for the game id and then calls
 * loadIntent. loadIntent builds the player's own UploadInfo and sends three requests: the player's
 * record, the peer's record and the friends' records. The answers come back through
 * recordListener, which either fills in the total score or sorts the friend records together with
 * the player's own into the adapter. A new intent reruns loadIntent, which clears the views first,
 * and onDestroy unregisters the listener.
 */
package com.zenrimex.cyvabex;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.zenrimex.cyvabex.account.ProfileManager;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.call2.TypefaceCache;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.friend.ServerFriendManager;
import com.zenrimex.cyvabex.game.AvatarHelper;
import com.zenrimex.cyvabex.game.score.RecordListener;
import com.zenrimex.cyvabex.game.score.ScoreManager;
import com.zenrimex.cyvabex.upload.UploadInfo;
import com.zenrimex.cyvabex.share2.InviteText;
import com.zenrimex.cyvabex.share2.ShareInfo;
import com.zenrimex.cyvabex.share2.ShareMedia;
import com.zenrimex.cyvabex.share2.ShareSheet;
import com.zenrimex.cyvabex.util.SdkVersion;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.ThemeManager;
import com.cyvabex.view.CircleButton;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameRankingActivity extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.game_result_label)
    TextView mGameResultLabel;

    @BindView(R.id.total_score)
    TextView mTotalScore;

    @BindView(R.id.game_score_my_max)
    TextView mGameScoreMyMax;

    @BindView(R.id.game_score_peer_max)
    TextView mGameScorePeerMax;

    @BindView(R.id.name)
    TextView mName;

    @BindView(R.id.ranking)
    TextView mRanking;

    @BindView(R.id.add_more_friend_text)
    TextView mAddMoreFriendText;

    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;

    @BindView(R.id.retry)
    View mRetry;

    @BindView(R.id.avatar)
    ImageView mAvatar;

    @BindView(R.id.avatar_me)
    ImageView mAvatarMe;

    @BindView(R.id.avatar_peer)
    ImageView mAvatarPeer;

    private LinearLayoutManager layoutManager;
    private RankingAdapter adapter;
    /**
     * The player's own entry: path holds the account id, url the game id and width the score.
     * width starts as the score passed in and is replaced by the returned record's score once
     * onRecord reports it.
     */
    UploadInfo myRecord;
    private String peerUserUri;
    /**
     * Zero-based index of myRecord in the sorted friend list, shown to the user as "#" + (rank +
     * 1).
     */
    private int rank;
    /**
     * Both counters are set together in loadIntent, and record callbacks carry on only while the
     * two are equal.
     */
    private int currentSequence;
    private int loadSequence;
    private ScoreManager gameScoreManager;
    private boolean isSingle;

    private Typeface zaozigongfangTypeface;
    private Typeface candaraTypeface;
    private Typeface robotoBoldTypeface;

    /**
     * The keys written here are read back in onCreate (game_id, is_single) and in loadIntent (the
     * two scores and the peer uri).
     */
    public static void start(
            Context context, String peerUri, int myScore, int peerScore, String gameId, boolean isSingle) {
        Intent intent = new Intent(context, GameRankingActivity.class);
        intent.putExtra("my_score", myScore);
        intent.putExtra("peer_score", peerScore);
        intent.putExtra("peer_user_uri", peerUri);
        intent.putExtra("game_id", gameId);
        intent.putExtra("is_single", isSingle);
        context.startActivity(intent);
    }

    /**
     * Keeps the last two characters and, for ids longer than six, up to eight leading characters
     * taken from the part before the last six, with "****" between. Example: "abcdefghijklmn" (14
     * characters) gives mask1 "abcdefgh" and returns "abcdefgh****mn". "abcde" returns "****de",
     * and null or a single character returns "****".
     */
    private static String maskId(String id) {
        if (id == null || id.length() < 2) {
            return "****";
        }
        StringBuilder sb = new StringBuilder();
        int len = id.length();
        String mask2 = id.substring(len - 2);
        if (len > 6) {
            String mask1 = id.substring(0, len - 6);
            if (mask1.length() < 8) {
                mask1 = mask1.substring(0, mask1.length());
            } else {
                mask1 = mask1.substring(0, 8);
            }
            sb.append(mask1);
        }
        sb.append("****");
        sb.append(mask2);
        return sb.toString();
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_game_ranking;
    }

    @Override
    protected final String getToolbarTitle() {
        return "";
    }

    @Override
    protected final String getPageName() {
        return "GameRankingActivity";
    }

    @Override
    protected final int getMenuRes() {
        return 0;
    }

    /**
     * Rank text color for fourth place and below, used both in the header and in the list rows.
     */
    private final int highlightColor = 0xFFF47B00;
    // 1st, 2nd, 3rd
    private final int[] rankColors = new int[]{0xFFFFEA3A, 0xFFF8CD1C, 0xFFFF9700};

    /**
     * Position 0 is a leaderboard header, and each later position p shows items.get(p - 1) with
     * the rank text "#p". onRecords replaces items as a whole before calling notifyDataSetChanged.
     */
    public final class RankingAdapter extends RecyclerView.Adapter {
        private Context context;
        /**
         * onRecords shows the add-more-friends hint when items holds this many entries or fewer,
         * counting the player's own entry.
         */
        private final int rankLimit = 4;
        List<UploadInfo> items;
        private static final int VIEW_TYPE_LEADERBOARD = 0;
        private static final int VIEW_TYPE_ITEM = 1;

        public RankingAdapter(Context context) {
            this.context = context;
            items = new ArrayList<>();
        }

        final class RankingViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            TextView scoreText;
            TextView rankText;
            CircleImageView avatar;

            /**
             * Views are looked up only for list rows. For the header every field stays null, so
             * onBindViewHolder touches them only for VIEW_TYPE_ITEM.
             */
            public RankingViewHolder(View view, int viewType) {
                super(view);
                if (viewType == VIEW_TYPE_ITEM) {
                    nameText = (TextView) view.findViewById(R.id.phone_number);
                    rankText = (TextView) view.findViewById(R.id.ranking);
                    rankText.setTypeface(candaraTypeface);
                    avatar = (CircleImageView) view.findViewById(R.id.avatar);
                    scoreText = (TextView) view.findViewById(R.id.score);
                }
            }
        }

        @Override
        public final int getItemCount() {
            // An empty list gives no rows at all, so the header appears only once there is at
            // least one entry.
            if (items.size() == 0) return 0;
            return items.size() + 1;
        }

        @Override
        public final int getItemViewType(int position) {
            return position == 0 ? VIEW_TYPE_LEADERBOARD : VIEW_TYPE_ITEM;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RankingViewHolder viewHolder = (RankingViewHolder) holder;
            int viewType = getItemViewType(position);
            if (viewType == VIEW_TYPE_ITEM) {
                int rank = position - 1;
                UploadInfo info = items.get(rank);
                // if self
                if (myRecord.path.equals(info.path)) {
                    // The player's own row reuses the name shown in the header and the local
                    // account's avatar, instead of doing a friend lookup.
                    viewHolder.nameText.setText(mName.getText());
                    AvatarHelper.setAvatar(viewHolder.avatar, MtcUeDb.Mtc_UeDbGetAccountId());
                } else {
                    // Other players are looked up as relations. When there is no valid relation,
                    // the masked user id is shown instead of a display name.
                    ServerFriend friend =
                            ServerFriendManager.getOrCreateRelation(realm, info.path, null);
                    if (friend == null || !friend.isValid()) {
                        viewHolder.nameText.setText(maskId(MtcUser.Mtc_UserGetId(info.path)));
                    } else {
                        viewHolder.nameText.setText(friend.getDisplayName());
                    }
                    AvatarHelper.setAvatar(viewHolder.avatar, info.path);
                }
                viewHolder.rankText.setText("#" + (rank + 1));
                // Zero-based ranks 0 to 2 take the podium colors. The fifth row (rank 4), for
                // example, falls back to highlightColor.
                if (rank < rankColors.length) {
                    viewHolder.rankText.setTextColor(rankColors[rank]);
                } else {
                    viewHolder.rankText.setTextColor(highlightColor);
                }
                // width carries the score, and formatScore shortens large values to a K form.
                viewHolder.scoreText.setText(formatScore(info.width));
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layoutId = 0;
            // layoutId stays 0 for any other view type, but getItemViewType returns only the two
            // values handled here.
            if (viewType == VIEW_TYPE_LEADERBOARD) {
                layoutId = R.layout.ranking_leaderboard;
            } else if (viewType == VIEW_TYPE_ITEM) {
                layoutId = R.layout.ranking_item;
            }
            View view = LayoutInflater.from(context)
                    .inflate(layoutId, parent, false);
            return new RankingViewHolder(view, viewType);
        }
    }

    private RecordListener recordListener = new RecordListener() {
        @Override
        public final void onRecord(boolean success, boolean mine, UploadInfo uploadInfo) {
            if (currentSequence != loadSequence) {
                return;
            }
            // A failed fetch of the player's own record is requested again at once, while a failed
            // peer record is dropped.
            if (uploadInfo == null || !success) {
                if (mine) {
                    requestRecord();
                }
                return;
            }
            // When the player's own record succeeds, its score replaces the one in myRecord, so
            // onChallenge shares that value. The share button becomes visible only at this point.
            if (mine) {
                myRecord.width = uploadInfo.width;
                mTotalScore.setText(formatScore(uploadInfo.width));
                findViewById(R.id.share).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public final void onRecords(boolean success, List<UploadInfo> data) {
            if (currentSequence != loadSequence) {
                return;
            }
            // On failure the spinner gives way to the retry view, and its handler reruns only
            // loadFriends.
            if (!success || data == null) {
                mProgressBar.setVisibility(View.INVISIBLE);
                mRetry.setVisibility(View.VISIBLE);
                return;
            }
            // The player's own record is merged into the friend list before sorting, so its index
            // gives the player's rank among friends.
            data.add(myRecord);
            Collections.sort(data, GameRankingComparator.create(GameRankingActivity.this));
            rank = data.indexOf(myRecord);
            if (rank < rankColors.length) {
                mRanking.setTextColor(rankColors[rank]);
            } else {
                mRanking.setTextColor(highlightColor);
            }
            mRanking.setText("#" + (rank + 1));
            // If the player is the only entry, the adapter gets an empty list and shows nothing,
            // not even the header. Example: two friends plus the player give three items and four
            // rows, and the add-more hint appears because 3 <= rankLimit.
            adapter.items = data.size() == 1 ? new ArrayList<UploadInfo>() : data;
            if (adapter.items.size() <= adapter.rankLimit) {
                mAddMoreFriendText.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
            mProgressBar.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String gameId = getIntent().getStringExtra("game_id");
        // The listener is registered before loadIntent sends the requests whose answers it
        // handles.
        gameScoreManager = ScoreManager.getInstance(gameId);
        gameScoreManager.addListener(recordListener);
        zaozigongfangTypeface = TypefaceCache.getTypeface(TypefaceCache.TypefaceType.TYPEFACE_ZAOZIGONGFANG);
        candaraTypeface = TypefaceCache.getTypeface(TypefaceCache.TypefaceType.TYPEFACE_CANDARA);
        robotoBoldTypeface = TypefaceCache.getTypeface(TypefaceCache.TypefaceType.TYPEFACE_ROBOTO_BOLD);
        mRanking.setTypeface(candaraTypeface);
        mGameResultLabel.setTypeface(robotoBoldTypeface);
        mGameScoreMyMax.setTypeface(zaozigongfangTypeface);
        mGameScorePeerMax.setTypeface(zaozigongfangTypeface);
        ((TextView)findViewById(R.id.game_score_colon)).setTypeface(zaozigongfangTypeface);
        mTotalScore.setTypeface(zaozigongfangTypeface);

        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new RankingAdapter(this);
        mRecyclerView.setAdapter(adapter);

        View layoutScore = findViewById(R.id.layout_game_score);
        // In single-player mode the head-to-head score block and the result label are hidden with
        // INVISIBLE, which keeps their layout space.
        isSingle = getIntent().getBooleanExtra("is_single", false);
        layoutScore.setVisibility(isSingle ? View.INVISIBLE : View.VISIBLE);
        mGameResultLabel.setVisibility(isSingle ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.btn_challenge_friends).setBackgroundDrawable(ThemeManager.createBorderedDrawable(
                this,
                1000,
                Color.parseColor("#5cc447"),
                ThemeManager.colorWithAlpha(Color.WHITE, 0.5f)));

        findViewById(R.id.layout_share).setBackgroundDrawable(ThemeManager.createBorderedDrawable(
                this,
                1000,
                Color.parseColor("#00BCD4"),
                ThemeManager.colorWithAlpha(Color.WHITE, 0.5f)));

        String name = ProfileManager.getInstance().getUserName();
        // With no profile name, the user id taken from the account id is shown instead. The
        // adapter copies this text into the player's own row.
        if (TextUtils.isEmpty(name)) {
            name = MtcUser.Mtc_UserGetId(MtcUeDb.Mtc_UeDbGetAccountId());
        }
        mName.setText(name);
        CircleButton quitButton = (CircleButton) findViewById(R.id.quit);
        int closeImage = R.drawable.image_share_close;
        Resources resources = getResources();
        quitButton.setStroke(resources.getColor(R.color.call_menu_default_stroke_color));
        quitButton.setDisabledStroke(resources.getColor(R.color.call_menu_default_disabled_stroke_color));
        quitButton.setBackgroundNormalColor(resources.getColor(R.color.call_menu_default_bg_video_normal_color));
        quitButton.setBackgroundPressedColor(resources.getColor(R.color.call_menu_default_bg_pressed_color));
        quitButton.setBackgroundSelectedColor(resources.getColor(R.color.call_menu_default_bg_selected_color));
        quitButton.setBackgroundDisabledColor(resources.getColor(R.color.call_menu_default_bg_disabled_color));
        quitButton.setImageResource(closeImage);
        // Called last so that the adapter and views are set up before any request can answer.
        loadIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SYSTEM_UI_FLAG_IMMERSIVE needs API 19. The flags are applied again on every resume.
        if (SdkVersion.isSdkAtLeast(19)) {
            int flags = View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reloads the scores and the peer from the new intent. The reads of game_id and is_single
        // in onCreate are not repeated, so the ScoreManager and the single-player layout stay as
        // first set.
        loadIntent(intent);
    }

    private void loadIntent(Intent intent) {
        currentSequence = ++loadSequence;

        // The text views are cleared, and the list, the hint and the share button are hidden until
        // the new results arrive.
        mTotalScore.setText("");
        mRanking.setText("");
        mGameScoreMyMax.setText("");
        mGameScorePeerMax.setText("");
        mGameResultLabel.setText("");
        mAddMoreFriendText.setVisibility(View.INVISIBLE);
        mRecyclerView.setVisibility(View.INVISIBLE);
        findViewById(R.id.share).setVisibility(View.INVISIBLE);

        int myScore = intent.getIntExtra("my_score", 0);
        int peerScore = intent.getIntExtra("peer_score", 0);

        String myId = MtcUeDb.Mtc_UeDbGetAccountId();
        myRecord = new UploadInfo();
        myRecord.path = myId;
        myRecord.url = gameScoreManager.gameId;
        myRecord.width = myScore;

        peerUserUri = intent.getStringExtra("peer_user_uri");
        // A missing peer uri becomes the empty string before it is passed to getOtherRecord and to
        // the avatar helper.
        if (peerUserUri == null) {
            peerUserUri = "";
        }

        requestRecord();
        gameScoreManager.getOtherRecord(peerUserUri);
        loadFriends();
        AvatarHelper.setAvatar(mAvatar, myId);
        AvatarHelper.setAvatar(mAvatarMe, myId);
        AvatarHelper.setAvatar(mAvatarPeer, peerUserUri);
        mGameScoreMyMax.setText(String.valueOf(myScore));
        mGameScorePeerMax.setText(String.valueOf(peerScore));
        // The result compares the scores from the intent, not the stored records. Equal scores,
        // including two missing ones that both default to 0, give a tie.
        if (myScore > peerScore) {
            mGameResultLabel.setText(R.string.game_result_label_won);
        } else if (myScore < peerScore) {
            mGameResultLabel.setText(R.string.game_result_label_lost);
        } else {
            mGameResultLabel.setText(R.string.game_result_label_tie);
        }
    }

    private void requestRecord() {
        gameScoreManager.getRecord();
    }

    /**
     * Friend ids come from the local realm: relations with relationType 13, excluding the player's
     * own uid and keeping only ids that MtcUser accepts as valid.
     */
    private void loadFriends() {
        mProgressBar.setVisibility(View.VISIBLE);
        mRetry.setVisibility(View.GONE);
        RealmResults<ServerFriend> friends = realm.where(ServerFriend.class)
                .equalTo("relationType", Integer.valueOf(13))
                .notEqualTo("uid", UserIdHelper.getUid())
                .findAll();
        ArrayList<String> accounts = new ArrayList<>();
        for (ServerFriend friend : friends) {
            String accountId = friend.getUid();
            if (MtcUser.Mtc_UserIsValidUid(accountId)) {
                accounts.add(accountId);
            }
        }
        gameScoreManager.getRecords(accounts);
    }

    /**
     * Scores of 100000 and above are shown in thousands using integer division, so 123456 becomes
     * "123K", while 99999 stays "99999".
     */
    private static String formatScore(int score) {
        if (score >= 100000) {
            return score / 1000 + "K";
        } else {
            return String.valueOf(score);
        }
    }

    public void onQuit(View view) {
        finish();
    }

    public void onChallenge(View view) {
        // Uses myRecord.width, which holds the intent score until onRecord replaces it with the
        // returned record's score.
        String score = formatScore(myRecord.width);
        String inviteTxt = getString(R.string.Share_game_challenge_format, score);
        ShareInfo info = new ShareInfo.Builder(6, "gameRankingChallenge",
                new InviteText.Builder(inviteTxt, InviteText.getSourceInviteUrl("grc")).inviteText)
                .shareInfo;
        ShareSheet.show(this, getString(R.string.Challenge_friends), info, null);
    }

    public void onShare(View view) {
        String inviteTxt = getString(R.string.Share_game_share);
        ShareInfo.Builder infoBuilder = new ShareInfo.Builder(4, "gameRankingButton",
                new InviteText.Builder(inviteTxt, InviteText.getSourceInviteUrl("grb")).inviteText);
        ShareMedia.Builder mediaBuilder = new ShareMedia.Builder();
        // The share image is passed as a drawable resource id through the shareMedia priority
        // field.
        mediaBuilder.shareMedia.priority = R.drawable.share_game_ranking;
        ShareInfo info = infoBuilder.setImage(mediaBuilder.shareMedia).shareInfo;
        ShareSheet.show(this, getString(R.string.Share), info, null);
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the per-game ScoreManager before dropping the reference to it.
        gameScoreManager.removeListener(recordListener);
        gameScoreManager = null;
        super.onDestroy();
    }

    /**
     * Bound to the retry view. It reloads only the friend records, not the player's or the peer's.
     */
    public void retry(View view) {
        loadFriends();
    }
}
