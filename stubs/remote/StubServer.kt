// Stand-in for the remote hosts (driver releases, the patch repository, cheat files), which can't
// be had here: serves the files beside this one on 127.0.0.1, for the start command and the tests.
package org.minotro.android.stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

object StubServer {
    /** Starts the server once and returns its base address. */
    val baseUrl: String by lazy {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val file = File("stubs/remote", exchange.requestURI.path.removePrefix("/"))
            val body = file.takeIf { it.isFile }?.readBytes()
            exchange.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
        "http://127.0.0.1:${server.address.port}"
    }
}
