/*
 * Keeps the app's catalogue of radio and TV channels. It fetches entries from SERVER_ENDPOINT,
 * sorts them into keyed RadioGroupEntry groups, and holds them in two DPendingExecutor caches: one
 * keyed by entry id and one keyed by group key. It saves the entry list and the user's group
 * preferences through DApplicationStorage. It also records play attempts and their results as
 * counter hits and telemetry. Views learn of list changes through the DObserver fields. Startup
 * goes through performCleanBoot, which returns at once if groups are already cached and otherwise
 * tries storage before its fallback.
 */
package `in`.peerreview.fmradio

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcelable
import `in`.belriren.android.utils.new_.MediaPlayerClient
import `in`.belriren.d.DApplicationStorage
import `in`.belriren.d.DLog
import `in`.belriren.d.DPendingExecutor
import `in`.belriren.d.DSimpleStore
import `in`.belriren.d.DTelemetry
import `in`.belriren.d.DThread
import `in`.belriren.d.DUtils
import `in`.belriren.d.IdEntry
import `in`.belriren.d.lifecyle.DApplicationLifeCycleObserver
import `in`.belriren.d.observer.DObserver
import `in`.belriren.d.observer.DObserverHashSet
import `in`.belriren.d.utilities.DAssert
import `in`.belriren.d.safeGet
import `in`.peerreview.belriren.youtube.DYoutubePlayManager
import kotlinx.android.parcel.Parcelize

/**
 * The entry list and the group preference set are stored under separate keys. Data already written
 * can only be read back under the same key string.
 */
private const val STORAGE_KEY = "ALL_LIST_95"
private const val STORAGE_KEY_GROUP_PREF = "STORAGE_KEY_GROUP_PREF_96"

class NetworkManager(context: Context) : DApplicationLifeCycleObserver() {

  val mCurrentPlayId = DObserver<String>()
  private var SERVER_ENDPOINT: String =
          "http://simplestore.example/api/nodel_radiohunt"

  private val mDSimpleStore = DSimpleStore<Any>()
  private val mCallBack = CallbackListener(this)

  /**
   * Kotlin runs property initializers and init blocks in textual order. So mMainListObserver, the
   * two caches and the other fields declared below are still null while this block runs, and any
   * callback fired synchronously from here would see them unset.
   */
  init {
    DLog.d("URL:" + SERVER_ENDPOINT)
    MediaPlayerClient.mUnifiedPlayer.addAppCallback(PlayerStateListener(this))
    startObservationLifeCyler()
  }

  val mMainListObserver = DObserver<Void>()
  val mSavedListObserver = DObserver<Void>()
  val mRecentListObserver = DObserver<Void>()
  val mUserGroupPrefObserver = DObserverHashSet<String>()

  /**
   * Fetches a single entry by id from SERVER_ENDPOINT?id=key. It keeps only the first result, runs
   * process() on it and passes it to onSuccess. An empty result reports "No Entry found!". The
   * last three lambda arguments are ignored.
   */
  val mRadioEntryCache = DPendingExecutor<NetworkManager.RadioEntry>(
      performAction = { key: String, onBeforeProcess: ((RadioEntry) -> Unit), onSuccess: ((RadioEntry) -> Unit), onError: ((String) -> Unit), _: Boolean, _: Boolean, _: RadioEntry? ->
        val s = DSimpleStore<RadioEntry>()
        s.fetchRemoteList(
            SERVER_ENDPOINT + "?id=" + key,
            RadioEntry::class.java,
            { results ->
              if (!results.isEmpty()) {
                val entry = results.get(0);
                entry.process()
                onSuccess.invoke(entry)
              } else
                onError.invoke("No Entry found!")

            },
            { msg: String ->
              onError.invoke(msg)
            }
        )
      }
  )
  val mRadioGroupEntryCache =
      DPendingExecutor<NetworkManager.RadioGroupEntry>(
          RadioGroupFetcher(this)
      )

  /**
   * Any cached group at all counts as a finished boot, so storage and network are not touched on a
   * second call.
   */
  fun performCleanBoot(onSuccess: () -> Unit, onError: () -> Unit) {
    DLog.trace()
    if (!mRadioGroupEntryCache.getAllCacheEntries().isEmpty()) {
      onSuccess.invoke()
      return
    }
    tryLoadFromStorage(CleanBootSuccessRelay(onSuccess), CleanBootFallback(this, onSuccess, onError))
  }


  fun tryLoadFromNetwork(onSuccess: () -> Unit, onError: () -> Unit) {
    DLog.trace()
    mRadioGroupEntryCache.getAsync("",
        TryLoadFromNetworkExecution(onError, onSuccess)
        , true)
  }

