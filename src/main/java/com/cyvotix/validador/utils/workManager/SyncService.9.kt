package com.cyvotix.validador.utils.workManager

import android.content.Context
import android.util.Log
import com.cyvotix.validador.data.local.AppDatabase
import com.cyvotix.validador.data.local.TokenManager
import com.cyvotix.validador.data.model.Trip
import com.cyvotix.validador.data.model.sync.TripSyncResponse
import com.cyvotix.validador.data.repository.TripRepository
import com.cyvotix.validador.data.services.TripService
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class SyncService(context: Context) {
    
    companion object {
        private const val TAG = "SyncService"
    }
    
    private val tripRepository = TripRepository(AppDatabase.getDatabase(context).tripDao())
    private val tripService = TripService()
    private val connectivityObserver = ConnectivityObserver(context)
    private val tokenManager = TokenManager(context)
    /**
     * Pretty printing only affects the JSON written to the debug log.
     */
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    
    /**
     * Sincroniza trips que ainda não foram criadas no servidor
     */
     private suspend fun syncTripsNotCreated(): Boolean {
         return try {
             Log.d(TAG, "Buscando trips não criadas...")
             val tripsNotCreated: List<Trip> = tripRepository.getTripsNotCreated()
             Log.d(TAG, "Dados em JSON: ${gson.toJson(tripsNotCreated)}")
 
             if (tripsNotCreated.isNotEmpty()) {

                 // lineHourId -1 é enviado como null
                 val tripsToSend = tripsNotCreated.map { trip ->
                     if (trip.lineHourId == -1) trip.copy(lineHourId = null) else trip
                 }
 
                 val tripResult = tripService.syncTripsNotCreatedSuspend(false, tripsToSend)
 
 
                 // On success, the method returns whatever syncPassengerCheckins returns. On
                 // failure, check-ins are not synced at all in this pass.
                 if (tripResult.isSuccess) {

                     // A successful call with a null body counts as an empty list, so no local
                     // trip changes, but check-ins are still synced.
                     val syncResponses: List<TripSyncResponse> = tripResult.getOrNull() ?: emptyList()
                     Log.d(TAG, "Trips criadas na API: $syncResponses")

                     for (syncResponse in syncResponses) {
                         Log.d(TAG, "Trip retornada: $syncResponse")

                         if (!syncResponse.isAccepted) {
                             // Recusada pelo servidor: apenas salva o motivo na trip local.
                             val reason = syncResponse.refusalReason ?: "sem motivo informado"
                             Log.w(TAG, "Trip ${syncResponse.mobileTripId} RECUSADA pelo servidor: $reason")
                             tripRepository.getTripById(syncResponse.mobileTripId)?.let { refused ->
                                 if (refused.syncRefusalReason != reason) {
                                     tripRepository.updateTrip(refused.copy(syncRefusalReason = reason))
                                 }
                             }
                             continue
                         }

                         // An accepted response without a server id leaves the local trip
                         // unchanged.
                         val serverTripId = syncResponse.id
                         if (serverTripId != null) {
                             val localTrip = tripRepository.getTripById(syncResponse.mobileTripId)
                            
                            // A response whose mobileTripId no longer matches a local trip is
                            // skipped silently.
                            if (localTrip != null) {
                                // Atualizar o tripId do servidor
                                val updatedTrip = localTrip.copy(tripId = serverTripId)
                                tripRepository.updateTrip(updatedTrip)
                                
                                Log.d(TAG, "Trip ${syncResponse.mobileTripId} atualizada com tripId: $serverTripId")
                            }
                        }
                    }
                    
                    // Sincronizar check-ins de passageiros
                    syncPassengerCheckins()
                } else {
                    Log.e(TAG, "Erro na sincronização de trips não criadas", tripResult.exceptionOrNull())
                    false
                }
            } else {
                // Mesmo se não houver trips não criadas, sincronizar check-ins pendentes
                syncPassengerCheckins()
                // The check-in result is ignored here, so an empty list of pending trips always
                // reports success.
                true
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "Erro inesperado na sincronização de trips não criadas", e)
            false
        }
    }
    
    /**
     * Sincroniza trips não utilizadas e deleta localmente as que o servidor confirmou
     */
     private suspend fun syncUnusedTrips(): Boolean {
         // Any exception from the query, the request or the local writes becomes false. Writes
         // done before the failure are kept.
         return try {
             Log.d(TAG, "Buscando trips não utilizadas...")
             val unusedTrips: List<Trip> = tripRepository.getUnusedTrips()
             Log.d(TAG, "Dados em JSON: ${gson.toJson(unusedTrips)}")

             if (unusedTrips.isNotEmpty()) {

                 val result = tripService.syncUnusedTripsSuspend(false, unusedTrips)

                 if (result.isSuccess) {
                     val responses: List<TripSyncResponse> = result.getOrNull() ?: emptyList()
                     Log.d(TAG, "Trips atualizadas na API: ${responses.size}")

                     // Só deleta a trip local quando o servidor confirmou o fechamento;
                     // trips recusadas ficam no banco com o motivo da recusa.
                     for (r in responses) {
                         if (!r.isAccepted) {
                             val reason = r.refusalReason ?: "sem motivo informado"
                             Log.w(TAG, "Trip ${r.mobileTripId} RECUSADA no fechamento, mantida localmente: $reason")
                             tripRepository.getTripById(r.mobileTripId)?.let { refused ->
                                 if (refused.syncRefusalReason != reason) {
                                     tripRepository.updateTrip(refused.copy(syncRefusalReason = reason))
                                 }
                             }
                             continue
                         }
                         // An accepted response whose local trip is already gone is ignored.
                         // Re-sending the same confirmation never fails.
                         tripRepository.getTripById(r.mobileTripId)?.let { localTrip ->
                             tripRepository.deleteTrip(localTrip)
                             Log.d(TAG, "Trip ${r.mobileTripId} deletada localmente")
                         }
                     }

                     // Refused trips do not make the batch fail. The result is true as long as the
                     // call itself succeeded.
                     true
                } else {
                    Log.e(TAG, "Erro na sincronização de trips não utilizadas", result.exceptionOrNull())
                    false
                }
            } else {
                true // Não há trips para sincronizar
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "Erro inesperado na sincronização de trips não utilizadas", e)
            false
        }
    }

    
    /**
     * Verifica se deve executar a sincronização
     */
    private fun shouldSync(): Boolean {
        // Só sincroniza com usuário logado e rede disponível.
        return tokenManager.isLoggedIn() && connectivityObserver.isNetworkAvailable()
    }

}
