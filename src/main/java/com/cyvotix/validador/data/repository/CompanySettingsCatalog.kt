/*
 * Names the company setting keys and gives each one a typed default, and some integer keys also
 * get an allowed range. Each of the 21 keys appears in exactly one of the two defaults maps: four
 * booleans and seventeen integers.
 */
package com.cyvotix.validador.data.repository

object CompanySettingsCatalog {
    const val AUTO_CLOSE_ENABLED = "autoClose.enabled"
    const val AUTO_CLOSE_SHADOW_MODE = "autoClose.shadowMode"
    const val AUTO_CLOSE_ARRIVAL_RADIUS_METERS = "autoClose.arrivalRadiusMeters"
    const val AUTO_CLOSE_MIN_TRIP_MINUTES = "autoClose.minTripMinutes"
    const val AUTO_CLOSE_COUNTDOWN_SECONDS = "autoClose.countdownSeconds"
    const val AUTO_CLOSE_STOP_DWELL_SECONDS = "autoClose.stopDwellSeconds"
    const val AUTO_CLOSE_MANUAL_CLOSE_FAR_KM = "autoClose.manualCloseFarKm"

    const val WATCHER_MAX_ACCURACY_METERS = "watcher.maxAccuracyMeters"
    const val WATCHER_GAP_SECONDS = "watcher.gapSeconds"
    const val WATCHER_LOCATION_SERVICES_OFF_ALERT_SECONDS = "watcher.locationServicesOffAlertSeconds"

    const val JOURNEY_PRESELECT_TOLERANCE_MINUTES = "journey.preselectToleranceMinutes"

    const val BOARDING_FEEDBACK_DURATION_SECONDS = "boarding.feedbackDurationSeconds"
    const val BOARDING_QUEUE_MAX_ITEMS = "boarding.queueMaxItems"
    const val BOARDING_OFFLINE_QUEUE_MAX = "boarding.offlineQueueMax"

    const val CLOCK_MAX_SKEW_SECONDS = "clock.maxSkewSeconds"
    const val CLOCK_MAX_SAMPLE_AGE_SECONDS = "clock.maxSampleAgeSeconds"
    const val CLOCK_MAX_RTT_MS = "clock.maxRttMs"

    const val FIELD_MAPPING_ENABLED = "fieldMapping.enabled"

    const val VALIDATOR_HIDE_LOGIN_BUTTON = "validator.hideLoginButton"

    const val BLE_READER_CONNECT_ATTEMPTS = "bleReader.connectAttempts"
    const val BLE_READER_CONNECT_RETRY_DELAY_MS = "bleReader.connectRetryDelayMs"

    /**
     * All four boolean settings default to false.
     */
    val BOOLEAN_DEFAULTS = mapOf(
        AUTO_CLOSE_ENABLED to false,
        AUTO_CLOSE_SHADOW_MODE to false,
        FIELD_MAPPING_ENABLED to false,
        VALIDATOR_HIDE_LOGIN_BUTTON to false
    )

    /**
     * Each default uses the unit in its key's name. For example, 21600 sample-age seconds is six
     * hours and 1000 ms is a one-second BLE retry delay. Every default that has a range lies
     * inside that range.
     */
    val INT_DEFAULTS = mapOf(
        AUTO_CLOSE_ARRIVAL_RADIUS_METERS to 200,
        AUTO_CLOSE_MIN_TRIP_MINUTES to 15,
        AUTO_CLOSE_COUNTDOWN_SECONDS to 180,
        AUTO_CLOSE_STOP_DWELL_SECONDS to 45,
        AUTO_CLOSE_MANUAL_CLOSE_FAR_KM to 2,
        WATCHER_MAX_ACCURACY_METERS to 50,
        WATCHER_GAP_SECONDS to 30,
        WATCHER_LOCATION_SERVICES_OFF_ALERT_SECONDS to 30,
        JOURNEY_PRESELECT_TOLERANCE_MINUTES to 30,
        BOARDING_FEEDBACK_DURATION_SECONDS to 4,
        BOARDING_QUEUE_MAX_ITEMS to 300,
        BOARDING_OFFLINE_QUEUE_MAX to 500,
        CLOCK_MAX_SKEW_SECONDS to 15,
        CLOCK_MAX_SAMPLE_AGE_SECONDS to 21600,
        CLOCK_MAX_RTT_MS to 4000,
        BLE_READER_CONNECT_ATTEMPTS to 4,
        BLE_READER_CONNECT_RETRY_DELAY_MS to 1000
    )

    /**
     * Ranges are inclusive IntRanges. Six integer keys have none: minimum trip minutes, countdown
     * seconds, manual-close distance and the three watcher settings. For example, arrival radius
     * is bounded to 50..500 metres around its default of 200.
     */
    val INT_RANGES = mapOf(
        AUTO_CLOSE_ARRIVAL_RADIUS_METERS to (50..500),
        AUTO_CLOSE_STOP_DWELL_SECONDS to (30..120),
        JOURNEY_PRESELECT_TOLERANCE_MINUTES to (5..120),
        BOARDING_FEEDBACK_DURATION_SECONDS to (2..10),
        BOARDING_QUEUE_MAX_ITEMS to (50..1000),
        BOARDING_OFFLINE_QUEUE_MAX to (50..5000),
        CLOCK_MAX_SKEW_SECONDS to (5..300),
        CLOCK_MAX_SAMPLE_AGE_SECONDS to (300..86400),
        CLOCK_MAX_RTT_MS to (500..20000),
        BLE_READER_CONNECT_ATTEMPTS to (1..10),
        BLE_READER_CONNECT_RETRY_DELAY_MS to (250..10000)
    )
}
