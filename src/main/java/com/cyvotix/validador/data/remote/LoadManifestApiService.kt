/*
 * Fetches the load manifest, a summary of record counts, in one GET with no parameters.
 */
package com.cyvotix.validador.data.remote

import retrofit2.Response
import retrofit2.http.GET

interface LoadManifestApiService {
    @GET("LoadManifest/get-load-manifest")
    suspend fun getLoadManifest(): Response<LoadManifestResponse>
}
