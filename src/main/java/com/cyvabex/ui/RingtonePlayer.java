/*
 * Plays the ringtone or vibration for one of three ringtone slots (0, 1 or 2) and stores each
 * slot's chosen ringtone in the profile database under four keys. getRingtone reads a slot's
 * stored URI. When that URI is empty, unavailable or barred for this channel, it falls back to a
 * preset from resources and saves it through saveRingtoneValues. The type and title getters call
 * getRingtone first, so they see those defaults. ringOrVibrate and playFromUri share one
 * MediaPlayer, vibrator and audio-focus holder per instance, and stopPlayback releases all three,
 * so it should follow either play call.
 */
package com.cyvabex.ui;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.util.AmazonChannel;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcProfDb;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.net.URI;

public final class RingtonePlayer {

    /**
     * Passed to Vibrator.vibrate with repeat index 0, this waits 1000 ms, vibrates 1000 ms and
     * repeats from the start until cancel() in stopPlayback.
     */
    static final long[] vibratePattern = new long[] { 1000, 1000 };
    /**
     * A message with `what` 0 and a RingtonePlayer as obj stops that player. The no-argument
     * Handler constructor binds it to the Looper of the thread that first loads this class.
     */
    private static final Handler handler = new ReleaseHandler();
    /**
     * Created on first play and reused by both play methods; stopPlayback releases it and sets it
     * back to null.
     */
    public MediaPlayer player;
    private Vibrator vibrator;
    /**
     * Non-null only while this instance holds focus requested by a play call, so stopPlayback
     * abandons focus at most once.
     */
    private AudioManager focusAudioManager;
    // Own focus id, so abandoning it leaves other null-listener focus (e.g. a call's) alone.
    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    /**
     * Chooses the output from the current ringer mode. Silent plays nothing, vibrate only
     * vibrates, and normal loops the slot's ringtone on the ring stream, vibrating too unless the
     * profile turns that off. A playback failure is only printed, so the call never throws for bad
     * media.
     */
    public final void ringOrVibrate(Context context, int type) {
        AssetFileDescriptor fd = null;
        final AudioManager audioManager = (AudioManager)context
                .getSystemService(Context.AUDIO_SERVICE);

        int ringerMode = audioManager.getRingerMode();
        // Focus is requested before the ringer mode is checked, so silent mode takes transient
        // focus too. Focus changes reported to focusListener are ignored.
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_RING, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        focusAudioManager = audioManager;
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT:
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                // Fetched lazily because stopPlayback drops the reference after cancelling it.
                if (vibrator == null) {
                    vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                }
                vibrator.vibrate(vibratePattern, 0);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                if (vibrator == null) {
                    vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                }
                if (isVibrateWhenRinging()) {
                    vibrator.vibrate(vibratePattern, 0);
                }
                // Play the ringer
                try {
                    // A failure to switch mode is reported to the crash reporter and does not stop
                    // playback.
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                }
                // A reused player is stopped if playing and reset to the idle state, because
                // setDataSource is only allowed from idle.
                if (player == null) {
                    player = new MediaPlayer();
                } else {
                    if (player.isPlaying()) {
                        player.stop();
                    }
                    player.reset();
                }
                player.setLooping(true);
                player.setAudioStreamType(AudioManager.STREAM_RING);
                try {
                    final String path = getRingtone(context, type);
                    // An absolute URI (content: or file:) is opened directly. A relative one names
                    // a file in the app's raw resources.
                    if (!Uri.parse(path).isRelative()) {
                        player.setDataSource(context, Uri.parse(path));
                    } else {
                        // The extension is stripped to get the resource name, e.g. "abc.ogg"
                        // becomes "abc". A path with no dot makes substring throw, which the catch
                        // below absorbs, so nothing plays.
                        final String value = path.substring(0, path.lastIndexOf("."));
                        final Resources resources = context.getResources();
                        fd = resources.openRawResourceFd(resources.getIdentifier(value, "raw", context.getPackageName()));
                        player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                        // The descriptor is closed and nulled as soon as the data source is set.
                        // The close after the catch then only runs when an exception came between
                        // opening and closing it.
                        fd.close();
                        fd = null;
                    }
                    player.prepare();
                    player.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (fd != null) {
                    try {
                        fd.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            default:
        }
    }

    /**
     * Plays a URI or raw-resource path once, not looping, on the ring stream with transient focus.
     * Its path rules match ringOrVibrate.
     */
    public final void playFromUri(Context context, String path) {
        AssetFileDescriptor fd = null;
        final long playDuration = 0;
        if (playDuration > 0) {
            handler.sendMessageDelayed(handler.obtainMessage(0, this),
                    playDuration);
        }
        if (player == null) {
            player = new MediaPlayer();
        } else {
            if (player.isPlaying()) {
                player.stop();
            }
            player.reset();
        }
        player.setLooping(false);
        player.setAudioStreamType(AudioManager.STREAM_RING);
        final AudioManager audioManager = (AudioManager)context
                .getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_RING, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        focusAudioManager = audioManager;
        try {
            final Uri uri = Uri.parse(path);
            if (!uri.isRelative()) {
                player.setDataSource(context, uri);
            } else {
                final String value = path.substring(0, path.lastIndexOf("."));
                final Resources resources = context.getResources();
                fd = resources.openRawResourceFd(resources.getIdentifier(value, "raw", context.getPackageName()));
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
                fd = null;
            }
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fd != null) {
            try {
                fd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final void stopPlayback() {
        // Drops any pending delayed stop for this instance before releasing the player, vibrator
        // and audio focus; each is nulled so a repeat call does nothing.
        handler.removeMessages(0, this);
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
            player = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
        if (focusAudioManager != null) {
            focusAudioManager.abandonAudioFocus(focusListener);
            focusAudioManager = null;
        }
    }

    public final boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * An empty or absent stored value means vibrate. Only a non-empty value such as the "0"
     * written by the setter turns it off.
     */
    public static boolean isVibrateWhenRinging() {
        final String value = MtcProfDb.Mtc_ProfDbGetExtParm("VibrateWhenRinging");
        return TextUtils.isEmpty(value);
    }

    public static void setVibrateWhenRinging(boolean vibrateWhenRinging) {
        // Stores "" for on and "0" for off, matching isVibrateWhenRinging, then saves the profile.
        MtcProfDb.Mtc_ProfDbSetExtParm("VibrateWhenRinging", vibrateWhenRinging ? "" : "0");
        MtcProf.Mtc_ProfSaveProvision();
    }

    /**
     * Resolves slots 2, 0 and 1 so each one that lacks a valid ringtone gets its default
     * persisted.
     */
    public static void ensureRingtones(Context context) {
        getRingtone(context, 2);
        getRingtone(context, 0);
        getRingtone(context, 1);
    }

    /**
     * Slot 0 and slot 1 each have their own key and default; every other value uses slot 2's key
     * and default.
     */
    public static String getRingtone(Context context, int type) {
        final String ringtone;
        if (type == 0) {
            ringtone = MtcProfDb.Mtc_ProfDbGetExtParm(ringtoneKeys[0]);
            // A stored ringtone is replaced when it is empty or no longer available. It is also
            // replaced when it is a VIP file and JApplication.isKidsChannel() is false.
            if (TextUtils.isEmpty(ringtone) || !isRingtoneAvailable(context, ringtone) || (!JApplication.isKidsChannel() && isVipRingtone(context, ringtone))) {
                final String[] ringtoneTitles = context.getResources().getStringArray(R.array.ringtone_titles);
                // Try use 'A journey' ringtone by default
                final String ringtoneTitle = context.getResources().getString(R.string.A_journey);
                final String ringtoneFile = context.getResources().getString(R.string.ringtone_a_journey);
                // The default's title is looked up in the titles array so its index can be saved
                // as the ringtone id. If the title is missing, nothing is saved and the default is
                // still returned, so the same fallback repeats on the next call.
                for (int i = 0; i < ringtoneTitles.length; i++) {
                    if (ringtoneTitle.equals(ringtoneTitles[i])) {
                        saveRingtoneValues(0, ringtoneFile, 0, ringtoneTitle, i);
                        break;
                    }
                }
                return ringtoneFile;
            }
            return ringtone;
        } else if (type == 1) {
            ringtone = MtcProfDb.Mtc_ProfDbGetExtParm(ringtoneKeys[1]);
            if (TextUtils.isEmpty(ringtone) || !isRingtoneAvailable(context, ringtone) || (!JApplication.isKidsChannel() && isVipRingtone(context, ringtone))) {
                final String[] ringtoneTitles = context.getResources().getStringArray(R.array.ringtone_titles);
                // Try use 'Spring ding dong' ringtone by default
                final String ringtoneTitle = context.getResources().getString(R.string.Spring_ding_dong);
                final String ringtoneFile = context.getResources().getString(R.string.ringtone_spring_ding_dong);
                for (int i = 0; i < ringtoneTitles.length; i++) {
                    if (ringtoneTitle.equals(ringtoneTitles[i])) {
                        saveRingtoneValues(1, ringtoneFile, 0, ringtoneTitle, i);
                        break;
                    }
                }
                return ringtoneFile;
            }
            return ringtone;
        } else {
            ringtone = MtcProfDb.Mtc_ProfDbGetExtParm(ringtoneKeys[2]);
            if (TextUtils.isEmpty(ringtone) || !isRingtoneAvailable(context, ringtone) || (!JApplication.isKidsChannel() && isVipRingtone(context, ringtone))) {
                final String[] ringtoneTitles = context.getResources().getStringArray(R.array.ringtone_titles);
                // Try use 'Music box' ringtone by default
                final String ringtoneTitle = context.getResources().getString(R.string.Music_box);
                final String ringtoneFile = context.getResources().getString(R.string.ringtone_music_box);
                for (int i = 0; i < ringtoneTitles.length; i++) {
                    if (ringtoneTitle.equals(ringtoneTitles[i])) {
                        saveRingtoneValues(2, ringtoneFile, 0, ringtoneTitle, i);
                        break;
                    }
                }
                return ringtoneFile;
            }
            return ringtone;
        }
    }

    /**
     * Only reports VIP when AmazonChannel.isAmazonChannel() is true and the file is listed in
     * vip_ringtone_files; on any other channel it always returns false.
     */
    private static boolean isVipRingtone(Context context, String ringtoneFile) {
        if (AmazonChannel.isAmazonChannel()) {
            final String[] vipRingtones = context.getResources().getStringArray(R.array.vip_ringtone_files);
            for (String name : vipRingtones) {
                if (TextUtils.equals(name, ringtoneFile)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * type must be 0, 1 or 2 because it indexes the three-entry key arrays. A non-numeric stored
     * value makes Integer.valueOf throw NumberFormatException.
     */
    public static int getRingtoneType(Context context, int type) {
        getRingtone(context, type);
        final String value = MtcProfDb.Mtc_ProfDbGetExtParm(ringtoneTypeKeys[type]);
        // An empty value, as for a slot never saved, reads as 0, the preset type.
        return TextUtils.isEmpty(value) ? 0 : Integer.valueOf(value);
    }

    /**
     * @param type 0, 1 or 2, selecting which set of keys is written
     * @param uri of ringtone file, like 'content://media/internal/audio/media/XXX' or 'ringtone/xxx'<br/>
     * <em>Note : if {@code uri} is uri of relative path,
     * you should make sure of the existence of ringtone file</em>
     * @param ringtoneType ringtone type, 0 for a preset ringtone
     * @param ringtoneTitle ringtone title
     * @param ringtoneId index in the ringtone titles array, or {@link Mtc#INVALIDID}
     */
    public static void saveRingtoneValues(
            int type,
            String uri,
            int ringtoneType,
            String ringtoneTitle, int ringtoneId) {

        // All four keys are written before one profile save, so a slot's URI, type, title and id
        // are persisted together.
        MtcProfDb.Mtc_ProfDbSetExtParm(ringtoneKeys[type], uri);
        MtcProfDb.Mtc_ProfDbSetExtParm(ringtoneTypeKeys[type], String.valueOf(ringtoneType));
        MtcProfDb.Mtc_ProfDbSetExtParm(ringtoneTitleKeys[type], ringtoneTitle);
        MtcProfDb.Mtc_ProfDbSetExtParm(ringtoneIdKeys[type], String.valueOf(ringtoneId));
        MtcProf.Mtc_ProfSaveProvision();
    }

    /**
     * The id is Mtc.INVALIDID, so getRingtoneTitle returns the stored title instead of an entry
     * from the resource titles array.
     */
    public static void saveRingtoneUri(int type, Uri uri, int ringtoneType, String ringtoneTitle) {
        saveRingtoneValues(type, uri.toString(), ringtoneType, ringtoneTitle, Mtc.INVALIDID);
    }

    /**
     * Calls getRingtone first so a slot with no valid ringtone has its default id and title stored
     * before they are read.
     */
    public static String getRingtoneTitle(Context context, int type) {
        getRingtone(context, type);
        int ringtoneId = Mtc.INVALIDID;
        try {
            String v = MtcProfDb.Mtc_ProfDbGetExtParm(ringtoneIdKeys[type]);
            // A missing value gives INVALIDID; an unparseable one is caught, printed and also
            // leaves INVALIDID.
            ringtoneId = v != null ? Integer.valueOf(v) : Mtc.INVALIDID;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // A valid in-range id returns the title from the resource array, so preset titles follow
        // the current resources. An id at or past the array's length falls back to the stored
        // title.
        if (ringtoneId != Mtc.INVALIDID) {
            String[] ringtoneTitles = context.getResources().getStringArray(R.array.ringtone_titles);
            if (ringtoneId < ringtoneTitles.length) {
                return ringtoneTitles[ringtoneId];
            }
        }
        return MtcProfDb.Mtc_ProfDbGetExtParm(ringtoneTitleKeys[type]);
    }

    /**
     * A relative path counts as available when it is listed among the free or the VIP ringtone
     * files. A file: URI is checked on disk, and any other scheme is queried through the content
     * resolver.
     */
    private static boolean isRingtoneAvailable(Context context, String ringtone) {
        final Uri ringtoneUri = Uri.parse(ringtone);
        if (ringtoneUri.isRelative()) {
            // Check whether is vip ringtone or not
            boolean isVipRingtone = false;
            final String[] vipRingtoneFiles = context.getResources().getStringArray(R.array.vip_ringtone_files);
            for (String name : vipRingtoneFiles) {
                if (TextUtils.equals(ringtone, name)) {
                    isVipRingtone = true;
                    break;
                }
            }
            // A default ringtone or a vip ringtone counts as available
            final String[] defaultRingtoneFiles = context.getResources().getStringArray(R.array.free_ringtone_files);
            for (String name : defaultRingtoneFiles) {
                if (TextUtils.equals(ringtone, name)) {
                    return true;
                }
            }
            return isVipRingtone;
        }
        final String scheme = ringtoneUri.getScheme();
        // Any non-file scheme, such as content:, is queried for its _ID column. A null cursor,
        // zero rows or an exception all mean unavailable.
        if (!"file".equals(scheme)) {
            boolean found = false;
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver()
                        .query(ringtoneUri,
                                new String[] {
                                        MediaStore.Audio.Media._ID
                                }, null, null, null);
                found = cursor != null && cursor.getCount() > 0;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return found;
        } else {
            // URI.create throws for a malformed file URI, and nothing here catches it.
            final File file = new File(URI.create(ringtone));
            final boolean found = file.exists();
            return found;
        }
    }

    private static final String[] ringtoneResNames = new String[] {
            "ringtone_voice",
            "ringtone",
            "ringtone_group"
    };

    /**
     * Index 0, 1 and 2 are the slot type, and the four key arrays below keep that same order.
     */
    private static final String[] ringtoneKeys = {
            "Ringtone_voice",
            "Ringtone",
            "Ringtone_group"
    };

    private static final String[] ringtoneTypeKeys = {
            "RingtoneType_voice",
            "RingtoneType",
            "RingtoneType_group"
    };

    private static final String[] ringtoneTitleKeys = {
            "RingtoneTitle_voice",
            "RingtoneTitle",
            "RingtoneTitle_group"
    };

    private static final String[] ringtoneIdKeys = {
            "RingtoneId_voice",
            "RingtoneId",
            "RingtoneId_group"
    };

    /**
     * Handles the delayed stop posted with a RingtonePlayer as obj by calling its stopPlayback.
     */
    private static final class ReleaseHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            final RingtonePlayer player = (RingtonePlayer)msg.obj;
            player.stopPlayback();
        }
    }

}
