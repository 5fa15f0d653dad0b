/*
 * Screen that gives the base activity's hooks its layout, an empty toolbar title and a page name,
 * and can be launched from any Context through start. On KitKat and newer it moves the toolbar
 * down by the status bar height.
 */
package global.juscall.android.main;

import com.cyvabex.R;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.zenrimex.cyvabex.util.SdkVersion;
import com.zenrimex.cyvabex.util.WindowFlagUtils;
import com.zenrimex.cyvabex.base.BaseActivity;

public class DialpadActivity extends BaseActivity{

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_dialpad;
    }

    @Override
    protected final String getToolbarTitle() {
        return "";
    }

    /**
     * Launches with a bare Intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DialpadActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected final String getPageName() {
        return "DialpadActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            // These new params replace the ones from the layout, so the toolbar also becomes
            // wrap-content in both directions.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = WindowFlagUtils.getStatusBarHeight(this);
            toolbar.setLayoutParams(lp);
        }
    }
}
