/*
 * Compares local record counts with an expected manifest, resource by resource, and returns a
 * LoadCompletionResult. Each of the six LoadResource values gets one ResourceCompletion that pairs
 * its local and expected counts. The manifest's generatedAt is not read.
 */
package com.cyvotix.validador.data.model.sync

object LoadCompletionEvaluator {

    /**
     * Stateless, and the list follows LoadResource declaration order, so pendingResources comes
     * out in that order too. A new LoadResource value must also be added here, or it is never
     * checked.
     */
    fun evaluate(local: LocalLoadCounts, expected: LoadManifest): LoadCompletionResult =
        LoadCompletionResult(
            perResource = listOf(
                ResourceCompletion(
                    resource = LoadResource.PASSENGERS,
                    local = local.passengers,
                    expected = expected.passengers
                ),
                ResourceCompletion(
                    resource = LoadResource.DRIVERS,
                    local = local.drivers,
                    expected = expected.drivers
                ),
                ResourceCompletion(
                    resource = LoadResource.CONTRACTS,
                    local = local.contracts,
                    expected = expected.contracts
                ),
                ResourceCompletion(
                    resource = LoadResource.LINES,
                    local = local.lines,
                    expected = expected.lines
                ),
                ResourceCompletion(
                    resource = LoadResource.LINE_HOURS,
                    local = local.lineHours,
                    expected = expected.lineHours
                ),
                ResourceCompletion(
                    resource = LoadResource.VEHICLES,
                    local = local.vehicles,
                    expected = expected.vehicles
                )
            )
        )
}
