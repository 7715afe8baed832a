package `in`.belriren.d

import android.util.Log

/**
 * The library's log: trace, d and i show in debug builds (or when FORCE_SHOW is on), r and e always.
 * Every line is kept in a bounded in-memory buffer that getAllLogs returns. Safe on any thread.
 */
object DLog {
    private const val TAG = "DLog"
    private const val MAX_LINES = 500

    @JvmField
    var FORCE_SHOW = false

    private val mLogs = ArrayDeque<String>()

    private fun show() = FORCE_SHOW || BuildConfig.DEBUG

    private fun caller(): String {
        val frame = Throwable().stackTrace.firstOrNull { it.className != DLog::class.java.name }
        return frame?.let { "${it.className.substringAfterLast('.')}.${it.methodName}:${it.lineNumber}" } ?: ""
    }

    private fun write(level: Int, msg: String?) {
        val line = "[${caller()}] ${msg ?: ""}"
        synchronized(mLogs) {
            mLogs.addLast(line)
            if (mLogs.size > MAX_LINES) mLogs.removeFirst()
        }
        Log.println(level, TAG, line)
    }

    fun trace(msg: String? = null) {
        if (show()) write(Log.VERBOSE, msg)
    }

    fun d(msg: String?) {
        if (show()) write(Log.DEBUG, msg)
    }

    fun i(msg: String?) {
        if (show()) write(Log.INFO, msg)
    }

    /** Logs in release builds too. */
    fun r(msg: String?) = write(Log.INFO, msg)

    fun e(msg: String?) = write(Log.ERROR, msg)

    fun ex(ex: Throwable) = write(Log.ERROR, Log.getStackTraceString(ex))

    fun markEnd() = trace("---- end ----")

    fun markFuncReturn(reason: String) = trace("return: $reason")

    fun printStackInDebug(msg: String) {
        if (show()) write(Log.DEBUG, msg + "\n" + Log.getStackTraceString(Throwable()))
    }

    fun printStackInRelease(msg: String) = write(Log.ERROR, msg + "\n" + Log.getStackTraceString(Throwable()))

    fun getAllLogs(): String = synchronized(mLogs) { mLogs.joinToString("\n") }
}
