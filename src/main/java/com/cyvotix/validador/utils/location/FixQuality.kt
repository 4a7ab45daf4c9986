package com.cyvotix.validador.utils.location

/**
 * Qualidade atribuída a cada fix pelo `FixClassifier`.
 */
enum class FixQuality { VALID, DEGRADED, MOCK }
