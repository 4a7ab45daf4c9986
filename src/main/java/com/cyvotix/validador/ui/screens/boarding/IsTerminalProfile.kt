package com.cyvotix.validador.ui.screens.boarding

import com.cyvotix.validador.utils.DeviceProfile
import com.cyvotix.validador.utils.DeviceProfileDetector

/** Whether this device is detected as the HF X05 terminal profile. */
internal object IsTerminalProfile : () -> Boolean {
    /**
     * Detects anew on every call; the result is not cached here.
     */
    override fun invoke(): Boolean = DeviceProfileDetector.detect() == DeviceProfile.HF_X05_TERMINAL
}
