/*
 * Base fragment that inflates the subclass's layout, lets initView set it up and then returns it.
 * The view is inflated with attachToRoot false because the framework adds it to the container
 * itself.
 */
package com.zenrimex.conf.jccomponent.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseVideoFragment extends Fragment {

    private final String tag = getClass().getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view, savedInstanceState);
        return view;
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View root, Bundle savedInstanceState);
}
