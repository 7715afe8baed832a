/*
 * Collects analytics events (exceptions, actions, hit trackers and timings) as key-value maps and
 * posts them as JSON to a telemetry endpoint. init posts a launch request, and a successful
 * response supplies the session and flushes the queue. Every event goes through pump: urgent
 * events are posted at once on their own, and the rest wait in pendingItems. flashAll stamps
 * app_id and session onto each queued map and sends them as one batch. That happens when the queue
 * reaches PUMP_LIMIT, when the app pauses, or when the session arrives. timeitStart and timeitEnd
 * share tagMapper to measure elapsed time per tag.
 */
package `in`.belriren.d

import android.content.Context
import android.os.Build
import android.view.View
import `in`.belriren.d.component.DApplication
import `in`.belriren.d.lifecyle.DApplicationLifeCycleObserver
import `in`.belriren.d.lifecyle.DLifeCycleManager
import java.io.PrintWriter
import java.io.StringWriter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

object DTelemetry : DApplicationLifeCycleObserver() {
    /**
     * Stays null until the launch response succeeds; until then NO_APP_ID is stamped on outgoing
     * events.
     */
    private var app_id: String? = null
    /**
     * Set only from a successful launch response. While it is null, non-urgent events are queued
     * no matter how many are waiting.
     */
    var session: String? = null
    val URL = "https://telemetry.example/api/analytics"
    /**
     * When false, init sends no launch request and non-urgent events are dropped; urgent events
     * skip this check.
     */
    private val mEnabled = true
    private val NO_APP_ID = "NO_APPID"
    private val NO_SESSION = "NO_SESSION"
    private var app_version: String? = null

    /**
     * Map used to save the timestamp for a tag
     */
    private val tagMapper: ConcurrentHashMap<String, Long> = ConcurrentHashMap()

    /**
     * A copy-on-write list lets flashAll iterate a snapshot while pump may still add items.
     */
    private val pendingItems = CopyOnWriteArrayList<Item>()
    /**
     * Once a session exists, a non-urgent event is only queued while fewer than 20 are waiting.
     * The event that arrives with 20 queued is added as the 21st, and all 21 are flushed together.
     */
    private val PUMP_LIMIT = 20

    init {
        // Registering here means the pause hook is active from the first use of this object,
        // without needing a Context.
        DLifeCycleManager.registerNoContext(this)
    }

    override fun onPause() {
        // This flush runs even without a session, so items queued before launch succeeded go out
        // stamped NO_SESSION.
        flashAll()
        super.onPause()
    }

    fun init(context: Context) {
        if (!mEnabled) {
            DLog.d("DTelemetry has disabled for Debug build")
            return
        }
        // The config flag is read on every call, so a launch is skipped whenever the release-test
        // gate is on.
        if (DApplication.mDAppConfig.getGkBoolean(DGK.GK_ENABLE_RELEASE_TEST)) {
            DLog.d("DTelemetry has disabled for testing")
            return
        }
        app_version = DUtils.version(context)

        val registerUrl = "$URL/launch"
        val data: MutableMap<String, String> = mutableMapOf()
        data["type"] = "launch"
        data["app_id"] = context.packageName
        data["app_version"] = DUtils.version(context)
        data["device_os"] = "Android"
        data["device_id"] = DUtils.getSerial()
        data["device_api"] = DUtils.getAndroidVersion()
        data["device"] = Build.DEVICE
        data["model"] = Build.MODEL
        data["product"] = Build.PRODUCT
        DNetwork.post(registerUrl, data,
            object : DNetwork.Callback {
                override fun onBeforeSend() {
                }

                // The response must have status "success" and a session at out[0].session. Any
                // other shape throws, is caught below and is reported as an urgent exception.
                override fun onSuccess(obj: JSONObject) {
                    try {
                        val status: String = obj.getString("status")
                        if (status != "success") {
                            throw RuntimeException("Not able to get session")
                        }
                        session = obj.getJSONArray("out").getJSONObject(0).getString("session")
                        app_id = context.packageName
                        // Sends everything that piled up while the session was missing.
                        flashAll()
                    } catch (e: Exception) {
                        DLog.e(">>>>>>> Not able to get session  *** DTelemetry is not working *** <<<<<<<<<<<<<")
                        // Sent urgent so the report is posted at once instead of waiting in the
                        // queue.
                        DTelemetry.exception(
                        e,
                        hashMapOf("url" to registerUrl,
                        ), urgent = true
                    )
                    }
                }

                override fun onError(msg: String) {
                    // stackIdx 1 records the second frame of this freshly created exception's
                    // trace as the location.
                    DTelemetry.exception(Exception(msg), stackIdx = 1, urgent = true)
                    DLog.e(">>>>>>>>>> Not able to get session *** DTelemetry is not working *** <<<<<<<<<<<<<<<<")
                }

                override fun onComplete() {

                }
            }
        )
    }


