/*
 * Runs the location watcher service under Robolectric, starting it the way the app does. It checks
 * its foreground notification and channel, the quality of the fixes it emits, and that a silent
 * stretch raises a gap event. Collectors on the service's `fixes` and `gapEvents` flows are
 * attached before the service starts, and both are torn down in `finally`.
 */
package com.cyvotix.validador.utils.location

import android.app.NotificationManager
import android.os.Looper
import com.cyvotix.validador.TestHost
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The foreground watcher as the app starts it: its notification, classified fixes and gap events. */
@RunWith(RobolectricTestRunner::class)
class GeolocationWatcherServiceTest {
    @Test fun watcherRunsInForegroundEmitsFixesAndGaps() {
        val app = RuntimeEnvironment.getApplication()
        TestHost.grantPermissions(app)
        // Thread-safe lists and counters are used because the collectors run on
        // `Dispatchers.Default` while the assertions run on the test thread.
        val fixes = CopyOnWriteArrayList<PositionFix>()
        val gaps = AtomicInteger()
        val listeners = CoroutineScope(Dispatchers.Default)
        // UNDISPATCHED runs each `launch` up to `collect` at once, so both collectors are
        // subscribed before `start` can emit anything.
        listeners.launch(start = CoroutineStart.UNDISPATCHED) { GeolocationWatcherService.fixes.collect { fixes += it } }
        listeners.launch(start = CoroutineStart.UNDISPATCHED) { GeolocationWatcherService.gapEvents.collect { gaps.incrementAndGet() } }

        GeolocationWatcherService.start(app)
        // `start` only queues an intent. Here the service is built from that exact intent, taken
        // from the shadow application.
        val controller = Robolectric.buildService(GeolocationWatcherService::class.java, shadowOf(app).nextStartedService)
        // `create` then `startCommand` drive `onCreate` and `onStartCommand`, which is where the
        // foreground notification has to appear.
        val service = controller.create().startCommand(0, 1).get()
        try {
            val notification = shadowOf(service).lastForegroundNotification
            assertEquals("Rastreando posição durante a viagem", shadowOf(notification).contentText)
            assertEquals("Rastreamento de viagem",
                app.getSystemService(NotificationManager::class.java).getNotificationChannel("geolocation_watcher_channel").name)

            // An 8 m fix comes out VALID and an 80 m fix DEGRADED. The second fix is delivered
            // only after the first has been collected, so the order of `fixes` is certain.
            TestHost.deliverFix(service, -22.87, -43.25, accuracy = 8f)
            TestHost.idleUntil { fixes.size == 1 }
            TestHost.deliverFix(service, -22.87, -43.25, accuracy = 80f)
            TestHost.idleUntil { fixes.size == 2 }
            assertEquals(listOf(FixQuality.VALID, FixQuality.DEGRADED), fixes.map { it.quality })
            assertEquals(-22.87, fixes[0].lat, 0.0)

            // Advancing the main looper by 31 s with no new fix is what lets the watcher's timer
            // report one gap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
            TestHost.idleUntil { gaps.get() == 1 }
        } finally {
            // Destroying the service and cancelling the collectors keeps them from outliving this
            // test.
            controller.destroy()
            listeners.cancel()
        }
    }
}
