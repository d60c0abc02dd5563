/*
 * Describes one installed app; equality covers all three values.
 */
package model

data class AppInfo(val packageName: String, val label: String, val versionCode: Long)
