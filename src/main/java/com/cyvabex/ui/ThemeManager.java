/*
 * Keeps the app's color themes in static state, remembers which one each user picked, and builds
 * drawables and color state lists tinted with that theme's color. init must run first. It builds
 * every ThemeAttrs from a style, groups them into basic, personality and pure arrays plus one
 * combined list, and loads the saved choice. The choice is stored in the private preferences file
 * "theme3" under "theme_id" plus the user id. currentTheme() reads it lazily and caches it, and
 * selectThemeById and resetTheme write it back. The drawable factories read the cached theme color
 * and branch on API level 21, using RippleDrawable from that level and pressed-state lists from
 * StateDrawableBuilder below it.
 */
package com.cyvabex.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.TextUtils;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.UserIdHelper;
import com.zenrimex.cyvabex.plus.PlusManager;
import com.zenrimex.cyvabex.plus.PremiumManager;
import com.zenrimex.cyvabex.plus.PremiumUtils;
import com.zenrimex.cyvabex.theme.DrawableStates;
import com.zenrimex.cyvabex.theme.StateDrawableBuilder;
import com.zenrimex.cyvabex.theme.ThemeAttrs;
import com.zenrimex.cyvabex.util.AmazonChannel;
import com.zenrimex.cyvabex.util.DensityUtil;
import com.zenrimex.cyvabex.util.SdkVersion;
import com.cyvabex.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Every member is static. Implementing DrawableStates lets the code name state arrays such as
 * pressedStates, disabledStates and emptyStates without qualification.
 */
public final class ThemeManager implements DrawableStates {
    /**
     * Set by init and null until then. currentTheme() treats a null context as "not initialised"
     * and returns the default theme. The drawable factories and preference helpers need it
     * non-null.
     */
    private static Context context;
    /**
     * Cached from context in init. Color and dimension lookups such as pressedGreyWithAlpha and
     * getTransparentColor fail if they are called before init.
     */
    private static Resources resources;

    private static ThemeAttrs lightBlueTheme;
    private static ThemeAttrs indigoTheme;
    private static ThemeAttrs magentaTheme;
    private static ThemeAttrs pinkTheme;
    private static ThemeAttrs lavenderTheme;
    private static ThemeAttrs blueTheme;
    private static ThemeAttrs mintTheme;
    private static ThemeAttrs lightGreenTheme;
    private static ThemeAttrs greenTheme;
    private static ThemeAttrs yellowTheme;
    private static ThemeAttrs orangeTheme;
    private static ThemeAttrs deepOrangeTheme;
    private static ThemeAttrs greyTheme;
    /**
     * Public, unlike most themes, and also the default theme chosen in init.
     */
    public static ThemeAttrs roseRedTheme;
    private static ThemeAttrs materialTheme;
    /**
     * Public so other code can reach it directly. It sits only in basicThemes, so isPureTheme and
     * isPersonalityTheme both return false for it.
     */
    public static ThemeAttrs customTheme;
    private static ThemeAttrs seaTheme;
    private static ThemeAttrs happinessTheme;

    /**
     * Fallback for every lookup that finds nothing: an unknown id, an empty user id, a missing
     * context or a reset.
     */
    private static ThemeAttrs defaultTheme;
    /**
     * Cache of the active theme. While it is null and context is set, currentTheme() fills it from
     * preferences on the next call.
     */
    private static ThemeAttrs currentTheme;

    /**
     * Combined search list used by selectThemeById and findThemeById, in the order basic,
     * personality, pure. roseRedTheme is added twice because it is in both basicThemes and
     * allPureThemes. A lookup returns the first match, and that is the same object either way.
     */
    private static final ArrayList<ThemeAttrs> themes = new ArrayList<ThemeAttrs>();

    /**
     * Public arrays, filled by init. isPureTheme and isPersonalityTheme scan allPureThemes and
     * personalityThemes, so both throw before init.
     */
    public static ThemeAttrs[] basicThemes;
    public static ThemeAttrs[] personalityThemes;
    public static ThemeAttrs[] allPureThemes;

