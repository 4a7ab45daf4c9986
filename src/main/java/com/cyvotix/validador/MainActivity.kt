/*
 * Routes the app at launch. It makes the window fullscreen, resets the dual camera flag, loads
 * device preferences and asks for the runtime permissions. Once the permissions are granted, or
 * one is denied with no rationale left to show, handleNavigation picks the next screen from the
 * stored client code, the first-access flag and the login state. A logged-in user whose setup is
 * done goes through checkJourneyAndNavigate, which reads the database in a coroutine to choose
 * between starting a journey and the home menu. Every navigation path starts one activity and
 * finishes this one.
 */
package com.cyvotix.validador

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.cyvotix.validador.data.local.TokenManager
import com.cyvotix.validador.data.repository.JourneyRepository
import com.cyvotix.validador.data.services.ScheduleVariantResolutionService
import com.cyvotix.validador.ui.screens.companyLogin.CompanyLoginActivity
import com.cyvotix.validador.ui.screens.home.HomeActivity
import com.cyvotix.validador.ui.screens.initialBackup.InitialBackupActivity
import com.cyvotix.validador.ui.screens.journey.StartJourneyActivity
import com.cyvotix.validador.ui.screens.login.LoginActivity
import com.cyvotix.validador.ui.screens.registerClientCode.RegisterClientCodeActivity
import com.cyvotix.validador.utils.DateTimeHelper
import com.cyvotix.validador.utils.DevicePreferences
import com.cyvotix.validador.utils.journey.JourneyNavigationCoordinator
import com.cyvotix.validador.utils.journey.JourneyRoute
import kotlinx.coroutines.launch

/**
 * Keeps no fields of its own; the shared devicePrefs lives at top level and is assigned in
 * onCreate.
 */
class MainActivity : ComponentActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Writes false to the "dualcam" key of the "FACEX" preferences each time this activity is
        // created, whatever was stored before.
        saveDualCamPreference(false)
        // Must run before requestPermissions, because handleNavigation reads the lateinit
        // devicePrefs and would throw UninitializedPropertyAccessException if it were still unset.
        devicePrefs = DevicePreferences.getInstance(this)

        requestPermissions()
    }

    // Método para fazer logout
    fun logout() {
        val tokenManager = TokenManager(this)
        // Remover o token armazenado
        tokenManager.clearToken()
        // Redirecionar o utilizador para a tela de login
        startActivity(Intent(this, LoginActivity::class.java))
        finish() // Finalizar a atividade atual
    }

    private fun saveDualCamPreference(dualcam: Boolean) {
        val sharedPreferences = getSharedPreferences("FACEX", Context.MODE_PRIVATE)
        // apply commits in memory at once and writes to disk in the background, so onCreate does
        // not wait on storage.
        sharedPreferences.edit().putBoolean("dualcam", dualcam).apply()
    }

    private fun requestPermissions() {
        // When every permission is already granted, no dialog appears and routing happens at once;
        // otherwise routing waits for onRequestPermissionsResult.
        if (allPermissionsGranted()) {
            handleNavigation()
        } else {
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS)
        }
    }

    private fun isLogged() : Boolean {
        val tokenManager = TokenManager(this)
        return tokenManager.isLoggedIn()
    }

    private fun isFirstAccess(): Boolean {
        return devicePrefs.firstAccess
    }

    /**
     * A single missing entry of REQUIRED_PERMISSIONS is enough to make this false.
     */
    private fun allPermissionsGranted() = REQUIRED_PERMISSIONS.all {
        ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
    }

    private fun navigateToLoginActivity() {
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    private fun navigateToCompanyLoginActivity() {
        startActivity(Intent(this, CompanyLoginActivity::class.java))
        finish()
    }

    private fun navigateToInitialBackup() {
        startActivity(Intent(this, InitialBackupActivity::class.java))
        finish()
    }

    private fun navigateToClientCodeActivity() {
        startActivity(Intent(this, RegisterClientCodeActivity::class.java))
        finish()
    }

    private fun navigateToStartJourney() {
        startActivity(Intent(this, StartJourneyActivity::class.java))
        finish()
    }

    private fun navigateToMenu() {
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results with any other request code are ignored, so only the request sent with
        // REQUEST_CODE_PERMISSIONS leads to navigation.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (allPermissionsGranted()) {
                handleNavigation()
            } else {
                // Go on when a permission was denied without rationale; otherwise ask again
                val rationaleDeniedPermission = permissions.any { permission ->
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, permission) &&
                            ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
                }
                // The system will normally not show a dialog again for such a permission, so
                // moving on avoids an endless request loop; the app then continues without that
                // permission.
                if (rationaleDeniedPermission) {
                    handleNavigation()
                } else {
                    // Each missing permission can still be explained to the user, so the whole
                    // list is requested again.
                    ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS)
                }
            }
        }
    }

    private fun handleNavigation() {
        // A null client code and an empty one both send the device to registration, before the
        // login state is checked.
        val clientCode = devicePrefs.clientCode
        if (clientCode.isNullOrEmpty()) {
            navigateToClientCodeActivity()
        } else {
            // Branch order matters: first access is tested before login alone. With firstAccess
            // true and a stored login the result is InitialBackup, while firstAccess false with a
            // login goes on to the journey check.
            when {
                isFirstAccess() && !isLogged() -> navigateToLoginActivity()
                isFirstAccess() && isLogged() -> navigateToInitialBackup()
                !isLogged() -> navigateToLoginActivity()
                isLogged() -> checkJourneyAndNavigate()
                else -> finish()
            }
        }
    }

    private fun checkJourneyAndNavigate() {
        val app = application as App

        // Runs in lifecycleScope, so the work is cancelled if this activity is destroyed before a
        // route is chosen.
        lifecycleScope.launch {
            val coordinator = JourneyNavigationCoordinator(
                JourneyRepository(app.database.journeyDao())
            )

            val currentIso = DateTimeHelper.getCurrentIsoUtcDateTime()
            val today = ScheduleVariantResolutionService.toLocalDate(currentIso)
            // The open trip, if any, is read once and used both for resolveRoute and for resuming
            // it below.
            val trip = app.database.tripDao().getCurrentTrip()

            when (
                coordinator.resolveRoute(
                    hasOpenTrip = trip != null,
                    todayLocalDate = today,
                    nowUtcIso = currentIso,
                )
            ) {
                JourneyRoute.START_JOURNEY -> navigateToStartJourney()
                JourneyRoute.HOME -> {
                    if (trip != null) {
                        Log.d("CURRENTTRIP", trip.toString())

                        // Launched on the application scope rather than lifecycleScope, because
                        // navigateToMenu finishes this activity right after, and its destruction
                        // would cancel a child of lifecycleScope.
                        app.applicationScope.launch {
                            app.autoCloseCoordinator.onOpenTripResumed(trip.mobileTripId)
                        }
                    }

                    navigateToMenu()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
