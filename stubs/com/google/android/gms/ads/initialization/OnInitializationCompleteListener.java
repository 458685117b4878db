/* Stand-in for the Google Mobile Ads start-up listener (see AdView). */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