    /**
     * Resolves each style into a ThemeAttrs using the given context. Each call appends all arrays
     * to themes again, so this is meant to run once.
     */
    public static void init(Context context) {
        lightBlueTheme = new ThemeAttrs(context, R.style.Theme_Pure_LightBlue);
        indigoTheme = new ThemeAttrs(context, R.style.Theme_Pure_Indigo);
        magentaTheme = new ThemeAttrs(context, R.style.Theme_Pure_Magenta);
        pinkTheme = new ThemeAttrs(context, R.style.Theme_Pure_Pink);
        lavenderTheme = new ThemeAttrs(context, R.style.Theme_Pure_Lavender);
        blueTheme = new ThemeAttrs(context, R.style.Theme_Pure_Blue);
        mintTheme = new ThemeAttrs(context, R.style.Theme_Pure_Mint);
        lightGreenTheme = new ThemeAttrs(context, R.style.Theme_Pure_LightGreen);
        greenTheme = new ThemeAttrs(context, R.style.Theme_Pure_Green);
        yellowTheme = new ThemeAttrs(context, R.style.Theme_Pure_Yellow);
        orangeTheme = new ThemeAttrs(context, R.style.Theme_Pure_Orange);
        deepOrangeTheme = new ThemeAttrs(context, R.style.Theme_Pure_DeepOrange);
        greyTheme = new ThemeAttrs(context, R.style.Theme_Pure_Grey);
        customTheme = new ThemeAttrs(context, R.style.Theme_Pure_Custom);
        roseRedTheme = new ThemeAttrs(context, R.style.Theme_Pure_RoseRed);

        materialTheme = new ThemeAttrs(context, R.style.Theme_Personality_Material);
        seaTheme = new ThemeAttrs(context, R.style.Theme_Personality_Sea);
        happinessTheme = new ThemeAttrs(context, R.style.Theme_Personality_Happiness);

        basicThemes = new ThemeAttrs[] {
                roseRedTheme,
                customTheme };

        personalityThemes = new ThemeAttrs[] {
                materialTheme,
                seaTheme,
                happinessTheme };

        allPureThemes = new ThemeAttrs[] {
                greyTheme,
                roseRedTheme,
                deepOrangeTheme,
                orangeTheme,
                yellowTheme,
                lightGreenTheme,
                greenTheme,
                lightBlueTheme,
                blueTheme,
                indigoTheme,
                mintTheme,
                lavenderTheme,
                pinkTheme,
                magentaTheme };

        themes.addAll(Arrays.asList(basicThemes));
        themes.addAll(Arrays.asList(personalityThemes));
        themes.addAll(Arrays.asList(allPureThemes));

        // The default is set before context so that currentTheme() on the next lines has a
        // fallback when it finds no saved id.
        defaultTheme = roseRedTheme;
        ThemeManager.context = context;
        ThemeManager.resources = context.getResources();
        // currentTheme starts null, so with context now set this call reads the saved id for the
        // current user instead of keeping a stale value.
        currentTheme = currentTheme();
    }

    /**
     * The key includes the user id, so each account keeps its own choice. For example, uid "42"
     * writes to "theme_id42". apply() writes in the background and does not report failure.
     */
    private static void saveThemeId(int themeId) {
        SharedPreferences sp = context.getSharedPreferences("theme3", Context.MODE_PRIVATE);
        sp.edit().putInt("theme_id" + UserIdHelper.getUid(), themeId).apply();
    }

    /**
     * Does nothing for an id that matches no known theme, and does nothing for the id already
     * active. Otherwise it persists the id and swaps the cached theme. Because the first check
     * passed, findThemeById here always returns a real match, not the default.
     */
    public static void selectThemeById(int themeId) {
        boolean has = false;
        for (ThemeAttrs theme : themes) {
            if (theme.themeId == themeId) {
                has = true;
                break;
            }
        }

        if (!has) {
            return;
        }

        // currentTheme is read directly here, not through currentTheme(). This assumes init has
        // already filled it.
        if (themeId == currentTheme.themeId) {
            return;
        }

        saveThemeId(themeId);
        currentTheme = findThemeById(themeId);
    }

    public static int currentThemeId() {
        return currentTheme().themeId;
    }

    /**
     * Lazily resolves the active theme. Before init it always returns defaultTheme, which is
     * itself null until init runs. After init it returns the cache, and reads preferences only
     * while the cache is empty. With an empty user id it uses the default without reading. For a
     * stored id that is unknown, findThemeById also falls back to the default.
     */
    public static ThemeAttrs currentTheme() {
        if (context == null) {
            currentTheme = defaultTheme;
        } else if (currentTheme == null) {
            SharedPreferences sp = context.getSharedPreferences("theme3", Context.MODE_PRIVATE);
            String accountId = UserIdHelper.getUid();
            if (TextUtils.isEmpty(accountId)) {
                currentTheme = defaultTheme;
            } else {
                // If nothing is stored for this user, the default theme's id is returned and
                // resolves back to the default.
                int themeId = sp.getInt("theme_id" + accountId, defaultTheme.themeId);
                currentTheme = findThemeById(themeId);
            }
        }
        return currentTheme;
    }

