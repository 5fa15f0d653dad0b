/*
 * Helps a user who did not get the code, in two steps: first confirming the number, then offering
 * a voice call. VerifyActivity opens it for result. Changing the number returns
 * EXTRA_CHANGE_NUMBER, requesting a call returns EXTRA_RECEIVE_BY_VOICE, and the Verify later exit
 * returns no result data. setStep restyles the shared views for the voice step and records the
 * step that the click handlers branch on. A static CountdownHandler keeps the call button
 * disabled, labelled with the seconds left, until the EXTRA_COUNT_DOWN countdown runs out.
 */
package com.zenrimex.cyvabex.login;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.cyvabex.FeedbackActivity;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.util.ViewBackgrounds;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.call2.CountryCodeUtil;
import com.zenrimex.cyvabex.contact.PhoneUtils;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcProfDb;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.ThemeManager;
import com.cyvabex.view.ViewAnimation;

public class VerifyHelpActivity extends BaseActivity {

    static final String EXTRA_RECEIVE_BY_VOICE = "extra_receive_by_voice";

    /**
     * When true, changing the number first asks the user to confirm logging out.
     */
    static final String EXTRA_VERIFY_LATER = "extra_verify_later";

    static final String EXTRA_CHANGE_NUMBER = "extra_change_number";

    /**
     * Seconds the call button stays disabled; absent or 0 enables it at once.
     */
    static final String EXTRA_COUNT_DOWN = "extra_count_down";

    private static final int STEP_VERIFY_NUMBER = 1;

    private static final int STEP_BY_VOICE = 2;

    private static final int COUNTDOWN = 256;

    /**
     * Static, so it looks up strings through JApplication.instance rather than a screen; each
     * message carries its button in obj.
     */
    private static final Handler countdownHandler = new CountdownHandler();

    private TextView verifyNumberText;

    private TextView countryText;

    private TextView numberText;

    private TextView byVoiceText;

    View voiceSection;

    private boolean verifyLater;

    /**
     * Either STEP_VERIFY_NUMBER or STEP_BY_VOICE; it is written only by setStep.
     */
    private int step;

    private Button positiveButton;

    private Button negativeButton;

    private Button receiveByVoiceButton;


    @Override
    protected final String getPageName() {
        return "VerifyHelpActivity";
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_verify_help;
    }

    @Override
    protected final String getToolbarTitle() {
        return getString(R.string.Didnt_receive_code);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        verifyNumberText = (TextView) findViewById(R.id.tv_verify_number);
        countryText = (TextView) findViewById(R.id.tv_country);
        numberText = (TextView) findViewById(R.id.tv_number);
        byVoiceText = (TextView) findViewById(R.id.tv_by_voice);
        positiveButton = (Button) findViewById(R.id.btn_positive);
        negativeButton = (Button) findViewById(R.id.btn_negative);
        voiceSection = findViewById(R.id.section_by_voice);
        receiveByVoiceButton = (Button) findViewById(R.id.btn_receive_by_voice);

        String userName = MtcUeDb.Mtc_UeDbGetUserName();
        String dialCode = MtcProfDb.Mtc_ProfDbGetCountryCode();
        String region = CountryCodeUtil.getRegionByDialCode(dialCode);
        // Removes the first dialCode.length() + 1 characters of the user name; for example,
        // +15550001234 with dial code 1 gives 5550001234.
        String phoneNumber = userName.substring(dialCode.length() + 1);
        String name = CountryCodeUtil.getCountryName(region);
        numberText.setText(PhoneUtils.formatAsYouType(region, phoneNumber));
        countryText.setText("(" + name + ") +" + dialCode);

        Intent intent = getIntent();
        verifyLater = intent.getBooleanExtra(EXTRA_VERIFY_LATER, false);

        // The countdown starts at once; with 0, the first message enables the button.
        int countDown = intent.getIntExtra(EXTRA_COUNT_DOWN, 0);
        Message message = countdownHandler.obtainMessage(COUNTDOWN, countDown, 0, receiveByVoiceButton);
        countdownHandler.sendMessage(message);

        boolean receiveByVoice = intent.getBooleanExtra(EXTRA_RECEIVE_BY_VOICE, false);
        // Only the voice entry makes the section visible here; from the number step,
        // onNegativeClick starts a ViewAnimation on it instead.
        if (receiveByVoice) {
            setStep(STEP_BY_VOICE);
            voiceSection.setVisibility(View.VISIBLE);
        } else {
            setStep(STEP_VERIFY_NUMBER);
        }

        // The number step gets the default background; the voice step keeps the translucent one.
        if (step == STEP_VERIFY_NUMBER) {
            ViewBackgrounds.applyDefaultBackground(positiveButton);
        } else {
            ViewBackgrounds.applyAlphaBackground(positiveButton,
                    ContextCompat.getColor(this, R.color.background),
                    ThemeManager.pressedGreyWithAlpha(0.4f));
        }
        ViewBackgrounds.applyAlphaBackground(negativeButton,
                ContextCompat.getColor(this, R.color.background),
                ThemeManager.pressedGreyWithAlpha(0.4f));
        ViewBackgrounds.applyDefaultBackground(receiveByVoiceButton);
        countryText.setTextColor(ThemeManager.buttonColorStateList());
        numberText.setTextColor(ThemeManager.buttonColorStateList());
    }

