package com.cyvotix.validador.utils

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.edit
import com.cyvotix.validador.data.repository.ValidatorConfigCatalog
import com.cyvotix.validador.utils.deviceUtilities.DeviceInfoUtils

/**
 * Singleton over the private "device_preferences" file. Every setter goes through core-ktx `edit`,
 * which applies by default, so the write reaches disk asynchronously while readers in this process
 * see the new value at once.
 */
class DevicePreferences private constructor(context: Context) {

    private val appContext = context.applicationContext
    private val sharedPref: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val PREFS_NAME = "device_preferences"

        private const val KEY_FIRST_ACCESS = "first_access"
        private const val KEY_INSTALL_DATE = "install_date"
        private const val KEY_CLIENT_CODE = "client_code"
        private const val KEY_VALIDATOR_CODE = "validator_code"
        private const val KEY_DEVICE_TYPE = "device_type"
        private const val KEY_VALIDATOR_KIND = "validator_kind"
        private const val KEY_NIGHT_MODE = "night_mode_override"
        private const val KEY_INITIAL_BACKUP = "initial_backup_date"
        private const val KEY_DRIVER_LOGGED = "driver_logged_id"
        private const val KEY_ANDROID_ID = "android_id"
        private const val KEY_BACKUP_IMAGES = "backup_images"
        private const val KEY_LOAD_COMPLETE = "load_complete"
        private const val KEY_VALIDATOR_VOLUME_OVERRIDE = "validator_volume_override"

        private const val KEY_API_BASE_URL = "api_base_url"
        private const val KEY_FACIAL_PHOTOS_URL = "facial_photos_url"
        private const val KEY_READER_OTA_BASE_URL = "reader_ota_base_url"
        private const val KEY_BLOCKED_BEEP_VOLUME = "blocked_beep_volume"

        // Detalhes da leitora BLE pareada.
        private const val KEY_BLE_READER_ADDRESS = "ble_reader_address"
        private const val KEY_BLE_READER_MAC = "ble_reader_mac"
        private const val KEY_BLE_READER_FIRMWARE = "ble_reader_firmware"
        private const val KEY_BLE_READER_MODEL = "ble_reader_model"
        private const val KEY_BLE_READER_QUEUE = "ble_reader_queue"

        private const val KEY_ASSET_NAME = "asset_name"
        private const val KEY_ASSET_NAME_IN_USE = "asset_name_in_use"
        private const val KEY_RE_ENROLL_PENDING = "re_enroll_pending"

        private const val KEY_WATERMARK_PASSAGEIROS = "watermark_passageiros"
        private const val KEY_WATERMARK_BLOCOS = "watermark_blocos"
        private const val KEY_WATERMARK_CONFIG = "watermark_config"
        private const val KEY_LAST_SYNC_UTC = "last_sync_utc"

        private const val KEY_VERSION_BELOW_SOFT = "version_below_soft"
        private const val KEY_VERSION_BELOW_HARD = "version_below_hard"
        private const val KEY_VERSION_SYNC_BLOCKED = "version_sync_blocked"
        private const val KEY_VERSION_GRACE_EXPIRES_UTC = "version_grace_expires_utc"

        private const val KEY_SERVER_CLOCK_OFFSET_MS = "server_clock_offset_ms"
        private const val KEY_SERVER_CLOCK_SAMPLED_AT = "server_clock_sampled_at_elapsed_realtime"
        private const val KEY_SERVER_CLOCK_SAMPLE_RTT_MS = "server_clock_sample_rtt_ms"
        private const val KEY_SERVER_CLOCK_SOURCE = "server_clock_source"
        private const val KEY_SERVER_CLOCK_BOOT_COUNT = "server_clock_boot_count"

        const val BLE_READER_QUEUE_UNKNOWN: Int = -1

        const val BLOCKED_BEEP_VOLUME_MIN: Int = 0
        const val BLOCKED_BEEP_VOLUME_MAX: Int = 10
        private const val DEFAULT_BLOCKED_BEEP_VOLUME: Int = 8

        private const val DEFAULT_FIRST_ACCESS = true
        private const val DEFAULT_DEVICE_TYPE = 0
        private const val DEFAULT_BACKUP_IMAGES = false
        private const val DEFAULT_LOAD_COMPLETE = false

        // Volatile so a thread that skips the lock on the fast path still sees a fully constructed
        // instance.
        @Volatile
        private var instance: DevicePreferences? = null