    /**
     * Unlike currentTheme(), rereads preferences even when a theme is cached, for example after
     * the signed-in user changes. It does not check for an empty user id. It requires init,
     * because context is dereferenced without a null check.
     */
    public static void reloadTheme() {
        SharedPreferences sp = context.getSharedPreferences("theme3", Context.MODE_PRIVATE);
        String accountId = UserIdHelper.getUid();
        currentTheme = findThemeById(sp.getInt("theme_id" + accountId, defaultTheme.themeId));
    }

    /**
     * Returns true only when the second check reset the theme, telling the caller to rebuild its
     * UI. The first reset, for the Amazon channel, changes the theme without setting the flag.
     */
    public static boolean applyPendingTheme(Context context) {
        boolean bReloadUI = false;
        // A personality theme is always dropped back to the default on the Amazon channel,
        // whatever the premium state.
        if (isPersonalityTheme(ThemeManager.currentTheme().themeId) && AmazonChannel.isAmazonChannel()) {
            resetTheme();
        }

        if (ActionBarUtils.shouldCheckTheme(context)) {
            SharedPreferences sp = JApplication.instance.getSharedPreferences("theme3", Context.MODE_PRIVATE);
            // -1 means no value is stored. It differs from the current id unless that id is itself
            // -1, so the reset then depends only on the theme kind and the premium checks below.
            int presentThemeId = sp.getInt("present_theme_id" + UserIdHelper.getUid(), -1);
            // All four must hold. The present id must differ from the current one, the current
            // theme must be a personality theme, and the user must be neither VIP nor premium or
            // have an expired Plus. The premium subscription must also be expired.
            if (presentThemeId != currentTheme().themeId
                    && isPersonalityTheme(ThemeManager.currentTheme().themeId)
                    && (!PremiumUtils.isVipOrPremium(context) || PlusManager.isExpired(context))
                    && PremiumManager.isExpired(context)) {
                resetTheme();
                bReloadUI = true;
            }
        }

        return bReloadUI;
    }

    /**
     * Always switches the in-memory theme to the default, but persists it only when a user is
     * logged in. Otherwise the stored id stays and may be loaded again later by reloadTheme.
     */
    private static void resetTheme() {
        currentTheme = defaultTheme;
        if (LoginManager.getLoginedUser() != null) {
            saveThemeId(currentTheme.themeId);
        }
    }

    /**
     * Unknown ids resolve to the default theme's name through findThemeById. Before init the
     * lookup returns null and this throws.
     */
    public static String getThemeName(int themeId) {
        ThemeAttrs themeAttrs = findThemeById(themeId);
        return themeAttrs.getName();
    }

    public static int pressedGreyWithAlpha(float alpha) {
        return colorWithAlpha(resources.getColor(R.color.pressed_grey_color), alpha);
    }

    /**
     * Keeps the RGB of originColor and replaces its alpha with 255 times alpha, truncated. For
     * example, 0.4 gives 102, 0.5 gives 127, 0.12 gives 30 and 0.26 gives 66. alpha is expected in
     * 0 to 1.
     */
    public static int colorWithAlpha(int originColor, float alpha) {
        int alphaChannel = (int) (255 * alpha);
        int redChannel = (originColor >> 16) & 0xFF;
        int greenChannel = (originColor >> 8) & 0xFF;
        int blueChannel = originColor & 0xFF;
        return Color.argb(alphaChannel, redChannel, greenChannel, blueChannel);
    }

    /**
     * Scales each RGB channel to 80 percent, truncating, and forces full opacity. For example,
     * 0xFF8040 becomes red 204, green 102 (from 102.4) and blue 51 (from 51.2), which is
     * 0xFFCC6633.
     */
    public static int darkenColor(int originColor) {
        int alphaChannel = 255;
        int redChannel = (int) (0.8 * ((originColor >> 16) & 0xFF));
        int greenChannel = (int) (0.8 * ((originColor >> 8) & 0xFF));
        int blueChannel = (int) (0.8 * (originColor & 0xFF));
        return Color.argb(alphaChannel, redChannel, greenChannel, blueChannel);
    }

