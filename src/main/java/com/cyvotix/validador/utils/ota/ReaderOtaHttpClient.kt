package com.cyvotix.validador.utils.ota

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// Transporte HTTP local do leitor em AP próprio. As chamadas são bloqueantes (rodar fora da Main).
//
//   POST /update  multipart campo "update"  — firmware .bin (sucesso: "SUCESSO")
//   POST /upload  multipart campo "file"    — áudio .wav individual
//   GET  /play    query ?file=NOME          — toca um .wav já provisionado
//   GET  /list
//   GET  /info
//
// O cliente OkHttp é injetado.
class ReaderOtaHttpClient(
    private val client: OkHttpClient,
    private val baseUrl: String = ReaderOtaCatalog.BASE_URL,
) {

    /** Sobe o firmware como multipart campo "update"; confirma o corpo "SUCESSO".
     * Tudo como Result (nada cai no chamador). */
    fun uploadFirmware(binary: ByteArray, fileName: String = "firmware.bin"): Result<Unit> = runCatching {
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(ReaderOtaCatalog.FIELD_FIRMWARE, fileName, binary.toRequestBody(OCTET_STREAM))
            .build()
        val request = Request.Builder().url("$baseUrl${ReaderOtaCatalog.PATH_UPDATE}").post(body).build()
        // use closes the response even when a check below throws, and runCatching turns that into
        // a failed Result.
        client.newCall(request).execute().use { response ->
            val responseBody = response.body?.string().orEmpty().trim()
            check(response.isSuccessful) { "o equipamento respondeu HTTP ${response.code}" }
            // The match is a case-insensitive substring, so surrounding text or "sucesso" still
            // counts.
            check(responseBody.contains(ReaderOtaCatalog.UPDATE_OK, ignoreCase = true)) {
                "o equipamento respondeu \"$responseBody\" (esperado ${ReaderOtaCatalog.UPDATE_OK})"
            }
        }
    }

    /** Envia um .wav individual como multipart campo "file". Não-2xx/IO ⇒ Result de falha. */
    fun uploadAudio(wav: ByteArray, fileName: String): Result<Unit> = runCatching {
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(ReaderOtaCatalog.FIELD_AUDIO, fileName, wav.toRequestBody(OCTET_STREAM))
            .build()
        val request = Request.Builder().url("$baseUrl${ReaderOtaCatalog.PATH_UPLOAD}").post(body).build()
        // Audio has no confirmation body, so any 2xx counts as accepted.
        client.newCall(request).execute().use { response ->
            check(response.isSuccessful) { "o equipamento respondeu HTTP ${response.code} ao receber $fileName" }
        }
    }

    fun info(): Result<String> = get(ReaderOtaCatalog.PATH_INFO)

    fun listFiles(): Result<String> = get(ReaderOtaCatalog.PATH_LIST)

    /** Tocar um .wav provisionado (ex.: play("bip.wav")). */
    fun play(fileName: String): Result<Unit> =
        get("${ReaderOtaCatalog.PATH_PLAY}?file=$fileName").map { }

    private fun get(path: String): Result<String> = runCatching {
        val request = Request.Builder().url("$baseUrl$path").get().build()
        client.newCall(request).execute().use { response ->
            check(response.isSuccessful) { "o equipamento respondeu HTTP ${response.code} em $path" }
            // A missing body becomes an empty string, not a failure.
            response.body?.string().orEmpty()
        }
    }

    private companion object {
        /**
         * Both uploads send raw bytes under this same media type.
         */
        private val OCTET_STREAM = "application/octet-stream".toMediaType()
    }
}