    @Override
    protected void onDestroy() {
        // Removes only the ticks that carry this screen's button, so a countdown for another
        // instance keeps running.
        countdownHandler.removeMessages(COUNTDOWN, receiveByVoiceButton);
        super.onDestroy();
    }

    /**
     * In the number step this leads to changing the number, through a log-out confirmation when
     * verifyLater is set. In the voice step it closes without result data, which VerifyActivity
     * ignores because the result is not RESULT_OK.
     */
    public void onPositiveClick(View view) {
        if (step == STEP_VERIFY_NUMBER) {
            if (verifyLater) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.Change_number);
                builder.setMessage(R.string.Please_log_out_description);
                builder.setPositiveButton(R.string.Log_out, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithChangeNumber();
                    }
                });
                builder.setNegativeButton(R.string.Cancel, null);
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            } else {
                finishWithChangeNumber();
            }
        } else if (step == STEP_BY_VOICE) {
            finish();
        }
    }

    public void onNegativeClick(View view) {
        if (step == STEP_VERIFY_NUMBER) {
            // The switch to the voice step runs after 300 ms through the negative button's queue,
            // then a ViewAnimation starts on the voice section.
            if (step < STEP_BY_VOICE) {
                Analytics2.logEvent(this, "verifyHelpPhoneConfirm");
                negativeButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setStep(STEP_BY_VOICE);
                        ViewAnimation viewAnimation = new ViewAnimation(voiceSection);
                        voiceSection.setAnimation(viewAnimation);
                        viewAnimation.start();
                    }
                }, 300);
            }
        } else if (step == STEP_BY_VOICE) {
            // In the voice step the negative button opens feedback with login step 2.
            Analytics2.logEvent(this, "verifyHelpProblem");
            Intent intent = new Intent(this, FeedbackActivity.class);
            intent.putExtra("extra_login_step", 2);
            startActivity(intent);
        }
    }

    /**
     * When rate limited, shows the wait in minutes and stays open. Otherwise it returns RESULT_OK
     * with the voice flag, and VerifyActivity then resends the code by call.
     */
    public void onReceiveByVoice(View view) {
        if (!LoginManager.canRequestAuthCode()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.Try_again_later);
            int retryAfterMinutes = LoginManager.getRetryAfterMinutes();
            String f = getResources().getQuantityString(R.plurals.minute_format, retryAfterMinutes, String.valueOf(retryAfterMinutes));
            builder.setMessage(getString(R.string.Too_frequent_description_format, f));
            builder.setPositiveButton(R.string.OK, null);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } else {
            Analytics2.logEvent(this, "verifyHelpResendAccept");
            Intent intent = new Intent();
            intent.putExtra(EXTRA_RECEIVE_BY_VOICE, true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * VerifyActivity answers this result by cancelling itself.
     */
    void finishWithChangeNumber() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CHANGE_NUMBER, true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Only STEP_BY_VOICE changes views: it disables the number texts and turns the buttons into
     * Verify later and Feedback. The step is stored after the views change.
     */
    private void setStep(int step) {
        switch (step) {
            case STEP_VERIFY_NUMBER:
                break;
            case STEP_BY_VOICE:
                verifyNumberText.setEnabled(false);
                countryText.setEnabled(false);
                numberText.setEnabled(false);
                positiveButton.setText(R.string.Verify_later);
                ViewBackgrounds.applyAlphaBackground(positiveButton,
                        ContextCompat.getColor(this, R.color.background),
                        ThemeManager.pressedGreyWithAlpha(0.4f));
                positiveButton.setTextColor(getResources().getColor(R.color.verify_help_white_text_color));
                negativeButton.setText(R.string.Feedback);
                byVoiceText.setText(getString(R.string.Call_me_with_the_verification_code));
                break;
        }
        this.step = step;
    }

    private static final class CountdownHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A tick with N > 0 disables the button, shows N in the Receive_call_format text
                // and queues N - 1 after 1000 ms. At 0 it enables the button and shows the plain
                // receive-call text, so starting from 30 takes 30 seconds.
                case COUNTDOWN: {
                    int countDown = msg.arg1;
                    Button button = (Button) msg.obj;
                    if (countDown > 0) {
                        button.setEnabled(false);
                        button.setText(JApplication.instance.getString(R.string.Receive_call_format, String.valueOf(countDown)));
                        Message m = countdownHandler.obtainMessage(COUNTDOWN,
                                countDown - 1, 0, button);
                        countdownHandler.sendMessageDelayed(m, 1000);
                    } else {
                        button.setEnabled(true);
                        button.setText(R.string.Receive_call);
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }

}