  /**
   * Starts the asynchronous preference load, then reads the stored list on a background thread.
   * Success is decided only by whether the group cache holds the "" key when the background step
   * completes, not by whether the list was read.
   */
  private fun tryLoadFromStorage(onCacheLoadSuccess: () -> Unit,
                                 onCacheLoadFailure: () -> Unit) {
    DLog.trace()
    loadFromStorage()
    DThread.runOnBackground(
        onBackground = {
          DLog.trace(STORAGE_KEY)
          DThread.assertBackgroundThread()
          val list = try {
            // A stored object that is not an ArrayList gives null, and nothing is processed.
            DApplicationStorage.readInternal(STORAGE_KEY) as? ArrayList<RadioEntry>
          } catch (e: ClassCastException) {
            DTelemetry.exception(e)
            DAssert.fetalExceptionDetected(e)
            null
          }
          if (list != null) {
            if (list.size > 0) {
              DLog.trace()
              processItems("", list)
            } else {
              DLog.trace()
            }
          }
        },
        onComplete = {
          val defaultCache = mRadioGroupEntryCache.getCache("")
          if (defaultCache != null) {
            onCacheLoadSuccess()
            mMainListObserver.set()
          } else {
            onCacheLoadFailure.invoke()
          }
        }
    )
  }

  /**
   * Builds the query URL. For example, channel "news" with empty languages gives
   * ".../find?status=active&_limit=2000&hash_tag=in:news". A blank or whitespace-only channel with
   * empty languages gives no hash_tag parameter.
   */
  internal fun getDateFetchUrl(channel: String): String {
    var queryString = ""
    val languages = BuildVariation.getLangSupported()

    if (channel.isNotBlank()) {
      queryString = if (languages.isNotEmpty())
        "in:" + channel + "," + languages
      else
        "in:" + channel

    } else {
      if (languages.isNotEmpty())
        queryString = "in:" + languages
    }

    val endPoint = if (queryString.isNotBlank())
      "$SERVER_ENDPOINT/find?status=active&_limit=2000&hash_tag=$queryString"
    else
      "$SERVER_ENDPOINT/find?status=active&_limit=2000"

    return endPoint
  }


  /**
   * Must run on a background thread. It rebuilds every group from items, sorted by
   * CountClickComparator, and hands the map and the entries seen for the first time to
   * ProcessItemsAction on the UI thread. It returns the "" group.
   */
  internal fun processItems(
      channelId: String,
      items: ArrayList<RadioEntry>
  ): RadioGroupEntry {
    DThread.assertBackgroundThread()
    // A linked map keeps insertion order, so the seven fixed groups come first and tag groups
    // follow in the order their tags first appear.
    val itemMap = linkedMapOf<String, RadioGroupEntry>()

    itemMap.put(
        "",
        RadioGroupEntry(
            "",
            "All Channels",
            ArrayList<RadioEntry>()
        )
    )
    itemMap.put(
        "promoted",
        RadioGroupEntry(
            "promoted",
            "Editors choice",
            ArrayList<RadioEntry>()
        )
    )
    itemMap.put(
        "saved",
        RadioGroupEntry(
            "saved",
            "Saved Channels",
            ArrayList<RadioEntry>()
        )
    )
    itemMap.put(
        "new",
        RadioGroupEntry(
            "new",
            "New Channels",
            ArrayList<RadioEntry>()
        )
    )
    itemMap.put(
        "recent",
        RadioGroupEntry(
            "recent",
            "Recent Played",
            ArrayList<RadioEntry>()
        )
    )
    itemMap.put(
        "tv",
        RadioGroupEntry(
            "tv",
            "All TVs",
            ArrayList<RadioEntry>()
        )
    )
    itemMap.put(
        "radio",
        RadioGroupEntry(
            "radio",
            "All Radios",
            ArrayList<RadioEntry>()
        )
    )

    val newItems = ArrayList<RadioEntry>()
    items.sortedWith(CountClickComparator()).forEach { entry ->
      var currentEntry = entry

      // Reusing the cached instance and copying only the server fields keeps local flags such as
      // is_saved and is_recent. Lists that already hold that object also see the new values.
      val cacheItem = mRadioEntryCache.getCache(entry._id)

      if (null == cacheItem) {
        newItems.add(entry)
      } else {
        cacheItem.img = entry.img
        cacheItem.rank = entry.rank
        cacheItem.count_click = entry.count_click
        cacheItem.url = entry.url
        cacheItem.name = entry.name
        cacheItem.hash_tag = entry.hash_tag
        currentEntry = cacheItem
      }
      // This runs after the copy, so the derived flags reflect the new hash_tag, rank and
      // count_click.
      currentEntry.process()
      itemMap.get("")?.entry?.add(currentEntry)
      // Each entry lands in "" and in exactly one of "tv" or "radio", plus any of the flagged
      // groups.
      if (currentEntry.is_livetv) {
        itemMap.get("tv")?.entry?.add(currentEntry)
      } else {
        itemMap.get("radio")?.entry?.add(currentEntry)
      }
      if (currentEntry.is_new) {
        itemMap.get("new")?.entry?.add(currentEntry)
      }
      if (currentEntry.is_promoted) {
        itemMap.get("promoted")?.entry?.add(currentEntry)
      }
      if (currentEntry.is_saved) {
        itemMap.get("saved")?.entry?.add(currentEntry)
      }
      if (currentEntry.is_recent) {
        itemMap.get("recent")?.entry?.add(currentEntry)
      }
      // The first hash tag picks a group. For example, ["Music","livetv"] gives key "music" named
      // "Music". A tag that matches an existing key joins that group.
      val theKey = currentEntry.tagKey
      if (theKey != null) {
        if (!itemMap.containsKey(theKey)) {
          itemMap.put(
              theKey,
              RadioGroupEntry(
                  theKey,
                  theKey.capitalize(),
                  ArrayList<RadioEntry>()
              )
          )
        }
        itemMap.get(theKey)?.entry?.add(currentEntry)
      }
    }

    DThread.runOnUiThread(ProcessItemsAction(this, itemMap, newItems))

    // The "" key is inserted at the start of this method, so it is present here.
    return itemMap.get("")!!
  }


