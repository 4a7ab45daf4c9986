/*
 * Reads the validator's contract configurations in one GET with no parameters, returning a
 * Response so the caller can check the status before using the list.
 */
package com.cyvotix.validador.data.remote

import com.cyvotix.validador.data.model.sync.ContractConfigurationDto
import retrofit2.Response
import retrofit2.http.GET

interface ContractConfigurationApiService {
    /**
     * Leitura das configurações de contrato do validador.
     */
    @GET("ContractConfiguration/validator-configs")
    suspend fun getValidatorConfigs(): Response<List<ContractConfigurationDto>>
}
