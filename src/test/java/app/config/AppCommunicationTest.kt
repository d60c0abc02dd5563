/*
 * Robolectric tests of how ConfigKey talks to payment apps: asking a provider for a mapping id,
 * returning the default id in a simulator environment, calling back null without a factory, and
 * listing installed payment apps. ObjectFactory and ConfigKey keep static state, so setUp installs
 * this test's context and factory, and reset clears all of it afterwards.
 */
package app.config

import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.Intent
import env.SdkEnvironment
import kotlinx.coroutines.runBlocking
import links.AppLinks
import model.AppInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import paymentapp.PaymentAppProvider
import sdk.AnalyticsManager
import sdk.ObjectFactory
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppCommunicationTest {

    private val factory = ObjectFactory()
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ObjectFactory.context = context
        ConfigKey.sdkInstance = factory
    }

    @After
    fun reset() {
        ObjectFactory.context = null
        ObjectFactory.defaultMappingId = null
        ObjectFactory.stored.clear()
        ConfigKey.sdkInstance = null
    }

    @Test
    fun fetchMappingIdAsksThePaymentApp() {
        // No provider is registered under AUTHORITY yet, so the call fails and the id is null.
        assertNull(runBlocking { ConfigKey.KEY_1.fetchMappingId(factory) })
        Robolectric.setupContentProvider(PaymentAppProvider::class.java, AppLinks.AUTHORITY)
        val id = runBlocking { ConfigKey.KEY_1.fetchMappingId(factory) }
        assertEquals(PaymentAppProvider.mappingIdFor(context.packageName), id)
        assertNotEquals(PaymentAppProvider.mappingIdFor("other.app"), id)
        // ShadowLog keeps android.util.Log output, so the APP_COMM_STARTED event sent through
        // AnalyticsManager can be found by its tag.
        assertTrue(ShadowLog.getLogsForTag(AnalyticsManager.TAG).any { "APP_COMM_STARTED" in it.msg })
    }

    @Test
    fun fetchMappingIdInSimulatorGivesDefault() {
        // SANDBOX counts as a simulator, so the default id comes back even though no provider is
        // registered.
        ObjectFactory.stored["merchantSdkEnv"] = SdkEnvironment.SANDBOX
        ObjectFactory.defaultMappingId = "default-id"
        assertEquals("default-id", runBlocking { ConfigKey.KEY_1.fetchMappingId(factory) })
    }

    @Test
    fun startAppCommunicationWithoutFactoryCallsBackNull() {
        val answered = CountDownLatch(1)
        // Starts non-null, so the later null check proves the callback assigned it.
        var answer: String? = "unset"
        ConfigKey.startAppCommunication(null, requests.MappingIdRequest(factory)) {
            answer = it
            answered.countDown()
        }
        // Waits up to five seconds in case the callback runs on another thread.
        assertTrue(answered.await(5, TimeUnit.SECONDS))
        assertNull(answer)
    }

    @Test
    fun installedAppsListsPaymentApps() {
        val packageManager = shadowOf(context.packageManager)
        val query = Intent().setData(AppLinks.QUERY_URI)
        // Each app gets package info, which supplies its label and version, and a resolve entry
        // for the QUERY_URI intent, so both lookups find it.
        for ((pkg, version) in listOf("pay.one" to 7L, "pay.two" to 12L)) {
            val app = ApplicationInfo().apply {
                packageName = pkg
                nonLocalizedLabel = "Label $pkg"
            }
            packageManager.installPackage(PackageInfo().apply {
                packageName = pkg
                applicationInfo = app
                longVersionCode = version
            })
            packageManager.addResolveInfoForIntent(query, ResolveInfo().apply {
                activityInfo = ActivityInfo().apply {
                    packageName = pkg
                    name = "$pkg.PayActivity"
                    applicationInfo = app
                }
            })
        }
        assertEquals(
            listOf(AppInfo("pay.one", "Label pay.one", 7), AppInfo("pay.two", "Label pay.two", 12)),
            ConfigKey.getInstalledApps(factory)
        )
        // Without a context both package queries give null, and getInstalledApps then returns an
        // empty list.
        ObjectFactory.context = null
        assertEquals(emptyList<AppInfo>(), ConfigKey.getInstalledApps(factory))
    }
}
