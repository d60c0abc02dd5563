/*
 * Builds events as JSON objects keyed by eventName and writes them as debug lines under the tag
 * Analytics.
 */
package sdk

import logging.SdkLogger
import org.json.JSONObject

// There is no analytics server: sent events go to the SDK log.
class AnalyticsManager {
    fun createEvent(name: String): JSONObject = JSONObject().put("eventName", name)

    fun send(event: JSONObject) = SdkLogger.log(TAG, event.toString(), null)

    companion object {
        const val TAG = "Analytics"
    }
}
