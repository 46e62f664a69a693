// A plain stand-in for Google Mobile Ads' AdView, which can't be had here: an empty banner view
// that accepts ad requests and shows nothing.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdView : View {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun loadAd(request: AdRequest) {
    }
}
