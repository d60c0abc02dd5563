/*
 * Reads package data through the PackageManager of the static ObjectFactory.context. With no
 * context set, queryActivities gives null and getVersionCode gives 0.
 */
package apps

import android.content.Intent
import android.content.pm.ResolveInfo
import sdk.ObjectFactory

object PackageHelper {
    @JvmStatic
    fun queryActivities(objectFactory: ObjectFactory, intent: Intent): List<ResolveInfo>? =
        ObjectFactory.context?.packageManager?.queryIntentActivities(intent, 0)

    /**
     * For an unknown package, getPackageInfo throws NameNotFoundException, and the ?. chain does
     * not cover that.
     */
    @JvmStatic
    fun getVersionCode(objectFactory: ObjectFactory, packageName: String): Long =
        ObjectFactory.context?.packageManager?.getPackageInfo(packageName, 0)?.longVersionCode ?: 0L
}
