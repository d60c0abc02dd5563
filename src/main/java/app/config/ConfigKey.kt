/*
 * Gathers SDK helpers under one class whose instances differ only by an integer code. The
 * companion reads the ObjectFactory stored in sdkInstance, builds URLs from the stored
 * environment, sends analytics events, and hands requests to AppCommunicator on the IO dispatcher.
 * It also decodes Base64, hex and UTF-8 text into ImmutableBytes. Instance members switch on code
 * to return a config value or event names, and they also pick a module version, build image cache
 * keys and load native libraries while notifying observers. sdkInstance must be set before any
 * call that goes through requireSdk.
 */
package app.config

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.view.s_2

import com.google.android.gms.internal.measurement.M3_2
import com.google.android.gms.internal.measurement.N3_2
import com.google.android.gms.internal.measurement.O3_2
import com.google.android.gms.internal.measurement.P3
import com.google.android.gms.internal.measurement.R3_2
import com.google.android.gms.internal.measurement.S3_2
import com.google.android.gms.internal.measurement.U3_2
import com.google.android.gms.internal.measurement.f3_2
import com.google.android.gms.internal.measurement.h3_2
import com.google.android.gms.internal.measurement.l3_2
import com.google.android.gms.internal.measurement.m3_2
import com.google.android.gms.internal.measurement.n3_2

import api.ConfigService
import apps.PackageHelper
import bytes.Bounds
import bytes.ImmutableBytes
import cache.UriCacheKey
import endpoints.BaseUrl
import env.SdkEnvironment
import events.ScreenEventNames
import hex.HexDigit
import http.HttpResponse
import imaging.ImageLoadRequest
import json.JsonObjectModel
import json.MappingIdResponse
import links.AppLinks
import logging.SdkLogger
import model.AppInfo
import model.SdkException
import modules.VersionPolicy
import modules.VersionSelection
import modules.VersionSource
import nativeload.LoadObservers
import requests.MappingIdRequest
import sdk.AnalyticsManager
import sdk.AppCommunicator
import sdk.ObjectFactory
import setup.SetupOptions
import shared.RequestHolder
import shared.ValueSupplier

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implements four unrelated interfaces; every behaviour that differs between instances is chosen
 * by switching on code.
 */
class ConfigKey(@JvmField val code: Int) : ValueSupplier, ScreenEventNames, s_2, VersionPolicy {

    /**
     * Ignores options entirely. Code 24 matches no case in getConfigValue, so such instances get
     * the else-branch value and the disappear event names.
     */
    constructor(options: SetupOptions) : this(24)

