/*
 * Shows a person's info page as a panel that slides up over a dimmed backdrop, and hosts an
 * InfoFragment that receives the launching intent's extras. The static starters hide the keyboard
 * and pack a Person plus the scenario and parent-view strings into the intent. onCreate adds the
 * fragment and runs the slide-in and dim animations. Back presses and taps on the dismiss area run
 * the reverse animations and finish only when the slide-out ends. finish turns off the system
 * window transition because the screen animates itself.
 */
package com.zenrimex.cyvabex;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyvabex.R;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.util.KeyboardUtils;

public class InfoActivity extends BaseActivity {

    public static void start(Context context, Person person, String addFriendScenarioType, String parentViewName) {
        KeyboardUtils.hideKeyboard(context);
        Intent intent = new Intent(context, InfoActivity.class);
        intent.putExtra("person", person);
        intent.putExtra("add_friend_scenario_type", addFriendScenarioType);
        intent.putExtra("extra_parent_view_name", parentViewName);
        context.startActivity(intent);
    }

    /**
     * Takes the same extras as start, but launches for a result under request code 7 so the
     * calling activity can react in onActivityResult.
     */
    public static void startForResult(Activity context, Person person, String addFriendScenarioType, String parentViewName) {
        KeyboardUtils.hideKeyboard(context);
        Intent intent = new Intent(context, InfoActivity.class);
        intent.putExtra("person", person);
        intent.putExtra("add_friend_scenario_type", addFriendScenarioType);
        intent.putExtra("extra_parent_view_name", parentViewName);
        context.startActivityForResult(intent, 7);
    }

    /**
     * Builds exactly the same intent as start.
     */
    public static void startFromContext(Context context, Person person, String addFriendScenarioType, String parentViewName) {
        KeyboardUtils.hideKeyboard(context);
        Intent intent = new Intent(context, InfoActivity.class);
        intent.putExtra("person", person);
        intent.putExtra("add_friend_scenario_type", addFriendScenarioType);
        intent.putExtra("extra_parent_view_name", parentViewName);
        context.startActivity(intent);
    }

    /**
     * Copies uid, display name and avatar from the member into a new Person. The URI is set only
     * when the member has a server friend, and no add-friend scenario is passed on.
     */
    public static void startFromContact(Context context, ServerMember serverMember, String parentViewName) {
        KeyboardUtils.hideKeyboard(context);
        Person person = new Person();
        person.uid = serverMember.getUid();
        person.displayName = serverMember.getDisplayName();
        person.avatarSmall = serverMember.getAvatarUri();
        if (serverMember.getServerFriend() != null) {
            person.setUri(serverMember.getServerFriend().getUri());
        }
        start(context, person, null, parentViewName);
    }

    /**
     * Holds the fragment and is the view that slides; its parent is the view whose background is
     * dimmed.
     */
    @BindView(R.id.fragment)
    View container;

    @Override
    protected boolean isToolbarHidden() {
        return false;
    }

    @Override
    protected boolean isTransparent() {
        return true;
    }

    @Override
    protected String getPageName() {
        return "InfoActivity";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_info;
    }

    @Override
    protected String getToolbarTitle() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so adding it again here
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, InfoFragment.newInstance(getIntent().getExtras()))
                    .commitAllowingStateLoss();
        }
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_slide_in);
        // Fill-after keeps the container at the animation's end position instead of letting it
        // snap back.
        animation.setFillAfter(true);
        container.setAnimation(animation);
        animation.startNow();

        // Fades the parent's background from alpha 0x00 to 0x99 of the same gray over 300 ms.
        // ArgbEvaluator interpolates each channel separately; plain int interpolation of packed
        // colors would pass through unrelated hues.
        final ObjectAnimator animator = ObjectAnimator.ofInt(((View) container.getParent()), "backgroundColor", Color.parseColor("#00323232"), Color.parseColor("#99323232"));
        animator.setDuration(300);
        animator.setEvaluator(new ArgbEvaluator());
        animator.start();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity closes only through finish in the slide-out
        // listener; clearing first stops a slide-in that is still running.
        container.clearAnimation();
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_slide_out);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        container.setAnimation(animation);
        animation.startNow();

        // Reverses the dimming over the same 300 ms as the slide-out.
        final ObjectAnimator animator = ObjectAnimator.ofInt(((View) container.getParent()), "backgroundColor", Color.parseColor("#99323232"), Color.parseColor("#00323232"));
        animator.setDuration(300);
        animator.setEvaluator(new ArgbEvaluator());
        animator.start();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animations stop the system from adding its own exit transition on top of the
        // slide-out.
        overridePendingTransition(0, 0);
    }

    @OnClick(R.id.layout_dismiss)
    void dismiss() {
        // A tap outside the panel takes the same animated exit as back.
        onBackPressed();
    }
}
