/*
 * Robolectric tests of ConfigKey's helper members. They cover response stripping, Base64, hex and
 * UTF-8 byte handling, header classification, byte copying with bounds checks, flag-backed config
 * values, version selection, screen event names, image cache keys and observed native library
 * loads. reset clears the stub flag values and the global load observers, since both outlive each
 * test.
 */
package app.config

import android.content.Context
import android.net.Uri
import bytes.Bounds
import cache.UriCacheKey
import com.google.android.gms.internal.measurement.Flag
import http.HttpResponse
import imaging.ImageLoadRequest
import java.io.File
import modules.VersionSource
import nativeload.LoadObserver
import nativeload.LoadObservers
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import setup.SetupOptions

@RunWith(RobolectricTestRunner::class)
class ConfigKeyTest {

    @After
    fun reset() {
        Flag.values.clear()
        LoadObservers.observers.set(null)
    }

    @Test
    fun stripBodyDropsOnlyTheBody() {
        // A response with a body comes back as a new response with the same code and a null body.
        val stripped = ConfigKey.stripBody(HttpResponse(200, "payload"))!!
        assertEquals(200, stripped.code)
        assertNull(stripped.body)
        val empty = HttpResponse(204, null)
        // With no body there is nothing to drop, so the same instance is returned.
        assertSame(empty, ConfigKey.stripBody(empty))
        assertNull(ConfigKey.stripBody(null))
    }

    @Test
    fun decodeBase64ReadsBothAlphabetsAndRejectsBadInput() {
        // Line breaks inside and after the text are skipped.
        assertArrayEquals("hello".toByteArray(), ConfigKey.decodeBase64("aGVs\nbG8=\n")!!.data)
        val bytes = byteArrayOf(-5, -1, -65)
        // + and / are the last two symbols of the standard alphabet, and - and _ are their
        // URL-safe counterparts, so both spellings give the same three bytes.
        assertArrayEquals(bytes, ConfigKey.decodeBase64("+/+/")!!.data)
        assertArrayEquals(bytes, ConfigKey.decodeBase64("-_-_")!!.data)
        // Five symbols cannot form whole bytes, so the result is null rather than an exception.
        assertNull(ConfigKey.decodeBase64("aGVsb"))
        // '*' belongs to neither alphabet.
        assertNull(ConfigKey.decodeBase64("aG*s"))
    }

    @Test
    fun decodeHexReadsBothCasesAndRejectsBadInput() {
        // a5 is 165, which as a signed byte is -91, and FF is -1.
        assertArrayEquals(byteArrayOf(-91, -1, 9), ConfigKey.decodeHex("a5FF09").data)
        // 'g' is not a hex digit.
        assertThrows(IllegalArgumentException::class.java) { ConfigKey.decodeHex("0g") }
        // An odd number of digits cannot pair into bytes.
        assertThrows(IllegalArgumentException::class.java) { ConfigKey.decodeHex("abc") }
    }

    @Test
    fun encodeUtf8KeepsText() {
        val bytes = ConfigKey.encodeUtf8("h\u00e9")
        // In UTF-8, é takes two bytes, C3 A9, which are -61 and -87 as signed bytes.
        assertArrayEquals(byteArrayOf(104, -61, -87), bytes.data)
        assertEquals("h\u00e9", bytes.utf8)
    }

    @Test
    fun hopByHopHeadersAreNotEndToEnd() {
        // Transfer-Encoding and Keep-Alive are HTTP hop-by-hop headers, and the odd casing shows
        // the match ignores case.
        assertFalse(ConfigKey.isEndToEndHeader("transfer-ENCODING"))
        assertFalse(ConfigKey.isEndToEndHeader("Keep-Alive"))
        assertTrue(ConfigKey.isEndToEndHeader("Content-Type"))
    }

    @Test
    fun toByteStringCopiesAndBoundsAreChecked() {
        val array = byteArrayOf(1, 2, 3)
        val bytes = ConfigKey.toByteString(array)
        // Changing the source array afterwards leaves the result unchanged, which shows
        // toByteString copies the array.
        array[0] = 9
        assertArrayEquals(byteArrayOf(1, 2, 3), bytes.data)
        // With size 3, offset 2 and count 2, only 1 byte remains after the offset, so the call
        // throws.
        assertThrows(ArrayIndexOutOfBoundsException::class.java) { Bounds.checkOffsetAndCount(3, 2, 2) }
        assertThrows(ArrayIndexOutOfBoundsException::class.java) { Bounds.checkOffsetAndCount(3, -1, 1) }
    }

