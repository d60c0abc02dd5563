/*
 * Builds the JSON text that asks the payment app for a mapping id.
 */
package requests

import org.json.JSONObject
import sdk.ObjectFactory
import shared.RequestHolder

class MappingIdRequest(objectFactory: ObjectFactory) : RequestHolder {
    /**
     * Built once at construction. With no context, put with null drops the packageName key.
     */
    override val payload: Any? = JSONObject()
        .put("request", NAME)
        .put("packageName", ObjectFactory.context?.packageName)
        .toString()

    companion object {
        const val NAME = "MAPPING_ID"
    }
}
