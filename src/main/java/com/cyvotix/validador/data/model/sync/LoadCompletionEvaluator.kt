package com.cyvotix.validador.data.model.sync

/**
 * Pairs each local count with the manifest count for the same resource; generatedAt is not
 * compared.
 */
object LoadCompletionEvaluator {

    /**
     * Entries follow LoadResource order, which pendingResources keeps; a new LoadResource needs an
     * entry here or it is never checked.
     */
    fun evaluate(local: LocalLoadCounts, expected: LoadManifest): LoadCompletionResult =
        LoadCompletionResult(
            perResource = listOf(
                ResourceCompletion(
                    resource = LoadResource.PASSENGERS,
                    localCount = local.passengers,
                    expectedCount = expected.passengers
                ),
                ResourceCompletion(
                    resource = LoadResource.DRIVERS,
                    localCount = local.drivers,
                    expectedCount = expected.drivers
                ),
                ResourceCompletion(
                    resource = LoadResource.CONTRACTS,
                    localCount = local.contracts,
                    expectedCount = expected.contracts
                ),
                ResourceCompletion(
                    resource = LoadResource.LINES,
                    localCount = local.lines,
                    expectedCount = expected.lines
                ),
                ResourceCompletion(
                    resource = LoadResource.LINE_HOURS,
                    localCount = local.lineHours,
                    expectedCount = expected.lineHours
                ),
                ResourceCompletion(
                    resource = LoadResource.VEHICLES,
                    localCount = local.vehicles,
                    expectedCount = expected.vehicles
                )
            )
        )
}
