/*
 * Retrofit contract for contracts: an incremental sync keyed by a reference string, and a fetch of
 * insert commands as a list of strings.
 */
package com.cyvotix.validador.data.remote

import com.cyvotix.validador.data.model.Contract
import com.cyvotix.validador.data.model.sync.SyncResponse
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface ContractApiService {
    @GET("contract/get-sync-items")
    suspend fun getSyncItems(@Query("reference") date: String) : Response<SyncResponse<Contract>>

    /**
     * Not a suspend function, so the caller must execute or enqueue the Call.
     */
    @GET("contract/get-contract-insert-commands")
    fun getContractInsertCommand() : Call<List<String>>
}
