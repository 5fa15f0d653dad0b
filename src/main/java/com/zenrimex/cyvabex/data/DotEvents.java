package com.zenrimex.cyvabex.data;

/**
 * Events posted on EventBus when one of the "new" dots of the tab toolbar may change.
 */
public final class DotEvents {

    private DotEvents() {
    }

    /** The rate-us dot changed. */
    public static final class RateDotChanged {
    }

    /** The theme dot changed. */
    public static final class ThemeDotChanged {
    }

    /** New themes arrived. */
    public static final class ThemeUpdated {
    }
}