    companion object {
        // Stays null until it is assigned outside this class, and every path through requireSdk
        // fails until then.
        @JvmField
        var sdkInstance: ObjectFactory? = null

        @JvmField
        var shared: ConfigKey? = null

        // No constant uses 2 or 18. KEY_1 and KEY_15 have no branch of their own in getConfigValue
        // and take its else branch.
        @JvmField
        val KEY_1 = ConfigKey(1)

        @JvmField
        val KEY_3 = ConfigKey(3)

        @JvmField
        val KEY_4 = ConfigKey(4)

        @JvmField
        val KEY_5 = ConfigKey(5)

        @JvmField
        val KEY_6 = ConfigKey(6)

        @JvmField
        val KEY_7 = ConfigKey(7)

        @JvmField
        val KEY_8 = ConfigKey(8)

        @JvmField
        val KEY_9 = ConfigKey(9)

        @JvmField
        val KEY_10 = ConfigKey(10)

        @JvmField
        val KEY_11 = ConfigKey(11)

        @JvmField
        val KEY_12 = ConfigKey(12)

        @JvmField
        val KEY_13 = ConfigKey(13)

        @JvmField
        val KEY_14 = ConfigKey(14)

        @JvmField
        val KEY_15 = ConfigKey(15)

        // Throws SdkException instead of returning null, so callers need no null check but must be
        // ready to catch the exception.
        @JvmStatic
        fun requireSdk(): ObjectFactory {
            return sdkInstance
                ?: throw SdkException("PhonePe SDK is not initialized, have you called PhonePeKt.init(...) method before?")
        }

        @JvmStatic
        suspend fun syncConfig() {
            // Any Exception, including the one requireSdk throws when the SDK is not set up, is
            // logged and swallowed, so callers cannot tell whether the sync ran.
            try {
                SdkLogger.log("PpeInternal", "syncing config", null)
                val objectFactory = requireSdk()
                SdkLogger.log("APIHelperV2", "starting sync sdk config api call", null)
                ConfigService.shared.fetchConfig(objectFactory)
            } catch (e: Exception) {
                SdkLogger.log("PpeInternal", "failure in sync config api", e)
            }
        }

        @JvmStatic
        fun buildUrl(objectFactory: ObjectFactory, path: String?, endpoint: String): String {
            // RELEASE and STAGE append path to their base URL, while both simulator environments
            // ignore path and use the fixed sandbox prefix. For example, in SANDBOX with endpoint
            // /x the result is the simulator UAT URL followed by /apis/pg-sandbox/x.
            val base = when (getEnvironment(objectFactory)) {
                SdkEnvironment.RELEASE -> BaseUrl.API_PRODUCTION.url + path
                SdkEnvironment.SANDBOX -> BaseUrl.SIMULATOR_UAT.url + "/apis/pg-sandbox"
                SdkEnvironment.STAGE -> BaseUrl.API_STAGE.url + path
                SdkEnvironment.STAGE_SIMULATOR -> BaseUrl.SIMULATOR_STAGE.url + "/apis/pg-sandbox"
            }
            return base + endpoint
        }

        @JvmStatic
        fun getEnvironment(objectFactory: ObjectFactory): SdkEnvironment {
            // The objectFactory argument is not used. The environment comes from the stored
            // merchantSdkEnv value and defaults to RELEASE when nothing is stored; a stored value
            // of another type raises ClassCastException.
            return ObjectFactory.getStored("merchantSdkEnv") as SdkEnvironment? ?: SdkEnvironment.RELEASE
        }

        @JvmStatic
        fun startAppCommunication(objectFactory: ObjectFactory?, request: RequestHolder, callback: (String?) -> Unit) {
            // With no factory the request is never sent. An SDK_EXCEPTION event tagged
            // NULL_OBJECT_FACTORY is attempted, then the callback gets null on the calling thread
            // before the method returns.
            if (objectFactory == null) {
                val params = mapOf("sdkExceptionType" to "NULL_OBJECT_FACTORY")
                // Analytics failures, including requireSdk throwing, are ignored so that the
                // callback below still runs.
                try {
                    val analytics = requireSdk().get(AnalyticsManager::class.java) as AnalyticsManager
                    val event = analytics.createEvent("SDK_EXCEPTION")
                    for ((key, value) in params) {
                        event.put(key, value)
                    }
                    analytics.send(event)
                } catch (e: Exception) {
                }
                callback(null)
                return
            }
            // The payload cast sits outside the try, so a non-String payload throws here before
            // either the event or the send happens.
            val params = mapOf("request" to request.payload as String)
            try {
                val analytics = requireSdk().get(AnalyticsManager::class.java) as AnalyticsManager
                val event = analytics.createEvent("APP_COMM_STARTED")
                for ((key, value) in params) {
                    event.put(key, value)
                }
                analytics.send(event)
            } catch (e: Exception) {
            }
            // The send runs in a new IO-dispatcher scope, so this method returns before the
            // callback is invoked. The scope is not kept anywhere, so nothing here can cancel it.
            CoroutineScope(Dispatchers.IO).launch {
                AppCommunicator.send(objectFactory, request, callback)
            }
        }

        // Returns the response without its body, or the response itself when it has none.
        @JvmStatic
        fun stripBody(response: HttpResponse?): HttpResponse? {
            // A null response passes straight through as null; only a response that has a body is
            // rebuilt.
            if (response?.body != null) {
                val builder = response.newBuilder()
                builder.body = null
                return builder.build()
            }
            return response
        }

        @JvmStatic
        fun getInstalledApps(objectFactory: ObjectFactory): ArrayList<AppInfo> {
            // An Intent whose only content is AppLinks.QUERY_URI as data matches the activities
            // that handle that URI, and each match becomes one AppInfo.
            val intent = Intent()
            intent.data = AppLinks.QUERY_URI
            val resolved = PackageHelper.queryActivities(objectFactory, intent)
            val apps = ArrayList<AppInfo>()
            val context = ObjectFactory.context
            // Without a context or resolved activities the list comes back empty, not null. A
            // package with several matching activities is added once per activity, because entries
            // are not de-duplicated.
            if (context != null && resolved != null) {
                val packageManager = context.packageManager
                for (info in resolved) {
                    val activityInfo = info.activityInfo
                    val packageName = activityInfo.packageName
                    val label = packageManager.getApplicationLabel(activityInfo.applicationInfo).toString()
                    val versionCode = PackageHelper.getVersionCode(objectFactory, packageName)
                    apps.add(AppInfo(packageName, label, versionCode))
                }
            }
            return apps
        }

        @JvmStatic
        fun isSimulatorEnvironment(objectFactory: ObjectFactory): Boolean {
            // True only for SANDBOX and STAGE_SIMULATOR, the two environments that buildUrl sends
            // to the sandbox prefix.
            return when (getEnvironment(objectFactory)) {
                SdkEnvironment.SANDBOX, SdkEnvironment.STAGE_SIMULATOR -> true
                else -> false
            }
        }

        // Accepts standard and URL-safe Base64, skips whitespace and trailing padding; returns null on invalid input.
        @JvmStatic
        fun decodeBase64(text: String): ImmutableBytes? {
            // Trims trailing padding and whitespace first so that they never count as data. An '='
            // inside the text still reaches the else branch and makes the result null.
            var limit = text.length
            while (limit > 0) {
                val c = text[limit - 1]
                if (c != '=' && c != '\n' && c != '\r' && c != ' ' && c != '\t') {
                    break
                }
                limit--
            }
            // Sizes the output at six bits per remaining character, which is an upper bound
            // because whitespace inside the text adds length without data. For example, 8
            // characters give 6 bytes.
            val out = ByteArray((limit * 6L / 8L).toInt())
            var outCount = 0
            var inCount = 0
            var word = 0
            var pos = 0
            while (pos < limit) {
                val c = text[pos]
                val bits: Int = when (c) {
                    in 'A'..'Z' -> c - 'A'
                    in 'a'..'z' -> c - 'a' + 26
                    in '0'..'9' -> c - '0' + 52
                    '+', '-' -> 62
                    '/', '_' -> 63
                    '\n', '\r', ' ', '\t' -> {
                        pos++
                        continue
                    }
                    else -> return null
                }
                // Each symbol shifts six new bits into word. After every fourth symbol the low 24
                // bits hold three bytes, which are written high byte first, and older bits above
                // bit 24 are cut off by toByte.
                word = word shl 6 or bits
                inCount++
                if (inCount % 4 == 0) {
                    out[outCount++] = (word shr 16).toByte()
                    out[outCount++] = (word shr 8).toByte()
                    out[outCount++] = word.toByte()
                }
                pos++
            }
            // Handles the symbols left over after the last full group. One symbol carries only 6
            // bits, too few for a byte, so the input is rejected. Two symbols give 12 bits,
            // shifted so their top 8 become one byte. Three symbols give 18 bits, shifted up to 24
            // so their top 16 become two bytes.
            when (inCount % 4) {
                1 -> return null
                2 -> {
                    out[outCount++] = (word shl 12 shr 16).toByte()
                }
                3 -> {
                    val shifted = word shl 6
                    out[outCount++] = (shifted shr 16).toByte()
                    out[outCount++] = (shifted shr 8).toByte()
                }
            }
            // Trims the array when whitespace made the size estimate too large, and uses it
            // without copying when it fits exactly.
            val bytes = if (outCount == out.size) out else out.copyOf(outCount)
            return ImmutableBytes(bytes)
        }

        @JvmStatic
        fun decodeHex(hex: String): ImmutableBytes {
            // An odd length fails with IllegalArgumentException, and the message includes the
            // input.
            require(hex.length % 2 == 0) { "Unexpected hex string: $hex" }
            val result = ByteArray(hex.length / 2)
            for (i in result.indices) {
                // The first character of each pair is the high nibble. If HexDigit.decode gives 10
                // and 3 for a pair, the byte is (10 shl 4) + 3 = 163, stored as -93.
                val high = HexDigit.decode(hex[i * 2]) shl 4
                val low = HexDigit.decode(hex[i * 2 + 1])
                result[i] = (low + high).toByte()
            }
            return ImmutableBytes(result)
        }

        @JvmStatic
        fun encodeUtf8(text: String): ImmutableBytes {
            // Stores the source text on the result alongside its UTF-8 bytes.
            val bytes = ImmutableBytes(text.toByteArray(Charsets.UTF_8))
            bytes.utf8 = text
            return bytes
        }

        // True unless the header is hop-by-hop.
        @JvmStatic
        fun isEndToEndHeader(name: String): Boolean {
            // The comparison ignores case, so connection or TRANSFER-ENCODING also return false.
            return !"Connection".equals(name, ignoreCase = true) &&
                    !"Keep-Alive".equals(name, ignoreCase = true) &&
                    !"Proxy-Authenticate".equals(name, ignoreCase = true) &&
                    !"Proxy-Authorization".equals(name, ignoreCase = true) &&
                    !"TE".equals(name, ignoreCase = true) &&
                    !"Trailers".equals(name, ignoreCase = true) &&
                    !"Transfer-Encoding".equals(name, ignoreCase = true) &&
                    !"Upgrade".equals(name, ignoreCase = true)
        }

        @JvmStatic
        fun toByteString(bytes: ByteArray): ImmutableBytes {
            Bounds.checkOffsetAndCount(bytes.size, 0, bytes.size)
            // Copies the array, so later writes to the caller's array do not reach the returned
            // bytes.
            return ImmutableBytes(bytes.copyOfRange(0, bytes.size))
        }
    }

