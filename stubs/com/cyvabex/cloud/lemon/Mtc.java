// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

public class Mtc implements MtcConstants {
}