    public static Drawable roseRedBackground() {
        return JApplication.instance.getResources().getDrawable(R.drawable.bg_call_rosered);
    }

    /**
     * A single default state that tints the given resource with drawableColor. Pass a resolved
     * color, not a color resource id.
     */
    public static Drawable createThemedDrawable(int drawableId, int drawableColor) {
        StateDrawableBuilder builder = new StateDrawableBuilder(context)
                .useResource(drawableId)
                .defaultState();
        builder.color = drawableColor;
        return builder.build();
    }

    /**
     * ColorStateList uses the first entry whose states match the view. Pressed and disabled are
     * therefore tested before the theme color, and both get 40 percent grey.
     */
    public static ColorStateList buttonColorStateList() {
        int pressedColor = pressedGreyWithAlpha(0.4f);
        int normalColor = currentTheme().themeColor;
        int[][] states = new int[][] {
                pressedStates,
                disabledStates,
                emptyStates
        };
        int[] colors = new int[] {
                pressedColor,
                pressedColor,
                normalColor
        };
        return new ColorStateList(states, colors);
    }

    /**
     * From API 21, the ColorDrawable is the ripple's mask layer and not its content. It only
     * bounds where the ripple draws, and the theme color itself is never shown. Below 21, the
     * pressed, focused and disabled states show the grey, and the normal state is transparent.
     */
    public static Drawable accentRippleDrawable() {
        if (SdkVersion.isSdkAtLeast(21)) {
            int rippleColor = pressedGreyWithAlpha(0.4f);
            ColorStateList stateList = ColorStateList.valueOf(rippleColor);
            Drawable drawable = new ColorDrawable(currentTheme().themeColor);
            return new RippleDrawable(stateList, null, drawable);
        } else {
            int pressedColor = pressedGreyWithAlpha(0.4f);
            StateDrawableBuilder builder = new StateDrawableBuilder(context);
            builder.mode = 2;
            StateDrawableBuilder pressed = builder.pressedState();
            pressed.color = pressedColor;
            StateDrawableBuilder focused = pressed.focusedState();
            focused.color = pressedColor;
            StateDrawableBuilder disabled = focused.disabledState();
            disabled.color = pressedColor;
            StateDrawableBuilder normal = disabled.defaultState();
            normal.color = getTransparentColor();
            return normal.build();
        }
    }

    /**
     * From API 21, the rounded shape is the ripple's content and the mask is null, so the ripple
     * is clipped to that shape. The white ripple at 50 percent alpha draws over backgroundColor.
     * Below 21, the pressed and focused states use 40 percent grey instead of a ripple.
     */
    public static Drawable createRippleDrawable(Context context, int backgroundColor) {
        if (SdkVersion.isSdkAtLeast(21)) {
            ColorStateList stateList = ColorStateList.valueOf(colorWithAlpha(Color.WHITE, 0.5f));
            StateDrawableBuilder builder = new StateDrawableBuilder(context).useShape();
            // Far larger than any view, so the corners are as round as the shape allows.
            builder.cornerRadius = 10000.0F;
            StateDrawableBuilder disabled = builder.disabledState();
            disabled.color = colorWithAlpha(Color.BLACK, 0.12f);
            StateDrawableBuilder normal = disabled.defaultState();
            normal.color = backgroundColor;
            Drawable drawable = normal.build();
            return new RippleDrawable(stateList, drawable, null);
        } else {
            int pressedColor = pressedGreyWithAlpha(0.4f);
            StateDrawableBuilder builder = new StateDrawableBuilder(context).useShape();
            builder.cornerRadius = 10000.0F;
            StateDrawableBuilder pressed = builder.pressedState();
            pressed.color = pressedColor;
            StateDrawableBuilder focused = pressed.focusedState();
            focused.color = pressedColor;
            StateDrawableBuilder disabled = focused.disabledState();
            disabled.color = colorWithAlpha(Color.BLACK, 0.12f);
            StateDrawableBuilder normal = disabled.defaultState();
            normal.color = backgroundColor;
            return normal.build();
        }
    }

