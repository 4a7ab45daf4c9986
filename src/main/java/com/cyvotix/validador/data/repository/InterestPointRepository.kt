package com.cyvotix.validador.data.repository

import com.cyvotix.validador.data.dao.InterestPointDao
import com.cyvotix.validador.data.model.InterestPoint
import com.cyvotix.validador.utils.geo.GeoCalcService
import kotlinx.coroutines.flow.Flow

// =================================================================
// ===          REPOSITÓRIO DE PONTOS DE INTERESSE               ===
// =================================================================
class InterestPointRepository(
    private val dao: InterestPointDao
) {

    // Retorna os pontos de uma linha em tempo real via Flow
    fun getByLineId(lineId: Int): Flow<List<InterestPoint>> = dao.getByLineId(lineId)

    // Retorna apenas pontos com coordenadas válidas para o cálculo geográfico
    suspend fun getValidPointsForGeocalc(lineId: Int): List<InterestPoint> {
        // Reads once instead of observing, then drops points that fail
        // GeoCalcService.hasValidCoordinates; the result can be empty even when the line has
        // points.
        return dao.getByLineIdOnce(lineId).filter { point ->
            GeoCalcService.hasValidCoordinates(point.latitud, point.longitud)
        }
    }

    suspend fun getPointById(id: Int): InterestPoint? = dao.getById(id)

    /**
     * The coordinate filter above is not applied here, so invalid points are still stored and only
     * skipped when read for geocalc.
     */
    suspend fun syncForLine(lineId: Int, serverPoints: List<InterestPoint>) {
        // Substitui os pontos da linha pelos recebidos do servidor
        dao.replaceForLine(lineId, serverPoints)
    }
}
