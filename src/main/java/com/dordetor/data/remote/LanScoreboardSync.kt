/*
 * Exchanges game snapshots between devices on the local network as JSON envelopes over UDP,
 * gzipped on send. A listener coroutine, started from init, receives each packet and skips packets
 * from this device's own addresses. It records the sender as a known peer and decodes the
 * envelope. It answers a TV_HELLO with the last local snapshot and publishes each GAME_STATE to
 * incomingStates. broadcastGameState and announceTvReady store state and send through
 * sendEnvelopeToTargets, which builds the target set. The listener socket, the peer set, the
 * snapshot fields and the sweep timestamp are shared between the listener and sender coroutines.
 */
package com.dordetor.data.remote

import android.content.Context
import android.net.wifi.WifiManager
import com.dordetor.data.local.dordeTorJson
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * UDP sync for the LAN TV scoreboard. Besides plain broadcast it holds a multicast lock,
 * listens on all interfaces and, from time to time, probes every host of the local /24
 * subnets by unicast. When the settings name a LAN sync host, that host is the only target.
 */
class LanScoreboardSync(
    private val context: Context? = null,
    private val scope: CoroutineScope,
    private val settings: SettingsStore? = null,
) {

    companion object {
        /**
         * Used both to bind the listener and as the destination port of every send, so all peers
         * must use the same value.
         */
        const val UDP_PORT = 45892

        /**
         * Minimum interval between full-subnet probes once peers are known.
         */
        private const val KNOWN_PEER_TTL_MS = 12_000L
    }

    /**
     * Not reference-counted. It is acquired inside the listener job and released if binding fails
     * or when that job is cancelled.
     */
    private var multicastLock: WifiManager.MulticastLock? = null

    /**
     * With replay = 1, a new collector gets the last received snapshot at once. With 16 extra
     * slots, tryEmit can succeed while slow collectors lag; once those slots are full, tryEmit
     * returns false and the state is dropped.
     */
    private val _incomingStates = MutableSharedFlow<Pair<Game, GameState>>(
        replay = 1,
        extraBufferCapacity = 16,
    )
    val incomingStates = _incomingStates.asSharedFlow()

    private var listenerJob: Job? = null
    /**
     * Set only after a successful bind; sendEnvelopeToTargets sends through it when present, so
     * packets leave from UDP_PORT.
     */
    private var socket: DatagramSocket? = null
    /**
     * A concurrent set because the listener adds to it while sender coroutines read it; the shown
     * code never removes entries.
     */
    private val knownPeerIps = ConcurrentHashMap.newKeySet<String>()

    /**
     * Updated only when a send includes a subnet sweep, so with peers known a sweep happens about
     * once every KNOWN_PEER_TTL_MS.
     */
    @Volatile private var lastSubnetSweepAtMs: Long = 0L

    /** Last locally broadcast snapshot, sent again to TVs that announce themselves. */
    @Volatile private var latestLocalGame: Game? = null

    /**
     * Set together with latestLocalGame; a TV_HELLO is answered only when both are non-null.
     */
    @Volatile private var latestLocalState: GameState? = null

    init {
        startListenerIfNeeded()
    }

    @Synchronized
    fun startListenerIfNeeded() {
        // A finished job, such as one that ended after a failed bind, lets a later call launch a
        // fresh listener; @Synchronized stops two callers from launching two.
        if (listenerJob != null && listenerJob?.isActive == true) return

        listenerJob = scope.launch(Dispatchers.IO) {
            runCatching {
                // Best effort: without a context or Wi-Fi service the lock stays null and
                // listening still proceeds.
                val wm = context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                multicastLock = wm?.createMulticastLock("DordeTorLanScoreboard")?.apply {
                    setReferenceCounted(false)
                    acquire()
                }
            }

            val socketInstance = runCatching {
                // Created unbound so reuseAddress can be set before bind; broadcast lets the same
                // socket also send to broadcast addresses.
                DatagramSocket(null).apply {
                    reuseAddress = true
                    broadcast = true
                    bind(InetSocketAddress(UDP_PORT))
                }
            }.getOrNull() ?: run {
                runCatching { multicastLock?.release() }
                return@launch
            }

            socket = socketInstance
            // Closing the socket when the job is cancelled unblocks the blocking receive, so the
            // loop below can exit.
            launch {
                try {
                    awaitCancellation()
                } finally {
                    socketInstance.close()
                    runCatching { multicastLock?.release() }
                }
            }
            // 65507 bytes is the largest IPv4 UDP payload; the buffer is reused for every packet.
            val buffer = ByteArray(65507)

            while (isActive && !socketInstance.isClosed) {
                try {
                    val packet = DatagramPacket(buffer, buffer.size)
                    socketInstance.receive(packet)
                    val fromIp = packet.address?.hostAddress ?: continue
                    // Packets from the configured host are a peer's even when it is this machine.
                    if (fromIp != lanSyncHost() && isOwnIp(fromIp)) continue
                    // The sender becomes a known peer before its payload is checked, so even
                    // undecodable packets add to the set.
                    knownPeerIps.add(fromIp)

                    // Copies only the received bytes, because the shared buffer still holds
                    // leftovers from longer earlier packets.
                    val rawEnvelope = packet.data.copyOfRange(packet.offset, packet.offset + packet.length)
                    val jsonPayload = decodePayload(rawEnvelope) ?: continue
                    val envelope = runCatching {
                        dordeTorJson.decodeFromString(LanScoreboardEnvelope.serializer(), jsonPayload)
                    }.getOrNull() ?: continue

                    // Envelopes with any other type are ignored.
                    when (envelope.type) {
                        "TV_HELLO" -> {
                            val g = latestLocalGame
                            val s = latestLocalState
                            if (g != null && s != null) {
                                // Replies only to the announcing IP without a sweep, unless a LAN
                                // sync host is configured, which replaces the targets.
                                sendEnvelopeToTargets(
                                    LanScoreboardEnvelope(
                                        type = "GAME_STATE",
                                        sentAtMs = System.currentTimeMillis(),
                                        game = g,
                                        state = s,
                                    ),
                                    specificTargets = listOf(fromIp),
                                    allowSubnetSweep = false,
                                )
                            }
                        }
                        "GAME_STATE" -> {
                            val g = envelope.game
                            val s = envelope.state
                            if (g != null && s != null) {
                                _incomingStates.tryEmit(g to s)
                            }
                        }
                    }
                } catch (_: Exception) {
                    // Any receive or decode failure pauses 200 ms, so a failing socket does not
                    // spin the loop.
                    if (isActive) delay(200)
                }
            }
        }
    }

    /** TV asks all peers on the LAN to immediately send their current snapshot. */
    fun announceTvReady() {
        startListenerIfNeeded()
        scope.launch(Dispatchers.IO) {
            sendEnvelopeToTargets(
                envelope = LanScoreboardEnvelope(
                    type = "TV_HELLO",
                    sentAtMs = System.currentTimeMillis(),
                ),
                specificTargets = null,
                allowSubnetSweep = true,
            )
        }
    }

    fun broadcastGameState(game: Game, state: GameState) {
        latestLocalGame = game
        latestLocalState = state
        startListenerIfNeeded()
        scope.launch(Dispatchers.IO) {
            val now = System.currentTimeMillis()
            // Example: peers known and last sweep 5,000 ms ago means peers are fresh, so no sweep.
            // With no peers, or a sweep 13,000 ms ago, this send sweeps and resets the timestamp.
            val peersFresh = knownPeerIps.isNotEmpty() && now - lastSubnetSweepAtMs <= KNOWN_PEER_TTL_MS
            val allowSubnetSweep = !peersFresh
            if (allowSubnetSweep) lastSubnetSweepAtMs = now

            sendEnvelopeToTargets(
                LanScoreboardEnvelope(
                    type = "GAME_STATE",
                    sentAtMs = now,
                    game = game,
                    state = state,
                ),
                specificTargets = null,
                allowSubnetSweep = allowSubnetSweep,
            )
        }
    }

    /**
     * Blank when there is no settings store or no host set, which means no override.
     */
    private suspend fun lanSyncHost(): String = settings?.current()?.lanSyncHost.orEmpty()

    private suspend fun sendEnvelopeToTargets(
        envelope: LanScoreboardEnvelope,
        specificTargets: List<String>?,
        allowSubnetSweep: Boolean,
    ) {
        val encoded = runCatching {
            dordeTorJson.encodeToString(LanScoreboardEnvelope.serializer(), envelope)
        }.getOrNull() ?: return

        val compressed = compressPayload(encoded)
        val listenerSocket = socket
        // Without the listener socket, a temporary socket on an ephemeral port is used and closed
        // after sending.
        val socket = listenerSocket ?: runCatching { DatagramSocket().apply { broadcast = true } }.getOrNull() ?: return

        val lanSyncHost = lanSyncHost()
        // A configured host overrides both specificTargets and the subnet sweep.
        val targetIps = if (lanSyncHost.isNotBlank()) setOf(lanSyncHost) else buildSet {
            if (specificTargets != null) {
                addAll(specificTargets)
                return@buildSet
            }
            add("255.255.255.255")
            addAll(knownPeerIps)
            getLocalIpv4Addresses().forEach { local ->
                val parts = local.split('.')
                if (parts.size != 4) return@forEach
                val prefix = "${parts[0]}.${parts[1]}.${parts[2]}"
                add("$prefix.255")
                if (allowSubnetSweep) {
                    for (i in 1..254) {
                        val candidate = "$prefix.$i"
                        if (candidate != local) add(candidate)
                    }
                }
            }
        }

        targetIps.forEach { ip ->
            runCatching {
                val address = InetAddress.getByName(ip)
                val packet = DatagramPacket(compressed, compressed.size, address, UDP_PORT)
                socket.send(packet)
            }
        }
        // Only the temporary socket is closed; the listener socket must stay open.
        if (socket !== listenerSocket) socket.close()
    }

    private fun compressPayload(json: String): ByteArray {
        val output = ByteArrayOutputStream()
        // use closes the gzip stream, which writes the trailer; reading output before closing
        // would give a truncated stream.
        GZIPOutputStream(output).use { it.write(json.toByteArray(Charsets.UTF_8)) }
        return output.toByteArray()
    }

    private fun decodePayload(bytes: ByteArray): String? {
        if (bytes.isEmpty()) return null
        return runCatching {
            // 0x1f 0x8b is the gzip magic header; payloads without it are read as plain UTF-8
            // JSON.
            val isGzip = bytes.size >= 2 &&
                bytes[0] == 0x1f.toByte() &&
                bytes[1] == 0x8b.toByte()
            if (!isGzip) {
                String(bytes, Charsets.UTF_8)
            } else {
                GZIPInputStream(ByteArrayInputStream(bytes)).use { it.readBytes().toString(Charsets.UTF_8) }
            }
        }.getOrNull()
    }

    private fun getLocalIpv4Addresses(): Set<String> {
        val addresses = mutableSetOf<String>()
        runCatching {
            NetworkInterface.getNetworkInterfaces()?.let { interfaces ->
                while (interfaces.hasMoreElements()) {
                    val networkInterface = interfaces.nextElement()
                    // Skips down and loopback interfaces, so only LAN-facing IPv4 addresses feed
                    // subnet targets and own-IP checks.
                    if (!networkInterface.isUp || networkInterface.isLoopback) continue

                    val inetAddresses = networkInterface.inetAddresses
                    while (inetAddresses.hasMoreElements()) {
                        val address = inetAddresses.nextElement()
                        if (address is Inet4Address && !address.isLoopbackAddress) {
                            address.hostAddress?.let { addresses.add(it) }
                        }
                    }
                }
            }
        }
        return addresses
    }

    private fun isOwnIp(ip: String): Boolean {
        // The loopback and wildcard literals count as own; other addresses are checked against a
        // fresh interface listing on each call.
        if (ip == "127.0.0.1" || ip == "0.0.0.0") return true
        return getLocalIpv4Addresses().contains(ip)
    }
}
