package com.cyvotix.validador.ui.viewmodel

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The diagnostics banner: green ("PRONTO PARA TROCA") only when nothing at all is pending. */
class PendingSyncCountsTest {
    @Test
    fun clearOnlyWhenEveryCountIsZero() {
        assertTrue(PendingSyncCounts(0, 0, 0).isClearForMigration)
        listOf(PendingSyncCounts(1, 0, 0), PendingSyncCounts(0, 1, 0), PendingSyncCounts(0, 0, 1)).forEach {
            assertFalse(it.isClearForMigration)
        }
        assertEquals(6, PendingSyncCounts(1, 2, 3).total)
    }
}
