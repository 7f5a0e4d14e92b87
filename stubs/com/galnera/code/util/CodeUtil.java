/* Stand-in for the ad-mediation library that the adapters plug into: its shared settings. */
package com.galnera.code.util;

/**
 * Settings shared by the mediation library and its adapters.
 */
public class CodeUtil {
    /** Whether AdWo splash ads are cached on the SD card, so a failed splash clears that cache. */
    public static boolean isAdwoSplashSD = false;
}
