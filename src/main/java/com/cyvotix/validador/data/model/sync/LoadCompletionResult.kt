/*
 * Rolls up the per-resource checks: complete only when every entry is, with the incomplete
 * resources kept in list order.
 */
package com.cyvotix.validador.data.model.sync

data class LoadCompletionResult(
    val perResource: List<ResourceCompletion>
) {
    /**
     * An empty list counts as complete.
     */
    val isComplete: Boolean get() = perResource.all { it.isComplete }

    val pendingResources: List<LoadResource>
        get() = perResource
            .filterNot { it.isComplete }
            .map { it.resource }
}
