/*
 * Starts a local HTTP server script on a free port the first time a URL is requested. The port is
 * saved in a system property so later calls in the same JVM reuse that server.
 */
package online.minevo.subject1

import java.net.ServerSocket
import java.net.Socket

// Starts the update/website stand-in (stubs/update-server/serve.sh) once per test JVM.
object UpdateServer {
    fun url(file: String): String {
        // The system property holds the port once start has run, so the script is launched only
        // once per JVM.
        val port = System.getProperty("test.update.port") ?: start()
        return "http://127.0.0.1:$port/$file"
    }

    // a port that nothing listens on
    fun closedPortUrl(): String = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/current.txt"

    private fun start(): String {
        val port = ServerSocket(0).use { it.localPort }.toString()
        val process = ProcessBuilder("bash", "stubs/update-server/serve.sh", port).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
        // Kills the server when the JVM exits.
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        // Tries to connect up to 100 times, 100 ms apart (about 10 s), and carries on even if the
        // server never answers.
        for (i in 0 until 100) {
            if (runCatching { Socket("127.0.0.1", port.toInt()).close() }.isSuccess) break
            Thread.sleep(100)
        }
        System.setProperty("test.update.port", port)
        return port
    }
}
