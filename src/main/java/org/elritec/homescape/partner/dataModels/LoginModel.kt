/*
 * Login result holding a token and the agent record, next to the inherited message and status.
 */
package org.elritec.homescape.partner.dataModels

class LoginModel : BaseDataModel() {
    val token: String = ""
    val bd_agent: AgentModel = AgentModel()
}
