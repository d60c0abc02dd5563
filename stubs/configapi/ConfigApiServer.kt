// Stand-in for the SDK's config API, a server that can't be had here: serves the config it is
// given at one path on 127.0.0.1, at a free port, and 404 elsewhere.
package configapi

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class ConfigApiServer(path: String, config: String) {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val found = exchange.requestURI.path == path
            val body = if (found) config.toByteArray() else ByteArray(0)
            exchange.sendResponseHeaders(if (found) 200 else 404, if (found) body.size.toLong() else -1)
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
