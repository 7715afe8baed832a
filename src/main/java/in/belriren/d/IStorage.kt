/*
 * Abstract key-value storage with init, read, write and destroy; getStorageKey appends the package
 * name, turning key into key_<package>.
 */
package `in`.belriren.d

import android.content.Context

import `in`.belriren.d.component.DApplication

abstract class IStorage {
    abstract fun init(context: Context)
    abstract fun read(key: String): Any?
    abstract fun write(key: String, data: Any): Boolean
    abstract fun destroy()

    fun getStorageKey(key: String): String {
        return "${key}_${DApplication.appContext.packageName}"
    }
}
