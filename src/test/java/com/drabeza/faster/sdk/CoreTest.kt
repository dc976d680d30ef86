/*
 * Robolectric tests of the Faster SDK core. They check request signing end to end against
 * FasterServerStandIn, the storage that StorageService.take picks for each type, delayed delivery
 * of errors logged before a logger exists, and the required credential metadata. Before each test
 * the FasterCredentials and StorageService singletons are reset, so each reads the current
 * manifest metadata and device state. A server started by a test is stopped afterwards.
 */
package com.drabeza.faster.sdk

import android.app.ActivityManager
import android.app.backup.BackupManager
import android.content.Context
import android.os.Looper
import android.content.pm.PackageManager
import com.drabeza.faster.sdk.logger.FasterErrorLogger
import com.drabeza.faster.sdk.logger.FasterLoggerConfiguration
import com.drabeza.faster.sdk.services.http.FasterHttpClient
import com.drabeza.faster.sdk.services.http.v2.HttpMethod
import com.drabeza.faster.sdk.services.http.v2.MapRequestBody
import com.drabeza.faster.sdk.services.http.v2.Request
import com.drabeza.faster.sdk.services.storage.BackupStorageService
import com.drabeza.faster.sdk.services.storage.InternalStorageService
import com.drabeza.faster.sdk.services.storage.SharedPreferencesService
import com.drabeza.faster.sdk.services.storage.StorageService
import com.drabeza.faster.sdk.services.storage.StorageType
import com.drabeza.faster.sdk.util.Authentication
import com.drabeza.faster.sdk.util.Log
import com.drabeza.faster.server.FasterServerStandIn
import com.drabeza.testing.TestSupport
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CoreTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private var server: FasterServerStandIn? = null

    @Before
    fun reset() {
        TestSupport.resetStatic("com.drabeza.faster.sdk.FasterCredentials", "instance")
        TestSupport.resetStatic("com.drabeza.faster.sdk.services.storage.StorageService", "instance")
    }

    @After
    fun stop() {
        server?.stop()
    }

    @Test
    fun signedRequestsPassTheServerCheckAndForeignOnesAreRefused() {
        val request = Request(HttpMethod.POST, "v1/probe", MapRequestBody(mapOf("a" to 1)))
        server = FasterServerStandIn.forApp(context).start()
        val answer = FasterHttpClient(context).send(request)
        // 404: the key and signature were accepted, and no route serves the path.
        assertEquals(404, answer.code)
        // Exactly one request was recorded: the map body is sent as JSON, and the key header comes
        // from the app's metadata.
        val received = server!!.received.single()
        assertEquals("afterverse-app-key", received.headers["x-fstr-application-key"])
        assertEquals("{\"a\":1}", received.body)
        server!!.stop()

        // Same port and key but a different secret, so the client's signature no longer matches
        // what the server computes.
        server = FasterServerStandIn(server!!.port, "afterverse-app-key", "another-secret").start()
        val refused = FasterHttpClient(context).send(request)
        assertEquals(401, refused.code)
        assertEquals("Invalid request signature", refused.toErrorResponseBody().description)
    }

    @Test
    fun signatureCoversBodyAndSecret() {
        // Signs a POST to a fixed url, so only the body and the secret change between calls.
        fun sign(body: String, secret: String) = Authentication.sign(
            okhttp3.Request.Builder().url("http://127.0.0.1/v1/x?q=1").post(body.toRequestBody()).build(), secret
        )
        assertNotEquals(sign("{}", "s"), sign("{\"a\":1}", "s"))
        assertNotEquals(sign("{}", "s"), sign("{}", "t"))
    }

    @Test
    fun storageTakeFallsBackAsWritten() {
        val storage = StorageService.getInstance(context)
        assertTrue(storage.take(StorageType.INTERNAL) is InternalStorageService)
        assertTrue(storage.take(StorageType.SHARED) is SharedPreferencesService)
        // EXTERNAL falls back to internal storage, and BACKUP gives a backup store while the app
        // is not background-restricted.
        assertTrue(storage.take(StorageType.EXTERNAL) is InternalStorageService)
        assertTrue(storage.take(StorageType.BACKUP) is BackupStorageService)
        // A change after a garbage collection still asks for a backup.
        System.gc()
        storage.take(StorageType.BACKUP).put("device", "saved")
        // Idles the main looper so any work posted by the put has run before the backup flag is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(BackupManager(context)).isDataChanged)

        // A fresh StorageService is created after the restriction is turned on; with the
        // restriction, BACKUP falls back to internal storage.
        TestSupport.resetStatic("com.drabeza.faster.sdk.services.storage.StorageService", "instance")
        shadowOf(context.getSystemService(ActivityManager::class.java)).setBackgroundRestricted(true)
        assertTrue(StorageService.getInstance(context).take(StorageType.BACKUP) is InternalStorageService)
    }

    @Test
    fun errorsLoggedBeforeALoggerAreDeliveredOnceWhenOneIsSet() {
        // With no logger, Log.error keeps messages in cacheLogError; clearing it first keeps other
        // tests' errors out of the delivered list.
        FasterLoggerConfiguration.fasterErrorLogger = null
        Log.cacheLogError.clear()
        Log.error("early failure")
        val delivered = mutableListOf<String>()
        val logger = FasterErrorLogger { _, message -> delivered.add(message) }
        FasterLoggerConfiguration.fasterErrorLogger = logger
        // Setting the same logger a second time must not deliver the cached error again, so the
        // list holds it once.
        FasterLoggerConfiguration.fasterErrorLogger = logger
        assertEquals(listOf("early failure"), delivered)
        // The logger is a global, so it is reset for later tests.
        FasterLoggerConfiguration.fasterErrorLogger = null
    }

    @Test
    fun credentialsNeedKeyAndSecret() {
        // Editing the shadow package's metadata changes what FasterCredentials reads when it is
        // built. The second failure with a new message shows that a failed build leaves no cached
        // instance.
        val metaData = shadowOf(context.packageManager)
            .getInternalMutablePackageInfo(context.packageName).applicationInfo!!.metaData
        metaData.remove("com.drabeza.faster.sdk.application_secret")
        val failure = runCatching { FasterCredentials.getInstance(context) }.exceptionOrNull()
        assertEquals("Application secret is required", failure?.message)
        metaData.remove("com.drabeza.faster.sdk.application_key")
        assertEquals("Application key is required",
            runCatching { FasterCredentials.getInstance(context) }.exceptionOrNull()?.message)
    }
}
