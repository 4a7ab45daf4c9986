/*
 * Keeps a Bluetooth LE link to an external RFID reader. connect() scans for a device advertising
 * NUS_SERVICE, opens GATT, negotiates the MTU, finds the RX and TX characteristics and enables TX
 * notifications; only then does the state become CONNECTED. The GATT callback completes the
 * pendingConnect and pendingWrite deferreds to wake the suspended connect and write calls.
 * Notification bytes go through the frame assembler and Gson onto the messages flow. connectMutex
 * keeps manual connects apart from the reconnect loop, writeMutex keeps writes apart, and an
 * adapter-state receiver drops or resumes the link.
 */
package com.cyvotix.validador.utils.ble

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.ParcelUuid
import android.util.Log
import androidx.core.content.ContextCompat
import com.cyvotix.validador.utils.DevicePreferences
import com.google.gson.Gson
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Cliente BLE do leitor RFID externo EVOT.
 *
 * Conecta como Central ao leitor pelo serviço NUS:
 *  - TX (notify): leitor → app, frames JSON;
 *  - RX (write): app → leitor.
 *
 * Reconexão automática ao [DevicePreferences.bleReaderAddress] após uma desconexão.
 *
 * Requer as permissões de scan/connect concedidas (ver [requiredPermissions]); sem elas,
 * [connect] retorna falha com SecurityException.
 */
