/*
 * Base class keeping a weak Context reference. Call init first: mContextRef is lateinit, so
 * isInit, context and onDestroy throw until init assigns it.
 */
package `in`.belriren.d

import android.content.Context

import java.lang.ref.WeakReference

/**
 *
 * please call init method to use this
 * */
abstract class DInitNeeded {
    private
    lateinit var mContextRef: WeakReference<Context>

    fun init(context: Context) {
        mContextRef = WeakReference(context)
    }

    /**
     * Becomes false after onDestroy or once the Context is collected.
     */
    val isInit: Boolean
        get() = mContextRef.get() != null

    val context: Context?
        get() = mContextRef.get()

    fun onDestroy() {
        mContextRef.clear()
    }
}
