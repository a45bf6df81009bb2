/*
 * Sends the agent login, OTP-verification and logout requests asynchronously through the shared
 * API service and routes each outcome back to the screen that made the request. Every method
 * follows the same path: a connectivity check that may show a network dialog, an enqueued call,
 * then a check on both the HTTP code and the payload. Results reach the caller only when the held
 * context is the expected activity type, LoginActivity for login and OTP and LeadsListingActivity
 * for logout; any other context gets only the dialogs. The integer codes in the companion object
 * tell LoginActivity which request succeeded, or that one failed.
 */
package org.elritec.homescape.partner.coreModules.loginModule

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

/**
 * The context serves both as the dialog host and as the result receiver, so the helper answers
 * only to the activity it was built with; a null context matches no activity type, so no result
 * callback fires.
 */
class LoginApiHelper(val context: Context?) {

    /**
     * Codes passed as the first argument to onLoginResponse; API_ERROR is always paired with a
     * null response, and the other two carry the successful response.
     */
    companion object {
        const val API_PHONE_NUMBER = 1
        const val API_OTP_VERIFY = 2
        const val API_ERROR = 3
    }

    /**
     * Posts the phone-number login body. The payload check runs only when the HTTP code check
     * passes, because && short-circuits.
     */
    fun loginBDAgent(agentJson: JsonObject) {
        if (!ConnectionDetector(context).isConnected)
            Commons().showCommonDialog(context,Commons.TYPE_NETWORK,null)
        val call: Call<ApiCoreModel.LoginCoreModel> = ApiService().service.loginAgent(agentJson)
        call.enqueue(object : Callback<ApiCoreModel.LoginCoreModel> {
            override fun onFailure(call: Call<ApiCoreModel.LoginCoreModel>, t: Throwable) {
                // On a transport failure with no response, the activity is sent API_ERROR before
                // the crash dialog appears.
                if(context is LoginActivity)
                {
                    context.onLoginResponse(API_ERROR,null)
                }
                Commons().showCommonDialog(context,Commons.TYPE_CRASH,null)
            }
            override fun onResponse(call: Call<ApiCoreModel.LoginCoreModel>, response: Response<ApiCoreModel.LoginCoreModel>) {
                if (ApiResponseAnalyser().isValidResponseCode(response.code()) &&
                    ApiResponseAnalyser().isValidResponse(response.body()!!.payload)) {
                    if(context is LoginActivity)
                    {
                        context.onLoginResponse(API_PHONE_NUMBER, response)
                    }
                } else {
                    if(context is LoginActivity)
                    {
                        context.onLoginResponse(API_ERROR,null)
                    }
                    // A valid code in this branch means the analyser rejected the payload, so the
                    // server's own message is shown. An invalid code gets the generic crash dialog
                    // instead.
                    if (ApiResponseAnalyser().isValidResponseCode(response.code()))
                        Commons().showCommonDialog(context,Commons.TYPE_API_RESPONSE,response.body()!!.payload.message)
                    else
                        Commons().showCommonDialog(context,Commons.TYPE_CRASH,null)
                }
            }
        })
    }

    /**
     * Same flow as loginBDAgent, but for the OTP body. It reports API_OTP_VERIFY on success, so
     * LoginActivity can tell the two login steps apart.
     */
    fun verifyOTP(otpJson: JsonObject) {
        if (!ConnectionDetector(context).isConnected)
            Commons().showCommonDialog(context,Commons.TYPE_NETWORK,null)
        val call: Call<ApiCoreModel.LoginCoreModel> = ApiService().service.verifyOTp(otpJson)
        call.enqueue(object : Callback<ApiCoreModel.LoginCoreModel> {
            override fun onFailure(call: Call<ApiCoreModel.LoginCoreModel>, t: Throwable) {
                if(context is LoginActivity)
                {
                    context.onLoginResponse(API_ERROR,null)
                }
                Commons().showCommonDialog(context,Commons.TYPE_CRASH,null)
            }
            override fun onResponse(call: Call<ApiCoreModel.LoginCoreModel>, response: Response<ApiCoreModel.LoginCoreModel>) {
                if (ApiResponseAnalyser().isValidResponseCode(response.code()) &&
                    ApiResponseAnalyser().isValidResponse(response.body()!!.payload)) {
                    if(context is LoginActivity)
                    {
                        context.onLoginResponse(API_OTP_VERIFY, response)
                    }
                } else {
                    if(context is LoginActivity)
                    {
                        context.onLoginResponse(API_ERROR,null)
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
     * Logs out with the API token read from PrefManager at call time. Unlike the login calls,
     * failures never notify the activity and only show dialogs. Success forwards only
     * payload.status, not the whole response.
     */
    fun logOutAgent(){
        if (!ConnectionDetector(context).isConnected)
            Commons().showCommonDialog(context,Commons.TYPE_NETWORK,null)
        val call: Call<ApiCoreModel.LoginCoreModel> = ApiService().service.logOut(PrefManager(context).apiToken)
        call.enqueue(object : Callback<ApiCoreModel.LoginCoreModel> {
            override fun onFailure(call: Call<ApiCoreModel.LoginCoreModel>, t: Throwable) {
                Commons().showCommonDialog(context,Commons.TYPE_CRASH,null)
            }
            override fun onResponse(call: Call<ApiCoreModel.LoginCoreModel>, response: Response<ApiCoreModel.LoginCoreModel>) {
                if (ApiResponseAnalyser().isValidResponseCode(response.code()) &&
                    ApiResponseAnalyser().isValidResponse(response.body()!!.payload)) {
                    if(context is LeadsListingActivity)
                    {
                        context.onAgentLogOut(response.body()!!.payload.status)
                    }
                } else {
                    if (ApiResponseAnalyser().isValidResponseCode(response.code()))
                        Commons().showCommonDialog(context,Commons.TYPE_API_RESPONSE,response.body()!!.payload.message)
                    else
                        Commons().showCommonDialog(context,Commons.TYPE_CRASH,null)
                }
            }
        })
    }

    /**
     * Result contract for login screens; the response is non-null only with API_PHONE_NUMBER or
     * API_OTP_VERIFY.
     */
    interface pingAppLoginAgent {
        fun onLoginResponse(code:Int, response: Response<ApiCoreModel.LoginCoreModel>?)
    }
    /**
     * Result contract for the logout screen, receiving the status flag from the logout payload.
     */
    interface LogOutAgent{
        fun onAgentLogOut(status:Boolean)
    }
}
