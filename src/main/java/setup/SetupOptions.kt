/*
 * An empty options class. ConfigKeyTest shows that a ConfigKey built from it answers the U3_2.d
 * flag.
 */
package setup

class SetupOptions