    /**
     * Same as createRippleDrawable, but the fill is the current theme color, read when this runs.
     * Later theme changes do not update a drawable already built.
     */
    public static Drawable createRippleDrawableForTheme(Context context) {
        if (SdkVersion.isSdkAtLeast(21)) {
            ColorStateList stateList = ColorStateList.valueOf(colorWithAlpha(Color.WHITE, 0.5f));
            StateDrawableBuilder builder = new StateDrawableBuilder(context).useShape();
            builder.cornerRadius = 10000.0F;
            StateDrawableBuilder disabled = builder.disabledState();
            disabled.color = colorWithAlpha(Color.BLACK, 0.12f);
            StateDrawableBuilder normal = disabled.defaultState();
            normal.color = ThemeManager.currentTheme().themeColor;
            Drawable drawable = normal.build();
            return new RippleDrawable(stateList, drawable, null);
        } else {
            int pressedColor = pressedGreyWithAlpha(0.4f);
            StateDrawableBuilder builder = new StateDrawableBuilder(context).useShape();
            builder.cornerRadius = 10000.0F;
            StateDrawableBuilder pressed = builder.pressedState();
            pressed.color = pressedColor;
            StateDrawableBuilder focused = pressed.focusedState();
            focused.color = pressedColor;
            StateDrawableBuilder disabled = focused.disabledState();
            disabled.color = colorWithAlpha(Color.BLACK, 0.12f);
            StateDrawableBuilder normal = disabled.defaultState();
            normal.color = ThemeManager.currentTheme().themeColor;
            return normal.build();
        }
    }

    /**
     * A plain rounded shape in the theme color with a single default state, so it gives no pressed
     * or disabled feedback.
     */
    public static Drawable createAccentDrawable() {
        int color = currentTheme().themeColor;
        StateDrawableBuilder builder = new StateDrawableBuilder(context).useShape();
        builder.cornerRadius = 10000.0F;
        StateDrawableBuilder normal = builder.defaultState();
        normal.color = color;
        return normal.build();
    }

    public static Drawable createAccentRaisedDrawable() {
        int color = currentTheme().themeColor;
        return createTintedDrawable(color);
    }

    /**
     * Outlined button: a 1dp stroke in color around a white fill. Pressed and focused fill with
     * color at 26 percent alpha. From API 21 the whole state list is also wrapped in a ripple of
     * that same translucent color.
     */
    public static Drawable createTintedDrawable(int color) {
        int width = DensityUtil.dpToPx(1.0F);
        int pressedColor = colorWithAlpha(color, 0.26f);
        StateDrawableBuilder builder = new StateDrawableBuilder(context).useShape();
        builder.cornerRadius = 10000.0F;
        StateDrawableBuilder pressed = builder.pressedState();
        pressed.color = pressedColor;
        // The stroke is set on each state that should show the outline. The disabled state is
        // given no stroke here.
        StateDrawableBuilder focused = pressed.setStroke(color, width).focusedState();
        focused.color = pressedColor;
        StateDrawableBuilder disabled = focused.setStroke(color, width).disabledState();
        disabled.color = Color.WHITE;
        StateDrawableBuilder normal = disabled.defaultState();
        normal.color = Color.WHITE;
        Drawable drawable = normal.setStroke(color, width).build();
        if (SdkVersion.isSdkAtLeast(21)) {
            ColorStateList stateList = ColorStateList.valueOf(pressedColor);
            return new RippleDrawable(stateList, drawable, null);
        } else {
            return drawable;
        }
    }

    /**
     * Below API 21 the pressed color is a pressed state. From 21 it is handed to the builder as
     * rippleColor instead. Disabled always uses black at 12 percent alpha.
     */
    public static Drawable createBorderedDrawable(Context context, int radius, int color, int pressedColor) {
        StateDrawableBuilder builder = new StateDrawableBuilder(context);
        builder.useShape().cornerRadius = radius;
        if (!SdkVersion.isSdkAtLeast(21)) {
            builder.pressedState().color = pressedColor;
        } else {
            builder.rippleColor = pressedColor;
        }
        builder.disabledState().color = colorWithAlpha(Color.BLACK, 0.12f);
        builder.defaultState().color = color;
        return builder.build();
    }

