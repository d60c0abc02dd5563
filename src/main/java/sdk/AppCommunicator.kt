/*
 * Sends a request's payload to the payment app's content provider through ContentResolver.call. It
 * passes the RESPONSE string to the callback before send returns.
 */
package sdk

import links.AppLinks
import logging.SdkLogger
import shared.RequestHolder

object AppCommunicator {
    const val METHOD = "request"
    const val RESPONSE = "response"

    // Calls back with the payment app's answer to the payload, or null when no app answers.
    @JvmStatic
    fun send(objectFactory: ObjectFactory, request: RequestHolder, callback: (String?) -> Unit) {
        // A missing context or a missing RESPONSE entry gives null. So does any logged exception,
        // including a failed cast of a payload that is not a String.
        val answer = try {
            ObjectFactory.context?.contentResolver
                ?.call(AppLinks.PROVIDER_URI, METHOD, request.payload as String?, null)
                ?.getString(RESPONSE)
        } catch (e: Exception) {
            SdkLogger.log("AppCommunicator", "payment app did not answer", e)
            null
        }
        callback(answer)
    }
}
