// Stand-in for the payment app, another app on the device: a ContentProvider that answers the
// mapping-id request with an id computed from the calling package. The caller registers it under
// AppLinks.AUTHORITY.
package paymentapp

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.os.Bundle
import java.util.UUID
import org.json.JSONObject
import requests.MappingIdRequest
import sdk.AppCommunicator

class PaymentAppProvider : ContentProvider() {

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val request = JSONObject(arg ?: return null)
        if (method != AppCommunicator.METHOD || request.optString("request") != MappingIdRequest.NAME) {
            return null
        }
        val response = JSONObject().put("mappingId", mappingIdFor(request.getString("packageName")))
        return Bundle().apply { putString(AppCommunicator.RESPONSE, response.toString()) }
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?) = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        @JvmStatic
        fun mappingIdFor(packageName: String) = UUID.nameUUIDFromBytes(packageName.toByteArray()).toString()
    }
}
