package com.drabeza.playkids.pkcore.analytics.faster

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.drabeza.faster.sdk.FasterCoroutines
import com.drabeza.faster.sdk.analytics.lifecycle.LifecycleService
import com.drabeza.faster.sdk.analytics.logger.FasterAnalyticsLogger
import com.drabeza.faster.sdk.analytics.model.StartMode
import com.drabeza.faster.sdk.analytics.persistence.DeviceStore
import com.drabeza.faster.sdk.analytics.persistence.SessionStore
import com.drabeza.faster.sdk.analytics.service.AnalyticsService
import com.drabeza.faster.sdk.analytics.service.DeviceService
import com.drabeza.faster.sdk.analytics.service.EventService
import com.drabeza.faster.sdk.analytics.service.SessionService
import com.drabeza.faster.sdk.analytics.worker.request.RequestJobScheduler
import com.drabeza.faster.sdk.analytics.worker.request.RequestQueue
import com.drabeza.faster.sdk.analytics.worker.request.RequestWorker
import com.drabeza.faster.sdk.analytics.worker.session.SessionWorker
import com.drabeza.faster.sdk.services.http.FasterHttpClient
import com.drabeza.faster.sdk.services.storage.StorageService
import kotlinx.coroutines.launch

/**
 * Starts Faster analytics for the game, once per process, and holds the ids it started with.
 */
object FasterAnalyticsPlugin {

    var deviceId: String? = null
        private set

    var sessionId: String? = null
        private set

    var startMode: StartMode? = null
        private set

    private var analyticsService: AnalyticsService? = null

    /** The callbacks waiting while a start runs; null when no start runs. */
    private var pendingCallbacks: MutableList<() -> Unit>? = null

    /**
     * Builds and starts the analytics service off the main thread, then calls [onStarted] on the
     * main thread once the device and session ids are known. A later call builds nothing again:
     * its callback joins the running start, or is called at once when analytics has started.
     */
    fun start(activity: Activity, properties: Map<String, String>, onStarted: () -> Unit) {
        val mainThread = Handler(Looper.getMainLooper())
        synchronized(this) {
            if (analyticsService != null) {
                mainThread.post(onStarted)
                return
            }
            pendingCallbacks?.let {
                it += onStarted
                return
            }
            pendingCallbacks = mutableListOf(onStarted)
        }
        // Built here, before the activity starts, so that its start is seen.
        val lifecycleService = LifecycleService(activity.application)
        val context = activity.applicationContext

        FasterCoroutines().scope.launch {
            val callbacks = try {
                val moshi = AnalyticsService.moshi
                val storage = StorageService.getInstance(context)
                val deviceStore = DeviceStore(context, storage, moshi)
                val sessionStore = SessionStore(storage, moshi)
                val requestWorker = RequestWorker(RequestQueue(storage, moshi), FasterHttpClient(context, moshi))
                val sessionService = SessionService(context, sessionStore)
                val service = AnalyticsService(
                    context = context,
                    bufferFlushInterval = null,
                    requestJobScheduler = RequestJobScheduler(requestWorker),
                    lifecycleService = lifecycleService,
                    deviceStore = deviceStore,
                    requestWorker = requestWorker,
                    sessionWorker = SessionWorker(deviceStore, sessionStore, requestWorker, properties),
                    sessionService = sessionService,
                    deviceService = DeviceService(context, deviceStore, requestWorker),
                    eventService = EventService()
                )
                val mode = service.init(trackInstall = true)
                FasterAnalyticsLogger.info("Faster analytics started: $mode, device ${deviceStore.id}")
                synchronized(this@FasterAnalyticsPlugin) {
                    deviceId = deviceStore.id.toString()
                    sessionId = sessionStore.session?.id?.toString()
                    startMode = mode
                    analyticsService = service
                    pendingCallbacks.also { pendingCallbacks = null }
                }
            } catch (e: Exception) {
                FasterAnalyticsLogger.error("Faster analytics did not start", e)
                synchronized(this@FasterAnalyticsPlugin) { pendingCallbacks = null }
                return@launch
            }
            callbacks?.forEach { mainThread.post(it) }
        }
    }
}
