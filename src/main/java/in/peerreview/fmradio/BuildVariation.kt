/*
 * Derives the app language from the build flavor and maps the active locale to a comma-separated
 * list of language keywords, using the flavor table in BuildVariationKt.kt.
 */
package `in`.peerreview.fmradio

import android.content.Context

import `in`.belriren.d.DLocaleHelper
import `in`.belriren.d.DLocaleHelper.setLocale
import `in`.belriren.d.utilities.DAssert
import `in`.peerreview.fmradio.activity.MainActivity

object BuildVariation{

    /**
     * Flavors missing from the table fall back to "en"; for example "radiohunt_tamil" gives "ta".
     */
    fun getLangForFlavor(): String {
        return mFlavorToLangMap[BuildConfig.FLAVOR] ?: "en"
    }

    fun isMainApp(): Boolean {
        return BuildConfig.FLAVOR == "radiohunt"
    }

    fun chooseRightLocale(activity: MainActivity){
        // The flavor language is applied only when no locale has been stored yet, so a locale
        // already chosen is kept.
        if(!DLocaleHelper.hasLocalSet(activity)){
            activity.setLocale(getLangForFlavor())
        }
    }

    fun getLangSupported(): String {
        return getLangSupportedForLocale(DLocaleHelper.locale)
    }

    /**
     * Some codes share one list, such as "ba" and "bn"; "ta" yields "english,tamil,india".
     */
    private fun getLangSupportedForLocale(flavorString: String?): String {
        return when (flavorString) {
            "ba", "bn" -> "english,bengali,bangla,india"
            "as" -> "assamese,india"
            "en" -> "english,hindi,india"
            "hi" -> "english,hindi,punjabi,panjabi,india"
            "or" -> "odia,india"
            "te" -> "english,telugu,india"
            "ml" -> "english,malayalam,india"
            "mr" -> "english,marathi,india"
            "pa", "pn" -> "punjabi,panjabi,india"
            "kn", "ka" -> "english,kannada,india"
            "gu" -> "gujarati,india"
            "ta" -> "english,tamil,india"
            else -> {
                // An unknown or null locale reports its value through DAssert, then returns an
                // empty string.
                DAssert.crashIfControlIsHere("Trying to get invalid land", true,
                    hashMapOf("flavorString" to flavorString.toString())
                )
                ""
            }
        }
    }
}