    /**
     * The pressed color and stroke go to a pressed state below API 21. From 21 they go to
     * rippleColor, fill color and stroke on the base builder. The normal state is a white fill
     * with the same stroke.
     */
    public static Drawable createStrokedDrawable(int radius, int strokeWidth, int pressedColor, int strokeColor) {
        StateDrawableBuilder builder = new StateDrawableBuilder(context);
        builder.useShape().cornerRadius = radius;
        if (!SdkVersion.isSdkAtLeast(21)) {
            StateDrawableBuilder pressed = builder.pressedState();
            pressed.color = pressedColor;
            pressed.setStroke(strokeColor, strokeWidth);
        } else {
            builder.rippleColor = pressedColor;
            builder.color = pressedColor;
            builder.setStroke(strokeColor, strokeWidth);
        }
        StateDrawableBuilder normal = builder.defaultState();
        normal.color = Color.WHITE;
        normal.setStroke(strokeColor, strokeWidth);
        return builder.build();
    }

    /**
     * White at 50 percent alpha. From API 21 it is a ripple with an opaque white mask that only
     * bounds it. Below 21 it is a state list whose normal state is transparent.
     */
    public static Drawable createWhiteRippleDrawable() {
        int color = colorWithAlpha(Color.WHITE, 0.5f);

        if (SdkVersion.isSdkAtLeast(21)) {
            ColorStateList stateList = ColorStateList.valueOf(color);
            Drawable drawable = new ColorDrawable(Color.WHITE);
            return new RippleDrawable(stateList, null, drawable);
        } else {
            StateDrawableBuilder builder = new StateDrawableBuilder(context);
            builder.mode = 2;
            StateDrawableBuilder pressed = builder.pressedState();
            pressed.color = color;
            StateDrawableBuilder focused = pressed.focusedState();
            focused.color = color;
            StateDrawableBuilder disabled = focused.disabledState();
            disabled.color = color;
            StateDrawableBuilder normal = disabled.defaultState();
            normal.color = getTransparentColor();
            return normal.build();
        }
    }

    /**
     * From API 21, neither content nor mask is set, so the ripple is not bounded by this drawable.
     */
    public static Drawable createPlainRippleDrawable() {
        if (SdkVersion.isSdkAtLeast(21)) {
            int rippleColor = pressedGreyWithAlpha(0.4f);
            ColorStateList stateList = ColorStateList.valueOf(rippleColor);
            return new RippleDrawable(stateList, null, null);
        } else {
            int pressedColor = pressedGreyWithAlpha(0.4f);
            StateDrawableBuilder builder = new StateDrawableBuilder(context);
            builder.mode = 2;
            StateDrawableBuilder pressed = builder.pressedState();
            pressed.color = pressedColor;
            StateDrawableBuilder focused = pressed.focusedState();
            focused.color = pressedColor;
            StateDrawableBuilder disabled = focused.disabledState();
            disabled.color = pressedColor;
            StateDrawableBuilder normal = disabled.defaultState();
            normal.color = getTransparentColor();
            return normal.build();
        }
    }

    /**
     * Returns null below API 21, so callers must accept a null background.
     */
    public static Drawable createNullRippleDrawable() {
        if (SdkVersion.isSdkAtLeast(21)) {
            int rippleColor = pressedGreyWithAlpha(0.4f);
            ColorStateList stateList = ColorStateList.valueOf(rippleColor);
            return new RippleDrawable(stateList, null, null);
        }
        return null;
    }

    /**
     * Focused shows the focused resource tinted with the theme color. Every other state shows the
     * default resource untinted.
     */
    public static Drawable createTextFieldDrawable() {
        StateDrawableBuilder focused = new StateDrawableBuilder(context)
                .useResource(R.drawable.textfield_focused)
                .focusedState();
        focused.color = currentTheme().themeColor;
        return focused
                .useResource(R.drawable.textfield_default)
                .defaultState().build();
    }

    /**
     * Selected shows the "show" icon and the default state shows the "hide" icon, both tinted with
     * the theme color.
     */
    public static Drawable createPasswordToggleDrawable() {
        StateDrawableBuilder selected = new StateDrawableBuilder(context)
                .useResource(R.drawable.ic_password_show)
                .selectedState();
        selected.color = currentTheme().themeColor;
        StateDrawableBuilder normal = selected
                .useResource(R.drawable.ic_password_hide)
                .defaultState();
        normal.color = currentTheme().themeColor;
        return normal.build();
    }

    public static Drawable createFeedbackItemDrawable() {
        int radius = resources.getDimensionPixelSize(R.dimen.feedback_item_background_radius_size);
        return createButtonDrawable(radius);
    }

