/*
 * Validator kinds; fromStoredValue matches the stored name exactly and returns null for null or
 * unknown names.
 */
package com.cyvotix.validador.utils

enum class ValidatorKind {
    BLE_READER,
    FIXED_V1,
    HF_X05;

    val usesBleReader: Boolean get() = this == BLE_READER

    companion object {
        fun fromStoredValue(value: String?): ValidatorKind? =
            entries.firstOrNull { it.name == value }
    }
}