    fun click(v: View) {
        if (v.tag == null) {
            DLog.d(" Failed as either session or tag not found")
            return
        }
    }

    /**
     * Used along with the timeitEnd
     * Record the timestamp for the tag
     */
    fun timeitStart(tag: String) {
        DLog.trace(tag)

        // A repeated start for a tag that is already timing is ignored, so the earliest timestamp
        // wins.
        if (tagMapper.containsKey(tag)) {
            return
        }
        tagMapper[tag] = System.currentTimeMillis()
    }

    /**
     * Used along with timeitStart
     * Record the time gap and send the time info to analytics
     */
    fun timeitEnd(tag: String) {
        // An end without a matching start logs an error and sends nothing.
        if (!tagMapper.containsKey(tag)) {
            DLog.e(DCONST.ERROR_TIME_IT_REPORTING.name)
            return
        }

        val duration = System.currentTimeMillis() - tagMapper[tag]!!
        // Example: a start at 1000 ms and an end at 1250 ms give a total_time of 250. The frame at
        // index 3 of the current thread's trace is sent as the stack field.
        timeit(Thread.currentThread().stackTrace[3].toString(), tag, duration)
        // Removing the tag lets the same tag be timed again.
        tagMapper.remove(tag)
    }

    fun exception(
        e: Exception,
        extra: HashMap<String, Any?>? = null,
        stackIdx: Int = 0,
        urgent: Boolean = false
    ) {
        DLog.ex(e)
        // A null message becomes the text "null".
        val traceError = e.message.toString()
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        e.printStackTrace(pw)
        // stackIdx picks which frame becomes the location and must be less than the trace length.
        val errorLocation = e.stackTrace[stackIdx].toString()

        val data: HashMap<String, Any?> = hashMapOf(
            "error" to traceError,
            "type" to "exception",
            "stack" to sw.toString(),
            "location" to errorLocation,
            "app_version" to (app_version ?: "unknown")
        )
        // Extra entries are copied last, so they overwrite base keys such as type or error.
        if (extra != null) {
            for ((key, value) in extra) {
                data[key] = value
            }
        }
        pump(data, urgent)
    }


    fun action(tag: String, extra: HashMap<String, Any?>? = null) {
        val data: HashMap<String, Any?> = hashMapOf("type" to "action", "tag" to tag)
        if (extra != null) {
            for ((key, value) in extra) {
                data[key] = value
            }
        }
        pump(data)
    }

    /**
     * Works like action, but with type "hit_tracker" and extra values limited to strings.
     */
    fun hitTracker(tag: String, extra: HashMap<String, String>? = null) {
        val data: HashMap<String, Any?> = hashMapOf("tag" to tag, "type" to "hit_tracker")
        if (extra != null) {
            for ((key, value) in extra) {
                data[key] = value
            }
        }
        pump(data)

    }

