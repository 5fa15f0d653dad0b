/*
 * Runs an in-call mini game between this user and one peer, and keeps each peer's best scores so a
 * ranking screen can show them afterwards. bindViews must run first, because show, hide and
 * onResult use the container and score views it looks up. show closes any running game, tells the
 * peer when this side started it, builds a GameComponent for the current gameId and seeds its
 * prefs bundle. onResult writes scores into that bundle and mirrors them on screen. release copies
 * the best scores into the matching GameRecord, and showRankingIfPlayed reports the newest record.
 */
package com.zenrimex.cyvabex.call;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.cyvabex.GameRankingActivity;
import com.zenrimex.cyvabex.call2.TypefaceCache;
import com.zenrimex.cyvabex.call2.UmengAnalytics;
import com.zenrimex.cyvabex.game.AvatarHelper;
import com.zenrimex.cyvabex.game.GameFactory;
import com.zenrimex.cyvabex.gamecore.GameComponent;
import com.zenrimex.cyvabex.gamecore.GameResultListener;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.view.CircleButton;

import java.util.Iterator;
import java.util.LinkedList;

public final class GameLayer extends Layer
      implements GameResultListener
{
   public final Context context;
   /**
    * Receives the layer's events, such as "request_hide", "shown" and "hidden"; while it is null,
    * sendEvent drops them.
    */
   public GameLayer.GameListener listener;
   /**
    * Non-null only between show and release; isShowing and the posted onShow runnable both depend
    * on this.
    */
   public GameComponent gameController;
   /**
    * One record per peer and game, ordered so the most recently finished game is last; records are
    * moved within the list but never dropped.
    */
   private LinkedList<GameLayer.GameRecord> records = new LinkedList();
   private String gameId;
   public String peerUid;
   public boolean incoming;
   public int sessionId;
   private ViewGroup container;
   public boolean peerInitiated;
   private TextView myCurrentScoreView;
   private TextView peerCurrentScoreView;
   private TextView myMaxScoreView;
   private TextView peerMaxScoreView;
   private ImageView myAvatarView;
   private ImageView peerAvatarView;
   /**
    * Counts releases of games where "has_ever_played" was set since the last showRankingIfPlayed
    * call, which resets it to zero.
    */
   private int playedCount;

   public GameLayer(Context context)
   {
      this.context = context;
   }

   public final void bindViews(ViewGroup game)
   {
      container = game;
      myCurrentScoreView = (TextView)container.findViewById(R.id.game_score_my_current);
      peerCurrentScoreView = (TextView)container.findViewById(R.id.game_score_peer_current);
      myMaxScoreView = (TextView)container.findViewById(R.id.game_score_my_max);
      peerMaxScoreView = (TextView)container.findViewById(R.id.game_score_peer_max);
      myAvatarView = (ImageView)container.findViewById(R.id.avatar_me);
      peerAvatarView = (ImageView)container.findViewById(R.id.avatar_peer);
      // The four score views and the colon share one typeface so the "mine : peer" display looks
      // uniform.
      Typeface typeface = TypefaceCache.getTypeface(TypefaceCache.TypefaceType.TYPEFACE_ZAOZIGONGFANG);
      myCurrentScoreView.setTypeface(typeface);
      peerCurrentScoreView.setTypeface(typeface);
      myMaxScoreView.setTypeface(typeface);
      peerMaxScoreView.setTypeface(typeface);
      TextView colonView = (TextView)container.findViewById(R.id.game_score_colon);
      colonView.setTypeface(typeface);
      CircleButton button = (CircleButton)container.findViewById(R.id.quit);
      Resources res = context.getResources();
      int closeDrawable=R.drawable.image_share_close;
      button.setStroke(res.getColor(R.color.call_menu_default_stroke_color));
      button.setDisabledStroke(res.getColor(R.color.call_menu_default_disabled_stroke_color));
      button.setBackgroundNormalColor(res.getColor(R.color.call_menu_default_bg_video_normal_color));
      button.setBackgroundPressedColor(res.getColor(R.color.call_menu_default_bg_pressed_color));
      button.setBackgroundSelectedColor(res.getColor(R.color.call_menu_default_bg_selected_color));
      button.setBackgroundDisabledColor(res.getColor(R.color.call_menu_default_bg_disabled_color));
      button.setImageResource(closeDrawable);
      button.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view)
         {
            // The layer does not hide itself here; it asks the listener, which is expected to call
            // hide.
            GameLayer.this.sendEvent("request_hide", new String[0]);
         }
      });
   }

   public final void setGameId(String gameId)
   {
      DebugLog.info("GameLayer", "setGameId: " + gameId);
      this.gameId = gameId;
   }

   /**
    * Finds the record with this peer and the layer's current gameId field, or returns null; an
    * empty list also gives null.
    */
   private GameLayer.GameRecord findRecord(String peerUid)
   {
      Iterator recordIterator=records.iterator();
      GameLayer.GameRecord record=null;

      GameLayer.GameRecord candidate;
      while (recordIterator.hasNext()) {
         candidate=(GameRecord) recordIterator.next();
         if(TextUtils.equals(candidate.peerUid, peerUid) && TextUtils.equals(candidate.gameId, gameId)) {
            record = candidate;
            break;
         }
      }

      return record;
   }

   /**
    * Ends the current game: it stops it with onHide, then saves its best scores into the record.
    * Calling it with no game running does nothing, so show and hide can both call it freely.
    */
   public final void release()
   {
      DebugLog.info("GameLayer", "destroy");
      if(gameController != null) {
         DebugLog.info("GameLayer", "destroy really");
         gameController.onHide();
         if(gameController!=null) {
            GameComponent gameComponent = gameController;
            // Bundle.getInt gives 0 for a key that was never set, so a game with no results stores
            // 0 : 0.
            int myMaxScore = gameComponent.prefs.getInt("my_max_score");
            int peerMaxScore = gameComponent.prefs.getInt("peer_max_score");
            boolean hasPlayed=gameComponent.prefs.getBoolean("has_ever_played");
            if(hasPlayed) {
               playedCount += 1;
            }

            GameLayer.GameRecord gameRecord = findRecord(peerUid);
            if(gameRecord!=null){
               gameRecord.myScore = myMaxScore;
               gameRecord.peerScore = peerMaxScore;
               // Removing the record and adding it again moves it to the tail, so
               // showRankingIfPlayed's getLast sees the game that ended most recently.
               records.remove(gameRecord);
               records.add(gameRecord);
            }

         }

         // Clearing the controller makes isShowing false and turns any still-pending onShow
         // runnable into a no-op.
         gameController = null;
      }

   }

   @Override
   public final void show()
   {
      DebugLog.info("GameLayer", "show");
      // Closing a previous game first saves its scores before gameController is replaced.
      release();
      String myUid = MtcUeDb.Mtc_UeDbGetAccountId();
      String myUserId = MtcUser.Mtc_UserGetId(myUid);
      AvatarHelper.setAvatar(myAvatarView,myUserId);
      AvatarHelper.setAvatar(peerAvatarView,peerUid);
      // Only the side that started the game announces it; an incoming game was already announced
      // by the peer.
      if(!incoming) {
         String syncValue=null;
         // Only the flappy game sends a sync value; every other game sends null.
         if(isFlappy()){
            syncValue="sync_game_flappy_2015";
         }

         LayerSyncManager.syncStart(sessionId,syncValue);
         MtcCall.Mtc_CallSendStreamData(sessionId, true, "game_invitation", gameId);
      }

      container.setVisibility(View.VISIBLE);
      GameFactory gameFactory = GameFactory.getInstance();
      // The factory builds the game inside container, so bindViews must have set container before
      // this call.
      gameController = gameFactory.createGame(context, gameId, container);
      gameController.listener = this;
      gameController.prefs.putString("my_uri", MtcUeDb.Mtc_UeDbGetAccountId());
      gameController.prefs.putString("peer_uri", peerUid);
      gameController.prefs.putInt("session_id", sessionId);
      GameComponent game=gameController;
      String gameIdShow=game.prefs.getString("game_id");
      // The lookup uses the gameId field, while a new record stores the factory's "game_id" pref
      // value.
      GameLayer.GameRecord record = this.findRecord(peerUid);
      if(record == null) {
         record = new GameLayer.GameRecord(gameIdShow, peerUid, incoming);
         records.add(record);
      }
      // The game receives the record, so a rematch with the same peer can start from the stored
      // scores.
      game.onMessage(record);
      // onShow is posted to the view's queue, so it runs after the current work; if release ran
      // first, the null check skips it.
      container.post(new Runnable() {
         @Override
         public final void run()
         {
            if(GameLayer.this.gameController != null) {
               GameLayer.this.gameController.onShow();
            }
         }
      });
      UmengAnalytics.onEvent(context, "game_choose_game", gameIdShow);
      this.sendEvent("shown");
   }

   @Override
   public final void hide()
   {
      DebugLog.info("GameLayer", "hide");
      // sync_value is read before release, because release sets gameController to null.
      if(!incoming && gameController!=null ) {
         String syncValue=gameController.prefs.getString("sync_value");
         LayerSyncManager.syncStop(sessionId, syncValue);
      }
      release();
      container.setVisibility(View.GONE);
      this.sendEvent("hidden");
   }

   @Override
   public final boolean isShowing() {
      return gameController != null;
   }

   /**
    * Opens the ranking screen for the most recent game if at least one played game has ended;
    * finish is passed through to the activity. getLast cannot fail here, because a positive
    * playedCount means show added a record.
    */
   public final void showRankingIfPlayed(boolean finish)
   {
      DebugLog.info("GameLayer", "showRankingIfPlayed");
      GameLayer.GameRecord record;
      if(playedCount > 0) {
         record = records.getLast();
         DebugLog.info("GameLayer", "showRankingIfPlayed, has record, last is " + record);
         GameRankingActivity.start(context, record.peerUid, record.myScore, record.peerScore, record.gameId, finish);
      }

      playedCount = 0;
   }

   public final boolean isFlappy()
   {
      return "flappy_2015".equals(gameId);
   }

   /**
    * Needs a running game, because it reads gameController's prefs. For example, with my_max_score
    * 5, a self score of 7 sets current and max to 7, while a later 3 sets current to 3 and keeps
    * max at 7.
    */
   @Override
   public final void onResult(boolean isSelf, int scored)
   {
      GameComponent component = gameController;
      Bundle bundle = component.prefs;
      if( isSelf ) {
         bundle.putInt("my_current_score", scored);
         if( scored > bundle.getInt("my_max_score") ) {
            bundle.putInt("my_max_score", scored);
         }
      }
      else {
         bundle.putInt("peer_current_score", scored);
         if( scored > bundle.getInt("peer_max_score") ) {
            bundle.putInt("peer_max_score", scored);
         }
      }
      // The view update reads all four values back from the bundle, so the side that did not just
      // score also shows its stored numbers.
      component = gameController;
      bundle = component.prefs;
      String myCurrentScore=String.valueOf( bundle.getInt("my_current_score") );
      myCurrentScoreView.setText(myCurrentScore);
      String peerCurrentScore=String.valueOf( bundle.getInt("peer_current_score") );
      peerCurrentScoreView.setText(peerCurrentScore);
      String myMaxScore=String.valueOf( bundle.getInt("my_max_score") );
      myMaxScoreView.setText(myMaxScore);
      String peerMaxScore=String.valueOf( bundle.getInt("peer_max_score") );
      peerMaxScoreView.setText(peerMaxScore);
   }

   public final void sendEvent(String event, String... params)
   {
      GameLayer.GameListener l = listener;
      if(l!=null){
         StringBuilder builder=new StringBuilder();
         builder.append("send event: ");
         builder.append(event);
         String tag="GameLayer";
         DebugLog.info(tag, builder.toString());
         listener.onEvent(event,params);
      }
   }

   /**
    * Stores the best scores of one game with one peer; toString leaves out incoming.
    */
   public static final class GameRecord {
      @Override
      public final String toString() {
         StringBuilder builder = new StringBuilder("GameRecord{");
         builder.append("gameId='");
         builder.append(gameId);
         builder.append('\'');
         builder.append(", peerUid='");
         builder.append(peerUid);
         builder.append('\'');
         builder.append(", myScore=");
         builder.append(this.myScore);
         builder.append(", peerScore=");
         builder.append(peerScore);
         builder.append('}');
         return builder.toString();
      }

      public String gameId;
      public String peerUid;
      public int myScore;
      public int peerScore;
      public boolean incoming;

      public GameRecord(String gameId, String peerUid, boolean incoming)
      {
         this.gameId = gameId;
         this.peerUid = peerUid;
         myScore = 0;
         peerScore = 0;
         this.incoming = incoming;
      }
   }

   public interface GameListener {
      void onEvent(String event, String... params);
   }

}
