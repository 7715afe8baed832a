/*
 * Maps each key to a short string code. getDGK performs the reverse lookup and throws on an
 * unknown code.
 */
package `in`.belriren.d

enum class DGK(val string: String) {
  GK_ANNOUNCEMENT("ANTX"),
  GK_ANNOUNCEMENT_DL("ANDL"),
  GK_MIN_VERSION("min_version"),
  GK_LOAD_ADS_ON_RESUME("LAOR"),
  GK_RATE_DIALOG_STATEGY("RDS"),
  GK_INTERSTITIAL_AD_FRQ("IAF"),
  GK_MARKET_URL("MURL"),
  GK_SHOW_ADS_IN_DEBUG("ADS"),
  GK_ENABLE_RELEASE_TEST("RTEST"),
  GK_ENABLE_RELEASE_LOG("RLOG"),
  GK_IS_FIRST_BOOT_DONE("FBOOT"),
  GK_ENABLE_VIDEO("EVD"),
  GK_SHOW_SIMILAR_CHANNEL("SSC"),
  ;

  companion object {
    /**
     * It scans all values in order and returns the first whose code matches exactly,
     * case-sensitively.
     */
    fun getDGK(string: String): DGK = DGK.values().find { it.string == string } ?: throw Exception("Invalid Gk String")
  }

}
