/*
 * Defines the permission list and request code used by the launch activity, and holds the shared
 * device preferences it assigns.
 */
@file:JvmName("MainActivityKt")

package com.cyvotix.validador

import android.Manifest
import android.os.Build
import com.cyvotix.validador.utils.DevicePreferences

@JvmField
internal val REQUIRED_PERMISSIONS = mutableListOf(
    Manifest.permission.CAMERA,
    Manifest.permission.ACCESS_FINE_LOCATION,
    Manifest.permission.ACCESS_COARSE_LOCATION
).apply {
    // S_V2 is API 32 and S is API 31, so on those two levels both blocks apply and the array has
    // seven entries; other levels get five.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
        add(Manifest.permission.READ_EXTERNAL_STORAGE)
        add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        add(Manifest.permission.BLUETOOTH_SCAN)
        add(Manifest.permission.BLUETOOTH_CONNECT)
    }
}.toTypedArray()

internal const val REQUEST_CODE_PERMISSIONS = 10

/**
 * Assigned in MainActivity.onCreate; reading it before that throws.
 */
lateinit var devicePrefs: DevicePreferences
