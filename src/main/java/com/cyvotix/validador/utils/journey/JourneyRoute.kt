/*
 * The two initial routes that journey and trip state can select.
 */
package com.cyvotix.validador.utils.journey

enum class JourneyRoute { HOME, START_JOURNEY }
