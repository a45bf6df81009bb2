/*
 * Robolectric tests from splash to the leads list: splash routing by token, the request button's
 * enabling, the two-step OTP login, server error messages, the no-network dialog and Validator's
 * rules. LoginScreen starts LoginActivity, waits out its delayed wiring and finds the phone and
 * OTP fields, the shared request button and the pager. The tests type into the fields and read the
 * step from pager.currentItem: 0 for phone, 1 for OTP.
 */
package org.elritec.homescape.partner

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Button
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import org.elritec.homescape.partner.coreModules.appModule.SplashActivity
import org.elritec.homescape.partner.coreModules.leadModule.LeadsListingActivity
import org.elritec.homescape.partner.coreModules.loginModule.LoginActivity
import org.elritec.homescape.partner.db.PrefManager
import org.elritec.homescape.partner.utils.Validator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {

    @Before
    fun setUp() {
        TestApi.start()
    }

    /**
     * Starts the splash, asserts it finished during onCreate, and returns the class name it
     * started.
     */
    private fun splashOpens(): String? {
        val splash = start(SplashActivity::class.java)
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity.component?.className
    }

    @Test
    fun launchOpensLoginWithoutTokenAndLeadsWithOne() {
        assertEquals(LoginActivity::class.java.name, splashOpens())
        // Writes to the same application preferences the splash reads, so the second start takes
        // the token branch.
        PrefManager(org.robolectric.RuntimeEnvironment.getApplication()).setApiToken("abc")
        assertEquals(LeadsListingActivity::class.java.name, splashOpens())
    }

    private class LoginScreen {
        // LoginActivity wires its pages' views one second after start.
        val activity = start(LoginActivity::class.java).also { settle(1200) }
        val phone: EditText = activity.findViewById(R.id.et_phone_no)
        val otp: EditText = activity.findViewById(R.id.otp_view)
        val button: Button = activity.findViewById(R.id.bt_request)
        val pager: ViewPager = activity.findViewById(R.id.vp_login)
    }

    @Test
    fun requestButtonIsEnabledOnlyForAValidNumber() {
        val screen = LoginScreen()
        // A short number, a leading 5 and an inner space are all rejected; each value doubles as
        // its assertion message.
        for (bad in listOf("98765", "5876543210", "98765 3210")) {
            screen.phone.setText(bad)
            assertFalse(bad, screen.button.isEnabled)
        }
        screen.phone.setText("9876543210")
        assertTrue(screen.button.isEnabled)
        // Going back to nine digits disables the button again, so the check runs on every text
        // change.
        screen.phone.setText("987654321")
        assertFalse(screen.button.isEnabled)
    }

    @Test
    fun otpLoginStoresTheSessionAndOpensTheLeads() {
        val screen = LoginScreen()
        screen.phone.setText("9876543210")
        screen.button.performClick()
        // Page 1 marks a successful request, and the number is already stored by then.
        waitFor("OTP page") { screen.pager.currentItem == 1 }
        assertEquals("9876543210", PrefManager(screen.activity).phoneNo)
        // On the OTP page the same button stays disabled until an OTP is typed.
        assertFalse(screen.button.isEnabled)

        // Types the OTP from TestApi.lastOtp, so the login succeeds.
        screen.otp.setText(TestApi.lastOtp())
        assertTrue(screen.button.isEnabled)
        screen.button.performClick()
        waitFor("leads list") { screen.activity.isFinishing }
        assertEquals(LeadsListingActivity::class.java.name, shadowOf(screen.activity).nextStartedActivity.component?.className)
        val session = PrefManager(screen.activity)
        // The token reads back with the Bearer prefix; the agent fields come from the login
        // response.
        assertTrue(session.apiToken!!.startsWith("Bearer "))
        assertEquals("Ravi Kumar", session.agentName)
        assertEquals("9876543210", session.agentNumber)
        assertEquals("agent-0001", session.agentUUID)
    }

    @Test
    fun unknownAgentAndWrongOtpShowTheServersMessage() {
        val screen = LoginScreen()
        // For an unregistered number the server's message is shown and the pager stays on page 0.
        screen.phone.setText("9000000000")
        screen.button.performClick()
        waitFor("server message") { commonDialogText() == "Agent not registered" }
        assertEquals(0, screen.pager.currentItem)

        screen.phone.setText("8123456789")
        screen.button.performClick()
        waitFor("OTP page") { screen.pager.currentItem == 1 }
        // Picks an OTP that cannot match: 1111 when the issued one is 0000, otherwise 0000.
        screen.otp.setText(if (TestApi.lastOtp() == "0000") "1111" else "0000")
        screen.button.performClick()
        waitFor("server message") { commonDialogText() == "Invalid otp" }
        // A rejected OTP stores no token and leaves the login screen open.
        assertNull(PrefManager(screen.activity).apiToken)
        assertFalse(screen.activity.isFinishing)
    }

    @Test
    fun noConnectionShowsItsDialog() {
        val screen = LoginScreen()
        val manager = screen.activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the check fails before any request, so the dialog is read right
        // after the click without waiting.
        shadowOf(manager).setActiveNetworkInfo(null)
        screen.phone.setText("9876543210")
        screen.button.performClick()
        assertEquals(screen.activity.getString(R.string.title_no_internet), commonDialogText())
    }

    @Test
    fun validatorRules() {
        val validator = Validator()
        // A leading 6 passes and a leading 5 fails; 9 digits, 11 digits and a letter fail too.
        assertTrue(validator.isValidMobileNo("6000000000"))
        for (bad in listOf("5999999999", "987654321", "98765432101", "98765o3210")) assertFalse(bad, validator.isValidMobileNo(bad))
        assertTrue(validator.isValidEmailId("ravi.kumar-1@mail.example.in"))
        // Rejected: no domain, no @, a one-letter ending and a seven-letter ending.
        for (bad in listOf("ravi@", "ravi.example.in", "ravi@mail.c", "ravi@mail.comcomx")) assertFalse(bad, validator.isValidEmailId(bad))
    }
}
