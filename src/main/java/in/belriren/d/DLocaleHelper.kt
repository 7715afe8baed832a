/*
 * Stores the chosen language in shared preferences and applies it to a Context's configuration.
 * onAttach reads the stored value, or a default, and passes it to setLocale. setLocale records it
 * in memory, writes it back and returns a context using it. setLocalAndRestart applies a language,
 * then recreates the activity.
 */
package `in`.belriren.d

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.os.Build

import java.util.Locale

object DLocaleHelper : DInitNeeded() {
    private const val SELECTED_LANGUAGE = "Locale.Helper.Selected.Language"
    private var mLocalStr: String? = null

    fun onAttach(context: Context?, defaultLanguage: String): Context? {
        val persistedData = getPersistedData(context, defaultLanguage)
        return context?.setLocale(persistedData)
    }

    /**
     * The context must be an Activity; any other context fails the cast.
     */
    fun setLocalAndRestart(context: Context, lan: String) {
        context.setLocale(lan)
        (context as Activity).recreate()
    }

    /**
     * A null context throws NullPointerException here, so onAttach and hasLocalSet need a non-null
     * context.
     */
    private fun getPersistedData(context: Context?, defaultLanguage: String): String? {
        return DPreferences.getSharedPreferences(context ?: throw NullPointerException())
                .getString(SELECTED_LANGUAGE, defaultLanguage)
    }

    fun Context?.setLocale(language: String?): Context? {
        DLog.trace(language)
        if (language == null) return null
        mLocalStr = language
        persist(language)
        return when {
            (this == null) -> null
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) -> updateResources(language)
            else -> updateResourcesLegacy(language)
        }
    }

    /**
     * An empty fallback marks that no choice is stored; a stored empty value also counts as unset.
     */
    fun hasLocalSet(context: Context?): Boolean {
        return getPersistedData(context, "") != ""
    }

    private fun Context?.persist(language: String?) {
        val editor = DPreferences.getSharedPreferences(this ?: throw NullPointerException()).edit()
        editor.putString(SELECTED_LANGUAGE, language)
        editor.apply()
    }

    @TargetApi(Build.VERSION_CODES.N)
    private fun Context.updateResources(language: String): Context {
        val locale = Locale(language)
        Locale.setDefault(locale)
        // The locale is set on the configuration object taken from resources, and the new context
        // is created from that same object.
        val configuration = resources.configuration
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)
        return createConfigurationContext(resources.configuration)
    }

    @SuppressWarnings("deprecation")
    private fun Context.updateResourcesLegacy(language: String): Context {
        val locale = Locale(language)
        Locale.setDefault(locale)

        val configuration = resources.configuration
        configuration.locale = locale

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale)
        }

        // Below API 24 the existing resources are updated in place and the same context is
        // returned.
        resources.updateConfiguration(configuration, resources.displayMetrics)

        return this
    }

    val locale: String?
        get() = mLocalStr
}
