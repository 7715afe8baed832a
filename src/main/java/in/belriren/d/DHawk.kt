/*
 * Implements IStorage on top of the Hawk key-value library. Keys pass through getStorageKey before
 * Hawk.get and Hawk.put, with debug logs around each access.
 */
package `in`.belriren.d

import android.content.Context

import com.orhanobut.hawk.Hawk

class DHawk:IStorage() {
    override fun init(context: Context) {
        Hawk.init(context).build()
    }

    override
    fun read(key: String): Any? {
        val storageKey = getStorageKey(key)
        DLog.d("$key => read start")
        val data = Hawk.get<Any>(storageKey)
        DLog.d("$key => read end")
        return data
    }

    override
    fun write(key: String, data: Any): Boolean {
        val storageKey = getStorageKey(key)
        DLog.d("$key => write start")
        Hawk.put(storageKey, data)
        DLog.d("$key => write end")
        return true
    }

    override
    fun destroy() {
        DLog.trace()
        // Deletes every entry Hawk holds, including entries that were not written through
        // getStorageKey.
        Hawk.deleteAll()
    }
}
