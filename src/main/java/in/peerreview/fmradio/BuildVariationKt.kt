/*
 * Maps each build flavor to a language code and builds the reverse language-to-flavor map, which
 * getMLangToFlavor exposes.
 */
@file:JvmName("BuildVariationKt")

package `in`.peerreview.fmradio

fun getMLangToFlavor() = mLangToFlavor

internal val mFlavorToLangMap = hashMapOf(
    Pair("radiohunt", "en"),
    Pair("radiohunt_hindi", "hi"),
    Pair("radiohunt_hindi", "hi"),
    Pair("radiohunt_tamil", "ta"),
    Pair("radiohunt_telugu", "te"),
    Pair("radiohunt_kannada", "kn"),
    Pair("radiohunt_malayalam", "ml"),
    Pair("radiohunt_marathi", "mr"),
    Pair("radiohunt_bangla", "bn"),
    Pair("radiohunt_punjabi", "pa"),
    Pair("radiohunt_odia", "or"),
)

/**
 * If two flavors shared one language, only one of them would survive here.
 */
private val mLangToFlavor = mFlavorToLangMap.entries.associate{(k,v)-> v to k}
