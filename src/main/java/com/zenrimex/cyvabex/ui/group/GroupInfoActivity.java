/*
 * Shows a group's details as an overlay that slides up from the bottom over a dimmed background.
 * onCreate reads the group id and origin flag from the intent and places a GroupInfoFragment in
 * the container. It then slides the container in and darkens its parent's background over 300 ms.
 * Going back, or tapping the dismiss area, plays both animations in reverse and finishes only when
 * the slide-out ends. The static starters launch the screen from a Fragment, an Activity or a
 * plain Context, and only for a group that GroupRepository can find.
 */
package com.zenrimex.cyvabex.ui.group;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.db.GroupRepository;
import com.cyvabex.R;

public class GroupInfoActivity extends BaseActivity {

    @BindView(R.id.fragment)
    View container;

    @Override
    protected final boolean isTransparent() {
        return false;
    }

    @Override
    protected final boolean isSlideAnimated() {
        return true;
    }

    @Override
    protected final String getPageName() {
        return "GroupInfoActivity";
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_group_info;
    }

    @Override
    protected final String getToolbarTitle() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These keys must match the ones startGroupInfoForResult writes. A missing id gives null,
        // and a missing flag gives false.
        GroupInfoFragment f = GroupInfoFragment.newInstance(getIntent().getStringExtra("extra_group_id"),
                getIntent().getBooleanExtra("from_message_activity", false));
        // Allowing state loss lets the commit run even after state was saved, but the fragment
        // change may then be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, f).commitAllowingStateLoss();

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_slide_in);
        // Fill-after keeps the container at its slid-in end position rather than jumping back when
        // the animation stops.
        animation.setFillAfter(true);
        container.setAnimation(animation);
        animation.startNow();
        // The parent's background goes from fully transparent to alpha 0x99 of the same gray.
        ObjectAnimator bgAnimator = ObjectAnimator.ofInt((View) container.getParent(), "backgroundColor", new int[]{
                Color.parseColor("#00323232"), Color.parseColor("#99323232")});
        bgAnimator.setDuration(300);
        // Without ArgbEvaluator the colour int would be interpolated as one number, giving wrong
        // in-between colours, so each channel is blended separately.
        bgAnimator.setEvaluator(new ArgbEvaluator());
        bgAnimator.start();
    }

    @OnClick(R.id.layout_dismiss)
    void dismiss() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Clears the slide-in first so it can't still be running under the slide-out.
        container.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_slide_out);
        animation.setFillAfter(true);
        // super.onBackPressed is never called, so the activity closes only through finish() in
        // onAnimationEnd, after the slide-out is visible.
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
        ObjectAnimator bgAnimator = ObjectAnimator.ofInt((View) container.getParent(), "backgroundColor", new int[]{
                Color.parseColor("#99323232"), Color.parseColor("#00323232")});
        bgAnimator.setDuration(300);
        bgAnimator.setEvaluator(new ArgbEvaluator());
        bgAnimator.start();
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the window exit transition, because the views have already animated out.
        overridePendingTransition(0, 0);
    }

    public static void startGroupInfo(Object obj, String groupId) {
        // Passing -1 as the request code means no result comes back to the caller.
        startGroupInfoForResult(obj, groupId, false, -1);
    }

    public static void startGroupInfoForResult(Object obj, String groupId, boolean fromMessageActivity, int requestCode) {
        // Does nothing when the group can't be found.
        if (GroupRepository.findGroupDefault(groupId) == null) {
            return;
        }
        // Activity must be tested before Context because every Activity is a Context. The Context
        // branch ignores requestCode and starts without a result, and any other object starts
        // nothing.
        if (obj instanceof Fragment) {
            Intent intent = new Intent();
            intent.setClass(((Fragment) obj).getContext(), GroupInfoActivity.class);
            intent.putExtra("extra_group_id", groupId);
            intent.putExtra("from_message_activity", fromMessageActivity);
            ((Fragment) obj).startActivityForResult(intent, requestCode);
        } else if (obj instanceof Activity) {
            Intent intent = new Intent();
            intent.setClass((Activity) obj, GroupInfoActivity.class);
            intent.putExtra("extra_group_id", groupId);
            intent.putExtra("from_message_activity", fromMessageActivity);
            ((Activity) obj).startActivityForResult(intent, requestCode);
        } else if (obj instanceof Context){
            Intent intent = new Intent();
            intent.setClass((Context) obj, GroupInfoActivity.class);
            intent.putExtra("extra_group_id", groupId);
            intent.putExtra("from_message_activity", fromMessageActivity);
            ((Context) obj).startActivity(intent);
        }
    }

}
