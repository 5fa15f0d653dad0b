// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

/** Result codes of every SDK call. */
public interface MtcConstants {
    int ZOK = 0;
    int ZFAILED = 1;
    int INVALIDID = -1;
}
