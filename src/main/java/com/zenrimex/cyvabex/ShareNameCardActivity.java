/*
 * Shows ShareNameCardFragment as a bottom sheet over a dimmed background. start hides the keyboard
 * and launches it for a result, with the sender, recipient and scenario as extras. onCreate slides
 * the sheet in while the backdrop fades in. A back press, or a tap on the dismiss area, plays the
 * reverse and finishes only when the slide-out ends, with no window transition.
 */
package com.zenrimex.cyvabex;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.util.KeyboardUtils;
import com.cyvabex.R;

public class ShareNameCardActivity extends BaseActivity {

    @BindView(R.id.fragment)
    View container;

    @Override
    protected final boolean isActionBarEnabled() {
        return false;
    }

    @Override
    protected final boolean isBackgroundDim() {
        return true;
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_share_name_card;
    }

    @Override
    protected final String getToolbarTitle() {
        return "";
    }

    @Override
    protected final String getPageName() {
        return "ShareNameCardActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the fragment, so it is only added on first
        // creation.
        if (savedInstanceState == null) {
            ShareNameCardFragment f = ShareNameCardFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, f).commitAllowingStateLoss();
        }

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.bottom_slide_in);
        // Fill-after keeps the sheet at its final position once the slide ends.
        anim.setFillAfter(true);
        container.setAnimation(anim);
        anim.startNow();

        // The parent's background goes from fully transparent to the same grey, partly opaque,
        // over 300 ms; ArgbEvaluator blends each colour channel instead of interpolating the
        // packed int.
        ObjectAnimator anim2 = ObjectAnimator.ofInt((View) container.getParent(), "backgroundColor", Color.parseColor("#00323232"), Color.parseColor("#99323232"));
        anim2.setDuration(300);
        anim2.setEvaluator(new ArgbEvaluator());
        anim2.start();
    }

    @Override
    public void onBackPressed() {
        // Cancels a running slide-in, so the slide-out starts from the view's current position.
        container.clearAnimation();
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.bottom_slide_out);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The activity finishes only when the slide-out ends, so the sheet is seen
                // leaving.
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        container.setAnimation(anim);
        anim.startNow();

        ObjectAnimator anim2 = ObjectAnimator.ofInt((View) container.getParent(), "backgroundColor", Color.parseColor("#99323232"), Color.parseColor("#00323232"));
        anim2.setDuration(300);
        anim2.setEvaluator(new ArgbEvaluator());
        anim2.start();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both disables the window transition, since the slide-out has already
        // played.
        overridePendingTransition(0, 0);
    }

    @OnClick
    void dismiss() {
        onBackPressed();
    }

    public static void start(Activity activity, Person from, Person to, String scenarioType) {
        KeyboardUtils.hideKeyboard(activity);
        Intent intent = new Intent(activity, ShareNameCardActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("to", to);
        intent.putExtra("scenarioType", scenarioType);
        // Request code 9000; ShareNameCardFragment sets result -1 after sending.
        activity.startActivityForResult(intent, 9000);
    }
}
