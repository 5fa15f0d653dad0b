/*
 * Exposes call and media settings held in MtcProvDb and MtcCallDb, plus boolean flags kept in the
 * default shared preferences. Four static getters read those flags so other code can check them
 * without opening this screen. On init the fragment copies each Mtc value into its preference.
 * onPreferenceChange writes a changed value back through the matching Mtc setter, followed by
 * MtcProf.Mtc_ProfSaveProvision. Clicks open EnvironmentActivity, unlink Facebook after
 * confirmation, or export the Realm database to an email chooser. The Facebook unlink category is
 * shown only after a relation fetch reports success and a link is found.
 */
package com.zenrimex.cyvabex.settings;

import com.cyvabex.R;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceScreen;
import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcCallDb;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcProvDb;
import com.cyvabex.cloud.lemon.MtcUeDb;

import com.zenrimex.cyvabex.account.ProfileManager;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.common.BasePreferenceFragment;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.relation.RelationManager;
import com.zenrimex.cyvabex.util.SdkVersion;
import com.zenrimex.cyvabex.util.Toasts;

import io.realm.Realm;

import java.io.File;

public class AdvancedSettingsActivity extends BaseActivity {
    /**
     * All four getters read the default shared preferences and return false when the key has never
     * been written.
     */
    public static boolean isAudioRecordEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("version_advanced_audio_record", false);
    }

    /**
     * version_advanced_resolution_720p is also the key of the 720p checkbox handled in
     * onPreferenceChange, whose change resets both traffic modes.
     */
    public static boolean isResolution720pEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("version_advanced_resolution_720p", false);
    }

    public static boolean isAutoAnswerEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("version_advanced_auto_answer", false);
    }

    public static boolean isTestModeEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("version_advanced_test_mode", false);
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_single_fragment;
    }

    @Override
    protected final String getToolbarTitle() {
        return getString(R.string.Advanced);
    }

    @Override
    protected final String getPageName() {
        return AdvancedSettingsActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on a first creation; after a configuration change the
        // restored instance is kept rather than doubled.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, new AdvancedSettingsFragment())
                    .commitAllowingStateLoss();
        }
    }

    public static final class AdvancedSettingsFragment extends BasePreferenceFragment
            implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

        /**
         * mScreen and mFacebookCategory are looked up once in initPreferences and then reused by
         * the relation callback and by the unlink callback to add or remove the category.
         */
        PreferenceScreen mScreen;
        PreferenceCategory mFacebookCategory;
        /**
         * Written only by the relation callback, and only when it reports success; it stays false
         * until then.
         */
        boolean isFacebookLinked = false;

        @Override
        public final void initPreferences() {
            // Each findPreference below is cast or dereferenced directly, so every key must exist
            // in advanced_settings with the matching preference type, or initialization throws.
            addPreferencesFromResource(R.xml.advanced_settings);

            // Environment
            findPreference("version_advanced_environment").setOnPreferenceClickListener((Preference.OnPreferenceClickListener) this);

            // Arc Tcp/Rudp
            CheckBoxPreference arcTcpCb = (CheckBoxPreference) findPreference("version_advanced_arc_tcp");
            // The checkbox states come from MtcProvDb and MtcCallDb rather than from stored
            // preference values, so the screen shows what those stores currently hold.
            arcTcpCb.setChecked(MtcProvDb.Mtc_ProvDbGetArcTcpMode());
            findPreference("version_advanced_arc_tcp").setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) this);

            CheckBoxPreference arcRudpCb = (CheckBoxPreference) findPreference("version_advanced_arc_rudp");
            arcRudpCb.setChecked(MtcCallDb.Mtc_CallDbGetArcRudpMode());
            findPreference("version_advanced_arc_rudp").setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) this);

            // SDP Compress
            CheckBoxPreference sdpCompressCb = (CheckBoxPreference) findPreference("version_advanced_sdp_compress");
            sdpCompressCb.setChecked(MtcCallDb.Mtc_CallDbGetSdpComp());
            findPreference("version_advanced_sdp_compress").setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) this);

            // Srtp
            int srtpValue;
            // The list index comes from two Mtc values: crypto type 0 gives index 0; otherwise an
            // RTCP-encrypt flag of true gives 2 and false gives 1. onPreferenceChange maps the
            // index back the same way.
            if (MtcCallDb.Mtc_CallDbGetSrtpCryptoType() == 0) {
                srtpValue = 0;
            } else {
                srtpValue = MtcCallDb.Mtc_CallDbGetSrtpEncryptRtcp() ? 2 : 1;
            }
            ListPreference srtpPref = (ListPreference) findPreference("version_advanced_srtp");
            srtpPref.setValueIndex(srtpValue);
            // The summary is set from getEntry after the index, so it shows the label of the
            // selected list item.
            srtpPref.setSummary(srtpPref.getEntry());
            srtpPref.setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) this);

            // Resolution control mode
            int resolutionControlMode = MtcCallDb.Mtc_CallDbGetResolutionControlMode();
            ListPreference resolutionControlModePref = (ListPreference) findPreference("version_advanced_resolution_control_mode");
            // The mode number from MtcCallDb is used directly as a list index, so mode 2 selects
            // the third entry; the change handler stores the chosen index back as the mode.
            resolutionControlModePref.setValueIndex(resolutionControlMode);
            resolutionControlModePref.setSummary(resolutionControlModePref.getEntry());
            resolutionControlModePref.setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) this);

            // Video Auto Resize
            CheckBoxPreference videoAutoResizeCb = (CheckBoxPreference) findPreference("version_advanced_video_auto_resize");
            videoAutoResizeCb.setChecked(MtcCallDb.Mtc_CallDbGetResolutionControl());
            findPreference("version_advanced_video_auto_resize").setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) this);

            // Video Bitrate
            String videoBitrate = String.valueOf(MtcCallDb.Mtc_CallDbGetVideoArsFixBitrate());
            EditTextPreference videoBitratePref = (EditTextPreference) findPreference("version_advanced_video_fix_bitrate");
            videoBitratePref.setSummary((CharSequence) videoBitrate);
            videoBitratePref.setDefaultValue((Object) videoBitrate);
            videoBitratePref.setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) this);

            // Video NACK
            CheckBoxPreference videoNackCb = (CheckBoxPreference) findPreference("version_advanced_video_nack");
            videoNackCb.setChecked(MtcCallDb.Mtc_CallDbGetVideoNackEnable());
            findPreference("version_advanced_video_nack").setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) this);

            // Audio NACK
            CheckBoxPreference audioNackCb = (CheckBoxPreference) findPreference("version_advanced_audio_nack");
            audioNackCb.setChecked(MtcCallDb.Mtc_CallDbGetAudioNackEnable());
            findPreference("version_advanced_audio_nack").setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) this);

            // Audio RED
            CheckBoxPreference audioRedCb = (CheckBoxPreference) findPreference("version_advanced_audio_red");
            audioRedCb.setChecked(MtcCallDb.Mtc_CallDbGetAudioRed());
            findPreference("version_advanced_audio_red").setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) this);

            // Resolution 720p
            findPreference("version_advanced_resolution_720p").setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) this);

            // Export realm
            findPreference("version_export_realm").setOnPreferenceClickListener((Preference.OnPreferenceClickListener) this);

            // Unlink facebook
            mScreen = (PreferenceScreen) findPreference("version_advanced_screen");
            mFacebookCategory = (PreferenceCategory) findPreference("version_advanced_category_unlink");
            findPreference("version_advanced_unlink_facebook").setOnPreferenceClickListener((Preference.OnPreferenceClickListener) this);
            // The category is removed at the start, again when no link is found and after a
            // successful unlink. It is added only when the relation fetch succeeds and both a
            // Facebook id and a user name are non-empty.
            mScreen.removePreference(mFacebookCategory);

            // The callback acts only when result is true; on false the category stays removed and
            // isFacebookLinked keeps its previous value.
            RelationManager.getInstance().getAllRelations(new RelationManager.RelationsCallback() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        // Both the Facebook id and the user name from MtcUeDb must be non-empty;
                        // TextUtils.isEmpty also counts null as empty.
                        isFacebookLinked = !TextUtils.isEmpty(MtcUeDb.Mtc_UeDbGetFacebook())
                                && !TextUtils.isEmpty(MtcUeDb.Mtc_UeDbGetUserName());

                        if (isFacebookLinked) {
                            mScreen.addPreference(mFacebookCategory);
                        } else {
                            mScreen.removePreference(mFacebookCategory);
                        }
                    }
                }
            });
        }

        @Override
        public final boolean onPreferenceChange(Preference preference, Object newValue) {
            // The method returns true for every key, so the preference layer accepts the new
            // value. The one exception is a bitrate that fails to parse: it returns false and the
            // old value stays.
            switch (preference.getKey()) {
                case "version_advanced_arc_tcp":
                    // If the value is not a Boolean the Mtc write is skipped, yet the method still
                    // returns true and the checkbox still toggles.
                    if (newValue instanceof Boolean) {
                        MtcProvDb.Mtc_ProvDbSetArcTcpMode((Boolean) newValue);
                        // Each Mtc setter in this method is followed by one call to
                        // MtcProf.Mtc_ProfSaveProvision for that change.
                        MtcProf.Mtc_ProfSaveProvision();
                    }
                    break;
                case "version_advanced_arc_rudp":
                    if (newValue instanceof Boolean) {
                        MtcCallDb.Mtc_CallDbSetArcRudpMode((Boolean) newValue);
                        MtcProf.Mtc_ProfSaveProvision();
                    }
                    break;
                case "version_advanced_sdp_compress":
                    if (newValue instanceof Boolean) {
                        MtcCallDb.Mtc_CallDbSetSdpComp((Boolean) newValue);
                        MtcProf.Mtc_ProfSaveProvision();
                    }
                    break;
                case "version_advanced_srtp":
                    ListPreference srtpPref = (ListPreference) preference;
                    // The summary becomes the raw value string rather than the entry label used at
                    // init, so the two show different text whenever a list's values differ from
                    // its labels.
                    srtpPref.setSummary((CharSequence) (String) newValue);
                    // The mapping mirrors initPreferences. Index 0 sets crypto type 0. Index 1
                    // sets crypto type 1 with RTP authentication and no RTP or RTCP encryption.
                    // Any other index, including -1 for a value not in the list, sets type 1 with
                    // both encryptions on.
                    int index = srtpPref.findIndexOfValue((String) newValue);
                    if (index == 0) {
                        MtcCallDb.Mtc_CallDbSetSrtpCryptoType(0);
                    } else {
                        MtcCallDb.Mtc_CallDbSetSrtpCryptoType(1);
                        MtcCallDb.Mtc_CallDbSetSrtpAuthRtp(true);
                        if (index == 1) {
                            MtcCallDb.Mtc_CallDbSetSrtpEncryptRtp(false);
                            MtcCallDb.Mtc_CallDbSetSrtpEncryptRtcp(false);
                        } else {
                            MtcCallDb.Mtc_CallDbSetSrtpEncryptRtp(true);
                            MtcCallDb.Mtc_CallDbSetSrtpEncryptRtcp(true);
                        }
                    }
                    // Called once after the SRTP setters, whichever branch ran.
                    MtcProf.Mtc_ProfSaveProvision();
                    break;
                case "version_advanced_resolution_control_mode":
                    ListPreference resolutionControlModePref = (ListPreference) preference;
                    resolutionControlModePref.setSummary((CharSequence) (String) newValue);
                    // findIndexOfValue returns -1 when newValue is not among the list values, and
                    // that -1 is passed on as the mode.
                    MtcCallDb.Mtc_CallDbSetResolutionControlMode(resolutionControlModePref.findIndexOfValue((String) newValue));
                    MtcProf.Mtc_ProfSaveProvision();
                    break;
                case "version_advanced_video_auto_resize":
                    if (newValue instanceof Boolean) {
                        MtcCallDb.Mtc_CallDbSetResolutionControl((Boolean) newValue);
                        MtcProf.Mtc_ProfSaveProvision();
                    }
                    break;
                case "version_advanced_video_fix_bitrate":
                    // The edit dialog delivers the typed text as a String, so this cast holds for
                    // this key.
                    String videoBitrate = ((String) newValue);
                    int fixBitrate;
                    try {
                        fixBitrate = Integer.valueOf(videoBitrate);
                    } catch (NumberFormatException e) {
                        return false;
                    }
                    // The summary and default value change only after a successful parse, so
                    // rejected text leaves the previous number on screen.
                    preference.setSummary(videoBitrate);
                    preference.setDefaultValue((Object) videoBitrate);
                    // Integer.valueOf throws NumberFormatException for empty or non-numeric text
                    // such as "" or "1.5". "800" sets a fixed bitrate of 800. Such text is
                    // rejected before the summary is updated.
                    MtcCallDb.Mtc_CallDbSetVideoArsFixBitrate(fixBitrate);
                    MtcProf.Mtc_ProfSaveProvision();
                    break;
                case "version_advanced_video_nack":
                    if (newValue instanceof Boolean) {
                        MtcCallDb.Mtc_CallDbSetVideoNackEnable((Boolean) newValue);
                        MtcProf.Mtc_ProfSaveProvision();
                    }
                    break;
                case "version_advanced_audio_nack":
                    if (newValue instanceof Boolean) {
                        MtcCallDb.Mtc_CallDbSetAudioNackEnable((Boolean) newValue);
                        MtcProf.Mtc_ProfSaveProvision();
                    }
                    break;
                case "version_advanced_audio_red":
                    if (newValue instanceof Boolean) {
                        MtcCallDb.Mtc_CallDbSetAudioRed((Boolean) newValue);
                        MtcProf.Mtc_ProfSaveProvision();
                    }
                    break;
                case "version_advanced_resolution_720p":
                    // Any toggle of this option saves mode 0 for Wi-Fi and for cellular.
                    // isResolution720pEnabled reads the flag from the default shared preferences.
                    boolean resolution720 = ((Boolean) newValue);
                    // onPreferenceChange runs before the new checkbox value is stored, so both
                    // traffic modes are reset to 0 before the flag read by isResolution720pEnabled
                    // changes, in either direction.
                    TrafficModeActivity.saveWifiMode(0);
                    TrafficModeActivity.saveCellularMode(0);
                    break;
            }
            return true;
        }

        @Override
        public final boolean onPreferenceClick(Preference preference) {
            String key = preference.getKey();
            // Opens EnvironmentActivity with no extras; nothing on this screen is refreshed when
            // it returns.
            if (key.equals("version_advanced_environment")) {
                Intent intent = new Intent(getActivity(), EnvironmentActivity.class);
                startActivity(intent);
            } else if (key.equals("version_advanced_unlink_facebook")) {
                AlertDialog.Builder alertBuilder =
                        new AlertDialog.Builder(this.getActivity());
                alertBuilder.setTitle(R.string.Unlink_facebook);
                // The unlink request starts only after OK is pressed; Cancel closes the dialog
                // without any call.
                alertBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog has no title or message and stays up until the
                        // unlink callback dismisses it, whatever the result.
                        final ProgressDialog progressDialog =
                                ProgressDialog.show(getActivity(), null, null);
                        RelationManager.getInstance().unlinkFacebook(new RelationManager.UnbindCallback() {
                            @Override
                            public void onResult(boolean result) {
                                progressDialog.dismiss();
                                if (result) {
                                    // On success the category is hidden and the stored Facebook id
                                    // is cleared, so a later relation check finds an empty id and
                                    // keeps the category hidden.
                                    mScreen.removePreference(mFacebookCategory);
                                    MtcUeDb.Mtc_UeDbSetFacebook(null);
                                    Toasts.showToast(getContext(), R.string.Unlink_facebook_successfully);
                                } else {
                                    Toasts.showToast2(getContext(), R.string.Unlink_facebook_failed);
                                }
                            }
                        });
                    }
                });

                alertBuilder.setNegativeButton(android.R.string.cancel, null);
                alertBuilder.create().show();
            } else if (key.equals("version_export_realm")) {
                // Only RealmFileException is caught, and the realm is closed whether or not the
                // export throws it.
                Realm realm = RealmManager.getDefaultRealm();
                File realmFile = null;
                try {
                    // Any earlier export.realm is deleted before the file is passed to realm.writeCopyTo().
                    realmFile = new File(getActivity().getExternalCacheDir(), "export.realm");
                    // Realm's writeCopyTo throws RealmFileException if the destination already
                    // exists, so the old copy must go first; delete simply returns false when
                    // there is none.
                    realmFile.delete();
                    realm.writeCopyTo(realmFile);
                } catch (io.realm.exceptions.RealmFileException e) {
                    e.printStackTrace();
                    realm.close();
                    // Returns true so the click still counts as handled, but no email intent is
                    // sent when the copy fails.
                    return true;
                }
                realm.close();

                // The message carries a fixed subject and, as its text, the ProfileManager user
                // name and the MtcUeDb user name on two separate lines.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Demo Realm");
                emailIntent.putExtra(Intent.EXTRA_TEXT, ProfileManager.getInstance().getUserName() + "\n" + MtcUeDb.Mtc_UeDbGetUserName());
                Uri uri;
                if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.N)) {
                    emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(
                            getActivity(), getActivity().getApplicationContext().getPackageName() + ".fileprovider", realmFile);
                } else {
                    // Below Android N a plain file URI pointing to the external cache copy is
                    // accepted by the receiving app.
                    uri = Uri.fromFile(realmFile);
                }
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // createChooser lets the user pick which app receives the attached Realm copy.
                startActivity(Intent.createChooser(emailIntent, "Send Realm"));
            }
            // Any other key also returns true, so every click on this screen counts as handled.
            return true;
        }

    }
}
