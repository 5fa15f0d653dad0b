/*
 * Lets the user choose and preview a ringtone of the type passed in the arguments, backed by a
 * RingtoneAdapter whose row clicks come back through onRingtoneChanged. A tap either opens the
 * system ringtone picker or a document picker, or toggles a preview on the RingtonePlayer and
 * moves the selection. Picker results are added to the adapter before the screen closes. The done
 * menu item is enabled only once the selection differs, and applying goes through a Plus dialog
 * when the adapter asks for it. onToggle applies the selection once the toggle state switches on.
 */
package com.zenrimex.cyvabex.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.util.SdkVersion;
import com.zenrimex.cyvabex.call2.UmengAnalytics;
import com.zenrimex.cyvabex.common.BasePreferenceFragment;
import com.zenrimex.cyvabex.plus.PlusDialogFragment;
import com.zenrimex.cyvabex.plus.PlusManager;
import com.zenrimex.cyvabex.plus.PremiumManager;
import com.zenrimex.cyvabex.plus.ToggleListener;
import com.cyvabex.R;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.RingtonePlayer;

public final class RingtoneFragment extends BasePreferenceFragment implements ToggleListener,
        RingtoneAdapter.RingtoneChangeListener {

    private RecyclerView recyclerView;
    private RingtoneAdapter adapter;
    private RingtonePlayer player;

    /**
     * Set when the user previews a different row or picks a ringtone; onDestroy then sends a
     * finished event.
     */
    private boolean changed = false;

    int ringtoneType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_ringtones, container, false);
        Bundle bundle = getArguments();
        PlusManager.addListener(this);
        PremiumManager.addListener(this);
        player = new RingtonePlayer();
        recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Defaults to 0 without arguments; the same type drives the adapter, the picker's
        // existing-URI check and the analytics value on destroy.
        ringtoneType = bundle != null ? bundle.getInt("extra_ringtone_type") : 0;
        adapter = new RingtoneAdapter(getActivity(), ringtoneType);
        adapter.ringtoneChangeListener = this;
        recyclerView.setAdapter(adapter);
        setHasOptionsMenu(true);
        // A preselected key is routed through onRingtoneChanged, so it is handled exactly as a tap
        // on its row.
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("ringtong_key"))) {
            String key = bundle.getString("ringtong_key");
            onRingtoneChanged(adapter.getRingtoneIndex(key));
        }
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the adapter's context field and unregisters from both listener lists joined in
        // onCreateView.
        adapter.context = null;
        PremiumManager.removeListener(this);
        PlusManager.removeListener(this);
        if (changed) {
            sendEvent("ringtone_set_finished", null);
        }
        UmengAnalytics.onEvent(getActivity(), "settings_ringtone_select", RingtonePlayer.getRingtone(getActivity(), ringtoneType));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_done, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_done);
        if (item != null) {
            Drawable drawable = item.getIcon();
            // A half-transparent, disabled done item shows that nothing differs from the starting
            // selection; onRingtoneChanged invalidates the menu, so this check reruns after every
            // tap.
            if (adapter.isSelectedPositionChanged()) {
                drawable.setAlpha(255);
                item.setEnabled(true);
            } else {
                drawable.setAlpha(127);
                item.setEnabled(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        if (itemId == R.id.action_done) {
            // The Plus dialog is shown only when hosted by RingtonesActivity, whose result handler
            // receives the dialog's outcome; in any other host the tap does nothing.
            if (adapter.shouldShowPlus()) {
                if (getActivity() != null && getActivity() instanceof RingtonesActivity) {
                    RingtonesActivity ringtonesActivity = (RingtonesActivity) getActivity();
                    ringtonesActivity.activityResultHandler = PlusDialogFragment.show(ringtonesActivity.getSupportFragmentManager(),
                            PlusDialogFragment.createArguments("ringtoneActivity"));
                }
            } else {
                adapter.applyRingtone(adapter.getSelectedRingtone());
                getActivity().finish();
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.stopPlayback();
        }
    }

    public void onPlusStatusChanged() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled picker leaves the current selection. Request 1
        // is the system picker and request 2 the document picker, and each result is added with
        // that same number as its type before the screen closes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                try {
                    Uri ringtoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    adapter.addCustomRingtone(ringtoneUri, 1);
                    changed = true;
                    UmengAnalytics.onEvent(getActivity(), "ringtone_picked", "system");
                    getActivity().finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (requestCode == 2) {
                Uri ringtoneUri = data.getData();
                adapter.addCustomRingtone(ringtoneUri, 2);
                changed = true;
                UmengAnalytics.onEvent(getActivity(), "ringtone_picked", "custom");
                getActivity().finish();
            }
        }
    }

    @Override
    public void onRingtoneChanged(int position) {
        // The system entry opens the platform picker only in the kids channel or with Plus
        // enabled; otherwise it falls through and is previewed like an ordinary row. The custom
        // entry opens the document picker in both cases.
        if (JApplication.isKidsChannel() || ActionBarUtils.isPlusEnabled(getContext())) {
            if (position == RingtoneAdapter.systemRingtoneIndex) {
                UmengAnalytics.onEvent(getActivity(), "ringtone_try_other", "system");
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                // The current choice is offered as preselected only when the stored type for this
                // ringtone type is 1, the same value passed with system-picker results in
                // onActivityResult.
                if (RingtonePlayer.getRingtoneType(getContext(), ringtoneType) == 1) {
                    String currentUri = RingtonePlayer.getRingtone(getActivity(), ringtoneType);
                    if (!TextUtils.isEmpty(currentUri)) {
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(currentUri));
                    }
                }
                startActivityForResult(intent, 1);
                return;
            } else if (position == RingtoneAdapter.customRingtoneIndex) {
                pickCustomRingtone();
                return;
            }
        } else {
            if (position == RingtoneAdapter.customRingtoneIndex) {
                pickCustomRingtone();
                return;
            }
        }
        // Tapping the selected row while it plays stops it. Tapping another row stops the old
        // preview, starts the new one and marks a change. Tapping the selected row while idle
        // replays it.
        boolean playing = position == adapter.selectedPosition && player.isPlaying();
        if (playing) {
            player.stopPlayback();
        } else {
            if (position != adapter.selectedPosition) {
                player.stopPlayback();
                playRingtone(position);
                changed = true;
            } else {
                playRingtone(position);
            }
        }
        // The selection is updated in every preview case, then the menu is rebuilt so the done
        // item reflects it.
        adapter.selectedPosition = position;
        getActivity().invalidateOptionsMenu();
    }

    @SuppressLint("InlinedApi")
    private void pickCustomRingtone() {
        UmengAnalytics.onEvent(getActivity(), "ringtone_try_other", "custom");
        // Below KitKat this uses GET_CONTENT, otherwise OPEN_DOCUMENT. Both ask for openable audio
        // under request code 2, and a dialog is shown when no app can handle the intent.
        if (!SdkVersion.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            Intent i;
            i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("audio/*");

            try {
                startActivityForResult(i, 2);
            } catch (ActivityNotFoundException ex) {
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.No_application_found_to_handle_this_action)
                        .setPositiveButton(R.string.OK, null)
                        .create();
                dialog.show();
            }
        } else {
            Intent i;
            i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("audio/*");

            try {
                startActivityForResult(i, 2);
            } catch (ActivityNotFoundException ex) {
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.No_application_found_to_handle_this_action)
                        .setPositiveButton(R.string.OK, null)
                        .create();
                dialog.show();
            }
        }
    }

    private void playRingtone(int position) {
        // Bundled rows play their raw file; rows without one are played from their Uri, as built
        // by the Uri constructor of Ringtone2.
        Ringtone2 ringtone = adapter.ringtones.get(position);
        if (!TextUtils.isEmpty(ringtone.rawFile)) {
            player.playFromUri(getActivity(), ringtone.rawFile);
        } else {
            player.playFromUri(getActivity(), ringtone.uri.toString());
        }
    }

    /**
     * 状态变化回调
     */
    @Override
    public void onToggle(boolean toggleOn) {
        // Only a switch to on applies the selected ringtone, and the screen is closed only while
        // the fragment is still attached to an activity.
        if (toggleOn) {
            adapter.applyRingtone(adapter.getSelectedRingtone());
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
