/*
 * One settings-menu entry; with a null destination, tapping it does nothing.
 */
package com.cyvotix.validador.ui.screens.settings

data class SettingItem(
    val id: Int,
    val title: String,
    val description: String,
    val destination: Class<*>? = null
)
