// Stand-in for TrueTime: one SNTP query (commons-net) to the server named by the system property
// "truetime.ntp.server" (host or host:port); now() is the device clock corrected by the measured offset.
package com.instacart.library.truetime

import org.apache.commons.net.ntp.NTPUDPClient
import org.apache.commons.net.ntp.NtpV3Packet
import java.io.IOException
import java.net.InetAddress
import java.time.Duration
import java.util.Date

class TrueTime private constructor() {

    @Throws(IOException::class)
    fun initialize() {
        val server = System.getProperty("truetime.ntp.server", "time.google.com")
        val client = NTPUDPClient()
        client.setDefaultTimeout(Duration.ofSeconds(5))
        try {
            val info = client.getTime(InetAddress.getByName(server.substringBefore(':')),
                server.substringAfter(':', "").toIntOrNull() ?: NtpV3Packet.NTP_PORT)
            info.computeDetails()
            offset = info.offset ?: throw IOException("No offset in the answer of $server")
        } finally {
            client.close()
        }
    }

    companion object {
        @Volatile
        private var offset: Long? = null

        fun build() = TrueTime()

        fun now(): Date {
            val offset = offset ?: throw IllegalStateException("TrueTime was not initialized successfully yet")
            // This follows device clock changes made after initialize; real TrueTime anchors to
            // uptime, so it does not.
            return Date(System.currentTimeMillis() + offset)
        }
    }
}
