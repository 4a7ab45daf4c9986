package com.cyvotix.validador.utils.workManager

import android.util.Log
import com.cyvotix.validador.data.repository.CompanySettingsRepository
import com.cyvotix.validador.data.repository.InterestPointRepository
import com.cyvotix.validador.data.repository.LineHourRepository
import com.cyvotix.validador.data.repository.LineHourVariantExceptionRepository
import com.cyvotix.validador.data.repository.LineRepository
import com.cyvotix.validador.data.repository.ServiceVariantRepository
import com.cyvotix.validador.data.services.CompanySettingsSyncService
import com.cyvotix.validador.data.services.InterestPointService
import com.cyvotix.validador.data.services.LineHourVariantExceptionSyncService
import com.cyvotix.validador.data.services.ServiceVariantSyncService
import com.cyvotix.validador.utils.DateTimeHelper
import com.cyvotix.validador.utils.clock.ClockSkewSettings
import kotlinx.coroutines.flow.first

class SyncService(
    private val lineRepository: LineRepository,
    private val lineHourRepository: LineHourRepository,
    private val interestPointRepository: InterestPointRepository,
    private val interestPointService: InterestPointService,
    private val companySettingsRepository: CompanySettingsRepository,
    private val companySettingsSyncService: CompanySettingsSyncService,
    private val serviceVariantRepository: ServiceVariantRepository,
    private val serviceVariantSyncService: ServiceVariantSyncService,
    private val lineHourVariantExceptionRepository: LineHourVariantExceptionRepository,
    private val lineHourVariantExceptionSyncService: LineHourVariantExceptionSyncService,
) {
    // ────────────────────────────────────────────────────────────────
    // Pull: InterestPoints (referência de todas as linhas)
    // ────────────────────────────────────────────────────────────────
    private suspend fun syncInterestPoints(): Boolean {
        // One failing line does not stop the loop. The remaining lines still sync, and the method
        // returns false if any fetch failed. With no lines at all it returns true.
        var allOk = true
        // first() takes a single snapshot of the line list, so lines added during this pass wait
        // for the next sync.
        val lines = lineRepository.getAllLines().first()
        for (line in lines) {
            val result = interestPointService.fetchForLine(line.id)
            if (result.isSuccess) {
                // getOrThrow cannot throw here because isSuccess was checked just above.
                interestPointRepository.syncForLine(line.id, result.getOrThrow())
            } else {
                allOk = false
                Log.e(
                    "SyncService",
                    "Falha ao sincronizar InterestPoints da linha ${line.id}",
                    result.exceptionOrNull()
                )
            }
        }
        return allOk
    }

    // ────────────────────────────────────────────────────────────────
    // Pull: ServiceVariants
    // ────────────────────────────────────────────────────────────────
    private suspend fun syncServiceVariants(): Boolean {
        var allOk = true
        val lines = lineRepository.getAllLines().first()
        for (line in lines) {
            // This service and its repository key lines by Long, so the id is widened.
            // InterestPoints uses line.id as it stands.
            val result = serviceVariantSyncService.fetchForLine(line.id.toLong())
            if (result.isSuccess) {
                serviceVariantRepository.syncForLine(line.id.toLong(), result.getOrThrow())
            } else {
                allOk = false
                Log.e(
                    "SyncService",
                    "Falha ao sincronizar ServiceVariants da linha ${line.id}",
                    result.exceptionOrNull()
                )
            }
        }
        return allOk
    }

    // ────────────────────────────────────────────────────────────────
    // Pull: LineHourVariantExceptions
    // ────────────────────────────────────────────────────────────────
    // Por linha: os ids das LineHours locais acompanham o sync no repositório.
    // Linhas sem LineHours locais são ignoradas.
    private suspend fun syncLineHourVariantExceptions(): Boolean {
        // A line skipped for having no local LineHours does not count as a failure and leaves
        // allOk true.
        var allOk = true
        val lines = lineRepository.getAllLines().first()
        for (line in lines) {
            val lineHourIds = lineHourRepository.getLineHoursByLine(line.id).first()
                .map { it.id }
            if (lineHourIds.isEmpty()) continue // sem LineHours locais, pula a linha
            val result = lineHourVariantExceptionSyncService.fetchForLine(line.id.toLong())
            if (result.isSuccess) {
                // The repository receives the local LineHour ids rather than the line id, so the
                // sync covers only LineHours already stored on the device.
                lineHourVariantExceptionRepository.syncForLine(lineHourIds, result.getOrThrow())
            } else {
                allOk = false
                Log.e(
                    "SyncService",
                    "Falha ao sincronizar LineHourVariantExceptions da linha ${line.id}",
                    result.exceptionOrNull()
                )
            }
        }
        return allOk
    }

    // ────────────────────────────────────────────────────────────────
    // Pull: CompanySettings
    //
    // Busca as configurações efetivas (sem funcionário), grava o snapshot no
    // repositório com o timestamp UTC atual e atualiza o cache de
    // ClockSkewSettings a partir do repositório.
    // ────────────────────────────────────────────────────────────────
    private suspend fun syncCompanySettings(): Boolean {
        val result = companySettingsSyncService.fetchEffectiveSettings(null)
        val error = result.exceptionOrNull()
        if (error != null) {
            Log.e("SyncService", "Falha ao sincronizar CompanySettings", error)
            return false
        }
        // This cannot throw, because a non-null exception already returned false above.
        val settings = result.getOrThrow()
        val nowIso = DateTimeHelper.getCurrentIsoUtcDateTime()
        // The repository must be written before refreshFrom reads it. Otherwise the gate cache
        // would keep the previous settings.
        companySettingsRepository.refresh(settings, nowIso)
        // Cache do gate acompanha a config recém-puxada.
        ClockSkewSettings.refreshFrom(companySettingsRepository)
        // True only after both the repository and the ClockSkewSettings cache have been updated.
        return true
    }
}
