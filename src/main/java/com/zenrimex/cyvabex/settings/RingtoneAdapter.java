/*
 * Backs the ringtone picker list. The constructor loads bundled tones from string-array resources,
 * VIP files first and then free files, and appends extra rows: a system-tone row when custom tones
 * are enabled, and always a custom-tone row. selectedPosition marks the row whose radio button is
 * checked; the constructor takes it from the tone RingtonePlayer holds for this adapter's
 * ringtoneType. A row click hands the position to ringtoneChangeListener and redraws, and choices
 * are saved through applyRingtone.
 */
package com.zenrimex.cyvabex.settings;

import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.plus.PremiumUtils;
import com.zenrimex.cyvabex.call2.UmengAnalytics;
import com.cyvabex.R;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.RingtonePlayer;
import com.cyvabex.ui.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public final class RingtoneAdapter extends RecyclerView.Adapter<RingtoneAdapter.RingtoneViewHolder> {

    private static final int TYPE_VIP_RINGTONE = 0;
    private static final int TYPE_FREE_RINGTONE = 1;
    private static final int TYPE_SYSTEM = 2;
    private static final int TYPE_CUSTOM = 3;

    /**
     * These are static, so every constructor overwrites them for all adapters; they hold the row
     * positions of the system and custom entries, and stay -1 until an adapter sets them.
     */
    public static int systemRingtoneIndex = -1;
    public static int customRingtoneIndex = -1;

    Context context;
    List<Ringtone2> ringtones;
    /**
     * Row with the checked radio button, or -1 when no row matches; initialSelectedPosition keeps
     * the constructor's value for isSelectedPositionChanged.
     */
    int selectedPosition = -1;
    int initialSelectedPosition = -1;
    RingtoneChangeListener ringtoneChangeListener;
    private int ringtoneType;
    private boolean customRingtoneEnabled;

    public RingtoneAdapter(Context context, int ringtoneType) {
        this.context = context;
        // The system and custom rows are offered on the kids channel or when Plus is enabled.
        customRingtoneEnabled = JApplication.isKidsChannel() || ActionBarUtils.isPlusEnabled(context);
        this.ringtoneType = ringtoneType;
        ringtones = new ArrayList<>();
        String[] vipRingtoneFiles = this.context.getResources().getStringArray(R.array.vip_ringtone_files);
        String[] freeRingtoneFiles = this.context.getResources().getStringArray(R.array.free_ringtone_files);
        // Titles and keys are indexed across both file arrays, VIP entries first, so each array
        // needs at least as many entries as the two file arrays together.
        String[] ringtoneTitles = this.context.getResources().getStringArray(R.array.ringtone_titles);
        String[] ringtoneKeys = this.context.getResources().getStringArray(R.array.ringtone_keys);
        String currentRingtone = RingtonePlayer.getRingtone(this.context, ringtoneType);
        for (int i = 0, l = vipRingtoneFiles.length + freeRingtoneFiles.length; i < l; i++) {
            if (i < vipRingtoneFiles.length) {
                // VIP rows are built with 3 and free rows with 0; rows of type 3 render as VIP and
                // can trigger the Plus prompt.
                Ringtone2 ringtone2 = new Ringtone2(vipRingtoneFiles[i], ringtoneTitles[i], ringtoneKeys[i], 3, i);
                ringtones.add(ringtone2);

                if (TextUtils.equals(vipRingtoneFiles[i], currentRingtone)) {
                    selectedPosition = i;
                }
            } else {
                Ringtone2 ringtone2 = new Ringtone2(freeRingtoneFiles[i - vipRingtoneFiles.length], ringtoneTitles[i], ringtoneKeys[i], 0, i);
                ringtones.add(ringtone2);

                if (TextUtils.equals(freeRingtoneFiles[i - vipRingtoneFiles.length], currentRingtone)) {
                    // Exactly one row is added on each pass, so size minus one equals i here.
                    selectedPosition = ringtones.size() - 1;
                }
            }
        }
        // Example: 5 VIP and 4 free files give 9 rows. With custom tones enabled, the system row
        // is 9 and the custom row is 10; otherwise the custom row is 9.
        if (!customRingtoneEnabled) {
            customRingtoneIndex = ringtones.size();
        } else {
            systemRingtoneIndex = ringtones.size();
            customRingtoneIndex = systemRingtoneIndex + 1;
        }
        // A stored tone of kind 2 or 1 overrides any file match. Kind 2 checks the custom row, and
        // kind 1 checks the system row, which exists only when custom tones are enabled.
        if (RingtonePlayer.getRingtoneType(this.context, ringtoneType) == 2) {
            selectedPosition = customRingtoneIndex;
        } else if (customRingtoneEnabled && RingtonePlayer.getRingtoneType(this.context, ringtoneType) == 1) {
            selectedPosition = systemRingtoneIndex;
        }
        initialSelectedPosition = selectedPosition;
    }

    @Override
    public void onBindViewHolder(RingtoneViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_VIP_RINGTONE) {
            Ringtone2 ringtone2 = ringtones.get(position);

            holder.title.setText(ringtone2.title);
            holder.subTitle.setVisibility(View.GONE);

            // The plus badge carries the row's tone as its tag and shows only when Plus is
            // enabled.
            holder.plus.setTag(ringtone2);
            holder.plus.setVisibility(ActionBarUtils.isPlusEnabled(context) ? View.VISIBLE : View.GONE);
        } else if (type == TYPE_FREE_RINGTONE) {
            Ringtone2 ringtone2 = ringtones.get(position);
            holder.title.setText(ringtone2.title);
            holder.subTitle.setVisibility(View.GONE);
            holder.plus.setVisibility(View.GONE);
        } else if (type == TYPE_SYSTEM) {
            holder.title.setText(context.getString(R.string.System_ringtone));
            holder.plus.setVisibility(View.GONE);
            // The subtitle names the stored tone only on the row whose kind is active.
            if (RingtonePlayer.getRingtoneType(context, ringtoneType) == 1) {
                holder.subTitle.setVisibility(View.VISIBLE);
                holder.subTitle.setText(RingtonePlayer.getRingtoneTitle(context, ringtoneType));
            } else {
                holder.subTitle.setVisibility(View.GONE);
            }
        } else if (type == TYPE_CUSTOM) {
            holder.title.setText(context.getString(R.string.Custom_ringtone));
            holder.plus.setVisibility(View.GONE);
            if (RingtonePlayer.getRingtoneType(context, ringtoneType) == 2) {
                holder.subTitle.setVisibility(View.VISIBLE);
                holder.subTitle.setText(RingtonePlayer.getRingtoneTitle(context, ringtoneType));
            } else {
                holder.subTitle.setVisibility(View.GONE);
            }
        }

        // Each row's check is derived from selectedPosition at bind time, so moving the selection
        // needs a full redraw.
        holder.radioButton.setChecked(position == selectedPosition);
        holder.itemView.setOnClickListener(RingtoneClickListener.create(this, position));
    }

    @Override
    public RingtoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.ringtone_item, parent, false);
        view.setBackgroundDrawable(ThemeManager.accentRippleDrawable());
        return new RingtoneViewHolder(view);
    }

    /**
     * The ringtoneType argument drives the title lookup and the new entry, while applyRingtone
     * saves the entry under this adapter's own ringtoneType.
     */
    public void addCustomRingtone(Uri uri, int ringtoneType) {
        String title = getRingtoneTitle(uri, ringtoneType);
        Ringtone2 ringtone2 = new Ringtone2(uri, title, ringtoneType);
        applyRingtone(ringtone2);
    }

    public boolean applyRingtone(Ringtone2 ringtone2) {
        // An entry without a bundled file is saved by URI, and a bundled one by file name and id;
        // both branches log a pick event, and the result is always true.
        String rawFile = ringtone2.rawFile;
        if (TextUtils.isEmpty(rawFile)) { // 系统铃声或自定义铃声
            RingtonePlayer.saveRingtoneUri(this.ringtoneType, ringtone2.uri, ringtone2.type, ringtone2.title);
            UmengAnalytics.onEvent(context, "ringtone_picked", "system or custom");
        } else {
            RingtonePlayer.saveRingtoneValues(this.ringtoneType, rawFile, ringtone2.type, ringtone2.title, ringtone2.id);
            UmengAnalytics.onEvent(context, "ringtone_picked", "default");
        }
        return true;
    }

    public Ringtone2 getSelectedRingtone() {
        // Callers must pass a selection on a bundled row: -1 and positions at or past
        // ringtones.size() lie outside the list and throw.
        return ringtones.get(selectedPosition);
    }

    /**
     * The row of the bundled tone with this key, or -1 when none has it.
     */
    public int getRingtoneIndex(String key) {
        for (int i = 0; i < ringtones.size(); i++) {
            if (TextUtils.equals(ringtones.get(i).key, key)) {
                return i;
            }
        }
        return -1;
    }

    public boolean isSelectedPositionChanged() {
        // Only positions are compared, so moving the check away and back again counts as
        // unchanged.
        return selectedPosition != initialSelectedPosition;
    }

    /**
     * A VIP tone is chosen without Plus or Premium, so Done must offer Plus instead of saving it.
     */
    public boolean shouldShowPlus() {
        // The bounds check keeps the result false for -1 and for the system and custom rows before
        // type is read.
        return selectedPosition >= 0 && selectedPosition < ringtones.size()
                && ringtones.get(selectedPosition).type == 3 && !PremiumUtils.isVipOrPremium(context);
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        if (position < ringtones.size()) {
            type = ringtones.get(position).type == 3 ? TYPE_VIP_RINGTONE : TYPE_FREE_RINGTONE;
        } else {
            // temp is 0 for the first extra row. With custom tones enabled, that row is the system
            // row and the next is custom; otherwise the only extra row is custom.
            int temp = position - ringtones.size();
            if (customRingtoneEnabled && temp <= 0) {
                type = TYPE_SYSTEM;
            } else {
                type = TYPE_CUSTOM;
            }
        }
        return type;
    }

    // Called from the item click listener.
    static void dispatchRingtoneChanged(RingtoneAdapter adapter, int position) {
        // Without a listener a click does nothing, not even a redraw.
        if (adapter.ringtoneChangeListener != null) {
            adapter.ringtoneChangeListener.onRingtoneChanged(position);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // Extra rows after the bundled tones: system and custom, or custom alone.
        int extra = customRingtoneEnabled ? 2 : 1;
        return ringtones.size() + extra;
    }

    private String getRingtoneTitle(Uri uri, int ringtoneType) {
        String title = null;
        // URIs of RingtoneManager.TYPE_RINGTONE are titled through the Ringtone API, falling back
        // to the URI's last path segment when no Ringtone comes back; other URIs take the
        // provider's display name.
        if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
            if (ringtone == null) {
                title = uri.getLastPathSegment();
            } else {
                title = ringtone.getTitle(context);
                ringtone.stop();
            }
        } else {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver()
                        .query(uri,
                                new String[]{OpenableColumns.DISPLAY_NAME},
                                null,
                                null,
                                null);
                // A null or empty cursor leaves the title null; only a thrown exception falls back
                // to the path segment.
                if (cursor != null && cursor.moveToFirst()) {
                    title = cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                title = uri.getLastPathSegment();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return title;
    }

    interface RingtoneChangeListener {
        void onRingtoneChanged(int position);
    }

    static class RingtoneViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.subtitle)
        TextView subTitle;

        @BindView(R.id.radio_button)
        RadioButton radioButton;

        @BindView(R.id.plus)
        public View plus;

        RingtoneViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
