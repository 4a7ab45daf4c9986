package com.cyvotix.validador.data.services

import android.content.Context
import android.util.Log
import com.cyvotix.validador.App
import com.cyvotix.validador.data.model.Passenger
import com.cyvotix.validador.data.repository.PassengerWithFaceTokenRepository
import com.cyvotix.validador.utils.FacialImageUtils
import mcv.facepass.FacePassException
import java.nio.charset.StandardCharsets

/**
 * Enforces the backend's biometric retention authorization on the local device.
 *
 * A passenger's facial template is only authorized to be retained on the device
 * when `enableFacial == true` AND `deleteDate` is empty/null. Any other
 * combination means retention has been revoked, and the template must be wiped
 * locally.
 *
 * Biometric state is cleaned from three locations on the device:
 *   1. SDK-side template in the FacePass group.
 *   2. Stored face token row in the passenger-with-face-token repository.
 *   3. Cached face photo on disk.
 */
class BiometricRetentionEnforcer(
    private val context: Context,
    private val passengerWithFaceTokenRepository: PassengerWithFaceTokenRepository
) {

    /**
     * For each passenger in [syncedPassengers], wipes all local biometric
     * material (SDK template, stored face token, cached photo file) when
     * retention is no longer authorized. Per-passenger exceptions are logged
     * but do not abort the loop.
     */
    suspend fun enforce(syncedPassengers: List<Passenger>) {
        for (passenger in syncedPassengers) {
            // Authorized passengers keep all local biometric data. Only passengers whose retention
            // was revoked are wiped.
            if (isBiometricRetentionAuthorized(passenger)) continue
            wipe(passenger)
        }
    }

    /**
     * Authorized only when facial is explicitly enabled AND no deletion date
     * has been set.
     */
    private fun isBiometricRetentionAuthorized(passenger: Passenger): Boolean {
        // Example: enableFacial=true with a null or empty deleteDate keeps the template. Any
        // non-empty deleteDate, or enableFacial=false, wipes it.
        return passenger.enableFacial && passenger.deleteDate.isNullOrEmpty()
    }

    private suspend fun wipe(passenger: Passenger) {
        // Wrap in try/catch so a failure on one passenger never propagates and
        // aborts the loop.
        try {
            // 1 & 2. SDK template + stored face token
            val existing = passengerWithFaceTokenRepository.getByPassengerId(passenger.id)
            if (existing != null) {
                // The SDK removal must run before the stored row is deleted, because the row holds
                // the face token the SDK call needs.
                wipeFromFacePassSdk(existing.faceToken, passenger.id)
                // Runs even when the SDK removal was skipped or threw FacePassException, since
                // those are handled inside wipeFromFacePassSdk.
                passengerWithFaceTokenRepository.deleteByPassengerId(passenger.id)
                Log.i(
                    TAG,
                    "Biometric template wiped for passenger ${passenger.id} " +
                        "(server no longer authorizes retention: " +
                        "enableFacial=${passenger.enableFacial}, deleteDate=${passenger.deleteDate})"
                )
            }

            // 3. Cached face photo file
            passenger.photoUrl?.let { photoLocalPath ->
                val fileNameWithoutExt = FacialImageUtils.extractFileNameWithoutExtension(photoLocalPath)
                // The photo is deleted even when no face token row exists. A null file means no
                // deletion.
                FacialImageUtils.getFacialPassengerImageFile(context, fileNameWithoutExt)?.delete()
            }
        } catch (e: Exception) {
            Log.e(
                TAG,
                "Failed to wipe biometric data for passenger ${passenger.id}: ${e.message}",
                e
            )
        }
    }

    /**
     * Removes the passenger's face template from the FacePass group, using the
     * token's ISO-8859-1 bytes. The face is unbound from the group and then
     * deleted. When the handler is not initialized in this process, a warning
     * is logged and nothing is removed from the SDK.
     */
    private fun wipeFromFacePassSdk(plainFaceToken: String, passengerId: Int) {
        val handler = App.facePassHandler
        if (handler == null) {
            Log.w(
                TAG,
                "FacePass SDK handler not initialized in this process — SDK-side template " +
                    "for passenger $passengerId could NOT be removed in this cycle " +
                    "(Room mirror and cached photo were still wiped). Known limitation, " +
                    "see design.md 'Limitações conhecidas — BiometricRetentionEnforcer'."
            )
            // Returns without throwing, so the caller still clears the stored token row and the
            // photo.
            return
        }
        try {
            // ISO-8859-1 maps each char from 0 to 255 to exactly one byte. The bytes therefore
            // match the SDK token only if the string was built from bytes with this same charset.
            val tokenBytes = plainFaceToken.toByteArray(StandardCharsets.ISO_8859_1)
            // Unbinding comes before deletion. If unBindGroup throws, deleteFace is skipped.
            handler.unBindGroup("facex_face", tokenBytes)
            handler.deleteFace(tokenBytes)
            Log.i(
                TAG,
                "FacePass SDK template removed for passenger $passengerId " +
                    "(group=facex_face)"
            )
        } catch (e: FacePassException) {
            // Only FacePassException is caught here. Other exceptions reach the catch in wipe and
            // skip the row and photo deletion.
            Log.e(
                TAG,
                "FacePass SDK failed to delete template for passenger $passengerId: ${e.message}",
                e
            )
        }
    }

    companion object {
        private const val TAG = "BiometricRetention"
    }
}
