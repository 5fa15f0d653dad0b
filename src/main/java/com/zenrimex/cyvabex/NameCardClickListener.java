package com.zenrimex.cyvabex;

import android.view.View;

/**
 * Holds no state besides the fragment. Each click closes the fragment's activity, as its Cancel
 * button does.
 */
final class NameCardClickListener implements View.OnClickListener {
    private final ShareNameCardFragment fragment;

    private NameCardClickListener(ShareNameCardFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ShareNameCardFragment fragment) {
        return new NameCardClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().finish();
    }
}
