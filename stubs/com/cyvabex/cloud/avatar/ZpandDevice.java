// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.avatar;

import com.cyvabex.cloud.lemon.MtcCli;

public final class ZpandDevice {
    /** The installation's device id. */
    public static String getId() {
        return MtcCli.Mtc_CliGetDevId();
    }
}
