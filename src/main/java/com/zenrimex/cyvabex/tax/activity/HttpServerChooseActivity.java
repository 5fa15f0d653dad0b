/*
 * Lets the user pick one of three fixed HTTP base URLs and marks the chosen one with a visible
 * icon. The URL lives in the ServerSettings taken from the application instance.
 * onHttpServerChoose writes a new URL for the clicked row, and updateServerSelection reads it back
 * to decide which icon is shown, so the screen always reflects the stored value rather than the
 * last click.
 */
package com.zenrimex.cyvabex.tax.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.tax.common.ServerSettings;
import com.cyvabex.R;
import com.cyvabex.ui.ActionBarUtils;

/**
 * Http服务器选择
 */
public class HttpServerChooseActivity extends BaseActionBarActivity {
    private ImageView productServerIcon;
    private ImageView testServerIcon;
    private ImageView localTestServerIcon;
    private ServerSettings serverSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_http_server_choose);

        productServerIcon = (ImageView) findViewById(R.id.product_server_chosen_icon);
        testServerIcon = (ImageView) findViewById(R.id.test_server_chosen_icon);
        localTestServerIcon = (ImageView) findViewById(R.id.local_test_server_chosen_icon);

        ActionBarUtils.setTitle(this, getString(R.string.http_server_choose_title));

        // The settings object is obtained from the application instance rather than created here,
        // so a change made on this screen is stored there, not only in this activity.
        serverSettings = JApplication.instance.getTaxHelper();
        updateServerSelection();
    }

    @Override
    protected final String getCustomTitle() {
        return null;
    }

    /**
     * Maps the clicked row's id to its URL; an unknown id leaves the URL unchanged but still
     * refreshes the icons.
     */
    public void onHttpServerChoose(View v) {
        int id = v.getId();
        if (id == R.id.product_server_layout) {
            serverSettings.setHttpBaseUrl("http://www.production.example:8077");
        } else if (id == R.id.test_server_layout) {
            serverSettings.setHttpBaseUrl("http://203.0.113.10:8093");
        } else if (id == R.id.test_local_server_layout) {
            serverSettings.setHttpBaseUrl("http://192.168.11.138:8093");
        }
        updateServerSelection();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Matches the stored URL as an exact string: a match shows one icon and makes the other two
     * INVISIBLE so the rows keep their layout space, while any other value leaves the icons as
     * they were.
     */
    private void updateServerSelection() {
        switch (serverSettings.getHttpBaseUrl()) {
            case "http://www.production.example:8077":
                productServerIcon.setVisibility(View.VISIBLE);
                testServerIcon.setVisibility(View.INVISIBLE);
                localTestServerIcon.setVisibility(View.INVISIBLE);
                break;

            case "http://203.0.113.10:8093":
                productServerIcon.setVisibility(View.INVISIBLE);
                testServerIcon.setVisibility(View.VISIBLE);
                localTestServerIcon.setVisibility(View.INVISIBLE);
                break;

            case "http://192.168.11.138:8093":
                productServerIcon.setVisibility(View.INVISIBLE);
                testServerIcon.setVisibility(View.INVISIBLE);
                localTestServerIcon.setVisibility(View.VISIBLE);
                break;
        }
    }
}
