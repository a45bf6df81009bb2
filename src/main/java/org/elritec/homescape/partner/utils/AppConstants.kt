/*
 * Holds process-wide settings in a companion object: validation patterns, the server address,
 * option label lists, and the preference file name and mode.
 */
package org.elritec.homescape.partner.utils

import android.content.Context
import com.google.gson.JsonObject

class AppConstants {

    companion object{

        /**
         * propertyStatus and propertyJSON are mutable and shared by all callers, so any change is
         * seen everywhere in the process until it is reset.
         */
        var propertyStatus: Boolean = false;

        var propertyJSON:JsonObject = JsonObject()
        val phoneRegex = "^[6-9]\\d{9}\$".toRegex()
        /**
         * The api.base.url system property points the app at another server.
         */
        val BASE_URL: String = System.getProperty("api.base.url", "https://app.homescape.solar/api/")
        val hole: Array<String> = arrayOf("Water Tank", "Mumpty", "Lift", "Debris", "Mobile Tower", "Other")
        val building: Array<String> = arrayOf("Building", "Water Tank", "Tree", "Hoarding", "Other")
        val emailRegex = "^([a-zA-Z0-9_\\-\\.]+)@([a-zA-Z0-9_\\-\\.]+)\\.([a-zA-Z]{2,5})$".toRegex()
        const val PREFERENCE_NAME = "RES_SOLAR_APP_PREF"
        const val PREFERENCE_MODE = Context.MODE_PRIVATE
    }
}