    fun flashAll() {
        val TAG_SEND_LOG = "$URL/insert?_strategy=noresp"
        DLog.trace("flash started for items: ${pendingItems.size}")
        // The batch is fixed at this snapshot. Items added by other threads during the send are
        // neither stamped nor removed.
        val sent = pendingItems.toList()

        for (item in sent) {
            val data = item.data
            // app_id is always overwritten, but a session already in the event is kept.
            data["app_id"] = app_id ?: NO_APP_ID
            if (!data.containsKey("session")) {
                data["session"] = session ?: NO_SESSION
            }
        }

        DLog.d("Sending DTelemetry:  $sent")

        try {
            val dataArray = JSONArray()
            for (item in sent) {
                val itemJson = JSONObject()
                for ((k, v) in item.data) {
                    itemJson.put(k, v)
                }
                dataArray.put(itemJson)
            }
            val payload = JSONObject()
            // The whole batch goes under "_payload". An empty queue still posts an empty array.
            payload.put("_payload", dataArray)

            DNetwork.post(TAG_SEND_LOG, payload,
                object : DNetwork.Callback {
                    override fun onBeforeSend() {
                    }

                    override fun onSuccess(obj: JSONObject) {
                        DLog.trace()
                    }

                    override fun onError(msg: String) {
                        DLog.trace()
                    }

                    override fun onComplete() {
                    }
                }
            )
        } catch (e: Exception) {
            DLog.ex(e)
        }
        // The items sent are removed whether or not the post succeeded or the JSON build threw, so
        // a failed batch is dropped rather than retried; items queued meanwhile stay.
        pendingItems.removeAll { item -> sent.any { it === item } }
        DLog.markEnd()
        DLog.trace("flash complete")

    }

    /**
     * Builds a "timeit" event. total_time is in milliseconds, as computed by timeitEnd.
     */
    private fun timeit(stack: String, block: String, totalTime: Long) {
        pump(
            hashMapOf(
                "type" to "timeit",
                "stack" to stack,
                "block" to block,
                "total_time" to totalTime
            )
        )
    }


    /**
     * The map is mutable and flashAll edits it in place. flashAll removes items by identity
     * because data-class equality would also match a later item with equal contents.
     */
    data class Item(var data: HashMap<String, Any?>)

    private fun pump(data: HashMap<String, Any?>, urgent: Boolean = false) {
        DLog.d("###### :Pending publishing for data:${data}")
        val TAG_SEND_LOG = "$URL/insert?_strategy=noresp"
        /**
         * Urgent events skip the enabled check, the config gate and the session wait. They are
         * posted alone as the bare map, not wrapped in "_payload".
         */
        if (urgent) {
            DLog.e("$$$$ URGENT $$$$ Sending Telemnetry Log :${data}")
            data["app_id"] = app_id ?: NO_APP_ID
            if (!data.containsKey("session")) {
                data["session"] = NO_SESSION
            }

            DLog.d("Sending DTelemetry: ${data}")

            DNetwork.post(TAG_SEND_LOG, data,
                object : DNetwork.Callback {
                    override fun onBeforeSend() {
                    }

                    override fun onSuccess(obj: JSONObject) {
                        DLog.trace()
                    }

                    override fun onError(msg: String) {
                        DLog.trace()
                    }

                    override fun onComplete() {
                    }
                }
            )
            return
        }

        if (!mEnabled) {
            DLog.d("Skipping DTelemetry for Debug build: ${data}")
            return
        }
        if (DApplication.mDAppConfig.getGkBoolean(DGK.GK_ENABLE_RELEASE_TEST)) {
            DLog.d("DTelemetry has disabled for testing")
            return
        }

        /**
         * Without a session there is no size limit; everything waits for init's success or a
         * pause.
         */
        if (session == null) {
            DLog.d(" Not able to send the log as session is note yet present!")
            pendingItems.add(Item(data))
            return
        }

        if (pendingItems.size < PUMP_LIMIT) {
            DLog.d("Pending for flash as we have not yet reach the limit!")
            pendingItems.add(Item(data))
            return
        }

        // queue the current item so it is sent along with the flush
        pendingItems.add(Item(data))
        try {
            flashAll()
        } catch (e: Exception) {
            // Errors from the flush are reported as urgent, so they do not land back in the queue
            // being flushed.
            DTelemetry.exception(e, urgent = true)
        }
    }

    fun markThisPointAsException(
        msg: String = "markThisPointAsException",
        extra: HashMap<String, Any?>? = null
    ) {
        @Suppress("EXCEPTION_NOT_THROWN")
        try {
            // Throwing and catching at once captures a stack trace at the caller's point without
            // stopping the caller.
            throw  Exception(msg);
        } catch (e: Exception) {
            DLog.ex(e)
            // stackIdx 2 records the third frame of this trace as the location. urgent false means
            // the report is queued like other events.
            exception(e = e, stackIdx = 2, extra = extra, urgent = false)
        }
    }
}
