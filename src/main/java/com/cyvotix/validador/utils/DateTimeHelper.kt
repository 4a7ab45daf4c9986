/*
 * Produces the current moment as ISO-8601 UTC strings ending in 'Z', either through java.time or,
 * in the private variant, through a SimpleDateFormat pinned to UTC.
 */
package com.cyvotix.validador.utils

import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.TimeZone

object DateTimeHelper {

    fun getCurrentIsoUtcDateTime(): String {
        // ISO_INSTANT omits the fractional second when it is zero, so the string length varies
        // from call to call.
        val formatter = DateTimeFormatter.ISO_INSTANT
        val currentDateTime = ZonedDateTime.now(ZoneId.of("UTC"))
        return currentDateTime.format(formatter)
    }

    private fun legacyGetIsoUtcDateTime(): String {
        val currentDate = Date()
        // This pattern keeps only whole seconds and drops any fractional part, unlike the two
        // public methods.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
        // Define o Timezone para UTC, essencial para o formato 'Z'
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(currentDate)
    }

    fun getCurrentIsoUtcInstant(): String {
        return Instant.now().toString()
    }
}
