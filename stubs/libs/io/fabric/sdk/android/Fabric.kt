// A plain stand-in for Fabric, which can't be had here: starting kits does nothing.
package io.fabric.sdk.android

import android.content.Context

object Fabric {
    fun with(context: Context, vararg kits: Any) {
    }
}