  /**
   * An empty id is ignored. This adds 1 to count_success and ranks the entry up. Telemetry sends
   * an empty url if the entry is not cached.
   */
  fun reportSuccess(id: String) {
    if (id.length == 0)
      return
    mDSimpleStore.hit(id, "count_success", 1)
    mDSimpleStore.rank(id, "rank", true)
    DTelemetry.action(
        "TELEMETRY_PLAYER_SUCCESS",
        hashMapOf("fm_id" to id, "url" to (mRadioEntryCache.getCache(id)?.url ?: ""))
    )
  }

  fun reportError(id: String, msg: String) {
    if (id.length == 0)
      return
    mDSimpleStore.hit(id, "count_error", 1)
    mDSimpleStore.rank(id, "rank", false)
    DTelemetry.action(
        "TELEMETRY_PLAYER_ERROR",
        hashMapOf("fm_id" to id, "url" to (mRadioEntryCache.getCache(id)?.url ?: ""), "msg" to msg)
    )
  }

  /**
   * Counts a click and marks the entry as recent. The recent marking only takes effect if the id
   * is in the entry cache.
   */
  fun reportTry(id: String) {
    if (id.length == 0)
      return

    mDSimpleStore.hit(id, "count_click", 1)
    DTelemetry.action(
        "TELEMETRY_PLAYER_TRY",
        hashMapOf("fm_id" to id, "url" to (mRadioEntryCache.getCache(id)?.url ?: ""))
    )
    addToRecentList(id)
  }

  private fun addToRecentList(id: String) {
    val theRadio = this.mRadioEntryCache.getCache(id)
    if (theRadio != null) {
      // The flag is set on the shared cached object, so later processItems runs keep it.
      theRadio.is_recent = true
      DThread.runOnUiThread(
          RecentListUpdate(theRadio, this)
      )
    }
  }

  /**
   * Toggles membership on the UI thread. New saves go to the front (index 0). It returns false
   * both when the entry was removed and when the saved group or the entry is not loaded.
   */
  fun addRemoveToSavedList(id: String): Boolean {
    DThread.assertUIThread()
    // saved list
    val items = mRadioGroupEntryCache.getCache("saved")?.entry
        ?: return false
    // the radio
    val theRadio = this.mRadioEntryCache.getCache(id) ?: return false

    if (items.contains(theRadio)) {
      theRadio.is_saved = false
      mRadioGroupEntryCache.getCache("saved")?.entry?.remove(theRadio)
    } else {
      theRadio.is_saved = true
      mRadioGroupEntryCache.getCache("saved")?.entry?.add(0, theRadio)
    }
    mSavedListObserver.set()
    return theRadio.is_saved
  }

  /**
   * Memory is cleared at once and storage is emptied on a background thread. The empty list is
   * written directly because save() ignores empty lists.
   */
  fun performResetCache() {
    DLog.trace()
    mRadioEntryCache.clear()
    mRadioGroupEntryCache.clear()
    mUserGroupPrefObserver.clear()
    DThread.runOnBackground({
      DApplicationStorage.write(STORAGE_KEY, ArrayList<RadioEntry>(), true)
      DApplicationStorage.write(STORAGE_KEY_GROUP_PREF, mUserGroupPrefObserver, true)
    })
  }

