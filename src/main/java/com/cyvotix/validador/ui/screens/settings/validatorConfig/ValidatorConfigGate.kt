package com.cyvotix.validador.ui.screens.settings.validatorConfig

/**
 * Lógica pura do cadeado da configuração do validador.
 *
 * Regras:
 *  - PIN numérico de exatamente 6 dígitos;
 *  - a tentativa é validada localmente contra o PIN esperado;
 *  - um PIN esperado vazio bloqueia qualquer tentativa.
 */
internal object ValidatorConfigGate {

    private const val PIN_LENGTH = 6

    /**
     * @param entered PIN digitado pelo operador (apenas dígitos esperados).
     * @param expected PIN configurado. Vazio bloqueia qualquer tentativa.
     * @return true só se [entered] for exatamente 6 dígitos e igual a [expected].
     */
    fun verify(entered: String, expected: String): Boolean {
        // A 6-character entry can never equal an empty expected PIN, so this length check is what
        // makes an empty expected PIN reject every attempt.
        if (entered.length != PIN_LENGTH) return false
        // isDigit accepts any Unicode decimal digit, not only 0-9.
        if (!entered.all { it.isDigit() }) return false
        return entered == expected
    }
}
