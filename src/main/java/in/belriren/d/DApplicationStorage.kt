/*
 * Keeps a process-wide key-value store in front of the IStorage backend, with a write-behind
 * buffer. Writes go into an in-memory map unless immediate is set, and reads check that map before
 * the backend, so buffered values are visible at once. flash copies every buffered entry to the
 * backend on a background thread and then empties the map, and onDestroy calls it. onCreate
 * initialises the backend with the lifecycle context. When disableStorage is set, writes are
 * dropped and reads return null. write, writeInternal and readInternal crash unless DThread
 * reports the app thread.
 */
package `in`.belriren.d

import `in`.belriren.d.lifecyle.DApplicationLifeCycleObserver
import `in`.belriren.d.utilities.DAssert
import java.util.concurrent.ConcurrentHashMap

object DApplicationStorage : DApplicationLifeCycleObserver() {
    val storage: IStorage = DHawk()

    /**
     * Runs on the first access to the object, so lifecycle observation starts before any read or
     * write goes through it.
     */
    init {
        startObservationLifeCyler()
    }

    @Suppress("MemberVisibilityCanBePrivate")
    var disableStorage = false

    /**
     * Write-behind buffer, keyed like the backend; flash iterates it from a background block while
     * write may still add to it.
     */
    private val map: ConcurrentHashMap<String, Any> = ConcurrentHashMap()


    override fun onCreate() {
        context?.let {
            storage.init(it)
        }
        super.onCreate()
    }

    override fun onDestroy() {
        // Buffered writes are handed to flash before teardown; otherwise values written without
        // immediate would never reach the backend.
        flash()
        super.onDestroy()
    }

    inline fun <reified T> read(key: String): T? {
        DLog.trace(key)
        DThread.assertBackgroundThread()
        try {
            val value = readInternal(key)
            // The reified check returns null instead of throwing when the stored type differs,
            // e.g. a String stored under a key read as Int.
            if (value is T)
                return value
        } catch (e: ClassCastException) {
            DTelemetry.exception(e)
            DAssert.fetalExceptionDetected(e)
        }
        return null
    }

    /**
     * Reads a stored list on the calling thread; null when nothing of that type is stored.
     */
    inline fun <reified T> getList(key: String): T? {
        DLog.trace(key)
        return readInternal(key) as? T
    }

    fun write(key: String, value: Any, immediate: Boolean = false) {
        DLog.trace(key)
        if (value is List<*>)
            DLog.d("$key => Writing of list of length: ${value.size}")
        DAssert.verifyElseCrash(DThread.isAppThread(), DCONST.CRASH_WRONG_THREAD.name)
        if (disableStorage) {
            DLog.d("$key => write ignored as disable storage")
            return
        }
        if (immediate) {
            // The buffered copy is dropped first; otherwise a later read would return it from the
            // map instead of the value just written.
            map.remove(key)
            writeInternal(key, value)

        } else {
            map[key] = value
        }
    }

    fun readAsync(key: String, onComplete: (Any?) -> Unit) {
        DThread.runOnBackgroundAny(
            onBackground = {
                DLog.trace(key)
                DThread.assertBackgroundThread()
                try {
                    readInternal(key)
                } catch (e: ClassCastException) {
                    DTelemetry.exception(e)
                    DAssert.fetalExceptionDetected(e)
                    null
                }
            }
        ) {
            onComplete(it)
        }
    }

    fun writeAsync(key: String, value: Any, immediate: Boolean = false, onComplete: (() -> Unit)? = null) {
        DThread.runOnBackground({
            write(key, value, immediate)
        }, {
            onComplete?.invoke()
        })
    }

    fun flash() {
        DThread.runOnBackground({
            DLog.trace()
            for (entry in map.entries) {
                writeInternal(entry.key, entry.value)
            }
            // Cleared only after every entry has been handed to writeInternal.
            map.clear()
        }, {
            DLog.d("flash complete")
        })
    }

    fun clear() {
        DAssert.crashIfControlIsHere(" DO This DStorage.write(CONST.STORAGE_ALL_LIST, arrayListOf<RadioEntry>(), true)")
        DLog.trace()
        try {
            storage.destroy()
        } catch (e: Exception) {
            DTelemetry.exception(e)
        }
    }

    private fun writeInternal(key: String, value: Any) {
        DAssert.verifyElseCrash(DThread.isAppThread(), DCONST.CRASH_WRONG_THREAD.name)
        try {
            // Backend failures are reported and swallowed, so a failed write leaves no trace for
            // the caller.
            storage.write(key, value)
        } catch (e: Exception) {
            DAssert.fetalExceptionDetected(e)
            DTelemetry.exception(e)
        }

    }

    fun readInternal(key: String): Any? {
        DAssert.verifyElseCrash(DThread.isAppThread(), DCONST.CRASH_WRONG_THREAD.name)
        DLog.trace()
        // Takes effect before the buffer lookup, so buffered values are also hidden while storage
        // is disabled.
        if (disableStorage) {
            DLog.d("$key => write ignored as disable storage")
            return null
        }
        // A value written without the immediate flag is read from the buffer until it is flushed.
        map[key]?.let { return it }
        try {
            return storage.read(key)
        } catch (e: Exception) {
            DLog.d("$key => Exception while reading data")
            DTelemetry.exception(e)
        }
        // Reached only when the backend read throws.
        return null
    }
}
