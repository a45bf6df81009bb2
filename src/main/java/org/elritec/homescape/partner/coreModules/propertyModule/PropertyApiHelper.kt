/*
 * Fetches, creates and updates properties through the shared API service, authenticating each
 * request with the API token held in the session preferences. Each method checks connectivity and
 * may show a network dialog, then enqueues an asynchronous call. A response counts as successful
 * only when both the HTTP code and the payload pass the analyser. Fetched properties go to
 * PropertyDetailsActivity as the whole response body, while create and update report one of three
 * status strings to MapActivity. Failed calls show a server-message or crash dialog, and only
 * create and update also report an error status.
 */
package org.elritec.homescape.partner.coreModules.propertyModule

import android.content.Context
import android.util.Log

import com.google.gson.JsonObject

import org.elritec.homescape.partner.coreModules.mapModule.MapActivity
import org.elritec.homescape.partner.dataModels.ApiCoreModel
import org.elritec.homescape.partner.db.PrefManager
import org.elritec.homescape.partner.network.ApiResponseAnalyser
import org.elritec.homescape.partner.network.ApiService
import org.elritec.homescape.partner.utils.Commons
import org.elritec.homescape.partner.utils.ConnectionDetector

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The context is both the dialog host and the result receiver; callbacks fire only when it is the
 * matching activity type.
 */
class PropertyApiHelper(val context: Context?) {

    /**
     * Status strings passed to MapActivity.propertyStatus; PROPERTY_ERROR covers both transport
     * failures and rejected responses.
     */
    companion object {
        const val PROPERTY_CREATED = "property_created"
        const val PROPERTY_UPDATED = "property_updated"
        const val PROPERTY_ERROR = "property_error"
    }

    /**
     * Built once when the helper is constructed. Every request reads apiToken from it with !!, so
     * a token must already be stored; otherwise the method throws before its call is enqueued.
     */
    var session= PrefManager(context)

    /**
     * Requests the properties for the given uuid. On success the full GetProperties body goes to
     * PropertyDetailsActivity; on any failure only a dialog appears and the activity gets no
     * callback.
     */
    fun getProperties(uuid: String) {
        if (!ConnectionDetector(context).isConnected)
            Commons().showCommonDialog(context,Commons.TYPE_NETWORK,null)
        val call: Call<ApiCoreModel.GetProperties> = ApiService().service.getProperties(uuid,session.apiToken!!)
        call.enqueue(object : Callback<ApiCoreModel.GetProperties> {
            override fun onFailure(call: Call<ApiCoreModel.GetProperties>, t: Throwable) {
                Commons().showCommonDialog(context,Commons.TYPE_CRASH,null)
            }
            override fun onResponse(call: Call<ApiCoreModel.GetProperties>, response: Response<ApiCoreModel.GetProperties>) {
                if (ApiResponseAnalyser().isValidResponseCode(response.code()) &&
                    ApiResponseAnalyser().isValidResponse(response.body()!!.payload)) {
                    if(context is PropertyDetailsActivity)
                    {
                        context.properties(response.body()!!)
                    }
                } else {
                    // Reaching here with a valid HTTP code means the payload was rejected, so the
                    // server's message is shown; otherwise the generic crash dialog appears.
                    if (ApiResponseAnalyser().isValidResponseCode(response.code()))
                        Commons().showCommonDialog(context,Commons.TYPE_API_RESPONSE,response.body()!!.payload.message)
                    else
                        Commons().showCommonDialog(context,Commons.TYPE_CRASH,null)
                }
            }
        })
    }

    /**
     * Sends a new property as JSON. The request body is written to the debug log under the
     * JSONREQUEST tag before the call is enqueued.
     */
    fun createProperty(jsonObject: JsonObject){
        if (!ConnectionDetector(context).isConnected)
            Commons().showCommonDialog(context,Commons.TYPE_NETWORK,null)
        val call: Call<ApiCoreModel.CreateProperty> = ApiService().service.createProperty(jsonObject,session.apiToken!!)
        Log.d("JSONREQUEST",jsonObject.toString())
        call.enqueue(object : Callback<ApiCoreModel.CreateProperty> {
            override fun onFailure(call: Call<ApiCoreModel.CreateProperty>, t: Throwable) {
                // MapActivity receives the error status before the crash dialog, the same order
                // used for rejected responses below.
                if(context is MapActivity)
                {
                    context.propertyStatus(PROPERTY_ERROR)
                }
                Commons().showCommonDialog(context,Commons.TYPE_CRASH,null)
            }
            override fun onResponse(call: Call<ApiCoreModel.CreateProperty>, response: Response<ApiCoreModel.CreateProperty>) {
                if (ApiResponseAnalyser().isValidResponseCode(response.code()) &&
                    ApiResponseAnalyser().isValidResponse(response.body()!!.payload)) {
                    if(context is MapActivity)
                    {
                            context.propertyStatus(PROPERTY_CREATED)
                    }
                } else {
                    if(context is MapActivity)
                    {
                        context.propertyStatus(PROPERTY_ERROR)
                    }
                    if (ApiResponseAnalyser().isValidResponseCode(response.code()))
                        Commons().showCommonDialog(context,Commons.TYPE_API_RESPONSE,response.body()!!.payload.message)
                    else
                        Commons().showCommonDialog(context,Commons.TYPE_CRASH,null)
                }
            }
        })
    }

    /**
     * Same flow as createProperty, but it calls the update endpoint and logs under
     * JSONREQUESTUPDATE. It reports PROPERTY_UPDATED on success, so a caller sharing one
     * propertyStatus handler can tell which operation finished.
     */
    fun updateProperty(jsonObject: JsonObject){
        if (!ConnectionDetector(context).isConnected)
            Commons().showCommonDialog(context,Commons.TYPE_NETWORK,null)
        val call: Call<ApiCoreModel.CreateProperty> = ApiService().service.updateProperty(jsonObject,session.apiToken!!)
        Log.d("JSONREQUESTUPDATE",jsonObject.toString())
        call.enqueue(object : Callback<ApiCoreModel.CreateProperty> {
            override fun onFailure(call: Call<ApiCoreModel.CreateProperty>, t: Throwable) {
                if(context is MapActivity)
                {
                    context.propertyStatus(PROPERTY_ERROR)
                }
                Commons().showCommonDialog(context,Commons.TYPE_CRASH,null)
            }
            override fun onResponse(call: Call<ApiCoreModel.CreateProperty>, response: Response<ApiCoreModel.CreateProperty>) {
                if (ApiResponseAnalyser().isValidResponseCode(response.code()) &&
                    ApiResponseAnalyser().isValidResponse(response.body()!!.payload)) {
                    if(context is MapActivity)
                    {
                        context.propertyStatus(PROPERTY_UPDATED)
                    }
                } else {
                    if(context is MapActivity)
                    {
                        context.propertyStatus(PROPERTY_ERROR)
                    }
                    if (ApiResponseAnalyser().isValidResponseCode(response.code()))
                        Commons().showCommonDialog(context,Commons.TYPE_API_RESPONSE,response.body()!!.payload.message)
                    else
                        Commons().showCommonDialog(context,Commons.TYPE_CRASH,null)
                }
            }
        })
    }

    /**
     * Receiver contract for fetched properties; despite the parameter name, it receives the whole
     * response model, not only a list.
     */
    interface getProperties {
        fun properties(list: ApiCoreModel.GetProperties)
    }

    /**
     * Receiver contract for create and update results; status is always one of the three strings
     * in the companion object.
     */
    interface ManageProperty {
        fun propertyStatus(status:String)
    }

}
