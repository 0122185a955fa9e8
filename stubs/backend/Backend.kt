// Stand-in for the app's servers (api, ordering, loyalty, fleet, payments, images, Remote Config's values), which can't be had: a small HTTP server on 127.0.0.1 with in-memory state seeded from seed.json and the image files in img/.
package backend

import burgerking.id.android.core.Server
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class Backend(seed: File = File("stubs/backend/seed.json")) {

    /** One request: query + body values, headers, and the user of its session. */
    class Call(val params: JSONObject, val headers: Map<String, String>, val user: JSONObject?)

    class Reply(val code: Int, val body: JSONObject, val headers: Map<String, String> = emptyMap())

    val data = JSONObject(seed.readText())
    val sessions = mutableMapOf<String, JSONObject>()
    /** Every request as "METHOD prefix/path", for the log and for tests that check what reached the server; tests read it while the server thread adds. */
    val log: MutableList<String> = CopyOnWriteArrayList()
    private val routes = mutableMapOf<String, (Call) -> Reply>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /** The image files that the seed's img/ paths name (products' paths are taken on the omni/ base). */
    private val images = File(seed.parentFile, "img")
    val url get() = "http://127.0.0.1:${server.address.port}/"

    init {
        userRoutes()
        orderRoutes()
        server.createContext("/") { exchange -> handle(exchange) }
        server.createContext("/img/") { exchange -> serveImage(exchange) }
        server.createContext("/omni/img/") { exchange -> serveImage(exchange) }
    }

    fun route(path: String, handler: (Call) -> Reply) { routes[path] = handler }

    fun error(code: Int, errorCode: String, detail: String) =
        Reply(code, JSONObject().put("error_code", errorCode).put("error_message", detail))

    fun users() = data.jsonObjects("users")

    fun newSession(user: JSONObject) = UUID.randomUUID().toString().replace("-", "").also { sessions[it] = user }

    /** The auth endpoints' check: a new session key for the user with this number and password, else null. */
    fun login(mobileNumber: String, password: String): String? =
        users().firstOrNull { it.getString("mobile_number") == mobileNumber && it.getString("password") == password }?.let { newSession(it) }

    fun start(): Backend { server.start(); return this }

    fun stop() = server.stop(0)

    /**
     * Points each of the app's base URLs at its path prefix here (the "setting" that keeps runs on this machine),
     * and hands the seed's Remote Config values, with the game's image URLs here, to the config stand-in.
     */
    fun pointAppHere() {
        val config = JSONObject(data.getJSONObject("remote_config").toString())
        config.getJSONObject("event").let { event ->
            listOf("tabIndex", "howToPlayPage", "gameStartPage", "gameResultPage").forEach { event.put(it, image(event.get(it))) }
        }
        FirebaseRemoteConfig.getInstance().serverValues = config.keySet().associateWith { config.get(it) }
        Server.apiUrl = url + "api/"
        Server.omniUrl = url + "omni/"
        Server.crmUrl = url + "crm/"
        Server.fleetUrl = url + "fleet/"
        Server.paymentsUrl = url + "omni/payments/"
        Server.resetPasswordUrl = url + "accounts/reset-password"
    }

    /** A file of img/, named by the path's last part; 404 when there is none. */
    private fun serveImage(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/')
        synchronized(this) {
            log.add("${exchange.requestMethod} $path")
            println("[backend] ${exchange.requestMethod} $path")
        }
        val file = File(images, path.substringAfterLast('/')).takeIf { it.isFile }
        exchange.responseHeaders.add("Content-Type", "image/png")
        exchange.sendResponseHeaders(if (file != null) 200 else 404, file?.length() ?: -1L)
        exchange.responseBody.use { out -> file?.inputStream()?.use { it.copyTo(out) } }
    }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val path = exchange.requestURI.path.trim('/')
            val params = JSONObject()
            exchange.requestURI.rawQuery?.split("&")?.filter { it.contains("=") }?.forEach {
                val (k, v) = it.split("=", limit = 2)
                params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"))
            }
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            if (body.isNotBlank()) JSONObject(body).let { json -> json.keys().forEach { params.put(it, json.get(it)) } }
            val headers = exchange.requestHeaders.mapValues { it.value.first() }
            val session = (headers["Authorization"] ?: "").removePrefix("session ").trim()
            synchronized(this) {
                log.add("${exchange.requestMethod} $path")
                println("[backend] ${exchange.requestMethod} $path")
                routes[path]?.invoke(Call(params, headers, sessions[session]))
                    ?: error(404, "not_found", "No such endpoint: $path")
            }
        } catch (e: Exception) {
            error(400, "bad_request", e.toString())
        }
        val bytes = reply.body.toString().toByteArray()
        reply.headers.forEach { (k, v) -> exchange.responseHeaders.add(k, v) }
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(reply.code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}

/** The objects of the array under key; none when there is no such array. */
internal fun JSONObject.jsonObjects(key: String): List<JSONObject> =
    optJSONArray(key)?.let { a -> (0 until a.length()).map { a.getJSONObject(it) } } ?: emptyList()
