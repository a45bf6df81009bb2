/*
 * Declares the Retrofit calls for OTP login, for creating, updating, deleting and listing leads
 * and properties, and for logout; each returns a Call for a model in ApiCoreModel. loginAgent
 * posts a JSON body to request the OTP, and verifyOTp posts another to confirm it. The other calls
 * send the stored token in an Authorization header. Paths are relative, so they resolve under the
 * base URL that NetworkClient sets.
 */
package org.elritec.homescape.partner.network

import com.google.gson.JsonObject
import org.elritec.homescape.partner.dataModels.ApiCoreModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface ApiInterface {
    @Headers("Content-Type: application/json")
    @POST("bdagent/login/otp")
    fun loginAgent(@Body jsonObject: JsonObject): Call<ApiCoreModel.LoginCoreModel>

    @Headers("Content-Type: application/json")
    @POST("bdagent/login/verify")
    fun verifyOTp(@Body jsonObject: JsonObject): Call<ApiCoreModel.LoginCoreModel>

    /**
     * The body comes before the token here and in the property create and update calls, but after
     * it in updateLead and deleteLead, so arguments must follow each signature.
     */
    @Headers("Content-Type: application/json")
    @POST("bdagent/lead")
    fun createLead(@Body jsonObject: JsonObject, @Header("Authorization") token: String): Call<ApiCoreModel.CreateLead>

    @Headers("Content-Type: application/json")
    @PUT("bdagent/lead")
    fun updateLead(@Header("Authorization") token: String, @Body jsonObject: JsonObject): Call<ApiCoreModel.CreateLead>

    @HTTP(method = "DELETE", path = "bdagent/lead", hasBody = true)
    @Headers("Content-Type: application/json")
    fun deleteLead(@Header("Authorization") token: String,@Body jsonObject: JsonObject):Call<ApiCoreModel.CreateLead>

    @GET("bdagent/lead")
    @Headers("Content-Type: application/json")
    fun getLeads(@Header("Authorization") token: String): Call<ApiCoreModel.GetLeads>


    @Headers("Content-Type: application/json")
    @POST("bdagent/lead/property")
    fun createProperty(@Body jsonObject: JsonObject, @Header("Authorization") token: String): Call<ApiCoreModel.CreateProperty>

    @Headers("Content-Type: application/json")
    @PUT("bdagent/lead/property")
    fun updateProperty(@Body jsonObject: JsonObject, @Header("Authorization") token: String): Call<ApiCoreModel.CreateProperty>

    @HTTP(method = "DELETE", path = "bdagent/lead/property", hasBody = true)
    @Headers("Content-Type: application/json")
    fun deleteProperty(@Header("Authorization") token: String,@Body jsonObject: JsonObject):Call<ApiCoreModel.CreateLead>

    /**
     * The uuid is sent as a query parameter, and the token as a header.
     */
    @GET("bdagent/lead/property")
    @Headers("Content-Type: application/json")
    fun getProperties(@Query("uuid") uuid: String,@Header("Authorization") token: String): Call<ApiCoreModel.GetProperties>

    @GET("bdagent/logout")
    @Headers("Content-Type: application/json")
    fun logOut(@Header("Authorization") token: String?): Call<ApiCoreModel.LoginCoreModel>
}
