package com.cyvotix.validador.data.repository

import android.content.Context
import com.cyvotix.validador.data.dao.ContractDao
import com.cyvotix.validador.data.dao.DriverDao
import com.cyvotix.validador.data.dao.LineDao
import com.cyvotix.validador.data.dao.LineHourDao
import com.cyvotix.validador.data.dao.PassengerDao
import com.cyvotix.validador.data.dao.VehicleDao
import com.cyvotix.validador.data.model.sync.LoadCompletionEvaluator
import com.cyvotix.validador.data.model.sync.LoadCompletionResult
import com.cyvotix.validador.data.model.sync.LoadManifest
import com.cyvotix.validador.data.model.sync.LocalLoadCounts
import com.cyvotix.validador.data.remote.LoadManifestApiService
import com.cyvotix.validador.data.remote.RetrofitClient
import com.cyvotix.validador.utils.DevicePreferences

/**
 * Repositório responsável por:
 * 1. Consultar o manifesto de carga remoto.
 * 2. Contar registros locais por entidade.
 * 3. Avaliar se a carga está completa e persistir o resultado.
 */
class LoadManifestRepository(
    private val context: Context,
    private val passengerDao: PassengerDao,
    private val driverDao: DriverDao,
    private val contractDao: ContractDao,
    private val lineDao: LineDao,
    private val lineHourDao: LineHourDao,
    private val vehicleDao: VehicleDao,
    private val devicePreferences: DevicePreferences
) {

    /**
     * Conta todos os registros locais relevantes para validação de carga.
     *
     * - Passageiros, motoristas e veículos: registros ativos.
     * - Contratos: ativos.
     * - Linhas e horários: ativos de contratos ativos.
     */
    suspend fun localCounts(): LocalLoadCounts {
        // Lines and line hours are counted only for active contracts, which is the same query
        // LineRepository.countLocal uses. Each count runs as a separate DAO call, so the totals
        // are not taken from one snapshot.
        return LocalLoadCounts(
            passengers = passengerDao.countActive(),
            drivers    = driverDao.countActive(),
            contracts  = contractDao.countActive(),
            lines      = lineDao.countActiveContractLines(),
            lineHours  = lineHourDao.countActiveContractLineHours(),
            vehicles   = vehicleDao.countActive()
        )
    }

    /**
     * Consulta o manifesto de carga remoto e retorna o `LoadManifest`.
     *
     * @param useCompanyToken Se `true`, usa a instância da empresa do `RetrofitClient`;
     *                        se `false` (padrão), usa a instância padrão.
     * @return `Result.success(LoadManifest)` ou `Result.failure(Exception)`.
     */
    suspend fun fetchRemoteManifest(useCompanyToken: Boolean = false): Result<LoadManifest> {
        return try {
            val retrofitClient = if (useCompanyToken) {
                RetrofitClient.getCompanyInstance(context)
            } else {
                RetrofitClient.getInstance(context)
            }
            val service = retrofitClient.create(LoadManifestApiService::class.java)
            val response = service.getLoadManifest()
            if (response.isSuccessful) {
                // A 2xx response with no body becomes a failure, not an empty manifest, so the
                // evaluation never runs without remote counts.
                val body = response.body()
                    ?: return Result.failure(Exception("Manifesto de carga veio vazio (200 sem corpo)"))
                Result.success(
                    LoadManifest(
                        passengers = body.passengers,
                        drivers    = body.drivers,
                        contracts  = body.contracts,
                        lines      = body.lines,
                        lineHours  = body.lineHours,
                        vehicles   = body.vehicles,
                        generatedAt = body.generatedAt
                    )
                )
            } else {
                // A non-2xx response fails with its HTTP code and message, and nothing is
                // persisted on that path.
                Result.failure(Exception("Falha ao buscar manifesto de carga: ${response.code()} - ${response.message()}"))
            }
        } catch (e: Exception) {
            // Any exception from building the client, making the call or parsing the body is
            // returned as a failure instead of being thrown to the caller.
            Result.failure(e)
        }
    }

    /**
     * Método principal: busca o manifesto remoto, conta os registros locais, avalia a
     * completude e persiste o resultado em `DevicePreferences`.
     *
     * @param useCompanyToken Ver `fetchRemoteManifest`.
     * @return `Result.success(LoadCompletionResult)` com o resultado completo, ou
     *         `Result.failure(Exception)` em caso de erro de rede / API.
     */
    suspend fun refreshCompletionState(useCompanyToken: Boolean = false): Result<LoadCompletionResult> {
        // 1. Busca o manifesto remoto.
        val remoteResult = fetchRemoteManifest(useCompanyToken)
        // On a fetch failure this returns before counting and saving, so the stored loadComplete
        // keeps its previous value.
        val remoteManifest = remoteResult.getOrElse { return Result.failure(it) }

        // 2. Conta os registros locais.
        val localCounts = localCounts()

        // 3. Avalia a completude.
        val result = LoadCompletionEvaluator.evaluate(localCounts, remoteManifest)

        // 4. Persiste o resultado.
        devicePreferences.loadComplete = result.isComplete

        // The full result is returned to the caller, but only isComplete is stored, so
        // isLoadCompletePersisted cannot rebuild the rest.
        return Result.success(result)
    }

    /** Retorna o estado de completude persistido localmente, sem consultar a API. */
    fun isLoadCompletePersisted(): Boolean = devicePreferences.loadComplete
}
