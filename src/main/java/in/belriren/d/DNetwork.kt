package `in`.belriren.d

import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONException
import org.json.JSONObject

/**
 * The one HTTP gateway of the app. Each request runs on a background thread through
 * HttpURLConnection; its callbacks run on the UI thread: onBeforeSend, then onSuccess with the
 * JSON answer or onError, then onComplete. An answer {"status":"error","msg":...} ends in onError
 * with its msg; a failed connection, an HTTP error code or a non-JSON answer ends in onError with
 * that failure's message.
 *
 * Setting: the Java system property `dnetwork.base_url` (e.g. -Ddnetwork.base_url=http://127.0.0.1:8080).
 * When set, every request's scheme, host and port are replaced by it, path and query kept, so all
 * of the app's backend hosts are reached on that server (the stand-in in stubs/backend). Unset,
 * URLs go out as written.
 */
object DNetwork {
    const val BASE_URL_PROPERTY = "dnetwork.base_url"
    private const val TIMEOUT_MS = 15000

    interface Callback {
        fun onBeforeSend()
        fun onSuccess(obj: JSONObject)
        fun onError(msg: String)
        fun onComplete()
    }

    private val mHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * GET requests in flight by URL, with the callbacks waiting for each.
     */
    private val mPendingGets = HashMap<String, ArrayList<Callback>>()

    /**
     * Each value goes out as itself or, for other types (an Editable...), as its text.
     */
    fun post(url: String, params: Map<String, Any?>, cb: Callback) {
        val obj = JSONObject()
        params.forEach { (key, value) -> obj.put(key, value) }
        post(url, obj, cb)
    }

    fun post(url: String, obj: JSONObject, cb: Callback) {
        send("POST", url, obj.toString(), cb) { listOf(cb) }
    }

    /**
     * Unless allowDuplicateRequest is set, a GET for a URL already in flight sends nothing more:
     * its callback joins that request and gets the same answer.
     */
    fun get(url: String, cb: Callback, allowDuplicateRequest: Boolean = false) {
        if (allowDuplicateRequest) {
            send("GET", url, null, cb) { listOf(cb) }
            return
        }
        synchronized(mPendingGets) {
            val waiting = mPendingGets[url]
            if (waiting != null) {
                DLog.d("Joining the request in flight: $url")
                waiting.add(cb)
                mHandler.post { cb.onBeforeSend() }
                return
            }
            mPendingGets[url] = arrayListOf(cb)
        }
        send("GET", url, null, cb) { synchronized(mPendingGets) { mPendingGets.remove(url) ?: listOf(cb) } }
    }

    /**
     * The base URL setting applied to url: "https://store.example/api/x?id=1" with the setting
     * http://127.0.0.1:8080 gives "http://127.0.0.1:8080/api/x?id=1".
     */
    fun resolve(url: String): String {
        val base = System.getProperty(BASE_URL_PROPERTY)
        if (base.isNullOrBlank()) {
            return url
        }
        return base.trimEnd('/') + URL(url).file
    }

    private fun send(method: String, url: String, body: String?, cb: Callback, callbacks: () -> List<Callback>) {
        mHandler.post { cb.onBeforeSend() }
        val thread = Thread {
            var result: JSONObject? = null
            var error: String? = null
            try {
                result = request(method, resolve(url), body)
                if (result.optString("status") == "error") {
                    error = result.optString("msg", "Server returns error")
                }
            } catch (e: Exception) {
                DLog.e("$method $url failed: $e")
                error = e.message ?: e.toString()
            }
            val answer = result
            val failure = error
            val all = callbacks()
            mHandler.post {
                all.forEach {
                    if (failure != null) it.onError(failure) else it.onSuccess(answer!!)
                    it.onComplete()
                }
            }
        }
        thread.isDaemon = true
        thread.start()
    }

    private fun request(method: String, url: String, body: String?): JSONObject {
        DLog.d("$method $url")
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.setRequestProperty("Accept", "application/json")
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            val code = connection.responseCode
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
            val obj = try {
                JSONObject(text)
            } catch (e: JSONException) {
                null
            }
            // An error code with a JSON error answer goes on to its msg.
            if (code >= 400 && obj?.optString("status") != "error") {
                throw IOException("HTTP $code ${connection.responseMessage}")
            }
            return obj ?: throw IOException("Not a JSON answer from $url")
        } finally {
            connection.disconnect()
        }
    }
}
