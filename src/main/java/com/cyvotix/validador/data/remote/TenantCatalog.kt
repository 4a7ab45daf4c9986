package com.cyvotix.validador.data.remote

/**
 * Catálogo de tenants: tabela `Código do cliente → baseUrl`.
 *
 * A baseUrl aqui já é o ROOT `…/api` (os serviços Retrofit adicionam apenas o sufixo,
 * ver RetrofitClient).
 */
object TenantCatalog {

    /**
     * Keys are lowercase, and resolve trims and lowercases its input, so " BR500 " matches
     * "br500".
     */
    private val TENANTS: Map<String, String> = mapOf(
        "br500" to "https://api.tenant-a.example/api",
        "util" to "https://api.tenant-b.example/api",
        "util-hml" to "https://tenant-b.api.hml.example/api"
    )

    /** Resolve o código do cliente para a baseUrl do tenant, ou null se desconhecido. */
    fun resolve(clientCode: String): String? = TENANTS[clientCode.trim().lowercase()]

    /** True se o código corresponde a um tenant conhecido. */
    fun isValid(clientCode: String): Boolean = resolve(clientCode) != null
}
