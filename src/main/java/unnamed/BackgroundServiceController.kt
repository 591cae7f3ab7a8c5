/*
 * Starts, switches and stops a background service that runs either the VPN or the proxy variant,
 * and connects the native Mobile core's listener and event callbacks to it. startServices and stop
 * both hold the shared mutex, so starts, switches between service types and stops never
 * interleave; stopServices takes no lock and is called from inside both. backgroundService holds
 * the currently bound service and startStatus holds the running session, and both are shared
 * across calls. Every failure path ends the same way: cleanup, clearing startStatus and stopping
 * the native listener.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.follow.clash.core.mobile.Mobile
import com.follow.clash.service.ProxyService
import com.follow.clash.service.VpnService
import com.follow.clash.service.models.VpnOptions
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object BackgroundServiceController {

    val mutex = Mutex()

    var backgroundService: BackgroundService? = null

    @Volatile
    var startStatus: StartStatus? = null

    /**
     * Releases the service's lifecycle and, if it was running, sets isRunning false before posting
     * a ServiceStopRunnable to the main looper, so that runnable always executes on the main
     * thread and a repeated cleanup does not post it twice; the field is cleared even when nothing
     * was bound.
     */
    fun cleanup() {
        val service = backgroundService
        if (service != null) {
            val lifecycle = service.lifecycle
            lifecycle.release(null)
            if (service.isRunning) {
                service.isRunning = false
                val handler = Handler(Looper.getMainLooper())
                handler.post(ServiceStopRunnable(service, 28))
            }
        }
        backgroundService = null
    }

    /**
     * A null listener passes null through to Mobile, and any exception comes back as a failure
     * result instead of being thrown.
     */
    fun setEventListener(listener: EventListener?): Result<Unit> {
        return try {
            val callback = if (listener != null) {
                EventCallback(listener, 5)
            } else {
                null
            }
            Mobile.setEventListener(callback)
            Result.success(Unit)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * Suspends until the callback resumes the continuation, and the string it delivers becomes the
     * success value; anything thrown while preparing or waiting becomes a failure result.
     */
    suspend fun quickSetup(profile: String, yaml: String): Result<String> {
        return try {
            ListenerLifecycle.guard.prepare()
            // The native call reports its result through the callback.
            val callback = suspendCancellableCoroutine<String> { cont ->
                val quickSetupCallback = QuickSetupCallback(cont, 1)
                val eventCallback = EventCallback(quickSetupCallback, 6)
                Mobile.quickSetup(profile, yaml, eventCallback)
            }
            Result.success(callback)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun startServices(options: VpnOptions): Boolean {
        mutex.withLock {
            VpnOptionsHolder.current = options

            // The service type is chosen by options.enable, and its component is compared with the
            // bound service's, so an unchanged type reuses the existing binding and skips
            // rebinding.
            val intent = if (options.enable) {
                createIntent(VpnService::class)
            } else {
                createIntent(ProxyService::class)
            }
            val currentService = backgroundService
            val component = currentService?.intent?.component
            val sameComponent = component == intent.component

            // A different service type is wanted: stop the old one and bind the new one.
            if (!sameComponent) {
                if (backgroundService != null) {
                    stopServices()
                }
                val holder = ServiceHolder()
                val connectionCallback = ServiceConnectionCallback(holder, 6)
                val newService = BackgroundService(intent, connectionCallback)
                holder.service = newService
                backgroundService = newService

                // If binding fails, no start is attempted; the new service is torn down and the
                // listener is stopped.
                val bindResult = newService.bind()
                if (bindResult.isFailure) {
                    Log.d("TrojanX", "Unable to bind background service: ${bindResult.exceptionOrNull()}")
                    cleanup()
                    startStatus = null
                    Mobile.stopListener()
                    return false
                }
            }

            val service = backgroundService ?: return false

            // Waits at most 5000 ms for the start call on the bound service.
            val startResult = service.callWithTimeout(5000, TimeoutAction(2, null, 1))
            if (startResult.isSuccess) {
                Mobile.startListener()
                val newStatus = StartStatus(
                    startTime = startStatus?.startTime ?: System.currentTimeMillis(),
                    enable = options.enable,
                )
                startStatus = newStatus
                return true
            } else {
                Log.d("TrojanX", "Unable to start background service: ${startResult.exceptionOrNull()}")

                // A start that failed or timed out is stopped before cleanup, and a failure here
                // is only logged.
                val stopResult = service.awaitStop()
                if (stopResult.isFailure) {
                    Log.d("TrojanX", "Unable to clean up failed background service start: ${stopResult.exceptionOrNull()}")
                }
                cleanup()
                startStatus = null
                Mobile.stopListener()
                return false
            }
        }
    }

    suspend fun stop() {
        mutex.withLock {
            stopServices()
            cleanup()
            startStatus = null
            Mobile.stopListener()
        }
    }

    suspend fun stopServices() {
        // With no bound service this step is skipped, and a failed or timed-out stop is only
        // logged, so teardown continues.
        backgroundService?.callWithTimeout(5000, TimeoutAction(2, null, 2))?.let {
            if (it.isFailure) {
                Log.d("TrojanX", "Unable to stop background service: ${it.exceptionOrNull()}")
            }
        }
        cleanup()

        // Stop both service types in case either is still running.
        for (intent in listOf(
            createIntent(VpnService::class),
            createIntent(ProxyService::class),
        )) {
            // runCatching keeps a failure on one intent from preventing the stop of the other.
            val stopResult = runCatching { AppLogger.context().stopService(intent) }
            if (stopResult.isFailure) {
                Log.d("TrojanX", "Unable to stop ${intent.component?.className}: ${stopResult.exceptionOrNull()}")
            }
        }
    }
}
