/*
 * Walks from the About screen to the version list and on to advanced settings. About shows "v "
 * plus the package's versionName, and a click on it starts VersionActivity. That screen's
 * preference fragment lists the app label with its version and the SDK version from MtcVer.
 * Adapter row 8 starts AdvancedSettingsActivity.
 */
package com.zenrimex.cyvabex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.preference.Preference;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcVer;
import com.cyvabex.ui.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionActivityTest {

    /**
     * About shows the version; a tap opens the version list with the app and SDK versions, whose
     * last row opens the advanced settings.
     */
    @Test
    public void aboutLeadsToVersionsAndAdvanced() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // The expected version comes from the package manager, so the test does not hard-code it.
        PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView version = about.findViewById(R.id.tv_about_version);
        assertEquals("v " + info.versionName, version.getText().toString());
        version.performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(VersionActivity.class.getName(), next.getComponent().getClassName());

        VersionActivity activity = Robolectric.buildActivity(VersionActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        VersionActivity.AppVersionHelper list = (VersionActivity.AppVersionHelper)
                activity.getSupportFragmentManager().findFragmentById(R.id.content);
        Preference app = list.findPreference("version_appname");
        assertEquals(LoginManager.getAppLabel(), String.valueOf(app.getTitle()));
        // Only the start of the summary is fixed: the version name followed by " (". What is
        // inside the brackets is not checked.
        assertTrue(String.valueOf(app.getSummary()).startsWith(info.versionName + " ("));
        assertEquals(MtcVer.Mtc_GetLemonVersion(), String.valueOf(list.findPreference("version_lemon").getSummary()));

        RecyclerView rows = list.getListView();
        // The list is measured and laid out 4000 pixels tall so that row 8 gets a view holder.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 4000);
        // Row 8 is reached by fixed position, so adding or removing rows above it changes which
        // row this clicks.
        rows.findViewHolderForAdapterPosition(8).itemView.performClick();
        assertEquals(AdvancedSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
