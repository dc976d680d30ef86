package com.drabeza.faster.sdk.analytics.service

import android.content.Context
import com.drabeza.faster.sdk.analytics.lifecycle.LifecycleService
import com.drabeza.faster.sdk.analytics.logger.FasterAnalyticsLogger
import com.drabeza.faster.sdk.analytics.model.StartMode
import com.drabeza.faster.sdk.analytics.persistence.DeviceStore
import com.drabeza.faster.sdk.analytics.worker.request.RequestJobScheduler
import com.drabeza.faster.sdk.analytics.worker.request.RequestWorker
import com.drabeza.faster.sdk.analytics.worker.session.SessionWorker
import com.drabeza.faster.sdk.serialization.FasterJsonAdapterFactory
import com.drabeza.faster.sdk.serialization.PairAdapterFactory
import com.squareup.moshi.Moshi

/**
 * The main service for analytics collection.
 *
 * @property sessionService Manages sessions.
 * @property deviceService Manages device data.
 * @property eventService Manages event tracking.
 */
class AnalyticsService internal constructor(
    context: Context,
    bufferFlushInterval: Long?,
    requestJobScheduler: RequestJobScheduler,
    private val lifecycleService: LifecycleService,
    private val deviceStore: DeviceStore,
    private val requestWorker: RequestWorker,
    private val sessionWorker: SessionWorker,
    val sessionService: SessionService,
    val deviceService: DeviceService,
    val eventService: EventService
) {
    init {
        FasterAnalyticsLogger.info("Faster SDK [Analytics] started...")

        // Scheduling happens at construction, before init() runs. A null interval is passed to the
        // scheduler unchanged.
        requestJobScheduler.schedule(context, bufferFlushInterval)
    }

    /**
     * Initializes the AnalyticsService.
     *
     * Runs the new device flow when no device data is stored,
     * otherwise the already installed flow.
     *
     * @return The [StartMode]
     */
    internal fun init(trackInstall: Boolean): StartMode {

        // Data is also null when the stored JSON failed to parse, so that case takes the
        // new-device flow.
        val startMode = if(deviceStore.data == null) {
            /**
             * Creating the device tells whether it's a new install or not.
             */
            newInitFlow(trackInstall)
        } else {
            /**
             * Flow for an already installed device.
             */
            alreadyInstalledFlow()
        }

        // This runs after either flow, so any reset done in alreadyInstalledFlow happens before
        // the refresh.
        sessionService.refresh()

        /**
         * Start the workers
         */
        requestWorker.start()
        // Workers start only after device and session state are settled.
        sessionWorker.start()

        return startMode
    }

    private fun alreadyInstalledFlow(): StartMode {
        // Short-circuit: the foreground check runs only when refresh returns true. Both must hold
        // for a reset.
        if(deviceService.refresh() && lifecycleService.isInForeground()) {
            sessionService.reset()
        }
        return StartMode.OPEN
    }

    private fun newInitFlow(trackInstall: Boolean): StartMode {
        val device = deviceService.create(trackInstall)

        FasterAnalyticsLogger.debug("New device: ${device.id}")

        // REINSTALL means an id survived in some storage while the device data was missing.
        return if(device.isNewInstall) StartMode.INSTALL else StartMode.REINSTALL
    }

    companion object {
        internal val moshi = Moshi.Builder()
            .add(FasterJsonAdapterFactory())
            .add(PairAdapterFactory())
            .build()
    }
}
