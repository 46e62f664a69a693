// A plain stand-in for Google Mobile Ads' MobileAds, which can't be had here: initialising does
// nothing.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    fun initialize(context: Context, appId: String) {
    }
}
