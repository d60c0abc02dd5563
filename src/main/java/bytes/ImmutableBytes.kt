/*
 * Wraps a byte array, optionally together with its source text.
 */
package bytes

class ImmutableBytes(@JvmField val data: ByteArray) {
    // The text these bytes were encoded from, when known.
    @JvmField
    var utf8: String? = null
}
