/*
 * Base hosts for each environment. The url field is mutable and process-wide, so changing it
 * affects every URL built from that entry afterwards.
 */
package endpoints

// Placeholder hosts; a caller may point each url elsewhere, such as at this machine.
enum class BaseUrl(@JvmField var url: String) {
    API_PRODUCTION("https://api.payments.invalid"),
    SIMULATOR_UAT("https://simulator-uat.payments.invalid"),
    API_STAGE("https://api-stage.payments.invalid"),
    SIMULATOR_STAGE("https://simulator-stage.payments.invalid")
}
