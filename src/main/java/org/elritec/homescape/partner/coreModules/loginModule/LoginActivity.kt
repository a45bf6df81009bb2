/*
 * Runs a two-step login, first by phone number and then by OTP, on a pager that the user cannot
 * swipe. One shared request button acts on whichever page is showing. On the phone page a valid
 * number is sent through LoginApiHelper.loginBDAgent and saved in the session. A successful reply
 * moves the pager to the OTP page. The OTP and the saved number then go to verifyOTP, and a
 * successful reply with a token stores the agent details and opens the leads list. Each request
 * sets up the progress dialog, and the callback dismisses it.
 */
package org.elritec.homescape.partner.coreModules.loginModule

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.mukesh.OtpView
import org.elritec.homescape.partner.R
import org.elritec.homescape.partner.coreModules.appModule.BaseActivity
import org.elritec.homescape.partner.coreModules.leadModule.LeadsListingActivity
import org.elritec.homescape.partner.dataModels.ApiCoreModel
import org.elritec.homescape.partner.databinding.ActivityLoginBinding
import org.elritec.homescape.partner.db.PrefManager
import org.elritec.homescape.partner.utils.Commons
import org.elritec.homescape.partner.utils.CustomViewPager
import org.elritec.homescape.partner.utils.CustomViewPagerTransformer
import org.elritec.homescape.partner.utils.Validator
import retrofit2.Response

/**
 * Implementing pingAppLoginAgent lets each LoginApiHelper created here report back through
 * onLoginResponse.
 */
