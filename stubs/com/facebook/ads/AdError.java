// Stand-in for the ad network's SDK (an ad service is not rebuilt here): why an ad failed.
package com.facebook.ads;

/**
 * This stub has no getErrorCode or getErrorMessage, unlike the SDK class.
 */
public class AdError {
}