    /**
     * Uses the same theme-colored button shape as createFeedbackItemDrawable, with only the corner
     * radius taken from a different dimension.
     */
    public static Drawable createLaunchButtonDrawable() {
        int radius = resources.getDimensionPixelSize(R.dimen.launch_button_radius);
        return createButtonDrawable(radius);
    }

    public static int getPressedGreyAlpha() {
        return pressedGreyWithAlpha(0.1f);
    }

    private static int getTransparentColor() {
        return resources.getColor(android.R.color.transparent);
    }

    /**
     * A linear scan of the combined list. Any unknown id returns defaultTheme, which is null
     * before init.
     */
    public static ThemeAttrs findThemeById(int themeId) {
        for (ThemeAttrs theme : themes) {
            if (theme.themeId == themeId) {
                return theme;
            }
        }
        return defaultTheme;
    }

    public static int getPrimaryColor() {
        return currentTheme().themeColor;
    }

    public static int getWhiteOverlayColor() {
        return colorWithAlpha(Color.WHITE, 0.5f);
    }

    /**
     * A zero callBackground resource means the theme sets none, and the rose-red background is
     * used instead.
     */
    public static Drawable getIconDrawable() {
        int iconResId = currentTheme().callBackground;
        if (iconResId != 0) {
            return resources.getDrawable(iconResId);
        }
        return roseRedBackground();
    }

    /**
     * Returns the theme's listSectionColor field, unchanged.
     */
    public static int getAccentLevel() {
        return currentTheme().listSectionColor;
    }

    /**
     * Returns the theme's accountKitTheme value, unchanged.
     */
    public static int getSecondaryLevel() {
        return currentTheme().accountKitTheme;
    }

    /**
     * Selected fills with the theme color, and the default state fills with the
     * span_text_view_background color.
     */
    public static Drawable createSpanTextBackground() {
        int radius = resources.getDimensionPixelSize(R.dimen.span_text_view_corner);
        int color = currentTheme().themeColor;
        StateDrawableBuilder builder = new StateDrawableBuilder(context);
        builder.useShape().cornerRadius = radius;
        builder.selectedState().color = color;
        builder.defaultState().color = resources.getColor(R.color.span_text_view_background);
        return builder.build();
    }

    /**
     * roseRedTheme is in allPureThemes, so this is true for its id as well. Ids that match nothing
     * give false.
     */
    public static boolean isPureTheme(int themeId) {
        boolean pure = false;
        for (ThemeAttrs theme : allPureThemes) {
            if (themeId == theme.themeId) {
                pure = true;
                break;
            }
        }
        return pure;
    }

    public static boolean isPersonalityTheme(int themeId) {
        boolean personality = false;
        for (ThemeAttrs theme : personalityThemes) {
            if (theme.themeId == themeId) {
                personality = true;
                break;
            }
        }
        return personality;
    }

    /**
     * colorId is a color resource id, resolved here. createThemedDrawable, by contrast, takes an
     * already resolved color.
     */
    public static Drawable createColorDrawable(int iconId, int colorId) {
        StateDrawableBuilder builder = new StateDrawableBuilder(context)
                .useResource(iconId)
                .defaultState();
        builder.color = context.getResources().getColor(colorId);
        return builder.build();
    }

    /**
     * Uses the raised-button corner. The pressed feedback is 40 percent grey, as a pressed state
     * below API 21 or as rippleColor from 21. No disabled state is added.
     */
    public static Drawable createRaisedDrawable(int color) {
        int radius = resources.getDimensionPixelSize(R.dimen.raised_button_corner);
        int rippleColor = pressedGreyWithAlpha(0.4f);
        StateDrawableBuilder builder = new StateDrawableBuilder(context);
        builder.useShape().cornerRadius = radius;
        if (!SdkVersion.isSdkAtLeast(21)) {
            builder.pressedState().color = rippleColor;
        } else {
            builder.rippleColor = rippleColor;
        }
        builder.defaultState().color = color;
        return builder.build();
    }

