/*
 * Lists the environments the SDK can target. SdkCoreTest shows that SANDBOX and STAGE_SIMULATOR
 * count as simulators.
 */
package env

enum class SdkEnvironment { RELEASE, SANDBOX, STAGE, STAGE_SIMULATOR }