    @Test
    fun configValuesComeFromFlags() {
        // Values are keyed by stub flag name, and ConfigKey reads them through the measurement
        // stubs.
        Flag.values["h3_2.e"] = "endpoint"
        Flag.values["h3_2.P"] = 0x1_0000_0005L
        Flag.values["R3_2.f"] = "region"
        Flag.values["O3_2.a"] = true
        assertEquals("endpoint", ConfigKey.KEY_4.getConfigValue())
        // 0x1_0000_0005 is 2^32 + 5, and KEY_6 answers 5, so the stored long is narrowed to its
        // low 32 bits as an Int.
        assertEquals(5, ConfigKey.KEY_6.getConfigValue())
        assertEquals("region", ConfigKey.KEY_9.getConfigValue())
        assertEquals(true, ConfigKey.KEY_13.getConfigValue())
        // While U3_2.d is unset, its default of false is returned.
        assertEquals(false, ConfigKey(SetupOptions()).getConfigValue())
        Flag.values["U3_2.d"] = true
        assertEquals(true, ConfigKey(SetupOptions()).getConfigValue())
    }

    @Test
    fun resolveAccessPrefersLocalThenRemote() {
        val context = RuntimeEnvironment.getApplication()
        // Records whether the remote source was consulted at all.
        var remoteAsked = false
        fun source(local: Int, remote: Int) = object : VersionSource {
            override fun getLocalVersion(context: Context, id: String) = local
            override fun getRemoteVersion(context: Context, id: String, force: Boolean): Int {
                remoteAsked = true
                return remote
            }
        }
        // A nonzero local version (2) is chosen without asking the remote source.
        val local = ConfigKey.KEY_1.resolveAccess(context, "module", source(2, 3))
        assertEquals(-1, local.selection)
        assertFalse(remoteAsked)
        // A local version of 0 falls back to the remote version 3.
        val remote = ConfigKey.KEY_1.resolveAccess(context, "module", source(0, 3))
        assertEquals(3, remote.remoteVersion)
        assertEquals(1, remote.selection)
        // With both versions 0, neither is selected.
        assertEquals(0, ConfigKey.KEY_1.resolveAccess(context, "module", source(0, 0)).selection)
    }

    @Test
    fun appearNamesOnlyForCode18() {
        // Only code 18 yields the appear names; other keys, such as KEY_1, get the disappear
        // names.
        assertEquals("onDidAppear", ConfigKey(18).appearEventName)
        assertEquals("topDidAppear", ConfigKey(18).appearTopName)
        assertEquals("onDidDisappear", ConfigKey.KEY_1.appearEventName)
        assertEquals("topDidDisappear", ConfigKey.KEY_1.appearTopName)
    }

    @Test
    fun imageCacheKeys() {
        val uri = Uri.parse("https://images.invalid/a.png")
        val postprocessor = object : ImageLoadRequest.Postprocessor {
            override fun getCacheKey() = "blur"
        }
        // Without a postprocessor the last two key fields are null, and the caller context rides
        // on the key without affecting equality.
        val plain = ConfigKey.KEY_1.buildRecord(ImageLoadRequest(uri, 64, 90, null, null), "caller")
        assertEquals("caller", plain.callerContext)
        assertEquals(BitmapCacheKey(uri.toString(), 64, 90, null, null, null), plain)
        val processed = ConfigKey.KEY_1.buildRecordWithPolicy(ImageLoadRequest(uri, 64, 90, null, postprocessor), null)
        // With a postprocessor, its cache key and its class name fill the last two fields.
        assertEquals(BitmapCacheKey(uri.toString(), 64, 90, null, "blur", postprocessor.javaClass.name), processed)
        assertNotEquals(plain, processed)
        // The URI is wrapped by its string form.
        assertEquals(UriCacheKey(uri.toString()), ConfigKey.KEY_1.wrapUri(uri))
    }

    @Test
    fun loadLibraryNotifiesObservers() {
        // Uses a native library file from the running JDK's lib directory as something real to
        // load.
        val library = File(System.getProperty("java.home"), "lib/" + System.mapLibraryName("j2gss")).path
        // Loading while the observer array is null must still work.
        ConfigKey.KEY_1.loadLibrary(0, library)
        val heard = mutableListOf<String>()
        LoadObservers.observers.set(arrayOf(object : LoadObserver {
            override fun onLoadStart(flags: Int, path: String) { heard += "start $flags $path" }
            override fun onLoadEnd(flags: Int, path: String, loaded: Boolean) { heard += "end $loaded" }
        }))
        ConfigKey.KEY_1.loadLibrary(1, library)
        // Observers hear the flags and path at the start, then success at the end.
        assertEquals(listOf("start 1 $library", "end true"), heard)
        heard.clear()
        // A missing file throws UnsatisfiedLinkError, yet onLoadEnd still runs and reports false.
        assertThrows(UnsatisfiedLinkError::class.java) { ConfigKey.KEY_1.loadLibrary(1, "/missing.so") }
        assertEquals(listOf("start 1 /missing.so", "end false"), heard)
    }
}