    override fun getConfigValue(): Any {
        // Each branch evaluates one expression and discards it, then returns another object's b()
        // result cast to the type for that code. Codes 6, 10, 12 and 14 narrow a Long with toInt,
        // which keeps only the low 32 bits. Any code without a case, such as 1, 15 or 24, takes
        // the else branch, and a cast throws ClassCastException if b() returns another type.
        return when (code) {
            3 -> {
                l3_2.w.v.v as m3_2
                n3_2.a.b() as Boolean
            }
            4 -> {
                f3_2.w.get()
                h3_2.e.b() as String
            }
            5 -> {
                f3_2.w.get()
                h3_2.n.b() as String
            }
            6 -> {
                f3_2.w.get()
                (h3_2.P.b() as Long).toInt()
            }
            7 -> {
                f3_2.w.get()
                h3_2.h0.b() as Long
            }
            8 -> {
                f3_2.w.get()
                h3_2.t0.b() as Long
            }
            9 -> {
                P3.w.get()
                R3_2.f.b() as String
            }
            10 -> {
                f3_2.w.get()
                (h3_2.d.b() as Long).toInt()
            }
            11 -> {
                f3_2.w.get()
                h3_2.j.b() as Long
            }
            12 -> {
                f3_2.w.get()
                (h3_2.w.b() as Long).toInt()
            }
            13 -> {
                M3_2.w.v.v as N3_2
                O3_2.a.b() as Boolean
            }
            14 -> {
                f3_2.w.get()
                (h3_2.m0.b() as Long).toInt()
            }
            else -> {
                S3_2.w.get()
                U3_2.d.b() as Boolean
            }
        }
    }

