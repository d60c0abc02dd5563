/*
 * Throws ArrayIndexOutOfBoundsException unless count items starting at offset fit within size.
 */
package bytes

object Bounds {
    @JvmStatic
    fun checkOffsetAndCount(size: Int, offset: Int, count: Int) {
        // The OR is negative if either value is, and comparing against size - offset avoids
        // overflowing offset + count. For size 3, offset 2 and count 2, 1 < 2, so it throws.
        if ((offset or count) < 0 || offset > size || size - offset < count) {
            throw ArrayIndexOutOfBoundsException("size=$size offset=$offset count=$count")
        }
    }
}
