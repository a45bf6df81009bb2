/*
 * Sends the lead list, create and update requests through Retrofit and reports each outcome back
 * to the screen that owns the context. Each method checks connectivity and then enqueues its
 * request with the saved API token. Its callback treats a response as a success only when both the
 * HTTP code and the payload pass ApiResponseAnalyser. Results reach the screen only when the
 * context is a LeadsListingActivity: the fetched list goes through list(), and other outcomes go
 * as a status constant through leadStatus(). Errors also show a dialog.
 */
package org.elritec.homescape.partner.coreModules.leadModule.helpers

import android.content.Context
import com.google.gson.JsonObject
import org.elritec.homescape.partner.coreModules.leadModule.LeadsListingActivity
import org.elritec.homescape.partner.dataModels.ApiCoreModel
import org.elritec.homescape.partner.db.PrefManager
import org.elritec.homescape.partner.network.ApiResponseAnalyser
import org.elritec.homescape.partner.network.ApiService
import org.elritec.homescape.partner.utils.Commons
import org.elritec.homescape.partner.utils.ConnectionDetector
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LeadApiHelper(var context: Context?) {

    /**
     * Read for apiToken on every request; the !! at each call site throws if no token is stored.
     */
    var session : PrefManager = PrefManager(context)

    /**
     * Status strings passed to leadStatus() to say which request succeeded, or LEAD_ERROR for any
     * failed path.
     */
    companion object{
        const val LEAD_CREATED = "lead_created"
        const val LEAD_UPDATED = "lead_updated"
        const val LEAD_ERROR = "lead_error"
        const val LEAD_DELETED = "lead_deleted"
    }

    //region get leads
    fun getLeads(){
        // This only shows a dialog when offline; execution continues to the enqueue below in
        // either case.
        if (!ConnectionDetector(context).isConnected) {
            Commons().showCommonDialog(context,Commons.TYPE_NETWORK,null)
        }

        // On Android, Retrofit delivers onResponse and onFailure on the main thread, so the
        // dialogs and activity calls inside them run there.
        ApiService().service.getLeads(session.apiToken!!)
            .enqueue(object : Callback<ApiCoreModel.GetLeads>{
                override fun onResponse(
                    call: Call<ApiCoreModel.GetLeads>,
                    response: Response<ApiCoreModel.GetLeads>
                ) {
                    // The && short-circuits, so body()!! is only read once the code passes. If the
                    // code passes but the payload fails isValidResponse, control goes to the else
                    // branch and shows that payload's message. If the code fails, the crash dialog
                    // is shown without the body being read.
                    if (ApiResponseAnalyser().isValidResponseCode(response.code()) &&
                        ApiResponseAnalyser().isValidResponse(response.body()!!.payload)
                    ){
                        // Hands the whole GetLeads body to list(); with any other context the
                        // result is dropped.
                        if (context is LeadsListingActivity){
                            (context as LeadsListingActivity).list(response.body())
                        }
                    }else{
                        // LEAD_ERROR is reported first, then one dialog chosen by whether the HTTP
                        // code itself was acceptable.
                        if (context is LeadsListingActivity){
                            (context as LeadsListingActivity).leadStatus(LEAD_ERROR)
                        }
                        // A passing code at this point means the payload was rejected, so the
                        // server's own message is shown.
                        if (ApiResponseAnalyser().isValidResponseCode(response.code())){
                            Commons().showCommonDialog(context,Commons.TYPE_API_RESPONSE,
                                response.body()!!.payload.message)
                        }else{
                            Commons().showCommonDialog(context,Commons.TYPE_CRASH,null)
                        }
                    }
                }

                // Network errors and unprocessable responses land here; t is not inspected, so
                // every such failure gives the same crash dialog.
                override fun onFailure(call: Call<ApiCoreModel.GetLeads>, t: Throwable) {
                    if (context is LeadsListingActivity){
                        (context as LeadsListingActivity).leadStatus(LEAD_ERROR)
                    }
                    Commons().showCommonDialog(context,Commons.TYPE_CRASH,null)
                }

            })
    }
    //endregion

    //region create lead
    fun createLead(jsonObject: JsonObject){
        if (!ConnectionDetector(context).isConnected) {
            Commons().showCommonDialog(context,Commons.TYPE_NETWORK,null)
        }

        // Same flow as getLeads, but the body is only checked, not forwarded, and success is
        // reported as LEAD_CREATED.
        ApiService().service.createLead(jsonObject,session.apiToken!!)
            .enqueue(object : Callback<ApiCoreModel.CreateLead>{
                override fun onResponse(
                    call: Call<ApiCoreModel.CreateLead>,
                    response: Response<ApiCoreModel.CreateLead>
                ) {
                    if (ApiResponseAnalyser().isValidResponseCode(response.code()) &&
                        ApiResponseAnalyser().isValidResponse(response.body()!!.payload)
                    ){
                        if (context is LeadsListingActivity){
                            (context as LeadsListingActivity).leadStatus(LEAD_CREATED)
                        }
                    }else{
                        if (context is LeadsListingActivity){
                            (context as LeadsListingActivity).leadStatus(LEAD_ERROR)
                        }
                        if (ApiResponseAnalyser().isValidResponseCode(response.code())){
                            Commons().showCommonDialog(context,Commons.TYPE_API_RESPONSE,
                                response.body()!!.payload.message)
                        }else{
                            Commons().showCommonDialog(context,Commons.TYPE_CRASH,null)
                        }
                    }
                }

                override fun onFailure(call: Call<ApiCoreModel.CreateLead>, t: Throwable) {
                    if (context is LeadsListingActivity){
                        (context as LeadsListingActivity).leadStatus(LEAD_ERROR)
                    }
                    Commons().showCommonDialog(context,Commons.TYPE_CRASH,null)
                }

            })
    }
    //endregion

    //region update lead
    fun updateLead(jsonObject: JsonObject){
        if (!ConnectionDetector(context).isConnected) {
            Commons().showCommonDialog(context,Commons.TYPE_NETWORK,null)
        }

        // The arguments go token first, then body, the reverse of createLead, to match this
        // ApiService method's signature. The response reuses the CreateLead model, and success
        // reports LEAD_UPDATED.
        ApiService().service.updateLead(session.apiToken!!,jsonObject)
            .enqueue(object : Callback<ApiCoreModel.CreateLead>{
                override fun onResponse(
                    call: Call<ApiCoreModel.CreateLead>,
                    response: Response<ApiCoreModel.CreateLead>
                ) {
                    if (ApiResponseAnalyser().isValidResponseCode(response.code()) &&
                        ApiResponseAnalyser().isValidResponse(response.body()!!.payload)
                    ){
                        if (context is LeadsListingActivity){
                            (context as LeadsListingActivity).leadStatus(LEAD_UPDATED)
                        }
                    }else{
                        if (context is LeadsListingActivity){
                            (context as LeadsListingActivity).leadStatus(LEAD_ERROR)
                        }
                        if (ApiResponseAnalyser().isValidResponseCode(response.code())){
                            Commons().showCommonDialog(context,Commons.TYPE_API_RESPONSE,
                                response.body()!!.payload.message)
                        }else{
                            Commons().showCommonDialog(context,Commons.TYPE_CRASH,null)
                        }
                    }
                }

                override fun onFailure(call: Call<ApiCoreModel.CreateLead>, t: Throwable) {
                    if (context is LeadsListingActivity){
                        (context as LeadsListingActivity).leadStatus(LEAD_ERROR)
                    }
                    Commons().showCommonDialog(context,Commons.TYPE_CRASH,null)
                }

            })
    }
    //endregion

    //region interface
    interface leadList {
        /**
         * Receives the parsed GetLeads body on success; the type is nullable because
         * Response.body() is.
         */
        fun list(list: ApiCoreModel.GetLeads?)
    }
    interface ManageLead{
        /**
         * Receives one of the LEAD_* constants after a create, an update or any failed request.
         */
        fun leadStatus(status: String)
    }


    //endregion
}
