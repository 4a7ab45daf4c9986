package com.cyvotix.validador.data.repository

import com.cyvotix.validador.data.dao.CompanySettingDao
import com.cyvotix.validador.data.model.CompanySetting

/**
 * Lê as configurações da empresa gravadas como texto, caindo no padrão do
 * [CompanySettingsCatalog] quando a chave falta, não converte ou sai da faixa.
 */
class CompanySettingsRepository(private val dao: CompanySettingDao) {

    /**
     * getValue throws for a key missing from the catalog defaults.
     */
    suspend fun getInt(key: String): Int {
        val default = CompanySettingsCatalog.INT_DEFAULTS.getValue(key)
        val value = dao.getByKey(key)?.value?.trim()?.toIntOrNull() ?: return default
        val range = CompanySettingsCatalog.INT_RANGES[key]
        return if (range == null || value in range) value else default
    }

    suspend fun getBoolean(key: String): Boolean {
        val default = CompanySettingsCatalog.BOOLEAN_DEFAULTS.getValue(key)
        return dao.getByKey(key)?.value?.trim()?.lowercase()?.toBooleanStrictOrNull() ?: default
    }

    /**
     * Replaces the whole table with the fetched snapshot; every row gets the same updatedAt stamp.
     */
    suspend fun refresh(settings: Map<String, String>, updatedAtIso: String) {
        dao.replaceAll(settings.map { (key, value) -> CompanySetting(key, value, updatedAtIso) })
    }
}
