package com.cyvotix.validador.data.local

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.Mac
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Cifra do faceToken em repouso. As chaves ficam no AndroidKeyStore, então nada aqui precisa de
 * Context (as migrações chamam estes métodos dentro de `migrate()`).
 * - [encrypt] é randomizado (AES-GCM, IV novo a cada chamada; "IV + cifra" em Base64);
 * - [blindIndex] é determinístico (HMAC-SHA256 do texto em claro), para buscas por igualdade.
 * Num host sem AndroidKeyStore as chaves vivem só enquanto o processo vive.
 */
object CryptoManager {
    private const val KEYSTORE = "AndroidKeyStore"
    private const val AES_ALIAS = "face_token_aes"
    private const val HMAC_ALIAS = "face_token_hmac"
    private const val IV_SIZE = 12

    private val aesKey: SecretKey by lazy {
        key(AES_ALIAS, KeyProperties.KEY_ALGORITHM_AES, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
    }
    private val hmacKey: SecretKey by lazy {
        key(HMAC_ALIAS, KeyProperties.KEY_ALGORITHM_HMAC_SHA256, KeyProperties.PURPOSE_SIGN)
    }

    fun encrypt(plain: String): String {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, aesKey)
        return Base64.encodeToString(cipher.iv + cipher.doFinal(plain.toByteArray()), Base64.NO_WRAP)
    }

    fun decrypt(cipherText: String): String {
        val bytes = Base64.decode(cipherText, Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, aesKey, GCMParameterSpec(128, bytes, 0, IV_SIZE))
        return String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE))
    }

    fun blindIndex(plain: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(hmacKey)
        return mac.doFinal(plain.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    private fun key(alias: String, algorithm: String, purposes: Int): SecretKey {
        val keyStore = runCatching { KeyStore.getInstance(KEYSTORE).apply { load(null) } }.getOrNull()
            ?: return KeyGenerator.getInstance(algorithm).generateKey()
        (keyStore.getKey(alias, null) as? SecretKey)?.let { return it }
        val generator = KeyGenerator.getInstance(algorithm, KEYSTORE)
        val spec = KeyGenParameterSpec.Builder(alias, purposes)
        if (algorithm == KeyProperties.KEY_ALGORITHM_AES) {
            spec.setBlockModes(KeyProperties.BLOCK_MODE_GCM).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
        }
        generator.init(spec.build())
        return generator.generateKey()
    }
}
