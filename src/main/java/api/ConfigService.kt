/*
 * Fetches the SDK config over HTTP on the IO dispatcher and caches the response text in
 * ObjectFactory's process-wide store, where other code reads it through getStored. The host comes
 * from ConfigKey.buildUrl, so the stored merchantSdkEnv decides where PATH and ENDPOINT are
 * appended.
 */
package api

import app.config.ConfigKey
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import sdk.ObjectFactory

class ConfigService {

    // Keeps the config body in ObjectFactory's store under CONFIG_KEY; throws on any failure.
    suspend fun fetchConfig(objectFactory: ObjectFactory) = withContext(Dispatchers.IO) {
        val connection = URL(ConfigKey.buildUrl(objectFactory, PATH, ENDPOINT)).openConnection() as HttpURLConnection
        try {
            // Any status other than 200 ends the call with an IOException.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("config api answered ${connection.responseCode}")
            }
            // The value is written only after a 200 and a full read, so a failed fetch leaves any
            // earlier stored value in place.
            ObjectFactory.stored[CONFIG_KEY] = connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // Runs after success and after a thrown error alike, so the connection is released
            // either way.
            connection.disconnect()
        }
    }

    companion object {
        const val PATH = "/apis/pg"
        const val ENDPOINT = "/v1/sdk/config"
        const val CONFIG_KEY = "sdkConfig"

        @JvmField
        val shared = ConfigService()
    }
}
