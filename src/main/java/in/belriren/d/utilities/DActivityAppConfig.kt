/*
 * Keeps a set of remote string settings, each with a name and a value, in an in-memory map and in
 * shared preferences. init and refresh fetch the remote list on a background thread, and clearGk
 * fetches it too. Each fetched item is written to the map and to preferences. The minimum-version
 * check then runs, and the registered callbacks are invoked on the UI thread. Reads look in the
 * map first and fall back to preferences. Boolean and int accessors store their values as "0"/"1"
 * and decimal strings in the same string store.
 */
package `in`.belriren.d.utilities

import android.annotation.SuppressLint
import android.content.Context

import `in`.belriren.d.DGK
import `in`.belriren.d.DLog
import `in`.belriren.d.DPreferences
import `in`.belriren.d.DSimpleStore
import `in`.belriren.d.DTelemetry
import `in`.belriren.d.DThread
import `in`.belriren.d.component.DApplication
import `in`.belriren.d.lifecyle.DActivityLifeCycleObserver

class DActivityAppConfig(context: Context, config : DApplication.AppConfig) : DActivityLifeCycleObserver(context) {

    @SuppressLint("StaticFieldLeak")

    var mConfig = config
    /**
     * Values here take precedence over preferences on read; only clearGk empties it.
     */
    var mGkCache : HashMap<String,String> = HashMap()

    val simplestore = DSimpleStore<GkItem>()
    private  var mShouldNeedUpgrade = false
    /**
     * Run on the UI thread after every fetch that returns at least one item; onDestroy drops them
     * all.
     */
    var onRefreshCb = ArrayList<() -> Unit>()

    fun getAllAppConfig(): String {
        return mGkCache.toString()
    }

    fun init() {

        DLog.trace()
        DThread.runOnBackground {
                  fetchAndStore()
        }
    }

    override fun onDestroy() {
        onRefreshCb.clear()
    }

    fun clearGk() {
        // Only the map is cleared, so reads fall back to the values already in preferences until
        // the fetch writes new ones. The fetch is started directly on the calling thread, not
        // through DThread.runOnBackground.
        mGkCache.clear()
        fetchAndStore()
    }

    internal  fun setGkStringInternal(key : String, value : String) {
        // Without a context nothing is cached or persisted, so the write is silently dropped.
        if (context == null) return
        mGkCache.put(key, value)
        DLog.i("Setting GK for key $key with value $value")
        DPreferences.getSharedPreferences(context).edit().putString(key, value).apply()
    }

    /**
     * Returns the String value of an application specific remote setting,
     * or null when no context is available.
     */
    fun getGKString(key : DGK, defValue : String = "") : String? {
        return getGKStringInternal(key.string, defValue)
    }

    /**
     * Updates the String value of an application specific setting.
     */
    fun setGkString(context: Context, key : DGK, value : String) {
        this.setGkStringInternal(key.string, value)
    }

    private fun getGKStringInternal(key : String, defValue : String = "") : String? {
        if (context == null) return null
        // The default is used only when neither the map nor preferences holds the key. For
        // example, a key absent from both with defValue "5" yields "5".
        if (mGkCache.containsKey(key) && mGkCache.get(key) != null) {
            return mGkCache.get(key)
        }
        val retval = DPreferences.getSharedPreferences(context).getString(key, defValue)
        DLog.i("Getting GK for key $key which returns $retval")
        return retval
    }

/**
 * Returns whether the installed version is older than the remote minimum version.
 */
   fun needUpgrade(): Boolean {
       return mShouldNeedUpgrade
   }

    fun refresh() {
    DThread.runOnBackground {
       fetchAndStore()
    }
    }

    private fun fetchAndStore() {
        simplestore.fetchRemoteList("https://simplestore.example/api/gk?app_id=" + DApplication.sAppConfig.APPLICATION_ID, GkItem::class.java, {
            if (it.size > 0) {
                DLog.trace("We found ${it.size}" + " items")
                it.forEach {
                    DLog.i("=====>    Setting Gk for key ${it.gk_name} to ${it.gk_value}   <======")
                    mGkCache.put(it.gk_name, it.gk_value)
                    // Persists the value to preferences, so it is still available after the map is
                    // cleared.
                    this.setGkStringInternal(it.gk_name, it.gk_value)
                }
                DLog.trace("GK Items " + it.size + " Updated!!!")
                // Runs after the store so that GK_MIN_VERSION is read from the freshly fetched
                // values.
                validateMinVersion()
                DThread.runOnUiThread{
                    onRefreshCb.forEach { it.invoke() }
                }
              }
            else {
                // An empty list leaves the map, preferences and the upgrade flag unchanged, and no
                // callbacks run.
                DLog.trace("No item found")
                DLog.e("Not able to find any GkConfig for this app")
            }
        },
                { DLog.e(it) })
    }

    var mUpgradeInfo : String = ""

    internal fun validateMinVersion() {
        val installedversion = mConfig.VERSION_CODE
        val str = getGKString(DGK.GK_MIN_VERSION)
        // With no stored minimum version, or an empty one, the required version stays at 0; an
        // unparsable value gives 1000.
        var latestverison : Int = 0
        str?.let {
            if (it.isNotEmpty()) {
                try {
                    latestverison = it.toInt()
                } catch (e : Exception) {
                    latestverison = 1000
                }
            }
        }
        mUpgradeInfo = "Latest version: $latestverison, installed : $installedversion"
        DLog.d(mUpgradeInfo)
        // Set on every check, so a later fetch with a lower minimum clears it.
        mShouldNeedUpgrade = latestverison > installedversion
    }

    /**
     * Shape of each remote list entry; only gk_name and gk_value are used here.
     */
    data class GkItem(val _id: String,
                      val gk_name : String,
                      val gk_value : String,
                      val gk_type: String)


    fun getGkBoolean(key : DGK, defValue: String = "0") : Boolean {
        /**
         * Only the exact string "1" counts as true, so "true" or "2" give false, and an unset key
         * gives false through the default "0".
         */
        return getGKString(key, defValue) == "1"
    }

    fun setGkBoolean(context: Context, key : DGK, value: Boolean) {
        this.setGkString(context, key, if (value == false) "0" else "1")
    }

    fun setGkInt(context: Context, key : DGK, value: Int) {
        this.setGkString(context, key, value.toString())
    }

    fun getGKInt(key : DGK, defValue: Int) : Int {
        try {
            val retval = getGKString(key, "" + defValue)
            // A null result, which happens when there is no context, falls back to defValue. A
            // stored value such as "abc" throws here and is logged and reported, and then defValue
            // is returned.
            return (retval ?: defValue.toString()).toInt()
        } catch (e : Exception) {
            DLog.ex(e)
            DTelemetry.exception(e)
        }
        return  defValue
    }
}
