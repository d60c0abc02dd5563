/*
 * Supplies the two names under which an appear-style screen event is reported.
 */
package events

interface ScreenEventNames {
    val appearEventName: String
    val appearTopName: String
}