    override fun resolveAccess(context: Context, id: String, source: VersionSource): VersionSelection {
        // A non-zero local version wins with selection -1, and the remote source is never queried.
        // Otherwise a non-zero remote version sets selection 1; when both are 0, selection keeps
        // its initial value from VersionSelection.
        val status = VersionSelection()
        status.localVersion = source.getLocalVersion(context, id)
        if (status.localVersion != 0) {
            status.selection = -1
            return status
        }
        status.remoteVersion = source.getRemoteVersion(context, id, true)
        if (status.remoteVersion != 0) {
            status.selection = 1
        }
        return status
    }

    suspend fun fetchMappingId(objectFactory: ObjectFactory): String? {
        // Simulator environments skip the request and return ObjectFactory.defaultMappingId.
        if (isSimulatorEnvironment(objectFactory)) {
            return ObjectFactory.defaultMappingId
        }
        val request = MappingIdRequest(objectFactory)
        // Suspends until the callback fires. A callback that never comes leaves this call
        // suspended forever, and a second resume throws IllegalStateException.
        val result = suspendCoroutine<String?> { cont ->
            startAppCommunication(objectFactory, request) { cont.resume(it) }
        }
        // A null result is passed to fromJson unchanged, and mappingId is read only when a
        // response object comes back.
        val response = JsonObjectModel.fromJson(result, objectFactory, MappingIdResponse::class.java) as MappingIdResponse?
        if (response != null) {
            return response.get("mappingId") as String?
        }
        return null
    }

