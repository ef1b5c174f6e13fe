// Stand-in for the app's own backend (its server cannot be had): a small working HTTP server on
// the loopback address that answers every ApiDetails endpoint under /api/<name>, checks and
// expires the auth tokens it issues, and serves a generated placeholder PNG for /images/<path>.
// Started by the tests and the start command (BackendStandIn.start/stop).
package standin.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/**
 * Runs a small HTTP server on the loopback address, with all of its state held in this object.
 * start stops any running server, loads the Catalog, takes the State from stateFile if that file
 * exists or else from the catalog's seed, saves it, builds a StandInApi whose change callback
 * rewrites the file, and clears the issued tokens. Requests run on a pool of four daemon threads.
 * For /api/<name>, query and body parameters are merged, and under the shared lock the
 * Authorization token is checked unless the endpoint is open. That token stays valid for
 * standin.tokenMinutes after issue, 30 by default. JSON replies always go out with HTTP 200.
 * /images/<path> returns a cached single-colour PNG. Other paths and unknown endpoints get 404,
 * and thrown exceptions get 500.
 */
object BackendStandIn {
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private var api: StandInApi? = null
    private var stateFile: File? = null
    private var state: State? = null
    private val lock = Any()

    /** token -> time it was issued (ms). Kept in memory only. */
    private val tokens = ConcurrentHashMap<String, Long>()
    private val images = ConcurrentHashMap<String, ByteArray>()
    private val random = SecureRandom()

    /**
     * Starts the server on the loopback address and returns the bound port (port 0 picks a free
     * one). With a stateFile, the state is read from it when it exists and written after each change.
     * A server that is already running is stopped first.
     */
    @JvmStatic
    @JvmOverloads
    fun start(port: Int = 0, stateFile: File? = null): Int = synchronized(lock) {
        stop()
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true")
        val catalog = Catalog.load()
        val loaded = if (stateFile != null && stateFile.isFile) State.load(stateFile) else catalog.seedState()
        this.stateFile = stateFile
        this.state = loaded
        stateFile?.let { loaded.save(it) }
        api = StandInApi(catalog, loaded) { this.stateFile?.let { f -> loaded.save(f) } }
        tokens.clear()

        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { exchange ->
            try {
                route(exchange)
            } catch (e: Exception) {
                e.printStackTrace()
                send(exchange, 500, "text/plain", "Internal error".toByteArray())
            } finally {
                exchange.close()
            }
        }
        val pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "backend-stand-in").apply { isDaemon = true } }
        http.executor = pool
        http.start()
        server = http
        executor = pool
        http.address.port
    }

    @JvmStatic
    fun stop() = synchronized(lock) {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
        api = null
        tokens.clear()
    }

    private fun route(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath ?: "/"
        when {
            path.startsWith("/api/") -> {
                val name = path.removePrefix("/api/").trimEnd('/')
                val current = api
                if (current == null || name !in current.names) {
                    send(exchange, 404, "text/plain", "Not found".toByteArray())
                    return
                }
                val params = params(exchange)
                val reply = synchronized(lock) {
                    val now = System.currentTimeMillis()
                    if (name !in current.open && !tokenValid(exchange.requestHeaders.getFirst("Authorization"), now)) {
                        StandInApi.error("401", "Token Expired!")
                    } else {
                        current.call(name, params, now) { issueToken(now) }
                    }
                }
                send(exchange, 200, "application/json; charset=utf-8", reply.toString().toByteArray(Charsets.UTF_8))
            }
            path.startsWith("/images/") && path.length > "/images/".length -> {
                val imagePath = URLDecoder.decode(path.removePrefix("/images/"), "UTF-8")
                send(exchange, 200, "image/png", images.getOrPut(imagePath) { placeholder(imagePath) })
            }
            else -> send(exchange, 404, "text/plain", "Not found".toByteArray())
        }
    }

    /** The request's query parameters, overlaid by its JSON (or form) body. */
    private fun params(exchange: HttpExchange): JSONObject {
        val params = JSONObject()
        formFields(exchange.requestURI.rawQuery).forEach { (k, v) -> params.put(k, v) }
        val body = exchange.requestBody.use { String(it.readBytes(), Charsets.UTF_8) }.trim()
        if (body.startsWith("{")) {
            val json = try { JSONObject(body) } catch (e: Exception) { JSONObject() }
            json.keys().forEach { params.put(it, json.get(it)) }
        } else if (body.isNotEmpty()) {
            formFields(body).forEach { (k, v) -> params.put(k, v) }
        }
        return params
    }

    private fun formFields(text: String?): List<Pair<String, String>> =
        (text ?: "").split('&').filter { it.isNotEmpty() }.map {
            val i = it.indexOf('=')
            val key = if (i < 0) it else it.substring(0, i)
            val value = if (i < 0) "" else it.substring(i + 1)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun tokenLifetimeMillis(): Long =
        ((System.getProperty("standin.tokenMinutes")?.trim()?.toDoubleOrNull() ?: 30.0) * 60_000).toLong()

    private fun tokenValid(header: String?, now: Long): Boolean {
        val token = header?.trim()?.removePrefix("Bearer ")?.trim() ?: return false
        val issued = tokens[token] ?: return false
        return now - issued < tokenLifetimeMillis()
    }

    private fun issueToken(now: Long): String {
        val bytes = ByteArray(24)
        random.nextBytes(bytes)
        val token = bytes.joinToString("") { String.format("%02x", it) }
        tokens[token] = now
        return token
    }

    /** A 240x160 PNG in one colour picked from the path's hash. */
    private fun placeholder(path: String): ByteArray {
        val hash = path.hashCode()
        val colour = Color.getHSBColor((hash and 0xffff) / 65536f, 0.35f + ((hash ushr 16) and 0xff) / 1024f, 0.85f)
        val image = BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = colour
        g.fillRect(0, 0, image.width, image.height)
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun send(exchange: HttpExchange, code: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
