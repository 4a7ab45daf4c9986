/*
 * Checks BiometricRetentionEnforcer.enforce against a real FacePass SDK handle and the app
 * database. For each of three passengers, the test enrolls the same synthetic face, binds the
 * token to a group, writes a photo file and stores a token row. It then runs enforce once over all
 * three. Afterwards it inspects the token table, the photo directory and the SDK, which must still
 * know only the face of the passenger who keeps consent.
 */
package com.cyvotix.validador.data.services

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import com.cyvotix.validador.App
import com.cyvotix.validador.TestHost
import com.cyvotix.validador.data.local.AppDatabase
import com.cyvotix.validador.data.model.Passenger
import com.cyvotix.validador.data.model.PassengerWithFaceToken
import com.cyvotix.validador.data.repository.PassengerWithFaceTokenRepository
import java.io.File
import kotlinx.coroutines.runBlocking
import mcv.facepass.FacePassException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A passenger whose biometric consent is gone loses template, token row and photo. */
@RunWith(RobolectricTestRunner::class)
class BiometricRetentionEnforcerTest {
    @Test
    fun withdrawnConsentOrDeletionWipesTemplateTokenRowAndPhotoOthersKeepThem() {
        TestHost.freshProcess()
        val app = RuntimeEnvironment.getApplication()
        // FacePass is initialized from a bare Robolectric Activity. facePassHandler is read right
        // after this call, so the call must come first.
        App.initializeFacePassIfNeeded(Robolectric.buildActivity(Activity::class.java).get())
        val sdk = App.facePassHandler!!
        val db = AppDatabase.getDatabase(app)
        val faces = PassengerWithFaceTokenRepository(db.passengerWithFaceTokenDao())
        val photos = File(app.filesDir, "facial_passengers").apply { mkdirs() }
        // A 32 by 32 white bitmap with a black square at pixels 8..23 on both axes (x = it % 32, y
        // = it / 32). Each addFace of this bitmap returns its own token.
        val face = Bitmap.createBitmap(IntArray(32 * 32) { if (it % 32 in 8..23 && it / 32 in 8..23) Color.BLACK else Color.WHITE },
            32, 32, Bitmap.Config.ARGB_8888)
        // The thirteenth argument is the deletion stamp and the last one the facial-consent flag.
        // The photo path follows the id.
        fun passenger(id: Int, facial: Boolean, deleted: String? = null) =
            Passenger(id, "P$id", null, null, null, null, 1, "photos/$id.png", 1, null, null, null, deleted, facial)
        // Passenger 1 keeps consent, passenger 4 has withdrawn it, and passenger 6 still has the
        // flag but carries a deletion stamp. Only passenger 1 should keep anything.
        val passengers = listOf(passenger(1, true), passenger(4, false), passenger(6, true, "2025-03-05T12:00:00Z"))
        val tokens = passengers.associate { p ->
            val token = sdk.addFace(face).faceToken.also { sdk.bindGroup("facex_face", it) }
            File(photos, "${p.id}.png").writeText("photo")
            runBlocking {
                db.passengerDao().insert(p)
                // ISO-8859-1 maps each byte to exactly one char, so the stored string turns back
                // into the same token bytes.
                faces.insert(PassengerWithFaceToken(passengerId = p.id, faceToken = String(token, Charsets.ISO_8859_1), device = "d"))
            }
            p.id to token
        }

        runBlocking { BiometricRetentionEnforcer(app, faces).enforce(passengers) }

        // Only passenger 1 still has a token row.
        runBlocking { assertEquals(listOf(1), passengers.map { it.id }.filter { faces.getByPassengerId(it) != null }) }
        // Only passenger 1's photo file is left in the directory.
        assertEquals(listOf("1.png"), photos.list()!!.toList())
        // deleteFace throws for passengers 4 and 6 because enforce has already removed their faces
        // from the SDK.
        listOf(4, 6).forEach { assertThrows(FacePassException::class.java) { sdk.deleteFace(tokens.getValue(it)) } }
        // Passenger 1's face is still enrolled, so this delete succeeds and also leaves the SDK
        // empty.
        sdk.deleteFace(tokens.getValue(1))
    }
}