  /**
   * An empty list returns early, so this path never overwrites the stored list with nothing.
   */
  fun save(items: ArrayList<RadioEntry>, imm: Boolean = false) {
    DThread.assertBackgroundThread()
    if (items.isEmpty())
      return
    DApplicationStorage.write(STORAGE_KEY, items, imm)
  }

  //region "Local changes saving"
  fun saveLocalChanges() {
    // The preference write and SaveLocalChangesAction are queued as two separate background tasks.
    DThread.assertUIThread()
    DThread.runOnBackground(
        {
          DApplicationStorage.write(STORAGE_KEY_GROUP_PREF, mUserGroupPrefObserver)
        }
    )
    DThread.runOnBackground(SaveLocalChangesAction)
  }

  //endregion

  private fun loadFromStorage() {
    // Stored preferences are added to the current set rather than replacing it. A null,
    // non-HashSet or empty value leaves the set unchanged.
    DApplicationStorage.readAsync(
        STORAGE_KEY_GROUP_PREF,
        { groupPref ->
          if (groupPref != null && groupPref is HashSet<*> && groupPref.isNotEmpty()) {
            mUserGroupPrefObserver.addAll(groupPref as HashSet<String>)
          }
        }
    )
  }

  override fun onResume() {
    DLog.trace()
    super.onResume()
  }

  /**
   * Counters are flushed before preferences are saved. saveLocalChanges asserts the UI thread, so
   * onPause must arrive on it.
   */
  override fun onPause() {
    DLog.trace()
    super.onPause()
    mDSimpleStore.flashAll()
    saveLocalChanges()
  }

  /**
   * Registration here is paired with the removal in onDestroy.
   */
  override fun onCreate() {
    DLog.trace()
    super.onCreate()
    DYoutubePlayManager.addAppCallback(mCallBack)
    loadFromStorage()
  }

  override fun onDestroy() {
    DLog.trace()
    super.onDestroy()
    DYoutubePlayManager.removeAppCallback(mCallBack)
  }


  /**
   * Server fields come first. The fields below the "internal" comment are local flags, either
   * recomputed by process() or set by user actions.
   */
  @SuppressLint("ParcelCreator")
  @Parcelize
  data class RadioEntry(
      var url: String,
      var name: String,
      val ts_insert: String? = null,
      var img: String? = null,
      var count_click: Int? = null,
      val count_error: Int? = null,
      val count_success: Int? = null,
      var rank: Int? = null,
      var hash_tag: ArrayList<String>? = null,

      // internal
      var is_saved: Boolean = false,
      var is_recent: Boolean = false,
      var is_new: Boolean = false,
      var subtitle: String? = null,
      var is_live: Boolean? = true,
      var is_livetv: Boolean = false,
      var tagKey: String? = null,
      var is_youtube: Boolean = false,
      var is_promoted: Boolean = false
  ) : IdEntry(), Parcelable {

    /**
     * Crashes on a blank _id, then derives the display fields from the server fields. For example,
     * hash_tag ["Music","livetv"], count_click 12, rank 7 and an insert time 10 hours old give
     * tagKey "music", is_livetv true, subtitle "12 plays", is_live true and is_new true. Tag
     * matching is case-sensitive. A null rank leaves is_live null.
     */
    fun process() {
      DAssert.verifyElseCrash(
          !this._id.isNullOrBlank(),
          "Id is blank for ${this.url}"
      )

      this.tagKey = this.hash_tag?.safeGet(0)?.toLowerCase()
      this.subtitle = this.hash_tag?.safeGet(0)?.toLowerCase()
      this.is_new = DUtils.getHoursSpent(
          strDate = this.ts_insert
      ) <= 48
      this.is_livetv = this.hash_tag?.contains("livetv") ?: false

      this.subtitle = this.count_click.toString() + " plays"
      this.is_live = this.rank?.let { it > 5 }

      this.is_youtube = this.hash_tag?.contains("youtube") ?: false

      this.is_promoted = this.hash_tag?.contains("promoted") ?: false
    }
  }

  /**
   * The entry list is mutable and shared with the cache, so changes such as those in
   * addRemoveToSavedList alter the cached group in place.
   */
  @SuppressLint("ParcelCreator")
  @Parcelize
  data class RadioGroupEntry(
      val key: String,
      val name: String,
      val entry: MutableList<RadioEntry>,
      val errorTitle: Int? = null,
      val errorSubtitle: Int? = null,
      var isSaved: Boolean = true
  ) : IdEntry(), Parcelable
}
