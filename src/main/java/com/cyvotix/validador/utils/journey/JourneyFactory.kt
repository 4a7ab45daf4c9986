/*
 * Builds a new journey in the ACTIVE state from driver, vehicle and contract data. The start is
 * stamped from one UTC ISO instant, which is stored as is and also as a local date and a local
 * date-time in the Brazil zone.
 */
package com.cyvotix.validador.utils.journey

import com.cyvotix.validador.data.model.Journey
import com.cyvotix.validador.data.services.ScheduleVariantResolutionService
import com.cyvotix.validador.utils.DateTimeHelper
import java.time.Instant
import java.time.format.DateTimeFormatter

object JourneyFactory {
    private val LOCAL_DATE_TIME: DateTimeFormatter =
        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")

    fun build(
        driverId: Long,
        driverIdentifier: String?,
        driverName: String?,
        vehicleId: Long,
        vehicleIdentifier: String?,
        contractId: Long,
        contractName: String?,
        nowUtcIso: String = DateTimeHelper.getCurrentIsoUtcDateTime()
    ): Journey {
        // The local start date comes from the same instant as startedAtUtc, so all three start
        // fields describe one moment.
        val dataBr = ScheduleVariantResolutionService.toLocalDate(nowUtcIso)
        return Journey(
            driverId = driverId,
            driverIdentifier = driverIdentifier,
            driverName = driverName,
            vehicleId = vehicleId,
            vehicleIdentifier = vehicleIdentifier,
            contractId = contractId,
            contractName = contractName,
            startedAtUtc = nowUtcIso,
            startedAtLocal = toLocalDateTime(nowUtcIso),
            localStartDate = dataBr,
            status = "ACTIVE"
        )
    }

    /**
     * Renders the instant as Brazil-zone wall-clock time without an offset. A late-evening local
     * start keeps its local day even after the UTC day has changed. Unparseable input is returned
     * unchanged.
     */
    private fun toLocalDateTime(nowUtcIso: String): String {
        return try {
            val instant = Instant.parse(nowUtcIso)
            val zdt = instant.atZone(ScheduleVariantResolutionService.BRAZIL_ZONE)
            LOCAL_DATE_TIME.format(zdt)
        } catch (_: Exception) {
            nowUtcIso
        }
    }
}
