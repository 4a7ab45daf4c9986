/*
 * Models GPS availability as a closed set of singleton states, so a `when` over them can be
 * exhaustive without an `else` branch.
 */
package com.cyvotix.validador.utils.location

// Disponibilidade do GPS.
sealed class LocationAccessState {
    object Available : LocationAccessState()
    object PermissionNeverGranted : LocationAccessState()
    object PermissionRevoked : LocationAccessState()
    object LocationServicesDisabled : LocationAccessState()
}
