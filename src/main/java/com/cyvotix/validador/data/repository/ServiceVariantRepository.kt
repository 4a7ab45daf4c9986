/*
 * Reads and syncs a line's service variant catalog through four DAOs: variants, their dated
 * versions, each version's ordered stops, and per-departure stop rules. The read methods pass
 * straight through to the DAOs. syncForLine turns the sync response into entity rows one level at
 * a time inside a single Room transaction, and each level keeps only rows whose parent id survived
 * the level above. getResolvedStopsForDeparture loads a version's stops and merges them with one
 * departure's rules through resolveCapabilities, which touches no database and can be called on
 * its own.
 */
package com.cyvotix.validador.data.repository

import androidx.room.withTransaction
import com.cyvotix.validador.data.dao.LineHourStopRuleDao
import com.cyvotix.validador.data.dao.ServiceVariantDao
import com.cyvotix.validador.data.dao.VariantStopDao
import com.cyvotix.validador.data.dao.VariantVersionDao
import com.cyvotix.validador.data.local.AppDatabase
import com.cyvotix.validador.data.model.LineHourStopRule
import com.cyvotix.validador.data.model.ServiceVariant
import com.cyvotix.validador.data.model.VariantStop
import com.cyvotix.validador.data.model.VariantVersion
import com.cyvotix.validador.data.model.sync.ServiceVariantSyncResponse
import kotlinx.coroutines.flow.Flow

class ServiceVariantRepository(
    private val database: AppDatabase,
    private val serviceVariantDao: ServiceVariantDao,
    private val variantVersionDao: VariantVersionDao,
    private val variantStopDao: VariantStopDao,
    private val lineHourStopRuleDao: LineHourStopRuleDao = database.lineHourStopRuleDao(),
) {

    fun getByLineId(lineId: Long): Flow<List<ServiceVariant>> =
        serviceVariantDao.getByLineId(lineId)

    suspend fun getActiveByLineIdOnce(lineId: Long): List<ServiceVariant> =
        serviceVariantDao.getActiveByLineIdOnce(lineId)

    suspend fun getVersionsByServiceVariantId(serviceVariantId: Long): List<VariantVersion> =
        variantVersionDao.getByServiceVariantId(serviceVariantId)

    suspend fun getStopsByVariantVersionId(variantVersionId: Long): List<VariantStop> =
        variantStopDao.getByVariantVersionId(variantVersionId)

    /**
     * Replaces the variant catalog (variants, versions, stops, per-departure
     * rules) for [lineId] in one transaction. Versions, stops and rules are
     * scoped to variants/versions/stops present in the payload.
     */
    suspend fun syncForLine(lineId: Long, response: ServiceVariantSyncResponse) {
        // Any exception thrown in this block rolls back all four writes together, so the catalog
        // is never left with variants but no versions or stops.
        database.withTransaction {
            val variants = response.variants.map {
                ServiceVariant(id = it.id, lineId = it.lineId, name = it.name, isActive = it.isActive)
            }
            serviceVariantDao.replaceForLine(lineId, variants)

            // Versions are kept only for variants of this payload; for example, with variants 1
            // and 2, a version pointing at variant 3 is dropped.
            val variantIds = variants.map { it.id }
            val versions = response.versions
                .filter { it.serviceVariantId in variantIds }
                .map {
                    VariantVersion(
                        id = it.id,
                        serviceVariantId = it.serviceVariantId,
                        effectiveStart = it.effectiveStart,
                        effectiveEnd = it.effectiveEnd,
                    )
                }
            variantVersionDao.replaceForVariants(variantIds, versions)

            // Because stops are filtered against the versions that were kept, a stop belonging to
            // a version dropped above is dropped too.
            val versionIds = versions.map { it.id }
            val stops = response.stops
                .filter { it.variantVersionId in versionIds }
                .map {
                    VariantStop(
                        id = it.id,
                        variantVersionId = it.variantVersionId,
                        order = it.order,
                        interestPointId = it.interestPointId,
                        radiusOverride = it.radiusOverride,
                        canBoard = it.canBoard,
                        canDisembark = it.canDisembark,
                    )
                }
            variantStopDao.replaceForVersions(versionIds, stops)

            // A rule with both capabilities null would resolve exactly like the base stop in
            // resolveCapabilities, so storing it would change nothing.
            val stopIds = stops.map { it.id }
            // Only keep real overrides — rules carrying no capability data
            // are dropped.
            val rules = response.stopRules
                .filter { it.variantStopId in stopIds }
                .filter { it.canBoard != null || it.canDisembark != null }
                .map {
                    LineHourStopRule(
                        lineHourId = it.lineHourId,
                        variantStopId = it.variantStopId,
                        canBoard = it.canBoard,
                        canDisembark = it.canDisembark,
                    )
                }
            lineHourStopRuleDao.replaceForStops(stopIds, rules)
        }
    }

    /**
     * Resolves the boardability/disembark of every stop in a variant version
     * for one departure. Per-departure rules (when present for [lineHourId])
     * override the base stop capabilities; everything else falls back to
     * them. A null [lineHourId] yields the base behaviour.
     */
    suspend fun getResolvedStopsForDeparture(
        variantVersionId: Long,
        lineHourId: Long?,
    ): List<ResolvedVariantStop> {
        val stops = variantStopDao.getByVariantVersionId(variantVersionId)
        // With a null lineHourId the map is empty, so every lookup below misses and each stop gets
        // its base capabilities; if two rules share a variantStopId, associateBy keeps the last
        // one.
        val overrides = lineHourId
            ?.let { lineHourStopRuleDao.getByLineHourId(it).associateBy { r -> r.variantStopId } }
            ?: emptyMap()
        // The result keeps the order in which the DAO returned the stops.
        return stops.map { stop -> resolveCapabilities(stop, overrides[stop.id]) }
    }

    companion object {
        /**
         * Pure capability-resolution precedence: a per-departure rule field
         * (when non-null) overrides the base stop field independently.
         */
        fun resolveCapabilities(
            stop: VariantStop,
            rule: LineHourStopRule?,
        ): ResolvedVariantStop {
            // Each field falls back on its own: with base canBoard=true and canDisembark=false,
            // and a rule with canBoard=null and canDisembark=true, the result is canBoard=true and
            // canDisembark=true.
            val canBoard = rule?.canBoard ?: stop.canBoard
            val canDisembark = rule?.canDisembark ?: stop.canDisembark
            // A flag is true whenever the rule field is non-null, even if that field equals the
            // base value.
            return ResolvedVariantStop(
                stop = stop,
                canBoard = canBoard,
                canDisembark = canDisembark,
                boardOverridden = rule?.canBoard != null,
                disembarkOverridden = rule?.canDisembark != null,
            )
        }
    }
}
