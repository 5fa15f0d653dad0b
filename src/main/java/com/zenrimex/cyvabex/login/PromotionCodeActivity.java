/*
 * Collects an optional promotion code. When one is entered, it is sent as JSON through MtcPayment
 * under "cyvabexInvite", together with the account's id type, id and device id, before moving on.
 * The from_launch extra chooses the flow: from launch, goNext opens FindFriendsActivity; otherwise
 * only the button text and hint change and the screen just closes.
 */
package com.zenrimex.cyvabex.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.util.ViewBackgrounds;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcPayment;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionCodeActivity extends BaseActionBarActivity {
    @Override
    protected final String getPageName() {
        return "PromotionCodeActivity";
    }

    /**
     * Set from the from_launch extra and false when the extra is absent; it decides both the
     * labels and where goNext leads.
     */
    private boolean fromLaunch;
    private EditText promotionCodeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_code);
        fromLaunch = getIntent().getBooleanExtra("from_launch", false);
        Button startButton = (Button) findViewById(R.id.btn_submit);
        ViewBackgrounds.applyDefaultBackground(startButton);
        TextInputLayout textInputLayout = (TextInputLayout) findViewById(R.id.layout_text_input);
        if (!fromLaunch) {
            startButton.setText(R.string.Redeem);
            textInputLayout.setHint(getString(R.string.Promotion_code));
        }
        promotionCodeEdit = textInputLayout.getEditText();
    }

    /**
     * This is a click handler, not the lifecycle onStart. An empty code skips the request but
     * still moves on. A JSON error also moves on without sending, and the request's result is not
     * waited for.
     */
    public void onStart(View view) {
        String promotionCode = promotionCodeEdit.getText().toString();
        if (!TextUtils.isEmpty(promotionCode)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("invitecode", promotionCode);
                jsonObject.put("relationType", MtcUeDb.Mtc_UeDbGetIdTypeX());
                jsonObject.put("relationId", MtcUeDb.Mtc_UeDbGetId());
                jsonObject.put("deviceId", LoginManager.getDeviceId());
            } catch (JSONException e) {
                goNext();
                return;
            }
            MtcPayment.Mtc_PaymentCommon(0L, "cyvabexInvite", jsonObject.toString());
        }
        goNext();
    }

    private void goNext() {
        if (fromLaunch) {
            Intent intent = new Intent(this, FindFriendsActivity.class);
            // With CLEAR_TOP, if FindFriendsActivity is already in the task, the activities above
            // it are closed; this screen then finishes in either flow.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }
}
