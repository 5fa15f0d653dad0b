// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

/** Out-parameter holder filled by the SDK. */
public class MtcString {
    String value;

    public MtcString() {
    }

    public String getValue() {
        return value;
    }
}
