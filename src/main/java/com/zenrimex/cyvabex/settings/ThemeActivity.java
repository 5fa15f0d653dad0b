/*
 * Lists the themes from ThemeManager as a single-choice list and switches the app theme on click.
 * needThemeUpdate separately compares a stored theme version with the one bundled in resources.
 */
package com.zenrimex.cyvabex.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.call2.UmengAnalytics;
import com.zenrimex.cyvabex.theme.ThemeAttrs;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ThemeActivity extends BaseActivity {

    public static int needThemeUpdate(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 1 when the stored version is older, else 0. For example, stored 2 and resource 3
        // give 1, and a missing key counts as 0.
        int oldVersion = sharedPreferences.getInt("settings_theme", 0);
        int latestVersion = context.getResources().getInteger(R.integer.settings_theme_version);
        return oldVersion < latestVersion ? 1 : 0;
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_settings_theme;
    }

    @Override
    protected final String getToolbarTitle() {
        return getString(R.string.Settings_theme);
    }

    @Override
    protected final String getPageName() {
        return "ThemeActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UmengAnalytics.onEvent((Context) this, "theme_open", (String) null);

        // Rose red is both a basic and a pure theme; the set lists it once.
        Set<ThemeAttrs> set = new LinkedHashSet<>(Arrays.asList(ThemeManager.basicThemes));
        // Insertion order is kept, so the list shows basic themes first, then personality, then
        // pure.
        set.addAll(Arrays.asList(ThemeManager.personalityThemes));
        set.addAll(Arrays.asList(ThemeManager.allPureThemes));
        final List<ThemeAttrs> themes = new ArrayList<>(set);
        // names is built in the same order as themes, so one list position indexes both.
        List<String> names = new ArrayList<>();
        for (ThemeAttrs theme : themes) {
            names.add(ThemeManager.getThemeName(theme.themeId));
        }
        final ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // Checks the row of the theme ThemeManager reports as current; the same lookup runs again
        // after each click.
        listView.setItemChecked(themes.indexOf(ThemeManager.currentTheme()), true);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // applyPendingTheme puts the default back on a personality theme the user has not paid
            // for, so the mark moves to the theme that is current afterwards.
            ThemeManager.selectThemeById(themes.get(position).themeId);
            ThemeManager.applyPendingTheme(this);
            listView.setItemChecked(themes.indexOf(ThemeManager.currentTheme()), true);
        });
    }
}
