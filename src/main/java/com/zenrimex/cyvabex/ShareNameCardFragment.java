/*
 * Card content of the share sheet. It reads the sender and recipient Person from its arguments and
 * shows the sender's avatar, name and id along with the recipient's name. Send passes both persons
 * to SuggestedContactHelper, sets result -1 and finishes the host activity; Cancel finishes
 * without setting a result.
 */
package com.zenrimex.cyvabex;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.common.BaseFragment;
import com.zenrimex.cyvabex.data2.SuggestedContactHelper;
import com.zenrimex.cyvabex.util.ViewBackgrounds;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.ThemeManager;

public class ShareNameCardFragment extends BaseFragment {

    @BindView(R.id.tv_send)
    TextView tvSend;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.av_photo)
    AvatarView avPhoto;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_send_card_to)
    TextView tvSendCardTo;
    @BindView(R.id.tv_cyva_bex_id)
    TextView tvCyvaBexId;

    Person from;
    Person to;

    public static ShareNameCardFragment newInstance(Bundle args) {
        ShareNameCardFragment f = new ShareNameCardFragment();
        // Stores a copy of the given bundle, so the "from", "to" and "scenarioType" extras become
        // the fragment's arguments.
        f.setArguments(new Bundle(args));
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_name_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);
        Bundle args = getArguments();
        // Both persons must be present, since their fields are read below without null checks.
        from = args.getParcelable("from");
        to = args.getParcelable("to");
        ViewBackgrounds.applyDefaultBackground(tvSend);
        ViewCompat.setBackground(tvCancel, ThemeManager.accentRippleDrawable());

        avPhoto.setAvatar(from.avatarSmall, null, from.displayName);
        tvName.setText(from.displayName);
        tvSendCardTo.setText(getString(R.string.Send_contact_card_to_format, to.displayName));

        tvCancel.setOnClickListener(v -> getActivity().finish());

        // Only CyvaBex ids and phone numbers are shown as the id
        String justTalkId = "";
        if (!TextUtils.isEmpty(from.uri)) {
            int type = MtcUser.Mtc_UserGetIdType(from.uri);
            if (type == 1 || type == 3) {
                justTalkId = MtcUser.Mtc_UserGetId(from.uri);
            }
        }

        // The id line is hidden when no id was taken or when the id equals the display name, so
        // the same text is not shown twice.
        if (TextUtils.isEmpty(justTalkId) || TextUtils.equals(justTalkId, from.displayName)) {
            tvCyvaBexId.setVisibility(View.GONE);
        } else {
            tvCyvaBexId.setText(justTalkId);
        }

        tvSend.setOnClickListener(v -> {
            SuggestedContactHelper.sendContactMessage(from, to);
            // -1 is Activity.RESULT_OK, returned to the caller of ShareNameCardActivity.start
            // under request code 9000.
            getActivity().setResult(-1);
            getActivity().finish();
        });
    }
}
