package com.cyvotix.validador.stubs

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.SystemClock
import com.cyvotix.validador.utils.ble.EvotBleReaderClient
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.robolectric.Shadows.shadowOf

/**
 * Stand-in for the EVOT RFID BLE reader (a device, test side only). Not the real firmware: it plays
 * the reader over Robolectric's Bluetooth shadows so that the app's [EvotBleReaderClient] runs
 * unchanged — the reader advertises the Nordic UART service to the LE scan, takes the GATT
 * connection (MTU, services, TX notifications), sends CRLF-terminated JSON frames on TX and keeps
 * the frames the app writes on RX.
 *
 * Use (before the screen connects):
 * ```
 * val reader = EvotReaderStandIn.install(context, "C0:FF:EE:00:00:01")  // radio on, reader in range
 * reader.presentCard("04A1B2C3")            // online card read: {"event":"access_request","uid":...}
 * reader.presentOfflineCard("04A1B2C3", seq = 7, epoch = 1_700_000_000)
 * reader.send("""{"event":"info","mac":"..."}""")  // any other frame
 * reader.written                             // frames the app wrote (feedback, time anchor, ACKs), no CRLF
 * reader.drop()                              // the reader goes out of range (link lost)
 * ```
 * It answers `{"cmd":"whoami"}` with its identity (`mac`, `fw`, `model`). Notifications and
 * callbacks run on the calling thread (the test's main thread).
 */
class EvotReaderStandIn private constructor(
    val mac: String,
    private val firmware: String,
    private val model: String,
) {
    private val writtenFrames = mutableListOf<String>()
    private val writeBuffer = StringBuilder()
    private var gatt: BluetoothGatt? = null
    private var appCallback: BluetoothGattCallback? = null
    private var linkUp = false

    private val tx = BluetoothGattCharacteristic(
        EvotBleReaderClient.TX_CHAR, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ,
    ).apply {
        addDescriptor(BluetoothGattDescriptor(EvotBleReaderClient.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE))
    }
    private val rx = BluetoothGattCharacteristic(
        EvotBleReaderClient.RX_CHAR, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE,
    )
    private val service = BluetoothGattService(EvotBleReaderClient.NUS_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
        addCharacteristic(rx)
        addCharacteristic(tx)
    }

    /** Frames the app wrote to the reader, in order, without the CRLF terminator. */
    val written: List<String> get() = synchronized(writtenFrames) { writtenFrames.toList() }

    /** Whether the app holds a GATT link to the reader now. */
    val isConnected: Boolean get() = linkUp

    /** An online card read of [uid] (hex, as the reader reports it). */
    fun presentCard(uid: String) = send("""{"event":"access_request","uid":"$uid"}""")

    /** A card read the reader queued while offline (store-and-forward), identified by [seq]. */
    fun presentOfflineCard(uid: String, seq: Long, epoch: Long) =
        send("""{"event":"access_request","uid":"$uid","offline":true,"seq":$seq,"epoch":$epoch}""")

    /** Sends one JSON [frame] on TX, CRLF-terminated, in 20-byte notifications as the default MTU allows. */
    fun send(frame: String) {
        val callback = checkNotNull(appCallback) { "the app is not connected to the reader" }
        val link = gatt!!
        check(linkUp) { "the app is not connected to the reader" }
        "$frame\r\n".toByteArray(Charsets.UTF_8).asList().chunked(20).forEach { chunk ->
            callback.onCharacteristicChanged(link, tx, chunk.toByteArray())
        }
    }

    /** The reader goes out of range: the app sees the link drop. */
    fun drop() {
        val link = gatt ?: return
        if (!linkUp) return
        linkUp = false
        appCallback?.onConnectionStateChange(link, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED)
    }

    /** The app opened a GATT connection to the reader (Robolectric's connection interceptor). */
    private fun accept(newGatt: BluetoothGatt) {
        val shadow = shadowOf(newGatt)
        val callback = shadow.gattCallback
        gatt = newGatt
        appCallback = callback
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(tx)
        // Between the shadow and the app: keeps each write, and lets a disconnection reach the app
        // once (the shadow calls back from inside gatt.disconnect(), which the app calls again there).
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
                if (newState == BluetoothProfile.STATE_CONNECTED) linkUp = true
                else if (linkUp) linkUp = false else return
                callback.onConnectionStateChange(g, status, newState)
            }
            override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) = callback.onMtuChanged(g, mtu, status)
            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = callback.onServicesDiscovered(g, status)
            override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) =
                callback.onDescriptorWrite(g, d, status)
            @Suppress("DEPRECATION")
            override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                if (c.uuid == EvotBleReaderClient.RX_CHAR) received(c.value)
                callback.onCharacteristicWrite(g, c, status)
            }
        })
        newGatt.connect()
    }

    private fun received(bytes: ByteArray) {
        val frames = mutableListOf<String>()
        synchronized(writtenFrames) {
            writeBuffer.append(bytes.toString(Charsets.UTF_8))
            var end = writeBuffer.indexOf("\r\n")
            while (end >= 0) {
                frames += writeBuffer.substring(0, end)
                writeBuffer.delete(0, end + 2)
                end = writeBuffer.indexOf("\r\n")
            }
            writtenFrames += frames
        }
        if (frames.any { it.replace(" ", "") == """{"cmd":"whoami"}""" }) {
            send("""{"event":"info","mac":"$mac","fw":"$firmware","model":"$model"}""")
        }
    }

    companion object {
        /**
         * Turns the Bluetooth radio on and puts a reader with address [mac] in range: the LE scan
         * finds it by the NUS service, and a GATT connection to it is taken by the returned reader.
         */
        fun install(
            context: Context,
            mac: String,
            firmware: String = "2.1.0",
            model: String = "EVOT-R1",
        ): EvotReaderStandIn {
            val reader = EvotReaderStandIn(mac, firmware, model)
            val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
            shadowOf(adapter).setEnabled(true)
            val device = adapter.getRemoteDevice(mac)
            shadowOf(device).setName(EvotBleReaderClient.DEVICE_NAME)
            shadowOf(device).setGattConnectionInterceptor { reader.accept(it) }
            shadowOf(adapter.bluetoothLeScanner).addScanResult(
                ScanResult(device, advertisement(), -50, SystemClock.elapsedRealtimeNanos()),
            )
            return reader
        }

        /** Advertising data: flags, the complete 128-bit NUS service UUID and the device name. */
        private fun advertisement(): ScanRecord {
            val uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(EvotBleReaderClient.NUS_SERVICE.leastSignificantBits)
                .putLong(EvotBleReaderClient.NUS_SERVICE.mostSignificantBits).array()
            val name = EvotBleReaderClient.DEVICE_NAME.toByteArray(Charsets.US_ASCII)
            val bytes = byteArrayOf(2, 0x01, 0x06) +
                byteArrayOf(17, 0x07) + uuid +
                byteArrayOf((name.size + 1).toByte(), 0x09) + name
            return ScanRecord.parseFromBytes(bytes)
        }
    }
}
