/*
 * Loads one app theme from a theme style resource into fields: colors, background and thumbnail
 * drawable ids, login and account-screen resources, and a nested message style. The two-argument
 * constructor reads them all from R.styleable.Theme and builds MessageThemeAttrs from the
 * messageTheme reference. createComingSoon fills only the few fields a placeholder entry needs.
 * getName later resolves the stored name string through the stored context.
 */
package com.zenrimex.cyvabex.theme;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.cyvabex.R;

public final class ThemeAttrs {

    /**
     * Read from the themeId attribute and 0 when absent; createComingSoon sets -1 instead.
     */
    public int themeId;

    public int themeColor;

    private int nameRes;
    public int backgroundThumbnail;
    public int callBackgroundThumbnail;
    public int imBackgroundThumbnail;
    public int callBackground;
    public int imBackground;
    public int thumbnailSmall;
    public int comingSoonText;
    public int listSectionColor;
    public int appTheme;
    public int accountKitTheme;
    private int callIconColor;
    private int background;
    private int aboutBackground;
    private String themeKey;
    private int bottomNavDrawable;
    private int bottomNavColor;
    private int loginBackground;
    private int loginMaskBackground;
    /**
     * Never null after the two-argument constructor; it holds all-zero values when the theme has
     * no messageTheme reference.
     */
    public MessageThemeAttrs messageTheme;
    private int accentColor;
    private int accentTextColor;
    private int accentIconColor;
    private boolean plus;
    public boolean comingSoon;
    /**
     * Stored as passed, not converted to the application context; the no-argument constructor
     * leaves it null, so getName needs one of the other two creation paths.
     */
    private Context appContext;

    public static ThemeAttrs createComingSoon(Context context) {
        ThemeAttrs themeAttrs = new ThemeAttrs();
        // Besides the id and flag, only the thumbnail, name and text resources are set; every
        // other field keeps its default of 0, false or null.
        themeAttrs.appContext = context;
        themeAttrs.themeId = -1;
        themeAttrs.comingSoon = true;
        themeAttrs.backgroundThumbnail = R.drawable.theme_background_sample_coming_soon;
        themeAttrs.nameRes = R.string.More;
        themeAttrs.comingSoonText = R.string.coming_soon;
        return themeAttrs;
    }

    public ThemeAttrs() {
    }

    public ThemeAttrs(Context context, int theme) {
        appContext = context;
        TypedArray themeArray = context.obtainStyledAttributes(theme, R.styleable.Theme);
        plus = themeArray.getBoolean(R.styleable.Theme_plus, false);
        themeId = themeArray.getInt(R.styleable.Theme_themeId, 0);
        themeColor = themeArray.getColor(R.styleable.Theme_themeColor, 0);
        nameRes = themeArray.getResourceId(R.styleable.Theme_themeName, 0);
        callIconColor = themeArray
                .getColor(R.styleable.Theme_callIconColor, 0);
        background = themeArray.getResourceId(R.styleable.Theme_themeBackground,
                0);
        backgroundThumbnail = themeArray
                .getResourceId(R.styleable.Theme_themeBackgroundThumbnail, 0);
        thumbnailSmall = themeArray
                .getResourceId(R.styleable.Theme_themeThumbnailSmall, 0);
        aboutBackground = themeArray
                .getResourceId(R.styleable.Theme_aboutBackground, 0);
        callBackgroundThumbnail = themeArray
                .getResourceId(R.styleable.Theme_callBackgroundThumbnail, 0);
        callBackground = themeArray
                .getResourceId(R.styleable.Theme_callBackground, 0);
        imBackgroundThumbnail = themeArray
                .getResourceId(R.styleable.Theme_imBackgroundThumbnail, 0);
        imBackground = themeArray.getResourceId(R.styleable.Theme_imBackground, 0);
        bottomNavDrawable = themeArray
                .getResourceId(R.styleable.Theme_mainBottomNavigationDrawable, 0);
        bottomNavColor = themeArray
                .getColor(R.styleable.Theme_mainBottomNavigationColor, 0);
        listSectionColor = themeArray
                .getColor(R.styleable.Theme_listSectionColor, 0);
        appTheme = themeArray.getResourceId(R.styleable.Theme_appTheme, 0);
        loginBackground = themeArray
                .getResourceId(R.styleable.Theme_loginBackground, 0);
        loginMaskBackground = themeArray
                .getResourceId(R.styleable.Theme_loginMaskBackground, 0);
        accountKitTheme = themeArray
                .getResourceId(R.styleable.Theme_accountKitTheme, 0);
        accentColor = themeArray.getColor(R.styleable.Theme_accentColor, 0);
        accentIconColor = themeArray.getColor(
                R.styleable.Theme_accentIconColor, 0);
        accentTextColor = themeArray.getColor(
                R.styleable.Theme_accentTextColor, 0);
        // getString returns null when the theme defines no themeKey.
        themeKey = themeArray.getString(R.styleable.Theme_themeKey);
        // The nested style id is read before recycle, and 0 here yields a MessageThemeAttrs with
        // every field at 0.
        int messageTheme = themeArray
                .getResourceId(R.styleable.Theme_messageTheme, 0);

        this.messageTheme = new MessageThemeAttrs(context, messageTheme);
        themeArray.recycle();
    }

    /**
     * Resolves the string on each call; a nameRes of 0, as a theme without themeName leaves it, is
     * not a valid string id, and getString throws.
     */
    public String getName() {
        Resources res = appContext.getResources();
        return res.getString(nameRes);
    }

}
