package unnamed

import android.content.Context
import android.content.SharedPreferences

class PreferenceUtils  {

    val prefs: SharedPreferences

    fun ClearPreference() {

    }

    constructor(context: Context) {
        // MODE_PRIVATE limits the file to this app's user ID.
        prefs = context.getSharedPreferences(PreferenceStrings.prefName, Context.MODE_PRIVATE);
    }

    fun clearAuthState()
    {

    }

}