    override val appearEventName: String
        get() {
            // Only instances built with code 18 report the appear names. No companion constant
            // uses 18, so all of them report the disappear names.
            return when (this.code) {
                18 -> "onDidAppear"
                else -> "onDidDisappear"
            }
        }

    override val appearTopName: String
        get() {
            // Follows the same code 18 rule as appearEventName.
            return when (this.code) {
                18 -> "topDidAppear"
                else -> "topDidDisappear"
            }
        }

    override fun onScrollLimit(deviceId: Int, source: Int, axis: Int, isStart: Boolean) {
    }

    override fun onScrollProgress(deviceId: Int, source: Int, axis: Int, delta: Int) {
    }

    fun buildRecord(request: ImageLoadRequest, callerContext: Any?): BitmapCacheKey {
        // Leaves the last two arguments null, so the key carries no postprocessor data even when
        // the request has a postprocessor, unlike buildRecordWithPolicy.
        val key = BitmapCacheKey(
            request.sourceUri.toString(),
            request.resizeOptions,
            request.rotationOptions,
            request.decodeOptions,
            null,
            null
        )
        key.callerContext = callerContext
        return key
    }

    fun wrapUri(uri: Uri): UriCacheKey = UriCacheKey(uri.toString())

    fun buildRecordWithPolicy(request: ImageLoadRequest, callerContext: Any?): BitmapCacheKey {
        val postprocessor = request.postprocessor
        // Both postprocessor fields are null when the request has no postprocessor, which gives
        // the same arguments as buildRecord.
        val postprocessorKey = postprocessor?.getCacheKey()
        val key = BitmapCacheKey(
            request.sourceUri.toString(),
            request.resizeOptions,
            request.rotationOptions,
            request.decodeOptions,
            postprocessorKey,
            postprocessor?.javaClass?.name
        )
        key.callerContext = callerContext
        return key
    }

    fun loadLibrary(flags: Int, path: String) {
        // The observer list is read both before and after the load, so an observer added or
        // removed in between may receive only one of the two calls.
        val observers = LoadObservers.observers
        val before = observers.get()
        if (before != null && before.isNotEmpty()) {
            for (observer in before) observer.onLoadStart(flags, path)
        }
        // Set only after System.load returns. A throwing load therefore reports false to
        // onLoadEnd, and the exception still reaches the caller.
        var loaded = false
        try {
            System.load(path)
            loaded = true
        } finally {
            // Runs even when System.load throws; the observers then hear that the load failed.
            val after = observers.get()
            if (after != null && after.isNotEmpty()) {
                for (observer in after) observer.onLoadEnd(flags, path, loaded)
            }
        }
    }
}
