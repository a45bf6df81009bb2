/*
 * Holds an agent's uuid, name and phone number, each empty by default.
 */
package org.elritec.homescape.partner.dataModels

class AgentModel {
    var uuid: String = ""
    val name: String = ""
    var phone_number: String = ""
}
