/*
 * An unchecked exception for SDK failures. SdkCoreTest shows requireSdk throwing it before an
 * instance is set.
 */
package model

class SdkException(message: String) : RuntimeException(message)