class LoginActivity : BaseActivity(), LoginApiHelper.pingAppLoginAgent {
    /**
     * Assigned only in the button click handler, just before each request, so it must exist before
     * onLoginResponse calls dismiss.
     */
    private lateinit var progress: AlertDialog
    private lateinit var session: PrefManager
    private lateinit var viewPager: CustomViewPager


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding: ActivityLoginBinding = DataBindingUtil.setContentView(this, R.layout.activity_login)
        session = PrefManager(this@LoginActivity)
        initViews(binding)
    }

    private fun initViews(binding: ActivityLoginBinding) {
        viewPager = binding.vpLogin
        val adapter = CustomPagerAdapter(supportFragmentManager)
        viewPager.adapter = adapter
        // Keeps both pages created and attached, which powerDelayedViews relies on when it reads
        // children 0 and 1.
        viewPager.offscreenPageLimit = 2
        viewPager.pageMargin = 100
        viewPager.setPageTransformer(false, CustomViewPagerTransformer())
        // Swiping is off, so pages change only through setCurrentItem in onLoginResponse.
        viewPager.setPagingEnabled(false)
        viewPager.setScrollDurationFactor(10.0)
        //////////////// View pager page change listener.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // Any page other than 0 is the OTP page. The button is disabled here until the OTP
                // completion listener enables it again.
                if (position != 0) {
                    binding.ivPhoneIcon.setImageResource(R.drawable.sms)
                    binding.tvPhoneLabel.setText(R.string.otp_verify_label)
                    binding.btRequest.text = getString(R.string.otp_button_label)
                    binding.btRequest.isEnabled = false
                } else {
                    binding.ivPhoneIcon.setImageResource(R.drawable.phone)
                    binding.tvPhoneLabel.text = getString(R.string.phone_number_label)
                    binding.btRequest.text = getString(R.string.phone_button_label)
                }
            }
        })
        // The button starts disabled until a valid number has been typed.
        powerRequestButton(false,binding)
        // The 1000 ms delay gives the pager time to attach its fragment views before findViewById
        // runs on its children.
        Handler().postDelayed({
            powerDelayedViews(binding)
        }, 1000)
    }


    /**
     * useCase tells which of the two requests this reply belongs to.
     */
    override fun onLoginResponse(useCase: Int, response: Response<ApiCoreModel.LoginCoreModel>?) {
        progress.dismiss()
        when (useCase) {
            // Login request: OTP was sent, move to the OTP page
            LoginApiHelper.API_PHONE_NUMBER -> {
                // The response and its body are asserted non-null, so a null reply throws here.
                val loginResponse = response!!.body()!!
                if (loginResponse.payload.status) {
                    // When status is false the user stays on the phone page and sees no message.
                    viewPager.setCurrentItem(1, true);
                }
            }
            // OTP verification: store the session and open the leads list
            LoginApiHelper.API_OTP_VERIFY -> {
                val loginResponse = response!!.body()!!
                if (loginResponse.payload.status) {
                    // An empty token leaves the user on the OTP page and stores nothing.
                    if(loginResponse.payload.token.isNotEmpty()){
                        session.setApiToken(loginResponse.payload.token)
                        session.setAgentNumber(loginResponse.payload.bd_agent.phone_number)
                        session.setAgentName(loginResponse.payload.bd_agent.name)
                        session.setAgentUUID(loginResponse.payload.bd_agent.uuid)
                        startActivity(Intent(this@LoginActivity,LeadsListingActivity::class.java))
                        // Finishing removes the login screen, so Back from the leads list does not
                        // return here.
                        finish()
                    }
                }
            }
        }
    }

    /**
     * This is a custom viewpager pager adapter class.
     */
    private inner class CustomPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getCount(): Int {
            return pageCount
        }

        /**
         * Index 0 gives the phone page; every other index gives the OTP page.
         */
        override fun getItem(i: Int): Fragment {
            return when (i) {
                0 -> {
                    PhoneNumberFragment()
                }
                else -> {
                    OtpFragment()
                }
            }
        }

        private val pageCount = 2
    }

    /**
     * Returns an empty string for an invalid number, which the click handler checks with
     * isNotEmpty.
     */
    private fun getValidPhoneNumber(number: String): String {
        val validator = Validator()
        return if (validator.isValidMobileNo(number)) number else ""
    }

    private fun powerDelayedViews(binding : ActivityLoginBinding){
        // Child order is assumed to match page order, so child 0 is taken to be the phone page.
        val phoneNoInput = viewPager.getChildAt(0).findViewById(R.id.et_phone_no) as EditText
        phoneNoInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    if(s != null){
                        if(viewPager.currentItem == 0){
                            // The validator runs only at exactly 10 characters. For example, 9
                            // digits disables the button, while 10 digits enables it only if
                            // isValidMobileNo accepts the trimmed text.
                            if (s.length == 10) {
                                val validator = Validator()
                                if (validator.isValidMobileNo(s.toString().trim())) {
                                    powerRequestButton(true,binding)
                                } else {
                                    powerRequestButton(false,binding)
                                }
                            } else {
                                powerRequestButton(false,binding)
                            }
                        }else{
                            // Edits to the phone field made while the OTP page is showing keep the
                            // button disabled.
                            powerRequestButton(false,binding)
                        }
                    }
                }
            })

        val otpView = viewPager.getChildAt(1).findViewById(R.id.otp_view) as OtpView
            // Entering a complete OTP enables the button. Editing the OTP afterwards does not
            // disable it again.
            otpView.setOtpCompletionListener { powerRequestButton(true,binding) }

            binding.btRequest.setOnClickListener {
                if(viewPager.currentItem != 0){
                    val userInput = JsonObject()
                    // Uses the number saved in the session during the phone step, not the current
                    // text of the phone field.
                    userInput.addProperty("phone_number",session.phoneNo)
                    userInput.addProperty("country_code", "91")
                    userInput.addProperty("otp", otpView.text.toString().trim())
                    progress = Commons().showProgressDialog(this@LoginActivity)
                    LoginApiHelper(this@LoginActivity).verifyOTP(userInput)
                }else
                {
                    val phoneNo = getValidPhoneNumber(phoneNoInput.text.toString().trim())
                    if(phoneNo.isNotEmpty()){
                        val userInput = JsonObject()
                        userInput.addProperty("phone_number",phoneNo)
                        userInput.addProperty("country_code", "91")
                        progress = Commons().showProgressDialog(this@LoginActivity)
                        LoginApiHelper(this@LoginActivity).loginBDAgent(userInput)
                        // The number is saved right after the request is sent, before any reply
                        // arrives, so the OTP step can read it later.
                        session.setPhoneNo(phoneNo)
                    }else
                        phoneNoInput.error = "Invalid Mobile Number"
                }

            }
    }
    /**
     * Disabling also dims the button to half opacity, and enabling restores full opacity.
     */
    fun powerRequestButton(enable: Boolean, binding: ActivityLoginBinding) {
        if (enable) {
            binding.btRequest.isEnabled = true
            binding.btRequest.alpha = 1f
        } else {
            binding.btRequest.isEnabled = false
            binding.btRequest.alpha = 0.5f
        }
    }
}
