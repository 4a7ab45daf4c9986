package com.cyvotix.validador.data.repository

import com.cyvotix.validador.data.dao.PassengerWithFaceTokenDao
import com.cyvotix.validador.data.local.CryptoManager
import com.cyvotix.validador.data.model.PassengerWithFaceToken
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Repositório de [PassengerWithFaceToken] com criptografia em repouso.
 *
 * **O que é criptografado:** [PassengerWithFaceToken.faceToken]; além disso grava-se
 * [PassengerWithFaceToken.faceTokenHash] (índice cego, derivado do token em claro). No Room
 * grava-se sempre o payload criptografado e o blind index; quem chama recebe o valor em claro.
 */
class PassengerWithFaceTokenRepository(
    private val passengerWithFaceTokenDao: PassengerWithFaceTokenDao
) {
    suspend fun insert(passengerWithFaceToken: PassengerWithFaceToken) {
        // Criptografa e gera o blind index antes de salvar -- o token biométrico nunca deve
        // chegar ao SQLite/Room em claro.
        passengerWithFaceTokenDao.insert(encryptForStorage(passengerWithFaceToken))
    }

    suspend fun update(passengerWithFaceToken: PassengerWithFaceToken) {
        // Re-encrypts and recomputes the hash so that a changed token stays findable through
        // getByFaceToken.
        passengerWithFaceTokenDao.update(encryptForStorage(passengerWithFaceToken))
    }

    suspend fun delete(passengerWithFaceToken: PassengerWithFaceToken) {
        // Applies the same transformation as insert, so the entity given to the DAO carries the
        // stored form.
        passengerWithFaceTokenDao.delete(encryptForStorage(passengerWithFaceToken))
    }

    suspend fun getByPassengerId(passengerId: Int): PassengerWithFaceToken? {
        val row = passengerWithFaceTokenDao.getByPassengerId(passengerId) ?: return null
        return decryptForCaller(row)
    }

    suspend fun getByFaceToken(plainFaceToken: String): PassengerWithFaceToken? {
        // Lookup goes through the blind index because the stored faceToken is randomized. The
        // argument must be the plaintext token.
        val tokenHash = CryptoManager.blindIndex(plainFaceToken)
        val row = passengerWithFaceTokenDao.getByFaceTokenHash(tokenHash) ?: return null
        return decryptForCaller(row)
    }

    fun getAll(): Flow<List<PassengerWithFaceToken>> {
        // Decryption runs on every list the DAO emits.
        return passengerWithFaceTokenDao.getAll().map { list -> list.map(::decryptForCaller) }
    }

    /**
     * Works by id only, so no encryption is needed.
     */
    suspend fun deleteByPassengerId(passengerId: Int) {
        passengerWithFaceTokenDao.deleteByPassengerId(passengerId)
    }

    suspend fun getByDevice(device: String): List<PassengerWithFaceToken> {
        return passengerWithFaceTokenDao.getByDevice(device).map(::decryptForCaller)
    }

    suspend fun deleteAll() {
        passengerWithFaceTokenDao.deleteAll()
    }

    /**
     * Monta a versão criptografada de [entity] para gravar no banco: substitui
     * [PassengerWithFaceToken.faceToken] pelo valor criptografado e preenche
     * [PassengerWithFaceToken.faceTokenHash] (índice cego, derivado do token em claro) para a
     * busca por igualdade [getByFaceToken] continuar funcionando mesmo com o valor em
     * repouso randomizado.
     */
    private fun encryptForStorage(entity: PassengerWithFaceToken): PassengerWithFaceToken {
        // Both arguments read entity.faceToken, the plaintext. The hash must never come from the
        // encrypted value, because that value is randomized and lookups would never match.
        return entity.copy(
            faceToken = CryptoManager.encrypt(entity.faceToken),
            faceTokenHash = CryptoManager.blindIndex(entity.faceToken)
        )
    }

    /**
     * Reverte [encryptForStorage]: descriptografa [PassengerWithFaceToken.faceToken]; os demais
     * campos seguem como estão.
     */
    private fun decryptForCaller(entity: PassengerWithFaceToken): PassengerWithFaceToken {
        // faceTokenHash is returned as stored, next to the plaintext token.
        return entity.copy(
            faceToken = CryptoManager.decrypt(entity.faceToken)
        )
    }
}
