/*
 * Holds a response code and body. newBuilder copies both so that an altered copy can be built.
 */
package http

class HttpResponse(@JvmField val code: Int, @JvmField val body: String?) {

    fun newBuilder() = Builder(code, body)

    class Builder(@JvmField var code: Int, @JvmField var body: String?) {
        fun build() = HttpResponse(code, body)
    }
}
