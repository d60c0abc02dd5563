/*
 * A source of one configuration value of any type.
 */
package shared

interface ValueSupplier {
    fun getConfigValue(): Any
}
