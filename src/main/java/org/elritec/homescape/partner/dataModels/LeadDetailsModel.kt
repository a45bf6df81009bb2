/*
 * Holds one lead's contact details in read-only fields, all empty by default except country_code.
 */
package org.elritec.homescape.partner.dataModels

class LeadDetailsModel {
    val uuid: String = ""
    val name: String = ""
    val phone_number_1: String = ""
    val phone_number_2: String = ""
    /**
     * Defaults to 91, unlike the other fields, which start empty.
     */
    val country_code: Int = 91
    val email: String = ""
    val address: String = ""
    val lead_source: String = ""
}