        // Double-checked locking builds exactly one instance per process. Only the application
        // context is kept, so no Activity passed in here is retained.
        fun getInstance(context: Context): DevicePreferences {
            return instance ?: synchronized(this) {
                instance ?: DevicePreferences(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }

    var firstAccess: Boolean
        get() = sharedPref.getBoolean(KEY_FIRST_ACCESS, DEFAULT_FIRST_ACCESS)
        set(value) = sharedPref.edit { putBoolean(KEY_FIRST_ACCESS, value) }

    /**
     * For the plain String properties, setting null makes putString remove the key, so the getter
     * returns null again.
     */
    var installDate: String?
        get() = sharedPref.getString(KEY_INSTALL_DATE, null)
        set(value) = sharedPref.edit { putString(KEY_INSTALL_DATE, value) }

    var clientCode: String?
        get() = sharedPref.getString(KEY_CLIENT_CODE, null)
        set(value) = sharedPref.edit { putString(KEY_CLIENT_CODE, value) }

    /**
     * Base URL completa da API. Removida junto com o código do cliente em
     * [clearClientCode].
     */
    var apiBaseUrl: String?
        get() = sharedPref.getString(KEY_API_BASE_URL, null)
        set(value) = sharedPref.edit { putString(KEY_API_BASE_URL, value) }

    /** Endereço do zip de fotos faciais; null usa o endereço fixo de FacialSettings. */
    var facialPhotosUrl: String?
        get() = sharedPref.getString(KEY_FACIAL_PHOTOS_URL, null)
        set(value) = sharedPref.edit { putString(KEY_FACIAL_PHOTOS_URL, value) }

    /** Endereço HTTP do leitor na rede dele; null usa ReaderOtaCatalog.BASE_URL. */
    var readerOtaBaseUrl: String?
        get() = sharedPref.getString(KEY_READER_OTA_BASE_URL, null)
        set(value) = sharedPref.edit { putString(KEY_READER_OTA_BASE_URL, value) }

    /**
     * Volume do tom do leitor quando o código lido é bloqueado, limitado a
     * [BLOCKED_BEEP_VOLUME_MIN]..[BLOCKED_BEEP_VOLUME_MAX].
     */
    var blockedBeepVolume: Int
        get() = sharedPref.getInt(KEY_BLOCKED_BEEP_VOLUME, DEFAULT_BLOCKED_BEEP_VOLUME)
        set(value) = sharedPref.edit {
            // Clamps before storing, e.g. 15 → 10 and -3 → 0. The getter does not clamp and
            // returns 8 until something is saved.
            putInt(KEY_BLOCKED_BEEP_VOLUME, value.coerceIn(BLOCKED_BEEP_VOLUME_MIN, BLOCKED_BEEP_VOLUME_MAX))
        }

    /**
     * Endereço da leitora BLE pareada. `null` remove o valor salvo.
     */
    var bleReaderAddress: String?
        get() = sharedPref.getString(KEY_BLE_READER_ADDRESS, null)
        set(value) = sharedPref.edit {
            // Only null removes the key here. An empty or blank address is still stored, unlike
            // the MAC, firmware and model setters below.
            if (value == null) remove(KEY_BLE_READER_ADDRESS) else putString(KEY_BLE_READER_ADDRESS, value)
        }

    /**
     * MAC reportado pela leitora BLE. Valor nulo ou em branco remove o valor salvo.
     */
    var bleReaderMac: String?
        get() = sharedPref.getString(KEY_BLE_READER_MAC, null)
        set(value) = sharedPref.edit {
            // A blank value such as "  " is treated like null, so a stored MAC is never blank.
            if (value.isNullOrBlank()) remove(KEY_BLE_READER_MAC) else putString(KEY_BLE_READER_MAC, value)
        }

    /** Versão do firmware da leitora. */
    var bleReaderFirmware: String?
        get() = sharedPref.getString(KEY_BLE_READER_FIRMWARE, null)
        set(value) = sharedPref.edit {
            if (value.isNullOrBlank()) remove(KEY_BLE_READER_FIRMWARE) else putString(KEY_BLE_READER_FIRMWARE, value)
        }

    /** Modelo da leitora. */
    var bleReaderModel: String?
        get() = sharedPref.getString(KEY_BLE_READER_MODEL, null)
        set(value) = sharedPref.edit {
            if (value.isNullOrBlank()) remove(KEY_BLE_READER_MODEL) else putString(KEY_BLE_READER_MODEL, value)
        }

    /**
     * Último tamanho da fila reportado pela leitora.
     * [BLE_READER_QUEUE_UNKNOWN] enquanto nenhum valor foi salvo.
     */
    var bleReaderQueue: Int
        get() = sharedPref.getInt(KEY_BLE_READER_QUEUE, BLE_READER_QUEUE_UNKNOWN)
        set(value) = sharedPref.edit { putInt(KEY_BLE_READER_QUEUE, value) }

    /**
     * Watermark das validações de passageiros. `null` remove o valor salvo.
     */
    var watermarkPassageiros: String?
        get() = sharedPref.getString(KEY_WATERMARK_PASSAGEIROS, null)
        set(value) = sharedPref.edit {
            // Only null removes the key. An empty string is stored and read back as "", not null.
            if (value == null) remove(KEY_WATERMARK_PASSAGEIROS)
            else putString(KEY_WATERMARK_PASSAGEIROS, value)
        }

    /** Idem [watermarkPassageiros], para o tipo de validação `blocos`. */
    var watermarkBlocos: String?
        get() = sharedPref.getString(KEY_WATERMARK_BLOCOS, null)
        set(value) = sharedPref.edit {
            if (value == null) remove(KEY_WATERMARK_BLOCOS)
            else putString(KEY_WATERMARK_BLOCOS, value)
        }

    /** Idem [watermarkPassageiros], para a configuração. */
    var watermarkConfig: String?
        get() = sharedPref.getString(KEY_WATERMARK_CONFIG, null)
        set(value) = sharedPref.edit {
            if (value == null) remove(KEY_WATERMARK_CONFIG)
            else putString(KEY_WATERMARK_CONFIG, value)
        }

    var validatorCode: String?
        get() = sharedPref.getString(KEY_VALIDATOR_CODE, null)
        set(value) = sharedPref.edit { putString(KEY_VALIDATOR_CODE, value) }

    /**
     * Reads 0 until a value is saved.
     */
    var deviceType: Int
        get() = sharedPref.getInt(KEY_DEVICE_TYPE, DEFAULT_DEVICE_TYPE)
        set(value) = sharedPref.edit { putInt(KEY_DEVICE_TYPE, value) }

    /**
     * Tipo de validador. `null` enquanto nenhum valor foi salvo.
     */
    var validatorKind: String?
        get() = sharedPref.getString(KEY_VALIDATOR_KIND, null)
        set(value) = sharedPref.edit { putString(KEY_VALIDATOR_KIND, value) }

    /**
     * Override manual do tema. `-1` enquanto nenhum valor foi salvo.
     */
    var nightMode: Int
        get() = sharedPref.getInt(KEY_NIGHT_MODE, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        set(value) = sharedPref.edit { putInt(KEY_NIGHT_MODE, value) }

    var initialBackup: String?
        get() = sharedPref.getString(KEY_INITIAL_BACKUP, null)
        set(value) = sharedPref.edit { putString(KEY_INITIAL_BACKUP, value) }

    var driverLogged: String?
        get() = sharedPref.getString(KEY_DRIVER_LOGGED, null)
        set(value) = sharedPref.edit { putString(KEY_DRIVER_LOGGED, value) }

    /**
     * Android ID do dispositivo.
     *
     * Quando o valor salvo está vazio ou é `"unknown"`, o getter consulta o
     * sistema e, se obtiver um valor válido, persiste-o em [sharedPref] sob a
     * mesma chave.
     */
    var androidId: String?
        get() {
            // Reading can write. A blank or "unknown" value is replaced on the first valid value
            // from the system.
            val saved = sharedPref.getString(KEY_ANDROID_ID, null)
            if (!saved.isNullOrBlank() && saved != "unknown") return saved
            val fresh = DeviceInfoUtils.getAndroidId(appContext)
            if (fresh.isNotBlank() && fresh != "unknown") {
                sharedPref.edit { putString(KEY_ANDROID_ID, fresh) }
                // Returns the value just read from the system, since the background write may not
                // have reached disk yet.
                return fresh
            }
            // Nem o valor salvo nem o do sistema são válidos: retorna o salvo.
            return saved
        }
        set(value) = sharedPref.edit { putString(KEY_ANDROID_ID, value) }

    /**
     * Preferência "Backup de imagens" da tela de configurações. Desligada por padrão.
     */
    var backupImages: Boolean
        get() = sharedPref.getBoolean(KEY_BACKUP_IMAGES, DEFAULT_BACKUP_IMAGES)
        set(value) = sharedPref.edit { putBoolean(KEY_BACKUP_IMAGES, value) }

    var loadComplete: Boolean
        get() = sharedPref.getBoolean(KEY_LOAD_COMPLETE, DEFAULT_LOAD_COMPLETE)
        set(value) = sharedPref.edit { putBoolean(KEY_LOAD_COMPLETE, value) }

    /**
     * Override de volume do validador (0..10) definido no terminal.
     * `null` = sem override; o valor é removido de [KEY_VALIDATOR_VOLUME_OVERRIDE].
     */
    var validatorVolumeOverride: Int?
        get() = if (sharedPref.contains(KEY_VALIDATOR_VOLUME_OVERRIDE)) {
            // The getter returns null only when the key is absent, so a stored 0 stays distinct
            // from "no override". ValidatorConfigCatalog.INT_DEFAULTS must contain
            // "validator.volume", because getValue is evaluated on every read that finds the key.
            sharedPref.getInt(
                KEY_VALIDATOR_VOLUME_OVERRIDE,
                ValidatorConfigCatalog.INT_DEFAULTS.getValue("validator.volume"),
            )
        } else null
        set(value) = sharedPref.edit {
            if (value == null) remove(KEY_VALIDATOR_VOLUME_OVERRIDE)
            else putInt(KEY_VALIDATOR_VOLUME_OVERRIDE, value.coerceIn(0, 10))
        }

    fun clear() {
        // Wipes every key in this file, not just one group. Afterwards firstAccess reads true
        // again, nightMode reads -1, bleReaderQueue reads BLE_READER_QUEUE_UNKNOWN, and the next
        // androidId read queries the system again.
        sharedPref.edit { clear() }
    }

    fun clearClientCode() {
        // Both keys are removed in one edit, so no reader sees a client code without its base URL
        // or the reverse.
        sharedPref.edit {
            remove(KEY_CLIENT_CODE)
            remove(KEY_API_BASE_URL)
        }
    }

    // ---- Relógio do servidor ------------------------------------------------

    /**
     * Offset do relógio do servidor em millis.
     * `null` quando nenhuma amostra foi salva ainda.
     */
    var serverClockOffsetMs: Long?
        get() = if (sharedPref.contains(KEY_SERVER_CLOCK_OFFSET_MS)) {
            // The contains check is needed because 0 is a valid offset. Without it, an unsampled
            // clock would look like one in perfect sync.
            sharedPref.getLong(KEY_SERVER_CLOCK_OFFSET_MS, 0L)
        } else null
        set(value) = sharedPref.edit {
            if (value == null) remove(KEY_SERVER_CLOCK_OFFSET_MS)
            else putLong(KEY_SERVER_CLOCK_OFFSET_MS, value)
        }

    /**
     * `SystemClock.elapsedRealtime()` no momento em que o offset foi capturado.
     */
    var serverClockSampledAtElapsedRealtime: Long?
        get() = if (sharedPref.contains(KEY_SERVER_CLOCK_SAMPLED_AT)) {
            // Same pattern as the offset. The value is on the elapsedRealtime time base, which
            // restarts at boot.
            sharedPref.getLong(KEY_SERVER_CLOCK_SAMPLED_AT, 0L)
        } else null
        set(value) = sharedPref.edit {
            if (value == null) remove(KEY_SERVER_CLOCK_SAMPLED_AT)
            else putLong(KEY_SERVER_CLOCK_SAMPLED_AT, value)
        }

    /** RTT (ms) da amostra escolhida. */
    var serverClockSampleRttMs: Long?
        get() = if (sharedPref.contains(KEY_SERVER_CLOCK_SAMPLE_RTT_MS)) {
            // Null means no sample was saved. A stored 0 ms RTT reads back as 0.
            sharedPref.getLong(KEY_SERVER_CLOCK_SAMPLE_RTT_MS, 0L)
        } else null
        set(value) = sharedPref.edit {
            if (value == null) remove(KEY_SERVER_CLOCK_SAMPLE_RTT_MS)
            else putLong(KEY_SERVER_CLOCK_SAMPLE_RTT_MS, value)
        }

    /** Origem do offset, ou null se ainda não sincronizado. */
    var serverClockSource: String?
        get() = sharedPref.getString(KEY_SERVER_CLOCK_SOURCE, null)
        set(value) = sharedPref.edit {
            // Each clock field is written in its own edit. This class has no call that writes the
            // offset, sample time, RTT and source together.
            if (value == null) remove(KEY_SERVER_CLOCK_SOURCE)
            else putString(KEY_SERVER_CLOCK_SOURCE, value)
        }

    /** Boot do aparelho ([bootCount]) em que a amostra foi capturada. */
    var serverClockBootCount: Int?
        get() = if (sharedPref.contains(KEY_SERVER_CLOCK_BOOT_COUNT)) {
            sharedPref.getInt(KEY_SERVER_CLOCK_BOOT_COUNT, 0)
        } else null
        set(value) = sharedPref.edit {
            if (value == null) remove(KEY_SERVER_CLOCK_BOOT_COUNT)
            else putInt(KEY_SERVER_CLOCK_BOOT_COUNT, value)
        }

    /** Boots do aparelho até agora (Settings.Global.BOOT_COUNT); muda a cada reinício. */
    val bootCount: Int
        get() = Settings.Global.getInt(appContext.contentResolver, Settings.Global.BOOT_COUNT, 0)

    // ---- Estado da verificação de versão --------------------------------------

    /** Versão atual está abaixo do limite suave. */
    var versionBelowSoft: Boolean
        get() = sharedPref.getBoolean(KEY_VERSION_BELOW_SOFT, false)
        set(value) = sharedPref.edit { putBoolean(KEY_VERSION_BELOW_SOFT, value) }

    /** Versão atual está abaixo do limite rígido. */
    var versionBelowHard: Boolean
        get() = sharedPref.getBoolean(KEY_VERSION_BELOW_HARD, false)
        set(value) = sharedPref.edit { putBoolean(KEY_VERSION_BELOW_HARD, value) }

    /**
     * Sincronização bloqueada pela verificação de versão.
     */
    var versionSyncBlocked: Boolean
        get() = sharedPref.getBoolean(KEY_VERSION_SYNC_BLOCKED, false)
        set(value) = sharedPref.edit { putBoolean(KEY_VERSION_SYNC_BLOCKED, value) }

    /**
     * Momento UTC em que a carência expira. `null` remove o valor salvo.
     */
    var versionGraceExpiresUtc: String?
        get() = sharedPref.getString(KEY_VERSION_GRACE_EXPIRES_UTC, null)
        set(value) = sharedPref.edit {
            // Kept as a String, so this class does not check its format. Only null removes the
            // key.
            if (value == null) remove(KEY_VERSION_GRACE_EXPIRES_UTC)
            else putString(KEY_VERSION_GRACE_EXPIRES_UTC, value)
        }

    /**
     * Momento UTC da última sincronização. `null` remove o valor salvo.
     */
    var lastSyncUtc: String?
        get() = sharedPref.getString(KEY_LAST_SYNC_UTC, null)
        set(value) = sharedPref.edit {
            if (value == null) remove(KEY_LAST_SYNC_UTC)
            else putString(KEY_LAST_SYNC_UTC, value)
        }

    /**
     * Nome do ativo. Valor nulo ou em branco remove o valor salvo.
     */
    var assetName: String?
        get() = sharedPref.getString(KEY_ASSET_NAME, null)
        set(value) = sharedPref.edit {
            // Null or blank removes the key, so a stored asset name is never blank.
            if (value.isNullOrBlank()) remove(KEY_ASSET_NAME)
            else putString(KEY_ASSET_NAME, value)
        }

    /**
     * Indica se o nome do ativo está em uso.
     */
    var assetNameInUse: Boolean
        get() = sharedPref.getBoolean(KEY_ASSET_NAME_IN_USE, false)
        set(value) = sharedPref.edit { putBoolean(KEY_ASSET_NAME_IN_USE, value) }

    /**
     * Marca que há um recadastro facial pendente.
     */
    var reEnrollPending: Boolean
        get() = sharedPref.getBoolean(KEY_RE_ENROLL_PENDING, false)
        set(value) = sharedPref.edit { putBoolean(KEY_RE_ENROLL_PENDING, value) }
}
