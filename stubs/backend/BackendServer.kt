/*
 * STAND-IN for the app's own backend (hosts simplestore.example, store.example, telemetry.example,
 * tickets.example, registry.example), which can't be had: a small HTTP server on 127.0.0.1 (the
 * JDK's com.sun.net.httpserver), written from the app's callers (DSimpleStore, NetworkManager,
 * DActivityAppConfig, DTelemetry, DDialog, DApplicationFireBaseManager). The app reaches it
 * through DNetwork's setting, the system property dnetwork.base_url = baseUrl.
 *
 *   GET  /api/nodel_radiohunt/find?status=active&_limit=N[&hash_tag=in:a,b]  stations of data/stations.json
 *   GET  /api/nodel_radiohunt?id=X                                            one station by its _id
 *   POST /api/nodel_radiohunt/bulk_hit   {"_payload":[{"cmd","id","field","value"}]}  adds value to field
 *   POST /api/nodel_radiohunt/bulk_rank  {"_payload":[{"cmd","id","field","up"}]}     field +1 / -1
 *   GET  /api/gk?app_id=X                the remote-config items of that app (data/gk.json)
 *   POST /api/analytics/launch           stores the launch, answers a new session
 *   POST /api/analytics/insert           stores one item or a {"_payload":[...]} batch
 *   POST /api/utils/ticket               stores a ticket (title and desc needed)
 *   POST /api/push_notification/insert   stores a push token
 *   GET  /files/NAME                     the stream and image files the stations name (files/)
 * A query filter key=v keeps items whose field (id means _id) is v or, for a list, holds v;
 * key=in:a,b keeps those holding any of a, b. Answers: {"status":"success","out":[...]} or
 * {"status":"error","msg":...}. Counters and stored items live in memory for the server's run;
 * the data files are only read. Stations name their files at http://store.example/files/...;
 * answers give them at the address the request came to, so the players and the image loader
 * fetch them from this server too.
 *
 * Start: BackendServer.start(port = 0) takes a free loopback port (see baseUrl; stop() ends it);
 * alone, from the project folder: main [port] [dir].
 */
package stubs.backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.UUID

class BackendServer private constructor(private val dir: File, port: Int) {

    companion object {
        private const val FILES_HOST = "http://store.example/"

        fun start(port: Int = 0, dir: File = File("stubs/backend")): BackendServer {
            return BackendServer(dir, port).also { it.server.start() }
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val backend = start(args.getOrNull(0)?.toInt() ?: 8080, File(args.getOrNull(1) ?: "stubs/backend"))
            println("Backend stand-in at ${backend.baseUrl} (run the app with -Ddnetwork.base_url=${backend.baseUrl})")
        }
    }

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val gson = GsonBuilder().disableHtmlEscaping().create()

    val stations = read("data/stations.json")
    val gk = read("data/gk.json")
    val analytics = ArrayList<JsonObject>()
    val tickets = ArrayList<JsonObject>()
    val pushTokens = ArrayList<JsonObject>()

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"

    init {
        server.createContext("/") { exchange -> synchronized(this) { handle(exchange) } }
    }

    fun stop() {
        server.stop(0)
    }

    @Synchronized
    fun station(id: String): JsonObject? = stations.find { it.get("_id").asString == id }

