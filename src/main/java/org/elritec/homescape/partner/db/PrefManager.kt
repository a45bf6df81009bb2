/*
 * Wraps one SharedPreferences file that holds the session data: phone number, API token, and agent
 * name, number and UUID. Each setter writes one key and commits at once. Each getter reads it back
 * and returns null until it is set. clearAppPrefs wipes every key in the file.
 */
package org.elritec.homescape.partner.db

import android.content.Context
import android.content.SharedPreferences
import org.elritec.homescape.partner.utils.AppConstants

class PrefManager(context: Context?) {
    var pref: SharedPreferences
    var editor: SharedPreferences.Editor

    init {
        // A null context throws here. The file name and mode come from AppConstants, so every
        // instance reads and writes the same stored values.
        pref = context!!.getSharedPreferences(AppConstants.PREFERENCE_NAME, AppConstants.PREFERENCE_MODE)
        editor = pref.edit()
    }

    fun setPhoneNo(phoneNo: String){
        editor.putString(PrefKeys.PHONE_NO, phoneNo)
        editor.commit()
    }

    val phoneNo: String?
        get() = pref.getString(PrefKeys.PHONE_NO, null)

    fun setApiToken(token: String) {
        // The token is saved with a "Bearer " prefix, so apiToken can go straight into an
        // Authorization header; for example, token abc is stored as "Bearer abc".
        editor.putString(PrefKeys.API_TOKEN, "Bearer $token")
        editor.commit()
    }

    val apiToken: String?
        get() = pref.getString(PrefKeys.API_TOKEN, null)

    fun setAgentNumber(number: String) {
        editor.putString(PrefKeys.AGENT_NUMBER, number)
        editor.commit()
    }

    fun setAgentName(name: String) {
        editor.putString(PrefKeys.AGENT_NAME, name)
        editor.commit()
    }

    fun setAgentUUID(uuid: String) {
        editor.putString(PrefKeys.AGENT_UUID, uuid)
        editor.commit()
    }

    val agentNumber: String?
        get() = pref.getString(PrefKeys.AGENT_NUMBER, null)

    val agentName: String?
        get() = pref.getString(PrefKeys.AGENT_NAME, null)

    val agentUUID: String?
        get() = pref.getString(PrefKeys.AGENT_UUID, null)


    fun clearAppPrefs(){
        editor.clear()
        editor.commit()
    }
}
