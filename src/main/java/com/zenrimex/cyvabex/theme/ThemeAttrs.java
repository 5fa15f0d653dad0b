package com.zenrimex.cyvabex.theme;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.cyvabex.AppResources;

/**
 * Attributes of a theme style, read once in the constructor. Missing attributes default to 0, plus
 * to false and themeKey to null.
 */
public final class ThemeAttrs {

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
    public MessageThemeAttrs messageTheme;
    private int accentColor;
    private int accentTextColor;
    private int accentIconColor;
    private boolean plus;
    public boolean comingSoon;
    private Context appContext;

    /**
     * Placeholder entry with no backing style. themeId is -1, messageTheme stays null, and every
     * id except the thumbnail, name and coming-soon text is 0.
     */
    public static ThemeAttrs createComingSoon(Context context) {
        ThemeAttrs themeAttrs = new ThemeAttrs();
        // The context is stored as given; MessageThemeAttrs, by contrast, keeps the application
        // context.
        themeAttrs.appContext = context;
        themeAttrs.themeId = -1;
        themeAttrs.comingSoon = true;
        themeAttrs.backgroundThumbnail = AppResources.DrawableIds.theme_background_sample_coming_soon;
        themeAttrs.nameRes = AppResources.StringRes.More;
        themeAttrs.comingSoonText = AppResources.StringRes.coming_soon;
        return themeAttrs;
    }

    /**
     * Leaves appContext null, so getName() can only be called after appContext has been assigned.
     */
    public ThemeAttrs() {
    }

    public ThemeAttrs(Context context, int theme) {
        appContext = context;
        TypedArray themeArray = context.obtainStyledAttributes(theme, AppResources.StyleableIds.Theme);
        plus = themeArray.getBoolean(AppResources.StyleableIds.Theme_plus, false);
        themeId = themeArray.getInt(AppResources.StyleableIds.Theme_themeId, 0);
        themeColor = themeArray.getColor(AppResources.StyleableIds.Theme_themeColor, 0);
        nameRes = themeArray.getResourceId(AppResources.StyleableIds.Theme_themeName, 0);
        callIconColor = themeArray
                .getColor(AppResources.StyleableIds.Theme_callIconColor, 0);
        background = themeArray.getResourceId(AppResources.StyleableIds.Theme_themeBackground,
                0);
        backgroundThumbnail = themeArray
                .getResourceId(AppResources.StyleableIds.Theme_themeBackgroundThumbnail, 0);
        thumbnailSmall = themeArray
                .getResourceId(AppResources.StyleableIds.Theme_themeThumbnailSmall, 0);
        aboutBackground = themeArray
                .getResourceId(AppResources.StyleableIds.Theme_aboutBackground, 0);
        callBackgroundThumbnail = themeArray
                .getResourceId(AppResources.StyleableIds.Theme_callBackgroundThumbnail, 0);
        callBackground = themeArray
                .getResourceId(AppResources.StyleableIds.Theme_callBackground, 0);
        imBackgroundThumbnail = themeArray
                .getResourceId(AppResources.StyleableIds.Theme_imBackgroundThumbnail, 0);
        imBackground = themeArray.getResourceId(AppResources.StyleableIds.Theme_imBackground, 0);
        bottomNavDrawable = themeArray
                .getResourceId(AppResources.StyleableIds.Theme_mainBottomNavigationDrawable, 0);
        bottomNavColor = themeArray
                .getColor(AppResources.StyleableIds.Theme_mainBottomNavigationColor, 0);
        listSectionColor = themeArray
                .getColor(AppResources.StyleableIds.Theme_listSectionColor, 0);
        appTheme = themeArray.getResourceId(AppResources.StyleableIds.Theme_appTheme, 0);
        loginBackground = themeArray
                .getResourceId(AppResources.StyleableIds.Theme_loginBackground, 0);
        loginMaskBackground = themeArray
                .getResourceId(AppResources.StyleableIds.Theme_loginMaskBackground, 0);
        accountKitTheme = themeArray
                .getResourceId(AppResources.StyleableIds.Theme_accountKitTheme, 0);
        accentColor = themeArray.getColor(AppResources.StyleableIds.Theme_accentColor, 0);
        accentIconColor = themeArray.getColor(
                AppResources.StyleableIds.Theme_accentIconColor, 0);
        accentTextColor = themeArray.getColor(
                AppResources.StyleableIds.Theme_accentTextColor, 0);
        // getString returns null when the theme does not define themeKey.
        themeKey = themeArray.getString(AppResources.StyleableIds.Theme_themeKey);
        int messageTheme = themeArray
                .getResourceId(AppResources.StyleableIds.Theme_messageTheme, 0);

        // A messageTheme of 0 yields an instance whose fields are all 0.
        this.messageTheme = new MessageThemeAttrs(context, messageTheme);
        // Recycled only after the message attributes are read; themeArray must not be used after
        // this line.
        themeArray.recycle();
    }

    /**
     * The name is looked up at call time from the stored context's resources. A nameRes of 0 makes
     * getString throw Resources.NotFoundException.
     */
    public String getName() {
        Resources res = appContext.getResources();
        return res.getString(nameRes);
    }

}