    /**
     * Shared by the feedback, launch and raised-button factories, which differ only in radius.
     * White at 50 percent alpha is the press feedback, black at 12 percent marks disabled, and the
     * theme color is the normal fill.
     */
    private static Drawable createButtonDrawable(int radius) {
        int rippleColor = colorWithAlpha(Color.WHITE, 0.5f);
        int disableColor = colorWithAlpha(Color.BLACK, 0.12f);
        StateDrawableBuilder builder = new StateDrawableBuilder(context);
        builder.useShape().cornerRadius = radius;
        if (!SdkVersion.isSdkAtLeast(21)) {
            builder.pressedState().color = rippleColor;
        } else {
            builder.rippleColor = rippleColor;
        }
        builder.disabledState().color = disableColor;
        builder.defaultState().color = currentTheme().themeColor;
        return builder.build();
    }

    public static Drawable createRaisedButtonDrawable() {
        int radius = resources.getDimensionPixelSize(R.dimen.raised_button_corner);
        return createButtonDrawable(radius);
    }

    /**
     * Disabled views get black at 40 percent alpha and every other state gets the theme color. The
     * order matters because the first matching entry wins.
     */
    public static ColorStateList getCheckedColorStateList() {
        int uncheckedColor = colorWithAlpha(Color.BLACK, 0.4f);
        int checkedColor = currentTheme().themeColor;
        int[][] states = new int[][] {
                disabledStates,
                emptyStates
        };
        int[] colors = new int[] {
                uncheckedColor,
                checkedColor
        };
        return new ColorStateList(states, colors);
    }

    /**
     * Disabled gives black at 26 percent alpha and every other state gives white.
     */
    public static ColorStateList getWhiteColorStateList() {
        int disabledColor = colorWithAlpha(Color.BLACK, 0.26f);
        int[][] states = new int[][] {
                disabledStates,
                emptyStates
        };
        int[] colors = new int[] {
                disabledColor,
                Color.WHITE
        };
        return new ColorStateList(states, colors);
    }

    /**
     * The stroke width is the same in both states and only its color changes. When selected it is
     * the theme color, and when not selected it is transparent.
     */
    public static Drawable createBorderedRaisedDrawable() {
        int radius = resources.getDimensionPixelSize(R.dimen.raised_button_corner);
        int width = DensityUtil.dpToPx(1.0F);
        StateDrawableBuilder builder = new StateDrawableBuilder(context).useShape();
        builder.cornerRadius = radius;
        StateDrawableBuilder selected = builder.selectedState().setStroke(currentTheme().themeColor, width);
        selected.color = getTransparentColor();
        StateDrawableBuilder normal = selected.defaultState().setStroke(getTransparentColor(), width);
        normal.color = getTransparentColor();
        return normal.build();
    }

    /**
     * Same layout as createBorderedRaisedDrawable, except the selected stroke is the fixed parsed
     * color, not the theme color.
     */
    public static Drawable createGoldBorderedDrawable() {
        int radius = resources.getDimensionPixelSize(R.dimen.raised_button_corner);
        int width = DensityUtil.dpToPx(1.0F);
        StateDrawableBuilder builder = new StateDrawableBuilder(context).useShape();
        builder.cornerRadius = radius;
        StateDrawableBuilder selected = builder.selectedState().setStroke(Color.parseColor("#dfc77c"), width);
        selected.color = getTransparentColor();
        StateDrawableBuilder normal = selected.defaultState().setStroke(getTransparentColor(), width);
        normal.color = getTransparentColor();
        return normal.build();
    }

    /**
     * Selected views get the text_color_primary color and all other states get the theme color.
     */
    public static ColorStateList createTextColorStateList() {
        int secondColor = context.getResources().getColor(R.color.text_color_primary);
        int firstColor = currentTheme().themeColor;
        int[][] states = new int[][]{
                selectedStates,
                emptyStates
        };
        int[] colors = new int[]{
                secondColor,
                firstColor
        };
        return new ColorStateList(states, colors);
    }

    /**
     * LayerDrawable draws in array order, so the tinted background goes first and the untinted
     * foreground is drawn on top of it.
     */
    public static Drawable createLayeredDrawable(int backgroundId, int foregroundId) {
        Drawable background = context.getResources().getDrawable(backgroundId);
        background = com.zenrimex.cyvabex.util.DrawableTint.tintDrawable(background, currentTheme().themeColor);
        Drawable foreground = context.getResources().getDrawable(foregroundId);
        Drawable[] drawables = { background, foreground };
        return new LayerDrawable(drawables);
    }

    /**
     * Always the rose-red primary color resource, whatever the current theme is.
     */
    public static int getRoseRedPrimaryColor() {
        return context.getResources().getColor(R.color.theme_rosered_primary);
    }
}
