/*
 * A cache key made from a URI string alone; equal strings give equal keys.
 */
package cache

data class UriCacheKey(val uri: String)
