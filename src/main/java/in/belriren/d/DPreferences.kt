/*
 * Helpers over one private SharedPreferences file named by DCONST.DEFAULT_SF. When no context is
 * given, the application context is used. The one-time flags store "0" or "1" as strings.
 */
package `in`.belriren.d

import android.content.Context
import android.content.SharedPreferences

import `in`.belriren.d.component.DApplication

object DPreferences {

    fun getSharedPreferences(context: Context? = null): SharedPreferences {
        return if (context != null) {
            context.getSharedPreferences(DCONST.DEFAULT_SF.name, Context.MODE_PRIVATE)
        } else {
            DApplication.appContext.getSharedPreferences(DCONST.DEFAULT_SF.name, Context.MODE_PRIVATE)
        }
    }

    /**
     * Returns true when the stored value already equals value. Otherwise it writes the value and
     * returns false, so the first call with a new value returns false.
     */
    fun checkValueOrSet(context: Context, key: String, value: String): Boolean {
        return if (getSharedPreferences(context).getString(key, null) == value) {
            true
        } else {
            // apply writes to disk asynchronously, but later reads in this process see the new
            // value at once.
            getSharedPreferences(context).edit().putString(key, value).apply()
            false
        }

    }

    fun setString(context: Context, key: String, value: String) {
        getSharedPreferences(context).edit().putString(key, value).apply()
    }

    fun getString(context: Context?, key: String, def: String?): String? {
        return getSharedPreferences(context).getString(key, def)
    }

    fun shouldPassOnlyOneTimePerVersion(context: Context, key: String): Boolean {
        // Uses a separate key with the version code as suffix, so it does not share state with
        // shouldPassOnlyOneTime for the same key and passes again after an app update.
        return if (getString(context, key + "-" + DUtils.versionCode(context), "0") == "0") {
            setString(context, key + "-" + DUtils.versionCode(context), "1")
            true
        } else {
            false
        }
    }

    /**
     * A missing key reads as "0", so the first call returns true and stores "1". Every later call
     * returns false.
     */
    fun shouldPassOnlyOneTime(context: Context, key: String): Boolean {
        return if (getString(context, key, "0") == "0") {
            setString(context, key, "1")
            true
        } else {
            false
        }
    }

}
