/*
 * Robolectric tests of ConfigKey's SDK-wide behaviour. They check requireSdk before and after an
 * instance is set, and how the stored merchantSdkEnv picks a base URL and path. They also check
 * that syncConfig stores the config served by a local ConfigApiServer, and stores nothing, without
 * throwing, when there is no instance, on a 404 or when the server is stopped. reset clears the
 * static instance and store.
 */
package app.config

import api.ConfigService
import configapi.ConfigApiServer
import endpoints.BaseUrl
import env.SdkEnvironment
import kotlinx.coroutines.runBlocking
import model.SdkException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sdk.ObjectFactory

@RunWith(RobolectricTestRunner::class)
class SdkCoreTest {

    private val factory = ObjectFactory()

    @After
    fun reset() {
        ConfigKey.sdkInstance = null
        ObjectFactory.stored.clear()
    }

    @Test
    fun requireSdkThrowsUntilSet() {
        // sdkInstance starts null, so requireSdk throws.
        assertThrows(SdkException::class.java) { ConfigKey.requireSdk() }
        ConfigKey.sdkInstance = factory
        assertSame(factory, ConfigKey.requireSdk())
    }

    @Test
    fun environmentsChooseUrls() {
        // With no merchantSdkEnv stored, RELEASE is assumed and the production host gets path plus
        // endpoint.
        assertEquals(SdkEnvironment.RELEASE, ConfigKey.getEnvironment(factory))
        assertEquals(BaseUrl.API_PRODUCTION.url + "/p/e", ConfigKey.buildUrl(factory, "/p", "/e"))
        ObjectFactory.stored["merchantSdkEnv"] = SdkEnvironment.STAGE
        assertFalse(ConfigKey.isSimulatorEnvironment(factory))
        assertEquals(BaseUrl.API_STAGE.url + "/p/e", ConfigKey.buildUrl(factory, "/p", "/e"))
        ObjectFactory.stored["merchantSdkEnv"] = SdkEnvironment.SANDBOX
        assertTrue(ConfigKey.isSimulatorEnvironment(factory))
        // Simulator environments replace the given path with /apis/pg-sandbox, giving
        // SIMULATOR_UAT's url followed by /apis/pg-sandbox/e.
        assertEquals(BaseUrl.SIMULATOR_UAT.url + "/apis/pg-sandbox/e", ConfigKey.buildUrl(factory, "/p", "/e"))
        ObjectFactory.stored["merchantSdkEnv"] = SdkEnvironment.STAGE_SIMULATOR
        assertTrue(ConfigKey.isSimulatorEnvironment(factory))
        assertEquals(BaseUrl.SIMULATOR_STAGE.url + "/apis/pg-sandbox/e", ConfigKey.buildUrl(factory, "/p", "/e"))
    }

    @Test
    fun syncConfigStoresServedConfigAndFailsQuietly() {
        // nanoTime makes the body differ between runs, so a value left over from an earlier run
        // cannot pass.
        val config = """{"pollInterval":${System.nanoTime() % 1000}}"""
        val server = ConfigApiServer(ConfigService.PATH + ConfigService.ENDPOINT, config)
        val production = BaseUrl.API_PRODUCTION.url
        // Points production at the local server; the finally block restores it because BaseUrl is
        // process-wide.
        BaseUrl.API_PRODUCTION.url = server.url
        try {
            runBlocking { ConfigKey.syncConfig() }
            // Without sdkInstance nothing is fetched or stored, and no exception escapes.
            assertNull(ObjectFactory.getStored(ConfigService.CONFIG_KEY))
            ConfigKey.sdkInstance = factory
            runBlocking { ConfigKey.syncConfig() }
            assertEquals(config, ObjectFactory.getStored(ConfigService.CONFIG_KEY))
            ObjectFactory.stored.clear()
            // The wrong path gets a 404, which fetchConfig turns into an IOException, yet nothing
            // escapes syncConfig and nothing is stored.
            BaseUrl.API_PRODUCTION.url = server.url + "/elsewhere"
            runBlocking { ConfigKey.syncConfig() }
            assertNull(ObjectFactory.getStored(ConfigService.CONFIG_KEY))
            BaseUrl.API_PRODUCTION.url = server.url
            server.stop()
            // With the server stopped the connection fails, and again nothing is stored.
            runBlocking { ConfigKey.syncConfig() }
            assertNull(ObjectFactory.getStored(ConfigService.CONFIG_KEY))
        } finally {
            server.stop()
            BaseUrl.API_PRODUCTION.url = production
        }
    }
}
