/*
 * Reports whether the app's UMENG_CHANNEL metadata value, read through the application instance,
 * is exactly "amazon".
 */
package com.zenrimex.cyvabex.util;

import com.zenrimex.cyvabex.JApplication;
import com.cyvabex.ui.ActionBarUtils;

public final class AmazonChannel {
    public static boolean isAmazonChannel() {
        return "amazon".equals(ActionBarUtils.getMetaData(JApplication.instance, "UMENG_CHANNEL"));
    }
}
