// A plain stand-in for Google Mobile Ads' AdRequest, which can't be had here.
package com.google.android.gms.ads

class AdRequest {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
