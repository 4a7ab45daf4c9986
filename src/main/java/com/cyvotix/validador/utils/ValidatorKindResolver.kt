/*
 * Reads, suggests and stores the validator kind: effective prefers the name saved in
 * DevicePreferences and otherwise uses the kind suggested for the detected device profile.
 */
package com.cyvotix.validador.utils

object ValidatorKindResolver {

    fun resolve(prefs: DevicePreferences): ValidatorKind? =
        ValidatorKind.fromStoredValue(prefs.validatorKind)

    fun suggested(profile: DeviceProfile = DeviceProfileDetector.detect()): ValidatorKind =
        when (profile) {
            DeviceProfile.HF_X05_TERMINAL -> ValidatorKind.HF_X05
            DeviceProfile.PHONE -> ValidatorKind.BLE_READER
        }

    /**
     * An unset or unrecognised stored name yields the suggestion.
     */
    fun effective(prefs: DevicePreferences): ValidatorKind =
        resolve(prefs) ?: suggested()

    fun persist(prefs: DevicePreferences, kind: ValidatorKind) {
        prefs.validatorKind = kind.name
    }
}
