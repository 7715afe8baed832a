/*
 * Caches and de-duplicates asynchronous loads, keyed by string. A caller on the UI thread either
 * gets the cached value at once or is added to that key's waiting list. Only the first waiter for
 * a key starts performAction on a background thread; later callers just join the list. The UI
 * success and error callbacks return to the UI thread through processSuccess or processError.
 * These store the result, notify every waiter and clear the key's in-progress mark. The waiting
 * lists and the processing set are plain collections used on the UI thread. The cache is a
 * synchronized map, so getCache and containsKey may be called from any thread.
 */
package `in`.belriren.d

import `in`.belriren.d.DThread.assertAnyThread
import `in`.belriren.d.DThread.assertUIThread
import `in`.belriren.d.DThread.runOnBackground
import `in`.belriren.d.DThread.runOnUiThread
import java.util.Collections

class DPendingExecutor<T>(
    val performAction: (
        String,
        success: (T) -> Unit,
        successUI: (T) -> Unit,
        errorUI: (String) -> Unit,
        refresh: Boolean,
        increment: Boolean,
        oldData: T?
    ) -> Unit
) {

    private val mPendingExecutionList = HashMap<String, ArrayList<PendingExecutionItem<T>>>()
    private val mCache = Collections.synchronizedMap(LinkedHashMap<String, T>())
    private val mProcessingSet = HashSet<String>()

    fun getAsync(key: String, onSuccess: (T) -> Unit) {
        getAsync(key, object : PendingExecution<T>() {
            override fun onSuccessUI(item: T) {
                onSuccess(item)
            }

            // Errors are ignored in this short form; only successes reach onSuccess.
            override fun onErrorUI(msg: String) {

            }

        }, refresh = false)

    }

    fun getAsync(
        key: String, pendingExecution: PendingExecution<T>, refresh: Boolean = false, increment: Boolean = false
    ) {
        assertUIThread()
        DLog.trace(key)
        // A refresh or increment request skips the cache even when the key is present. A cached
        // null value is reported as "Not found" instead of success.
        if (mCache.containsKey(key) && !refresh && !increment) {
            val data = mCache[key]
            if (data != null)
                pendingExecution.onSuccessUI(data)
            else
                pendingExecution.onErrorUI("Not found")
        } else {
            if (!mPendingExecutionList.containsKey(key)) {
                mPendingExecutionList[key] = ArrayList()
            }
            mPendingExecutionList[key]?.add(
                PendingExecutionItem(
                    id = key, pendingExecution = pendingExecution
                )
            )
            // Example: two calls for "a" arrive before the first load ends. Both are queued, the
            // second returns here, and both are notified when the single load completes.
            if (mProcessingSet.contains(key)) {
                DLog.trace("Skipping as one request already in progress")
                return
            } else {
                mProcessingSet.add(key)
                runOnBackground {
                    // The previous value is read on the background thread, which the synchronized
                    // cache allows, and is passed so the action can build on it.
                    val oldData = mCache[key]
                    // The plain success callback only posts an empty task to the UI thread;
                    // results are delivered through the UI success and error callbacks.
                    performAction(key, { t ->
                        runOnUiThread { }
                    }, { t ->
                        runOnUiThread { processSuccess(key, t) }
                    }, { t ->
                        runOnUiThread { processError(key, t) }
                    }, refresh, increment, oldData)
                }
            }
        }
    }

    /**
     * Stores the item and notifies current waiters, but keeps their list and the in-progress mark.
     * Waiters are notified again when the running load finishes.
     */
    fun updateCache(
        key: String, item: T
    ) {
        assertUIThread()
        mCache[key] = item
        val list = mPendingExecutionList[key]
        if (list != null) for (p in list) p.pendingExecution.onSuccessUI(item)
    }

    fun getCache(key: String): T? {
        assertAnyThread()
        return mCache[key]
    }

    /**
     * Returns the live synchronized map, not a copy, so iterating it needs a lock on the map
     * itself.
     */
    fun getAllCacheEntries(): MutableMap<String, T> {
        return mCache
    }

    internal fun processSuccess(key: String, item: T) {
        assertUIThread()
        mCache[key] = item
        mProcessingSet.remove(key)
        val list = mPendingExecutionList[key]
        if (list != null) for (p in list) p.pendingExecution.onSuccessUI(item)
        // The list is dropped only after notifying, so the next getAsync for this key starts a new
        // list and a new load.
        mPendingExecutionList.remove(key)
    }

    internal fun processError(key: String, error: String) {
        assertUIThread()
        mProcessingSet.remove(key)
        val list = mPendingExecutionList[key]
        if (list != null) for (p in list) p.pendingExecution.onErrorUI(error)
        mPendingExecutionList.remove(key)
    }

    fun containsKey(key: String): Boolean {
        assertAnyThread()
        return mCache.containsKey(key)
    }

    /**
     * Only the cached values are cleared; queued waiters and in-progress keys stay as they are.
     */
    fun clear() {
        assertUIThread()
        mCache.clear()
    }

    private data class PendingExecutionItem<T>(
        val id: String, val pendingExecution: PendingExecution<T>
    )

    abstract class PendingExecution<T> {
        abstract fun onSuccessUI(item: T)
        abstract fun onErrorUI(msg: String)
    }
}