class EvotBleReaderClient(
    private val context: Context,
    private val devicePrefs: DevicePreferences,
    private val scope: CoroutineScope,
    /** Perfil de conexão (tentativas/espaçamento). Default = [BleConnectRetryPolicy.DEFAULT]. */
    private val retryPolicyProvider: suspend () -> BleConnectRetryPolicy = { BleConnectRetryPolicy.DEFAULT },
) {

    // SCANNING is set only in scanForReader and CONNECTED only in onReaderReady, after
    // notifications are enabled; a link that is up but still negotiating stays CONNECTING.
    enum class ConnectionState { DISCONNECTED, SCANNING, CONNECTING, CONNECTED }

    private val _state = MutableStateFlow(ConnectionState.DISCONNECTED)
    val state: StateFlow<ConnectionState> = _state

    /**
     * Progresso da conexão em andamento — `null` quando não está tentando. Atualizado por
     * tentativa em [connect].
     */
    private val _connectProgress = MutableStateFlow<BleConnectProgress?>(null)
    val connectProgress: StateFlow<BleConnectProgress?> = _connectProgress

    // With no replay and 16 extra slots, tryEmit from the GATT callbacks never suspends; with no
    // subscriber the message is dropped, and once 16 are buffered for a slow subscriber tryEmit
    // returns false and that message is lost.
    private val _messages = MutableSharedFlow<EvotBleMessage>(extraBufferCapacity = 16)
    val messages: SharedFlow<EvotBleMessage> = _messages

    private val gson = Gson()
    // append returns a list, so one notification can yield zero, one or several complete frames;
    // reset on every new connect so leftover text from an earlier link does not prefix the next
    // frame.
    private val frameAssembler = BleFrameAssembler()

    private var gatt: BluetoothGatt? = null
    private var rxCharacteristic: BluetoothGattCharacteristic? = null
    // Negotiated ATT MTU; starts at the default and returns to it in closeGatt, so write always
    // sizes chunks for the current link.
    private var mtu: Int = DEFAULT_MTU
    // Set true only after a successful connect and false only by disconnect; it gates
    // scheduleReconnect, the reconnect loop and the resume in onRadioOn.
    private var autoReconnect = false
    private var reconnectJob: Job? = null

    // Non-null only while connectToAddress waits; completed true by onReaderReady and false on
    // disconnect, failed discovery, missing characteristics, failed CCCD write or radio off.
    private var pendingConnect: CompletableDeferred<Boolean>? = null
    // Completed with the GATT status by onCharacteristicWrite, or false by closeGatt, so a writer
    // waiting on a chunk wakes when the link closes instead of waiting out its timeout.
    private var pendingWrite: CompletableDeferred<Boolean>? = null

    private val writeMutex = Mutex()
    // Held for a whole connect() retry loop or for one reconnect attempt, so the two never run
    // connectToAddress together and cannot close each other's Gatt.
    private val connectMutex = Mutex()

    /**
     * Observa o [android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED]. Registrado no `init` e
     * nunca removido. Desligado/desligando derruba o estado do leitor; ligado retoma a reconexão
     * automática, conforme o [BleRadioPolicy].
     */
    private val adapterStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(receiverContext: Context?, intent: Intent?) {
            if (intent?.action != BluetoothAdapter.ACTION_STATE_CHANGED) return
            // The ERROR default makes an intent without a state extra match nothing and be
            // ignored; STATE_TURNING_ON is ignored as well, so reconnecting resumes only at
            // STATE_ON.
            when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                BluetoothAdapter.STATE_OFF,
                BluetoothAdapter.STATE_TURNING_OFF -> onRadioOff()
                BluetoothAdapter.STATE_ON -> onRadioOn()
            }
        }
    }

    init {
        ContextCompat.registerReceiver(
            context.applicationContext,
            adapterStateReceiver,
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
    }

    // Looked up on every access; null on hardware without Bluetooth, which makes
    // hasBluetoothHardware and isBluetoothEnabled both false.
    private val adapter: BluetoothAdapter?
        get() = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter

    // ── Ciclo de vida ─────────────────────────────────────────────────────────

    val isBluetoothEnabled: Boolean
        get() = adapter?.isEnabled == true

    fun hasBluetoothHardware(): Boolean = adapter != null

    fun pairedReaderAddress(): String? = devicePrefs.bleReaderAddress

    @SuppressLint("MissingPermission")
    private fun onRadioOff() {
        // When BleRadioPolicy finds nothing to drop in the current state, the event is ignored.
        if (!BleRadioPolicy.shouldDropConnection(_state.value)) return
        Log.w(TAG, "Bluetooth desligado — derrubando o estado do leitor")
        // Destrava uma tentativa de conexão em curso antes de descartar o Gatt.
        pendingConnect?.complete(false)
        // autoReconnect is left as it was, so onRadioOn can resume reconnecting; only the running
        // job stops.
        reconnectJob?.cancel()
        closeGatt()
        _state.value = ConnectionState.DISCONNECTED
    }

    private fun onRadioOn() {
        // Resuming needs the policy's approval given autoReconnect, the current state and whether
        // a reader address is saved.
        val resume = BleRadioPolicy.shouldResumeReconnect(
            autoReconnect = autoReconnect,
            current = _state.value,
            hasPairedReader = devicePrefs.bleReaderAddress != null,
        )
        if (!resume) return
        Log.i(TAG, "Bluetooth religado — retomando a reconexão automática")
        scheduleReconnect()
    }

    /**
     * Conecta ao leitor: localiza no scan (filtro pelo serviço NUS), conecta via GATT,
     * negocia MTU, ativa notify no TX e marca como CONNECTED. O endereço do dispositivo fica
     * gravado para reconexões futuras.
     *
     * Retenta conforme a [BleConnectRetryPolicy] obtida do provider. Cada tentativa é um unit
     * autocontido (scan→connect→GATT); se o scan é feito depende de [BleConnectRetryPolicy.shouldScan].
     * Progresso publicado em [connectProgress] (N/M).
     */
    @SuppressLint("MissingPermission")
    suspend fun connect(): Result<Unit> {
        // Permission and radio checks return failures before the mutex is taken, so a call without
        // them never waits behind a running connect.
        if (!hasPermissions(context)) {
            return Result.failure(SecurityException("Permissões Bluetooth não concedidas"))
        }
        if (!isBluetoothEnabled) {
            return Result.failure(IllegalStateException("Bluetooth desativado"))
        }
        // Fast path; the same check is repeated inside the lock because a reconnect or another
        // connect may have finished while this call waited.
        if (_state.value == ConnectionState.CONNECTED) return Result.success(Unit)
        // Cancela a reconexão automática em curso.
        reconnectJob?.cancel()

        return connectMutex.withLock {
            if (_state.value == ConnectionState.CONNECTED) return@withLock Result.success(Unit)

            // The policy is read once per call and fixes the number of attempts and the delays for
            // the whole loop.
            val policy = retryPolicyProvider()
            // Endereço gravado antes do loop; atualizado quando o scan encontra o leitor.
            var address: String? = devicePrefs.bleReaderAddress
            var lastOutcome: BleConnectOutcome? = null

            try {
                // With 3 attempts, connectProgress shows 1/3, 2/3, 3/3 in turn, each set before
                // that attempt's delay.
                for (attempt in 1..policy.attempts) {
                    _connectProgress.value = BleConnectProgress(attempt, policy.attempts)

                    val delayMs = policy.delayBeforeAttemptMs(attempt)
                    if (delayMs > 0) delay(delayMs)
                    // The radio may have been switched off during the delay; the loop stops at
                    // once instead of spending its remaining attempts.
                    if (!isBluetoothEnabled) return@withLock Result.failure(IllegalStateException("Bluetooth desativado"))

                    // Scan por tentativa, condicionado ao perfil.
                    if (policy.shouldScan(hasTargetAddress = address != null, previousOutcome = lastOutcome)) {
                        // A scan that finds nothing records NOT_FOUND and moves on; address keeps
                        // its earlier value for a later attempt that does not scan.
                        val device = scanForReader()
                        if (device == null) {
                            lastOutcome = BleConnectOutcome.NOT_FOUND
                            Log.w(TAG, "Tentativa $attempt/${policy.attempts}: leitor não encontrado no scan")
                            continue
                        }
                        // A found device replaces the saved address for the rest of the loop and,
                        // on success, in preferences.
                        address = device.address
                    }

                    // With no saved address and no scan this attempt, there is nothing to dial;
                    // the attempt is spent without changing lastOutcome.
                    val addr = address ?: continue
                    val outcome = connectToAddress(addr)
                    Log.i(TAG, "Tentativa $attempt/${policy.attempts} em $addr: $outcome")
                    if (outcome == BleConnectOutcome.CONNECTED) {
                        // Preferences are written only when the address changed.
                        if (devicePrefs.bleReaderAddress != addr) devicePrefs.bleReaderAddress = addr
                        // From now on an unexpected drop schedules reconnects.
                        autoReconnect = true
                        return@withLock Result.success(Unit)
                    }
                    lastOutcome = outcome
                }
                // Only the last outcome picks the message: NOT_FOUND, FAILED, NOT_FOUND gives the
                // "not found" text even though one attempt did reach a device.
                val msg = if (lastOutcome == BleConnectOutcome.NOT_FOUND) {
                    "Leitor EVOT não encontrado após ${policy.attempts} tentativas. Verifique se ele está ligado e próximo."
                } else {
                    "Não conectou ao leitor após ${policy.attempts} tentativas. Verifique se ele está ligado e próximo."
                }
                Result.failure(Exception(msg))
            } finally {
                // Garante limpar o N/M em qualquer saída: sucesso, esgotamento dos retries ou
                // cancelamento.
                _connectProgress.value = null
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun disconnect() {
        // Cleared first so a reconnect loop stops at its next autoReconnect check and a later
        // radio-on does not resume.
        autoReconnect = false
        reconnectJob?.cancel()
        closeGatt()
        _state.value = ConnectionState.DISCONNECTED
    }

    /** Desconecta e esquece o leitor. */
    fun forget() {
        disconnect()
        // With the address gone the reconnect loop returns at its null check and onRadioOn sees no
        // paired reader.
        devicePrefs.bleReaderAddress = null
    }

    @SuppressLint("MissingPermission")
    private suspend fun scanForReader(): BluetoothDevice? {
        // With no scanner, as when the radio is off, this returns null, the same as not finding a
        // reader.
        val scanner = adapter?.bluetoothLeScanner ?: return null
        _state.value = ConnectionState.SCANNING
        val result = CompletableDeferred<BluetoothDevice?>()
        val callback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, scanResult: ScanResult) {
                // The first result wins and later ones are ignored; the only filter is the service
                // UUID, so any nearby device advertising it can be taken.
                if (!result.isCompleted) result.complete(scanResult.device)
            }

            override fun onScanFailed(errorCode: Int) {
                Log.e(TAG, "Scan BLE falhou: $errorCode")
                if (!result.isCompleted) result.complete(null)
            }
        }
        // Filtra pelo serviço NUS.
        val filters = listOf(ScanFilter.Builder().setServiceUuid(ParcelUuid(NUS_SERVICE)).build())
        // Low-latency mode favours finding the reader fast within the timeout over power use.
        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        return try {
            scanner.startScan(filters, settings, callback)
            // The timeout turns a silent scan into null after 10 seconds.
            withTimeoutOrNull(SCAN_TIMEOUT_MS) { result.await() }
        } finally {
            try {
                // Runs on success, timeout and cancellation alike, so a cancelled connect never
                // leaves the scan running.
                scanner.stopScan(callback)
            } catch (_: Exception) {
                // adapter desligado durante o scan — ignora
            }
            // Reset only from SCANNING, so the state set by a connect is not overwritten.
            if (_state.value == ConnectionState.SCANNING) _state.value = ConnectionState.DISCONNECTED
        }
    }

    @SuppressLint("MissingPermission")
    private suspend fun connectToAddress(address: String): BleConnectOutcome {
        // getRemoteDevice rejects a malformed address with IllegalArgumentException; that and a
        // missing adapter both yield FAILED without touching the state.
        val device = try {
            adapter?.getRemoteDevice(address)
        } catch (_: IllegalArgumentException) {
            null
        } ?: return BleConnectOutcome.FAILED
        // Any previous Gatt is closed first so only one client callback owns the link.
        closeGatt()
        frameAssembler.reset()
        _state.value = ConnectionState.CONNECTING
        val connected = CompletableDeferred<Boolean>()
        // Set before connectGatt so the callback, which may fire at once, has a deferred to
        // complete.
        pendingConnect = connected
        // autoConnect false asks for a direct connection, and TRANSPORT_LE forces LE on dual-mode
        // devices.
        gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
        // null = não sinalizou a tempo (timeout); false = falha sinalizada pelo callback.
        val result = withTimeoutOrNull(CONNECT_TIMEOUT_MS) { connected.await() }
        pendingConnect = null
        val outcome = when (result) {
            true -> BleConnectOutcome.CONNECTED
            false -> BleConnectOutcome.FAILED
            null -> BleConnectOutcome.NO_RESPONSE
        }
        // A timed-out attempt may still hold an open Gatt; closing it stops a late callback from
        // raising CONNECTED after the attempt was given up.
        if (outcome != BleConnectOutcome.CONNECTED) {
            closeGatt()
            _state.value = ConnectionState.DISCONNECTED
        }
        return outcome
    }

    @SuppressLint("MissingPermission")
    private fun closeGatt() {
        try {
            // disconnect then close, each guarded, so a dead connection cannot stop the fields
            // below from being reset.
            gatt?.disconnect()
        } catch (_: Exception) {
            // Conexão Gatt morta — ignora
        }
        try {
            gatt?.close()
        } catch (_: Exception) {
            // idem
        }
        gatt = null
        rxCharacteristic = null
        mtu = DEFAULT_MTU
        // Wakes any writer waiting on a chunk with false.
        pendingWrite?.complete(false)
        pendingWrite = null
    }

    @SuppressLint("MissingPermission")
    private fun scheduleReconnect() {
        if (!autoReconnect) return
        // Only one reconnect job runs; a second drop while it runs adds nothing.
        if (reconnectJob?.isActive == true) return
        reconnectJob = scope.launch {
            // A 1ª tentativa sai após FIRST_RECONNECT_DELAY_MS; as seguintes, a cada RECONNECT_DELAY_MS.
            if (!isActive || !autoReconnect || _state.value == ConnectionState.CONNECTED) return@launch
            // With a reader that never answers, attempts start at about 1 s, then up to 8 s of
            // connect timeout plus 5 s between each try.
            delay(FIRST_RECONNECT_DELAY_MS)
            while (isActive && autoReconnect && _state.value != ConnectionState.CONNECTED) {
                val address = devicePrefs.bleReaderAddress ?: return@launch
                Log.d(TAG, "Tentando reconectar ao leitor $address...")
                // Each attempt takes connectMutex, so a manual connect that began in the meantime
                // runs first or afterwards, never together with it.
                val ok = connectMutex.withLock {
                    // If a manual connect already succeeded or disconnect ran, the attempt counts
                    // as done and the loop ends without dialing.
                    if (!autoReconnect || _state.value == ConnectionState.CONNECTED) true
                    else connectToAddress(address) == BleConnectOutcome.CONNECTED
                }
                if (ok) return@launch
                if (!isActive || !autoReconnect || _state.value == ConnectionState.CONNECTED) return@launch
                delay(RECONNECT_DELAY_MS)
            }
        }
    }

    // ── GATT ──────────────────────────────────────────────────────────────────

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(bluetoothGatt: BluetoothGatt, status: Int, newState: Int) {
            Log.d(TAG, "onConnectionStateChange status=$status newState=$newState")
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    // If the MTU request cannot start, discovery starts here; otherwise
                    // onMtuChanged starts it once the exchange ends.
                    if (!bluetoothGatt.requestMtu(REQUESTED_MTU)) bluetoothGatt.discoverServices()
                }
                BluetoothProfile.STATE_DISCONNECTED -> {
                    // Read before closeGatt and the state reset, which would hide whether the link
                    // had fully come up.
                    val wasConnected = _state.value == ConnectionState.CONNECTED
                    Log.w(TAG, "Leitor desconectado (gatt status=$status, wasConnected=$wasConnected)")
                    // Fails an attempt in progress at once instead of letting it wait out the
                    // timeout.
                    pendingConnect?.complete(false)
                    closeGatt()
                    _state.value = ConnectionState.DISCONNECTED
                    // Only losing a fully ready link emits "disconnected" and schedules
                    // reconnects; a failed attempt leaves retrying to connect or to the running
                    // loop.
                    if (wasConnected) {
                        _messages.tryEmit(EvotBleMessage(event = "disconnected"))
                        scheduleReconnect()
                    }
                }
            }
        }

        override fun onMtuChanged(bluetoothGatt: BluetoothGatt, newMtu: Int, status: Int) {
            // A failed exchange keeps the previous MTU, and discovery still proceeds, so the link
            // works with smaller chunks.
            if (status == BluetoothGatt.GATT_SUCCESS) mtu = newMtu
            Log.d(TAG, "MTU negociado: $newMtu (status=$status)")
            bluetoothGatt.discoverServices()
        }

        override fun onServicesDiscovered(bluetoothGatt: BluetoothGatt, status: Int) {
            // Failed discovery fails the attempt; the Gatt is closed by connectToAddress.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                pendingConnect?.complete(false)
                return
            }
            val service = bluetoothGatt.getService(NUS_SERVICE)
            val rx = service?.getCharacteristic(RX_CHAR)
            val tx = service?.getCharacteristic(TX_CHAR)
            if (service == null || rx == null || tx == null) {
                Log.e(TAG, "Serviço NUS/characteristics não encontrados no device")
                pendingConnect?.complete(false)
                return
            }
            // Saved for write; it stays set only while the link is open, as closeGatt clears it.
            rxCharacteristic = rx
            bluetoothGatt.setCharacteristicNotification(tx, true)
            val cccd = tx.getDescriptor(CCCD)
            // Without a CCCD the reader counts as ready at once; with one, readiness waits for
            // onDescriptorWrite.
            if (cccd != null) {
                @Suppress("DEPRECATION")
                cccd.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                @Suppress("DEPRECATION")
                bluetoothGatt.writeDescriptor(cccd)
            } else {
                onReaderReady()
            }
        }

        override fun onDescriptorWrite(bluetoothGatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            // Only the CCCD write decides the attempt; other descriptor writes are ignored.
            if (descriptor.uuid != CCCD) return
            // Notifications off means no reader message would ever arrive: the attempt fails.
            if (status == BluetoothGatt.GATT_SUCCESS) onReaderReady() else pendingConnect?.complete(false)
        }

        override fun onCharacteristicWrite(
            bluetoothGatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            status: Int,
        ) {
            // Completes whichever chunk write is pending; with none pending the result is dropped.
            pendingWrite?.complete(status == BluetoothGatt.GATT_SUCCESS)
        }

        @Deprecated("Deprecated in API 33; onCharacteristicChanged(gatt, characteristic, value) assume nas novas")
        @Suppress("DEPRECATION")
        override fun onCharacteristicChanged(
            bluetoothGatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
        ) {
            // Older platforms deliver the value on the characteristic; both overloads feed the
            // same handler.
            characteristic.value?.let { handleIncoming(it) }
        }

        // API 33+.
        override fun onCharacteristicChanged(
            bluetoothGatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            value: ByteArray,
        ) {
            // Newer platforms pass the value directly instead of reading it from the
            // characteristic.
            handleIncoming(value)
        }
    }

    private fun onReaderReady() {
        // The state is set before the deferred is completed, so connectToAddress and write already
        // see CONNECTED when the attempt returns.
        _state.value = ConnectionState.CONNECTED
        pendingConnect?.complete(true)
        _messages.tryEmit(EvotBleMessage(event = "connected"))
        Log.d(TAG, "Leitor EVOT conectado e notificações ativas")
    }

    private fun handleIncoming(bytes: ByteArray) {
        val text = bytes.toString(Charsets.UTF_8)
        // Synchronized so appends from separate callback calls cannot interleave inside the
        // assembler's buffer.
        val frames = synchronized(frameAssembler) { frameAssembler.append(text) }
        for (frame in frames) {
            try {
                // Gson returns null for empty input, which is skipped; a parse error drops only
                // that frame and the rest of the list is still handled.
                val msg = gson.fromJson(frame, EvotBleMessage::class.java) ?: continue
                Log.d(TAG, "Mensagem do leitor: $msg")
                // Identity is saved before emitting, so a collector reacting to the message
                // already finds it in preferences.
                persistIdentity(msg)
                _messages.tryEmit(msg)
            } catch (e: Exception) {
                Log.w(TAG, "Frame inválido do leitor: $frame")
            }
        }
    }

    /** Guarda MAC/firmware/modelo/fila do leitor quando a mensagem traz a identidade. */
    private fun persistIdentity(msg: EvotBleMessage) {
        // mac is stored as given, while fw and model are stored only when non-blank and queue only
        // when non-null, so such fields never erase a saved value.
        if (!msg.hasIdentity) return
        devicePrefs.bleReaderMac = msg.mac
        msg.fw?.takeIf { it.isNotBlank() }?.let { devicePrefs.bleReaderFirmware = it }
        msg.model?.takeIf { it.isNotBlank() }?.let { devicePrefs.bleReaderModel = it }
        msg.queue?.let { devicePrefs.bleReaderQueue = it }
    }

    // ── Comandos App → Leitor ─────────────────────────────────────────────────

    /** Envia o payload ao leitor, fragmentado no MTU. */
    @SuppressLint("MissingPermission")
    suspend fun write(payload: String): Result<Unit> {
        // Snapshot once so the checks and the loop use the same Gatt and characteristic even if
        // closeGatt clears the fields meanwhile.
        val bluetoothGatt = gatt
        val char = rxCharacteristic
        if (_state.value != ConnectionState.CONNECTED || bluetoothGatt == null || char == null) {
            return Result.failure(IllegalStateException("Leitor BLE não conectado"))
        }
        return writeMutex.withLock {
            try {
                val bytes = payload.toByteArray(Charsets.UTF_8)
                // ATT takes 3 bytes per write: MTU 185 gives 182-byte chunks, so a 400-byte
                // payload goes as 182, 182 and 36; MTU 23 gives 20.
                val chunkSize = (mtu - 3).coerceAtLeast(20)
                // Write with response is preferred when supported; otherwise chunks go without
                // response.
                val writeType = if (char.properties and BluetoothGattCharacteristic.PROPERTY_WRITE != 0) {
                    BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                } else {
                    BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                }
                var offset = 0
                while (offset < bytes.size) {
                    val end = minOf(offset + chunkSize, bytes.size)
                    val chunk = bytes.copyOfRange(offset, end)
                    val ok = CompletableDeferred<Boolean>()
                    // Set before starting the write so the callback can complete it, and cleared
                    // after each chunk so a late callback cannot complete the next one.
                    pendingWrite = ok
                    @Suppress("DEPRECATION")
                    char.value = chunk
                    char.writeType = writeType
                    @Suppress("DEPRECATION")
                    val started = bluetoothGatt.writeCharacteristic(char)
                    // writeCharacteristic returning false means the write never began, such as
                    // while another GATT operation is running.
                    if (!started) {
                        pendingWrite = null
                        return@withLock Result.failure(Exception("Falha ao iniciar escrita BLE"))
                    }
                    // Aguarda a confirmação no callback, com timeout.
                    val success = withTimeoutOrNull(WRITE_TIMEOUT_MS) { ok.await() } ?: false
                    // Chunks already confirmed stay delivered; a failure in the middle leaves the
                    // reader with only part of the payload.
                    pendingWrite = null
                    if (!success) return@withLock Result.failure(Exception("Escrita BLE não confirmada"))
                    offset = end
                }
                Log.d(TAG, "Payload enviado ao leitor: ${payload.trim()}")
                Result.success(Unit)
            } catch (e: CancellationException) {
                // withTimeoutOrNull returns null on its own timeout, so this catches only the
                // caller's cancellation, which must propagate instead of becoming a failure
                // result.
                throw e // a cancelled caller stops here; not a failure
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }

    companion object {
        private const val TAG = "EvotBleReader"

        /**
         * The reader sends on TX_CHAR notifications and receives on RX_CHAR writes; all three are
         * read only in discovery and scanning.
         */
        val NUS_SERVICE: UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E")
        val RX_CHAR: UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E")
        val TX_CHAR: UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E")
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        const val DEVICE_NAME = "EVOT RFID"

        /**
         * CONNECT_TIMEOUT_MS bounds one attempt; a full reconnect cycle is that plus
         * RECONNECT_DELAY_MS.
         */
        private const val SCAN_TIMEOUT_MS = 10_000L
        private const val CONNECT_TIMEOUT_MS = 8_000L
        private const val WRITE_TIMEOUT_MS = 4_000L
        private const val RECONNECT_DELAY_MS = 5_000L
        private const val FIRST_RECONNECT_DELAY_MS = 1_000L
        /**
         * 23 is the default BLE ATT MTU, used until onMtuChanged reports success.
         */
        private const val DEFAULT_MTU = 23
        private const val REQUESTED_MTU = 185

        /** Permissões de scan/connect conforme a versão do SO. */
        fun requiredPermissions(): Array<String> =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Android 12 and later use the scan and connect permissions; earlier versions need
                // fine location to scan.
                arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
            } else {
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
            }

        /**
         * Every permission must be granted; one missing makes connect fail with SecurityException.
         */
        fun hasPermissions(context: Context): Boolean = requiredPermissions().all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }
}
