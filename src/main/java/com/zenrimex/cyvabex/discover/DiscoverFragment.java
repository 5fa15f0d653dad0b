package com.zenrimex.cyvabex.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenrimex.cyvabex.InfoSettingsActivity;
import com.zenrimex.cyvabex.base.BaseTabFragment;
import com.cyvabex.R;

/**
 * The Discover tab: the game card. A tap offers to play or to challenge friends; MainActivity
 * answers the choice (its request 3) with DiscoverGameActivity or the share sheet.
 */
public class DiscoverFragment extends BaseTabFragment implements View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_discover;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbarMenu(2);
        view.findViewById(R.id.game_card).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        getActivity().startActivityForResult(new Intent(getActivity(), InfoSettingsActivity.class)
                .putExtra("name", getString(R.string.Games_introduce_title))
                .putExtra("type_from", 3), 3);
    }
}
