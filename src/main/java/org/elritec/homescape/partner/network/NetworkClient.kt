/*
 * Builds a new Retrofit instance on every read of client. It uses BASE_URL, which ends in a slash
 * so relative paths append, and Gson to convert JSON to and from the model types.
 */
package org.elritec.homescape.partner.network

import org.elritec.homescape.partner.utils.AppConstants
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class NetworkClient {
    val client: Retrofit
        get() {
            return Retrofit.Builder()
                .baseUrl(AppConstants.BASE_URL)
                .addConverterFactory(
                    GsonConverterFactory.create())
                .build()
        }

}
