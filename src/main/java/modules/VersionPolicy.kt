/*
 * Contract for choosing between a local and a remote version of an item by id. VersionSelection
 * carries both version numbers and the choice, so a caller learns the outcome and the numbers
 * behind it from one result object.
 */
package modules

import android.content.Context

interface VersionPolicy {
    fun resolveAccess(context: Context, id: String, source: VersionSource): VersionSelection
}

// Handed in by the caller.
interface VersionSource {
    fun getLocalVersion(context: Context, id: String): Int

    fun getRemoteVersion(context: Context, id: String, force: Boolean): Int
}

class VersionSelection {
    @JvmField
    var localVersion = 0

    @JvmField
    var remoteVersion = 0

    // -1 for the local version, 1 for the remote one, 0 for neither.
    @JvmField
    var selection = 0
}
