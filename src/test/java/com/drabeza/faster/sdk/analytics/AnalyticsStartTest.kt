/*
 * Robolectric tests of Faster analytics at game start. Launching UnityPlayerActivity runs
 * FasterAnalyticsPlugin, which picks a device id, a session and a start mode, stores the id in
 * several storages, and tags AppsFlyer and Firebase with the ids. The device and session are then
 * reported to FasterServerStandIn through a persisted request queue. launch imitates a new process
 * by resetting the plugin's statics and the AppsFlyer singleton while storage is kept, so later
 * launches see earlier data. Reports are awaited by polling the server's analytics records,
 * because they are sent off the test thread.
 */
package com.drabeza.faster.sdk.analytics

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.appsflyer.AppsFlyerLib
import com.drabeza.afterverse.player.UnityPlayerActivity
import com.drabeza.faster.sdk.analytics.lifecycle.LifecycleService
import com.drabeza.faster.sdk.analytics.model.DeviceData
import com.drabeza.faster.sdk.analytics.model.Session
import com.drabeza.faster.sdk.analytics.model.StartMode
import com.drabeza.faster.sdk.analytics.persistence.DeviceStore
import com.drabeza.faster.sdk.analytics.persistence.SessionStore
import com.drabeza.faster.sdk.analytics.request.FasterAnalyticsServerAPI
import com.drabeza.faster.sdk.analytics.service.AnalyticsService
import com.drabeza.faster.sdk.analytics.service.DeviceService
import com.drabeza.faster.sdk.analytics.service.EventService
import com.drabeza.faster.sdk.analytics.service.SessionService
import com.drabeza.faster.sdk.analytics.worker.request.RequestJobScheduler
import com.drabeza.faster.sdk.analytics.worker.request.RequestQueue
import com.drabeza.faster.sdk.analytics.worker.request.RequestWorker
import com.drabeza.faster.sdk.analytics.worker.session.SessionWorker
import com.drabeza.faster.sdk.extensions.androidId
import com.drabeza.faster.sdk.services.http.FasterHttpClient
import com.drabeza.faster.sdk.services.http.v2.MapRequestBody
import com.drabeza.faster.sdk.services.http.v2.Request
import com.drabeza.faster.sdk.services.storage.StorageService
import com.drabeza.faster.sdk.services.storage.StorageType.BACKUP
import com.drabeza.faster.sdk.services.storage.StorageType.EXTERNAL
import com.drabeza.faster.sdk.services.storage.StorageType.INTERNAL
import com.drabeza.faster.sdk.services.storage.StorageType.SHARED
import com.drabeza.faster.server.FasterServerStandIn
import com.drabeza.playkids.pkcore.analytics.faster.FasterAnalyticsPlugin as Plugin
import com.drabeza.testing.TestSupport
import com.drabeza.testing.TestSupport.waitUntil
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Date
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class AnalyticsStartTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The service's own Moshi is used, so the session and queue JSON written here match what the
     * service reads.
     */
    private val moshi = AnalyticsService.moshi
    private lateinit var server: FasterServerStandIn
    /**
     * A getter because setUp resets the StorageService singleton.
     */
    private val storage get() = StorageService.getInstance(app)

    @Before
    fun setUp() {
        TestSupport.resetStatic("com.drabeza.faster.sdk.FasterCredentials", "instance")
        TestSupport.resetStatic("com.drabeza.faster.sdk.services.storage.StorageService", "instance")
        server = FasterServerStandIn.forApp(app).start()
    }

    @After
    fun tearDown() = server.stop()

    /** Starts the game as a new process would: plugin state gone, launcher activity created. */
    private fun launch() {
        listOf("analyticsService", "pendingCallbacks", "deviceId", "sessionId", "startMode").forEach {
            TestSupport.resetStatic(Plugin::class.java.name, it)
        }
        TestSupport.resetStatic(AppsFlyerLib::class.java.name, "instance")
        Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
        // The customer user id holds both ids, so once it is set the plugin has finished choosing
        // them.
        waitUntil { AppsFlyerLib.getInstance().customerUserId != null }
    }

    /**
     * The defaults are read when called, so they pick up the ids of the latest launch.
     */
    private fun waitForReports(deviceId: String = Plugin.deviceId!!, sessionId: String = Plugin.sessionId!!) =
        waitUntil { server.analytics.devices[deviceId] != null && server.analytics.sessions(deviceId)[sessionId] != null }

    @Test
    fun firstLaunchInstallsAndReportsDeviceAndSession() {
        launch()
        val id = Plugin.deviceId!!
        val session = Plugin.sessionId!!
        assertEquals(StartMode.INSTALL, Plugin.startMode)
        // The id is copied to three storages under one key, and to backup storage under a key
        // ending in the android id.
        listOf(SHARED, INTERNAL, EXTERNAL).forEach { assertEquals(id, storage.take(it).get("faster_device_id")) }
        assertEquals(id, storage.take(BACKUP).get("faster_device_id_${androidId(app)}"))
        assertEquals("fstr_device_id=$id;fstr_session_id=$session", AppsFlyerLib.getInstance().customerUserId)
        assertEquals(session, FirebaseAnalytics.getInstance(app).userProperties["fstr_session_id"])

        waitForReports()
        // The device report carries the build's version code, and the session report carries
        // version name and code as its properties.
        assertEquals("55", server.analytics.devices.getValue(id).appVersionCode)
        val properties = server.analytics.sessions(id).getValue(session).sessionProperties
        assertEquals(mapOf("version" to "0.3.3", "versionCode" to "55"), properties)
    }

    @Test
    fun laterStartsOpenOrReinstallWithTheKeptId() {
        launch()
        val id = Plugin.deviceId!!
        val session = Plugin.sessionId!!
        waitForReports()

        // A second launch with storage intact is an OPEN that keeps both the device id and the
        // still-valid session.
        launch()
        assertEquals(StartMode.OPEN, Plugin.startMode)
        assertEquals(id, Plugin.deviceId)
        assertEquals(session, Plugin.sessionId)

        // Data gone, the id left only in the backup storage.
        storage.take(SHARED).remove("faster_device_id")
        listOf("faster_device_id", "faster_device_data").forEach { storage.take(INTERNAL).remove(it) }
        launch()
        // With only the backup copy left, the start counts as REINSTALL, keeps the id, and writes
        // it back to shared storage.
        assertEquals(StartMode.REINSTALL, Plugin.startMode)
        assertEquals(id, Plugin.deviceId)
        assertEquals(id, storage.take(SHARED).get("faster_device_id"))
    }

    @Test
    fun expiredSessionIsReplacedAndReported() {
        launch()
        val session = Plugin.sessionId!!
        // A session started and last used at epoch 0 is long expired, so the next launch must
        // replace it.
        val stale = Session(UUID.fromString(session), Date(0), Date(0))
        storage.take(INTERNAL).put("faster_session", moshi.adapter(Session::class.java).toJson(stale))

        launch()
        assertNotEquals(session, Plugin.sessionId)
        waitForReports()
    }

    @Test
    fun reportsWaitWhileTheServerIsDownAndGoOnALaterFlush() {
        server.stop()
        launch()
        // Gives the failed send attempts time to run while the server is down.
        Thread.sleep(500)
        // Persisted: a queue read from storage holds both reports.
        assertEquals(2, RequestQueue(storage, moshi).snapshot().size)

        server = FasterServerStandIn.forApp(app).start()
        Thread.sleep(300)
        // Restarting the server sends nothing by itself, even after waiting and idling the looper.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(server.received.isEmpty())

        // Advancing the main looper clock by one flush interval runs the scheduled flush, which
        // sends both queued reports.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RequestJobScheduler.DEFAULT_BUFFER_FLUSH_INTERVAL))
        waitForReports()
    }

    @Test
    fun refusedReportIsDroppedAndTheNextStillGoes() {
        val id = UUID.randomUUID()
        val queue = RequestQueue(storage, moshi)
        val worker = RequestWorker(queue, FasterHttpClient(app))
        val device = DeviceData.from(app)
        // The first body is not a valid device and gets 400; it is dropped rather than retried, so
        // the valid one behind it still gets 201.
        worker.enqueue(Request(FasterAnalyticsServerAPI.DEVICE_METHOD, FasterAnalyticsServerAPI.devicePath(id), MapRequestBody(mapOf("model" to 1))))
        worker.enqueue(Request(FasterAnalyticsServerAPI.DEVICE_METHOD, FasterAnalyticsServerAPI.devicePath(id), device))
        worker.start()
        waitUntil { queue.snapshot().isEmpty() }
        assertEquals(device, server.analytics.devices[id.toString()])
        assertEquals(listOf(400, 201), server.received.filter { it.path.endsWith(id.toString()) }.map { it.status })
    }

    @Test
    fun appUpdateInTheForegroundReportsTheDeviceAndStartsANewSession() {
        launch()
        val session = Plugin.sessionId!!
        waitForReports()
        val internal = storage.take(INTERNAL)
        // Rewrites the stored app version to an older one, so this start sees an app update.
        internal.put("faster_device_data", internal.get("faster_device_data")!!.replace("0.3.3", "0.3.2"))

        val lifecycle = LifecycleService(app)
        // The activity is set up after LifecycleService is created, so the service sees the app in
        // the foreground.
        Robolectric.buildActivity(Activity::class.java).setup()
        val deviceStore = DeviceStore(app, storage, moshi)
        val sessionStore = SessionStore(storage, moshi)
        val worker = RequestWorker(RequestQueue(storage, moshi), FasterHttpClient(app))
        // Built by hand over the same storage. init returns OPEN because the device id exists, yet
        // the version change starts a new session and sends a second device report.
        val mode = AnalyticsService(
            app, null, RequestJobScheduler(worker), lifecycle, deviceStore, worker,
            SessionWorker(deviceStore, sessionStore, worker, emptyMap()), SessionService(app, sessionStore),
            DeviceService(app, deviceStore, worker), EventService()
        ).init(trackInstall = true)

        assertEquals(StartMode.OPEN, mode)
        assertNotEquals(session, sessionStore.session!!.id.toString())
        // Two device reports in total: the first launch's and the one for the update.
        waitUntil { server.received.count { it.path == FasterAnalyticsServerAPI.devicePath(deviceStore.id) } == 2 }
        assertEquals("0.3.3", server.analytics.devices.getValue(deviceStore.id.toString()).appVersion)
    }
}
