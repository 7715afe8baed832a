/*
 * Queues hit and rank events in memory, posts them in batches to a remote store, and fetches lists
 * from the store as typed objects. hit and rank each add one map to the queue for their command.
 * When a queue grows past ten entries, or when the public flashAll is called, that queue becomes a
 * JSON array under "_payload". The array is posted to the endpoint plus the command name, and then
 * the queue is cleared. The queue methods must run on the UI thread, while fetchRemoteList must
 * run on a background thread and answers only through its callbacks.
 */
package `in`.belriren.d

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import `in`.belriren.d.utilities.DAssert
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONArray
import org.json.JSONObject

class DSimpleStore<T> {
    private var SIMPLESTORE_ENDPOINT = "http://store.example/api/nodel_radiohunt"
    companion object{
        /**
         * Shared by every instance; it only numbers fetchRemoteList calls for the log line.
         */
        private val count = AtomicInteger(0)
    }
    private fun assertNoServerError(obj : JSONObject, url : String){
        try {
            DAssert.verifyElseCrash(
                obj.getString("status") == "success",
                "Server Returns Error:" + obj + ", Url:" + url,
                true
            )
        }catch (e : Exception){

        }
    }
    fun hit(id :String , field : String , value : Int){
        DThread.assertUIThread()
        // The key is always present because mCacheData is built with both queues, so the add is
        // never skipped.
        mCacheData["bulk_hit"]?.add(
            hashMapOf("cmd" to "bulk_hit",
                "id" to id,
                "field" to field ,
            "value" to value)
        )
        // Send the queued entries once more than 10 have piled up
        if(mCacheData.get("bulk_hit")!!.size > 10){
            flashAll("bulk_hit")
        }
    }
    fun rank(id :String , field : String  , up : Boolean){
        DThread.assertUIThread()
        mCacheData["bulk_rank"]?.add(
            hashMapOf("cmd" to "bulk_rank","id" to id,"field" to field , "up" to up)
        )

        // Same threshold as hit: the eleventh queued rank (size 11 > 10) triggers the send.
        if(mCacheData.get("bulk_rank")!!.size > 10){
            flashAll("bulk_rank")
        }
    }

    /**
     * Rank queue is sent before the hit queue; an empty queue is logged and not posted.
     */
    fun flashAll(){
        flashAll("bulk_rank")
        flashAll("bulk_hit")
    }
    private fun flashAll(cmd : String) {
        DThread.assertUIThread()
        var MY_ENDPOINT = SIMPLESTORE_ENDPOINT + "/" + cmd
        DLog.d("FlashAll for URL: " + MY_ENDPOINT)

        try {
            val cacheContent = mCacheData[cmd]
            DAssert.verifyElseCrash(cacheContent != null, " You should be having that")
            var payload = JSONArray()
            if(cmd == "bulk_hit" || cmd == "bulk_rank"){
                if(cacheContent == null || cacheContent.size == 0){
                    DLog.d("Ignoring sending empty bulk_hit or bulk_rank")
                    return
                }
            }
            // Each queued map becomes one JSONObject with the same keys, such as cmd, id, field
            // and value for a hit.
            cacheContent!!.forEach {
                var obj = JSONObject();
                it.forEach {
                    obj.put(it.key, it.value);
                }
                payload.put(obj)
            }
            var obj = JSONObject()
            obj.put("_payload" , payload)
            DNetwork.post(MY_ENDPOINT, obj,
                object : DNetwork.Callback {
                    override fun onSuccess(obj: JSONObject) {
                        assertNoServerError(obj, MY_ENDPOINT);
                        DLog.trace()
                    }

                    override fun onBeforeSend() {
                    }

                    override fun onError(msg: String) {
                        DLog.trace()
                    }

                    override fun onComplete() {
                    }

                })
            // The payload holds its own JSONObjects built from the maps, so emptying the list here
            // leaves the posted body as it was.
            cacheContent.clear()
        } catch (e: Exception) {
            DLog.ex(e)
        }
    }
    fun hit(dbName : String , id : String , field : String ){
        var url = SIMPLESTORE_ENDPOINT + "/" + dbName + "/bulk_hit";
    }
    /**
     * Keyed by command name; the !! in hit and rank relies on both keys existing from
     * construction.
     */
    private val mCacheData = hashMapOf(
        "bulk_hit" to ArrayList<HashMap<String ,Any>>(),
        "bulk_rank" to ArrayList<HashMap<String ,Any>>()
    )
    fun fetchRemoteList(
        url: String,
        cls:Class<T>,
        onSuccess: (List<T>) -> Unit ,
        onError: (String) -> Unit,
        allowDuplicateRequest : Boolean = false
    ) {

        DLog.r("fetchRemoteList called for: " + count.incrementAndGet())
        // The network callbacks below call onSuccess or onError directly, so callers get results
        // on whatever thread DNetwork uses.
        DThread.assertBackgroundThread();
        DNetwork.get(url, object : DNetwork.Callback {
            override fun onComplete() {
            }

            override fun onBeforeSend() {
            }

            override fun onError(msg: String) {
                onError(msg);
            }

            override fun onSuccess(obj: JSONObject) {
                try {
                    assertNoServerError(obj, url);
                    // Status is read again so that a non-success reply reaches onError with the
                    // server's "msg" text.
                    if (obj.getString("status") == "success") {
                        var topList = ArrayList<T>();
                        try {
                            var gson = Gson();
                            // "out" holds a JSON array encoded as a string, so it is parsed once
                            // more; each element is mapped to cls, and the list is delivered only
                            // if every element converts.
                            var out: JsonElement = JsonParser().parse(obj.getString("out"))
                            out.asJsonArray.forEach {
                                topList.add(gson.fromJson(it, cls))
                            }
                            onSuccess(topList);
                        } catch (e: Exception) {
                            e.printStackTrace();
                            onError(e.toString());
                            DTelemetry.exception(e , hashMapOf("url" to url))
                        }
                    } else {
                        DTelemetry.markThisPointAsException("Server returns Error" ,hashMapOf("url" to url) )
                        onError(obj.getString("msg"));
                    }
                }catch (e : Exception){
                    DTelemetry.exception(e , hashMapOf("url" to url))
                    onError(e.toString());
                }
            }

        },allowDuplicateRequest = allowDuplicateRequest)
    }
}
