/*
 * Anything that carries a payload to send; AppCommunicator casts the payload to a nullable String.
 */
package shared

interface RequestHolder {
    val payload: Any?
}
