/*
 * Bundles synced variants, versions, stops and stop rules, and each list is empty when a
 * constructor call omits it.
 */
package com.cyvotix.validador.data.model.sync

data class ServiceVariantSyncResponse(
    val variants: List<ServiceVariantSyncItem> = emptyList(),
    val versions: List<VariantVersionSyncItem> = emptyList(),
    val stops: List<VariantStopSyncItem> = emptyList(),
    val stopRules: List<StopRuleSyncItem> = emptyList()
)
