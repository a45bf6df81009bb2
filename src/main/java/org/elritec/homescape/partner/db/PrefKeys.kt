/*
 * Holds the string keys under which PrefManager reads and writes its SharedPreferences entries.
 */
package org.elritec.homescape.partner.db

class PrefKeys {
    companion object {
        const val PHONE_NO = "phone_no"
        const val API_TOKEN = "api_token"
        const val AGENT_NAME = "agent_name"
        const val AGENT_NUMBER = "agent_number"
        const val AGENT_UUID = "agent_uuid"
    }
}
