/*
 * Callable returning DateTimeHelper's current UTC date-time string wherever a () -> String is
 * expected.
 */
package com.cyvotix.validador.utils.workManager

import com.cyvotix.validador.utils.DateTimeHelper

object SyncContractConfigurationsTimestamp : () -> String {
    override fun invoke(): String {
        return DateTimeHelper.getCurrentIsoUtcDateTime()
    }
}
