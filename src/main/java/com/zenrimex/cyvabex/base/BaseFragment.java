/*
 * Base for fragments that inflate the layout given by getLayoutId and bind it with ButterKnife. A
 * Realm instance lives as long as the fragment's view: it is opened in onViewCreated and closed in
 * onDestroyView. Two helpers set a result on the host activity or finish it, and do nothing when
 * the fragment is detached.
 */
package com.zenrimex.cyvabex.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.zenrimex.cyvabex.data2.RealmManager;

import io.realm.Realm;

public abstract class BaseFragment extends com.zenrimex.cyvabex.common.BaseFragment {

    public Realm realm;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * Subclasses must call super first, because the bound fields and realm are set only after it
     * returns.
     */
    @CallSuper
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        realm = RealmManager.getDefaultRealm();
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        realm.close();
    }

    /**
     * Always reports RESULT_OK with the given intent.
     */
    public final void setActivityResult(Intent intent) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, intent);
        }
    }

    public void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
