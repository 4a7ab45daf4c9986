package com.cyvotix.validador.utils.tracking

/** Servidor respondeu mas com status != 200 (rejeição semântica). */
class OsmandRejectedException(val status: Int) :
    Exception("OsmAnd respondeu HTTP $status")