    private fun read(name: String): List<JsonObject> {
        val utc = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").apply { timeZone = TimeZone.getTimeZone("UTC") }
        return JsonParser.parseString(File(dir, name).readText()).asJsonArray.map { item ->
            item.asJsonObject.also {
                // An entry's age may be given in hours, so "new" entries stay new in every run.
                it.remove("inserted_hours_ago")?.let { hours ->
                    it.addProperty("ts_insert", utc.format(Date(System.currentTimeMillis() - hours.asLong * 3600_000)))
                }
            }
        }
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path
            if (exchange.requestMethod == "GET" && path.startsWith("/files/")) {
                return sendFile(exchange, path.removePrefix("/files/"))
            }
            val query = parseQuery(exchange.requestURI.rawQuery)
            val body = if (exchange.requestMethod == "POST")
                JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject
            else null
            val answer = when ("${exchange.requestMethod} $path") {
                "GET /api/nodel_radiohunt/find", "GET /api/nodel_radiohunt" -> success(find(stations, query))
                "GET /api/gk" -> success(find(gk, query))
                "POST /api/nodel_radiohunt/bulk_hit" -> count(body!!, rank = false)
                "POST /api/nodel_radiohunt/bulk_rank" -> count(body!!, rank = true)
                "POST /api/analytics/launch" -> {
                    body!!.addProperty("session", UUID.randomUUID().toString())
                    analytics.add(body)
                    success(listOf(JsonObject().apply { add("session", body.get("session")) }))
                }
                "POST /api/analytics/insert" -> {
                    val batch = body!!.getAsJsonArray("_payload")
                    if (batch != null) batch.forEach { analytics.add(it.asJsonObject) } else analytics.add(body)
                    success(emptyList())
                }
                "POST /api/utils/ticket" -> {
                    if (body!!.text("title").isBlank() || body.text("desc").isBlank()) {
                        error("A ticket needs a title and a description")
                    } else {
                        body.addProperty("_id", "T" + (tickets.size + 1))
                        tickets.add(body)
                        success(listOf(body), "Thanks! Ticket ${body.text("_id")} is filed.")
                    }
                }
                "POST /api/push_notification/insert" -> {
                    if (body!!.text("token").isBlank()) {
                        error("No token")
                    } else {
                        pushTokens.add(body)
                        success(emptyList())
                    }
                }
                else -> error("No endpoint ${exchange.requestMethod} $path")
            }
            val host = "http://" + (exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port") + "/"
            val code = if (answer.text("status") == "success") 200 else 400
            send(exchange, code, "application/json", gson.toJson(answer).replace(FILES_HOST, host).toByteArray())
        } catch (e: Exception) {
            send(exchange, 500, "application/json", gson.toJson(error(e.toString())).toByteArray())
        }
    }

    private fun parseQuery(raw: String?): Map<String, String> {
        if (raw.isNullOrEmpty()) return emptyMap()
        return raw.split("&").filter { it.isNotEmpty() }.associate {
            val key = URLDecoder.decode(it.substringBefore("="), "UTF-8")
            key to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
    }

    private fun find(items: List<JsonObject>, query: Map<String, String>): List<JsonObject> {
        val limit = query["_limit"]?.toIntOrNull() ?: Int.MAX_VALUE
        val filters = query.filterKeys { !it.startsWith("_") }
        return items.filter { item ->
            filters.all { (key, value) -> matches(item.get(if (key == "id") "_id" else key), value) }
        }.take(limit)
    }

    private fun matches(field: JsonElement?, value: String): Boolean {
        val wanted = if (value.startsWith("in:")) value.removePrefix("in:").split(",") else listOf(value)
        val have = when {
            field == null || field.isJsonNull -> emptyList()
            field.isJsonArray -> field.asJsonArray.map { it.asString }
            else -> listOf(field.asString)
        }
        return have.any { it in wanted }
    }

    private fun count(body: JsonObject, rank: Boolean): JsonObject {
        val unknown = ArrayList<String>()
        body.getAsJsonArray("_payload").forEach {
            val cmd = it.asJsonObject
            val station = station(cmd.text("id"))
            if (station == null) {
                unknown.add(cmd.text("id"))
                return@forEach
            }
            val field = cmd.text("field")
            val by = if (rank) (if (cmd.get("up").asBoolean) 1 else -1) else cmd.get("value").asInt
            val old = station.get(field)?.takeUnless { it.isJsonNull }?.asInt ?: 0
            station.addProperty(field, old + by)
        }
        return if (unknown.isEmpty()) success(emptyList()) else error("No station with id ${unknown.joinToString()}")
    }

    private fun sendFile(exchange: HttpExchange, name: String) {
        val files = File(dir, "files").canonicalFile
        val file = File(files, name).canonicalFile
        if (file.parentFile != files || !file.isFile) {
            return send(exchange, 404, "application/json", gson.toJson(error("No file $name")).toByteArray())
        }
        val type = when (file.extension) {
            "mp3" -> "audio/mpeg"
            "m3u8" -> "application/vnd.apple.mpegurl"
            "ts" -> "video/mp2t"
            "png" -> "image/png"
            else -> "application/octet-stream"
        }
        send(exchange, 200, type, file.readBytes())
    }

    private fun send(exchange: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun success(out: List<JsonObject>, msg: String? = null) = JsonObject().apply {
        addProperty("status", "success")
        msg?.let { addProperty("msg", it) }
        add("out", JsonArray().apply { out.forEach { add(it) } })
    }

    private fun error(msg: String) = JsonObject().apply {
        addProperty("status", "error")
        addProperty("msg", msg)
    }

    private fun JsonObject.text(key: String): String = get(key)?.takeUnless { it.isJsonNull }?.asString ?: ""
}
