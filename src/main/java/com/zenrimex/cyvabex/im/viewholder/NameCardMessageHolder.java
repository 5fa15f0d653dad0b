/*
 * Row holder for contact-card messages. After the shared bind, it parses the CallLog content as
 * JSON and shows the card's avatar and display name. It also shows the id taken from the card's
 * Uri, but only for one id type.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcUser;

import org.json.JSONException;
import org.json.JSONObject;

public class NameCardMessageHolder extends MessageHolder {

    public NameCardMessageHolder(View itemView, int type) {
        super(itemView, type);
    }

    /**
     * Required views, so a name-card layout missing any of them fails while binding.
     */
    @BindView(R.id.avatar)
    AvatarView avatarView;
    @BindView(R.id.tv_nickname)
    TextView tvNickName;
    @BindView(R.id.tv_phone_number)
    TextView tvPhoneNumber;

    @Override
    public final void bind(CallLog cl) {
        super.bind(cl);
        try {
            // Missing keys give empty strings through optString. Malformed JSON is printed, and
            // the views keep the values of whatever message the recycled row showed before.
            JSONObject jsonObject = new JSONObject(cl.getContent());
            String info = jsonObject.optString("DisplayName");
            String avatar = jsonObject.optString("ThumbnailUrl");
            String uri = jsonObject.optString("Uri");
            avatarView.setAvatar(avatar, null, info);
            tvNickName.setText(info);
            String id = MtcUser.Mtc_UserGetId(uri);
            int idType = MtcUser.Mtc_UserGetIdType(uri);
            // The id text is always set, but the line is visible only when the Uri's id type is 3.
            tvPhoneNumber.setText(id);
            tvPhoneNumber.setVisibility(idType == 3 ? View.VISIBLE : View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
