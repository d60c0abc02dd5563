/*
 * Fixed URIs: one used as intent data to find payment activities, and one naming the content
 * provider the SDK calls.
 */
package links

import android.net.Uri

object AppLinks {
    // The payment link that payment apps handle.
    @JvmField
    val QUERY_URI: Uri = Uri.parse("upi://pay")

    const val AUTHORITY = "paymentapp.sdk.provider"

    @JvmField
    val PROVIDER_URI: Uri = Uri.parse("content://$AUTHORITY")
}
