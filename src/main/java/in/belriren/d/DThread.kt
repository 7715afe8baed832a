package `in`.belriren.d

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import `in`.belriren.d.utilities.DAssert

object DThread {

    //runs block on UI thread with post
    fun runOnUiThread(cb: () -> Unit) {
        // Off the main thread the block is queued on the main looper and runs later; on it, the
        // block runs at once before this returns.
        if (!isUIThread())
            Handler(Looper.getMainLooper()).post(Runnable(cb))
        else
            cb()
    }

    //runs block on UI thread with delay
    fun runOnUiThreadWithDelay(cb: () -> Unit, time_in_ms: Long) {
        // Always posts, even from the UI thread, so the block runs no sooner than time_in_ms
        // later.
        Handler(Looper.getMainLooper()).postDelayed(Runnable(cb), time_in_ms)
    }

    /*
       runs block of background thread
       @onBackground - it handles both background and result update. Usefull in most of the case
       @onComplete - on complete callback
    */
    fun runOnBackground(onBackground: () -> Unit, onComplete: (() -> Unit)? = null) {
        SomeTask(onBackground, onComplete).execute()
    }

    /*
       runs block of background thread
       @onBack run on background thread
    */
    fun runOnBackground(onBack: () -> Unit) {
        // Passes an empty completion, so onPostExecute still runs on the UI thread but does
        // nothing.
        SomeTask(onBack, {}).execute()
    }

    /*
      runs block of background thread when need to return some data
      @onBackground - it handles the background job and pass the values return data
      @onComplete - on complete callback
   */
    fun runOnBackgroundAny(onBackground: () -> Any?, onComplete: (Any?) -> Unit) {
        SomeTaskAny(onBackground, onComplete).execute()
    }

    fun isUIThread(): Boolean {
        val mainLooper = Looper.getMainLooper()
        return mainLooper.thread == Thread.currentThread()
    }

    /**
     * Any thread other than the main looper's thread counts as an app thread.
     */
    fun isAppThread(): Boolean {
        return !isUIThread()
    }

    fun assertBackgroundThread() {
        DAssert.verifyElseCrash(isAppThread(), "Not a Background thread")
    }

    fun assertUIThread() {
        DAssert.verifyElseCrash(isUIThread(), "Not a UI thread")
    }

    fun assertAnyThread() {
    }

    class SomeTask(val mFunc: () -> Unit, val mComplete: (() -> Unit)?) : AsyncTask<Void, Void, Void>() {

        override fun doInBackground(vararg params: Void?): Void? {
            DLog.trace()
            // Runs on the AsyncTask worker thread; touching views here belongs in mComplete
            // instead.
            mFunc()
            return null
        }

        override fun onPreExecute() {
            DLog.trace()
            super.onPreExecute()
        }

        override fun onPostExecute(result: Void?) {
            DLog.trace()
            // Null when the caller gave no completion, so nothing runs after the background block.
            mComplete?.invoke()
        }
    }

    /**
     * The result of mFunc reaches mComplete on the UI thread; a null result is passed through as
     * null.
     */
    class SomeTaskAny(val mFunc: () -> Any?, val mComplete: (Any?) -> Unit) : AsyncTask<Void, Void, Any?>() {

        override fun doInBackground(vararg params: Void?): Any? {
            DLog.trace()
            return mFunc()
        }

        override fun onPreExecute() {
            DLog.trace()
            super.onPreExecute()
        }

        override fun onPostExecute(result: Any?) {
            DLog.trace()
            mComplete(result)
        }
    }
}
