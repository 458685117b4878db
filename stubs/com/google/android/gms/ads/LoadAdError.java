/* Stand-in for the Google Mobile Ads load error (see AdView); the stand-in never fails to load. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
