/*
 * Base RecyclerView holder for chat message rows. The constructor binds views and picks a bubble
 * background from the row type. bind() stores the CallLog as itemView's tag and fills in the
 * status view and date, and subclasses extend bind() for their own content. The click and
 * long-click handlers read that tag back, so bind() must run before any handler can act. A content
 * tap dispatches on the CallLog type to run a boot action, open a system link, show a contact,
 * preview an image, play voice, play or download video, or place a call. Long taps and status taps
 * are posted on the default EventBus as message wrappers.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.Optional;

import com.zenrimex.cyvabex.BasicConfirmActivity;
import com.zenrimex.cyvabex.ImagePreviewActivity;
import com.zenrimex.cyvabex.InfoActivity;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.WebViewActivity;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.avatar.MediaPaths;
import com.zenrimex.cyvabex.avatar2.ImageLoader;
import com.zenrimex.cyvabex.bean.ImSystemInfo;
import com.zenrimex.cyvabex.bean.InfoHelpers;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.cloud.MtcUserManager;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.im.MessageWrappers;
import com.zenrimex.cyvabex.im.widget.StatusView;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.CallLogFormatter;
import com.zenrimex.cyvabex.message.Conversation;
import com.zenrimex.cyvabex.message.ConversationManager3;
import com.zenrimex.cyvabex.conversation.boot.BootManagerFactory;
import com.zenrimex.cyvabex.theme.MessageThemeAttrs;
import com.zenrimex.cyvabex.ui.media.VideoPlaybackActivity;
import com.zenrimex.cyvabex.util.AudioController;
import com.zenrimex.cyvabex.util.DensityUtil;
import com.zenrimex.cyvabex.util.MediaSaver;
import com.zenrimex.cyvabex.util.NullChecks;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.cyvabex.ui.CallDelegate;
import com.cyvabex.ui.ThemeManager;

import io.realm.Realm;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageHolder extends RecyclerView.ViewHolder {

    /**
     * May be absent from a layout; when it is present, bind() points it at the row's CallLog and
     * makes its status tap post a MessageWrapper.
     */
    @BindView(R.id.sv_state)
    @Nullable
    StatusView svState;
    /**
     * May be absent from a layout. setAvatar stores the shown Person, or null, in its tag, and
     * onClickAvatar reads that tag back.
     */
    @BindView(R.id.iv_avatar)
    public
    @Nullable
    AvatarView ivAvatar;
    @BindView(R.id.tv_name)
    public
    @Nullable
    TextView tvName;
    /**
     * Required by the binding, so every row layout must contain tv_date; bind() writes to it
     * without a null check.
     */
    @BindView(R.id.tv_date)
    public
    TextView tvDate;
    /**
     * Target of the content tap and long tap. The constructor sets its background, and the video
     * and voice holders cast it to CardView.
     */
    @BindView(R.id.content)
    @Nullable
    View content;
    @BindView(R.id.tv_delivered)
    public
    @Nullable
    TextView tvDelivered;

    /**
     * Static, so it is shared by all holders. A value of 0 means not yet computed, and the first
     * constructor fills it in.
     */
    public static int cornerRadius;
    public static int smallCornerRadius;

    public MessageHolder(View itemView, int type) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // The dp-to-px conversion runs only while the cached value is still 0, so later holders
        // reuse it.
        if (cornerRadius == 0) {
            cornerRadius = DensityUtil.dpToPx(12.0f);
        }
        if (smallCornerRadius == 0) {
            smallCornerRadius = DensityUtil.dpToPx(2.0f);
        }
        // Types 0, 2, 4 and 200 get the bubble built with true, and types 1, 3, 5 and 201 get it
        // built with false. Any other type keeps whatever background the layout gives content.
        switch (type) {
            case 0:
            case 2:
            case 4:
            case 200:
                content.setBackgroundDrawable(MessageStyles.createBubbleBackground(itemView.getContext(), true));
                break;
            case 1:
            case 3:
            case 5:
            case 201:
                content.setBackgroundDrawable(MessageStyles.createBubbleBackground(itemView.getContext(), false));
                break;
        }
    }

    /**
     * Subclasses call this first. The tag set here is the only way the click handlers learn which
     * message the row shows, so rebinding a recycled row also redirects its handlers.
     */
    public void bind(CallLog cl) {
        itemView.setTag(cl);

        if (svState != null) {
            svState.setCallLog(cl);
            // The lambda captures this cl. A later bind replaces the listener, so a status tap
            // always reports the currently bound message.
            svState.setOnStatusClickListener(view -> EventBus.getDefault().post(new MessageWrappers.MessageWrapper(cl)));
        }

        final MessageThemeAttrs attrs = ThemeManager.currentTheme().messageTheme;

        // A theme dateColor of 0 counts as unset and falls back to a fixed translucent black.
        tvDate.setTextColor(attrs.dateColor != 0 ? attrs.dateColor : Color.parseColor("#8e000000"));
        tvDate.setText(CallLogFormatter.formatCallTime(JApplication.instance, cl.getTime(), true));
    }

    /**
     * Does nothing when the layout has no avatar or the avatar is not VISIBLE. Otherwise person is
     * dereferenced, so it must be non-null. A placeholder shows the team drawable and clears the
     * tag, so tapping it does nothing.
     */
    public final void setAvatar(Person person) {
        if (ivAvatar == null || ivAvatar.getVisibility() != View.VISIBLE) {
            return;
        }
        if (person.isPlaceholder()) {
            ivAvatar.setAvatarResource(R.drawable.cyvabex_team);
            ivAvatar.setTag(null);
        } else {
            ivAvatar.setAvatar(person.avatarSmall, null, person.displayName);
            ivAvatar.setTag(person);
        }
    }

    /**
     * Does nothing for layouts without tv_name.
     */
    public final void setName(String name) {
        if (tvName != null) {
            tvName.setText(name);
        }
    }

    @OnClick
    @Optional
    public void onClickAvatar(View view) {
        // Acts only on a Person tag, which setAvatar stores only for non-placeholder people.
        Object tag = view.getTag();
        if (tag == null || !(tag instanceof Person)) {
            return;
        }
        InfoActivity.startFromContext(itemView.getContext(), (Person) tag, "avatar", "MessageActivity");
    }

    @OnClick
    @Optional
    public void onClickContent(final View v) {
        // Reads the CallLog stored by bind(). Invalid logs and any type outside the listed ones
        // make the tap do nothing. Types 0, 1 and 100 reach the final call branch.
        final CallLog cl = (CallLog) itemView.getTag();
        if (cl == null || !cl.isValid() ||
                !(cl.getType() == 0 || cl.getType() == 1 || cl.getType() == 5
                        || cl.getType() == 6 || cl.getType() == 8 || cl.getType() == 15
                        || cl.getType() == 100 || cl.getType() == 12 || cl.getType() == 13)
                ) {
            return;
        }
        if (cl.getType() == 13) {
            // The message content is used as a name for BootManagerFactory.findByName. The result
            // passes through NullChecks.requireNonNull before execute() runs.
            NullChecks.requireNonNull(BootManagerFactory.findByName(itemView.getContext(), cl.getContent())).execute();
        } else if (cl.getType() == 12) {
            // system message with an optional link
            ImSystemInfo.MtcImParametersKeyBean imParametersKeyBean = NullChecks.requireNonNull(InfoHelpers.fromJson(cl.getContent(), ImSystemInfo.MtcImParametersKeyBean.class));
            // With an empty link no page opens, but the click is still logged on the next line.
            if (!TextUtils.isEmpty(imParametersKeyBean.getLink())) {
                WebViewActivity.openWithShare(itemView.getContext(), imParametersKeyBean.getLink(), imParametersKeyBean.getTitle(), "sysmsgLinkContent");
            }
            Analytics2.logEvent(JApplication.instance, "sysmsgLinkClick");
        } else if (cl.getType() == 5) {
            // name card
            InfoActivity.start(itemView.getContext(), MtcUserManager.contactFromJson(cl.getContent()), "NameCard", "NameCardMessage");
        } else if (cl.getType() == 6) {
            // image
            try {
                // Builds a single preview item from the JSON. Missing keys give "" or 0 through
                // optString, optInt and optLong, and the thumbnail size is converted from dp to
                // px.
                ImagePreviewActivity.ImageItem imageItem = new ImagePreviewActivity.ImageItem();
                JSONObject jsonObject = new JSONObject(cl.getContent());
                imageItem.remoteUrl = jsonObject.optString("originalUrl");
                imageItem.thumbnailUrl = jsonObject.optString("thumbnailLocalPath");
                imageItem.width = DensityUtil.dpToPx(jsonObject.optInt("thumbnailWidth"));
                imageItem.height = DensityUtil.dpToPx(jsonObject.optInt("thumbnailHeight"));
                imageItem.filePath = jsonObject.optString("localPath");
                imageItem.expireTime = jsonObject.optLong("fileExpiryDate");
                // The context is cast to Activity. A ClassCastException or a JSON error is caught
                // below, printed, and the tap is ignored.
                ImagePreviewActivity.start((Activity) itemView.getContext(), v, com.d.a.a.a.a(new ImagePreviewActivity.ImageItem[]{imageItem}), cl.isGroup());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (cl.getType() == 15) {
            // voice
            if (!cl.isOutgoing() || !cl.isTransferring()) {
                // Plays unless the message is outgoing and still transferring, so incoming voice
                // and finished sends play.
                try {
                    JSONObject jsonObject = new JSONObject(cl.getContent());
                    String voicePath = jsonObject.optString("voiceLocalPath");
                    // Playback starts only for a VoiceMessageHolder, because only it has
                    // audioAnim. The listener starts the animation on start and stops it on
                    // completion.
                    if (this instanceof VoiceMessageHolder) {
                        final VoiceMessageHolder holder = (VoiceMessageHolder) this;
                        AudioController.getInstance().startPlay(voicePath, new AudioController.PlaybackListener() {
                            @Override
                            public void onStart() {
                                holder.audioAnim.start();
                            }

                            @Override
                            public void onComplete() {
                                holder.audioAnim.stop();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (cl.getType() == 8) {
            // video: play a local copy, otherwise download it
            if (!cl.isOutgoing() || !cl.isTransferring()) {
                // Uses the same guard as voice: an outgoing video that is still uploading does
                // nothing on tap.
                try {
                    JSONObject jsonObject = new JSONObject(cl.getContent());
                    // Despite its name, remoteUrl holds the videoLocalPath value.
                    String remoteUrl = jsonObject.optString("videoLocalPath");
                    String compressedLocalPath = jsonObject.optString("videoCompressedLocalPath");
                    String videoUrl = jsonObject.optString("movieUrl");
                    String thumbnailUrl = jsonObject.optString("thumbnailLocalPath");
                    int dpWidth = jsonObject.optInt("thumbnailWidth", 0);
                    int dpHeight = jsonObject.optInt("thumbnailHeight", 0);
                    int[] size = ImageLoader.computeSize(DensityUtil.dpToPx(dpWidth), DensityUtil.dpToPx(dpHeight));
                    int width = size[0];
                    int height = size[1];
                    if (!TextUtils.isEmpty(remoteUrl) || !TextUtils.isEmpty(compressedLocalPath)) {
                        // The full local file is tried first and the compressed copy second.
                        // File.length() is 0 for a missing file, so only non-empty existing files
                        // are played.
                        if (new File(remoteUrl).length() > 0) {
                            VideoPlaybackActivity.start(itemView.getContext(), remoteUrl, thumbnailUrl, width, height, cl.getMessageKey());
                            return;
                        }
                        if (new File(compressedLocalPath).length() > 0) {
                            VideoPlaybackActivity.start(itemView.getContext(), compressedLocalPath, thumbnailUrl, width, height, cl.getMessageKey());
                            return;
                        }
                    }
                    // Reached only when neither file was played. For example, with videoLocalPath
                    // "" and videoCompressedLocalPath "", the movieUrl is downloaded into the
                    // media cache.
                    if (TextUtils.isEmpty(compressedLocalPath) || new File(compressedLocalPath).length() == 0) {
                        // The callbacks keep only the id, and each one persists state through
                        // CallLog.updateCompressedVideo. VideoMessageHolder reads the progress,
                        // the transfer flag and the compressed path from the CallLog on its next
                        // bind.
                        final int callLogId = cl.getId();
                        final File file = new File(MediaPaths.getCachePath(MediaSaver.getFileNameFromUrl(videoUrl)));
                        // On start the transfer is marked with progress 0 and an empty path.
                        // Progress updates follow while it runs. On success the absolute file path
                        // is stored at 100. On failure progress returns to 0 and the transfer flag
                        // is cleared.
                        MediaSaver.download(ImageLoader.normalizeUrl(videoUrl), file, new MediaSaver.DownloadCallback() {
                            @Override
                            public void onStart() {
                                CallLog.updateCompressedVideo(callLogId, 0, true, "");
                            }

                            @Override
                            public void onProgress(int progress) {
                                CallLog.updateCompressedVideo(callLogId, progress, true);
                            }

                            @Override
                            public void onSuccess() {
                                CallLog.updateCompressedVideo(callLogId, 100, false, file.getAbsolutePath());
                            }

                            @Override
                            public void onFailure() {
                                CallLog.updateCompressedVideo(callLogId, 0, false);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // call entries: call the conversation's peer
            Realm realm = RealmManager.getDefaultRealm();
            Conversation conversation = null;
            // The realm is closed even when the lookup throws. A null conversation makes the tap
            // do nothing.
            try {
                conversation = ConversationManager3.findConversationByMessage(realm, cl);
            } finally {
                realm.close();
            }
            if (conversation != null) {
                // In the kids channel a call starts only when the peer exists and is a friend.
                // Otherwise only a notice is shown, worded for video when callType is
                // 1.
                if (JApplication.isKidsChannel() && (conversation.getFriend() == null || !conversation.getFriend().isFriend())) {
                    boolean callVideo = conversation.getCallType() == 1;
                    int message = callVideo ? R.string.title_add_friend_for_video_call : R.string.title_add_friend_for_voice_call;
                    BasicConfirmActivity.startWithoutCancel((Activity) itemView.getContext(),
                            itemView.getContext().getString(message, ConversationManager3.getDisplayName(conversation)),
                            itemView.getContext().getString(R.string.OK));
                } else if (cl.getType() == 100) {
                    // Type 100 uses placeCall. Every other call type goes to startCall below.
                    CallDelegate.placeCall(itemView.getContext(), Person.fromContact(conversation));
                } else {
                    // The video flag is true only for type 1, so type 0 starts a call with the
                    // flag false. The context must be an Activity.
                    CallDelegate.startCall((Activity) itemView.getContext(), Person.fromContact(conversation), cl.getType() == 1, "im_entry");
                }
            }
        }
    }

    @OnLongClick
    @Optional
    public boolean onLongClickContent() {
        // Returns false when the row was never bound, so the long press is not consumed. Otherwise
        // it posts a MessageBoxWrapper and consumes the press.
        final CallLog cl = (CallLog) itemView.getTag();
        if (cl == null) {
            return false;
        }
        EventBus.getDefault().post(new MessageWrappers.MessageBoxWrapper(cl));
        return true;
    }
}
