/*
 * Robolectric tests for shared pieces: the Commons dialog, CommonChecksDialog, the crash dialog
 * after a failed login request, PrefManager's session and ApiService's delete requests. Each test
 * calls TestApi.start first and gets its activity from start. Dialog content is read through
 * shown, which pairs the check image's source drawable id with the check text, so one assertEquals
 * covers both.
 */
package org.elritec.homescape.partner

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonObject
import org.elritec.homescape.partner.coreModules.loginModule.LoginActivity
import org.elritec.homescape.partner.db.PrefManager
import org.elritec.homescape.partner.network.ApiService
import org.elritec.homescape.partner.utils.CommonChecksDialog
import org.elritec.homescape.partner.utils.Commons
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CommonsTest {

    @Before
    fun setUp() {
        TestApi.start()
    }

    /**
     * createdFromResId comes from Robolectric's drawable shadow and gives the resource the image
     * was loaded from.
     */
    private fun shown(view: View): Pair<Int, String> =
        shadowOf((view.findViewById<ImageView>(R.id.iv_check_image)).drawable).createdFromResId to
            view.findViewById<TextView>(R.id.tv_check_text).text.toString()

    @Test
    fun commonDialogShowsEachCaseAndItsButtonClosesIt() {
        val activity = start(LoginActivity::class.java)
        val crash = activity.getString(R.string.title_crash_label)
        // Each case gives a type, a message, and the expected image and text. A non-empty API
        // message appears capitalised ("invalid otp" becomes "Invalid otp"), an empty one falls
        // back to the crash label, and the crash type ignores its message.
        val cases = listOf(
            Triple(Commons.TYPE_NETWORK, null, R.drawable.no_wifi to activity.getString(R.string.title_no_internet)),
            Triple(Commons.TYPE_API_RESPONSE, "invalid otp", R.drawable.alert to "Invalid otp"),
            Triple(Commons.TYPE_API_RESPONSE, "", R.drawable.alert to crash),
            Triple(Commons.TYPE_CRASH, "ignored", R.drawable.oops_icon to crash))
        for ((type, message, expected) in cases) {
            Commons().showCommonDialog(activity, type, message)
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals(expected, shown(dialog.window!!.decorView))
            dialog.findViewById<Button>(R.id.bt_check_button).performClick()
            // The dialog's own button must close it before the next case opens another.
            assertFalse(dialog.isShowing)
        }
    }

    @Test
    fun checksDialogFragmentShowsItsType() {
        val activity = start(LoginActivity::class.java)
        val dialog = CommonChecksDialog().apply { arguments = Bundle().apply { putString("type", CommonChecksDialog.TYPE_NETWORK) } }
        dialog.show(activity.supportFragmentManager, "checks")
        // DialogFragment.show commits a fragment transaction, so settle runs before requireView is
        // read.
        settle(10)
        assertEquals(R.drawable.no_wifi to "No Internet Connection Available!", shown(dialog.requireView()))
        dialog.requireView().findViewById<Button>(R.id.bt_check_button).performClick()
        settle(10)
        // isAdded false shows the button removed the fragment, not just hid its window.
        assertFalse(dialog.isAdded)
    }

    @Test
    fun aFailedCallShowsTheCrashDialog() {
        // settle(1200) waits out LoginActivity's delayed wiring before the fields are used.
        val activity = start(LoginActivity::class.java).also { settle(1200) }
        // Within TestApi.offline the request must fail, and a failed call must end in the crash
        // label, not a server message.
        TestApi.offline {
            activity.findViewById<EditText>(R.id.et_phone_no).setText("9876543210")
            activity.findViewById<Button>(R.id.bt_request).performClick()
            waitFor("crash dialog") { commonDialogText() == activity.getString(R.string.title_crash_label) }
        }
    }

    @Test
    fun sessionKeepsABearerTokenUntilCleared() {
        val session = PrefManager(start(LoginActivity::class.java))
        // The bare token is stored and read back with a "Bearer " prefix; clearAppPrefs clears
        // both token and agent name.
        session.setApiToken("abc")
        session.setAgentName("Ravi Kumar")
        assertEquals("Bearer abc", session.apiToken)
        session.clearAppPrefs()
        assertNull(session.apiToken)
        assertNull(session.agentName)
    }

    @Test
    fun deleteCallsCarryTheirPathAndBody() {
        // The calls are only built, never executed: Retrofit's request() exposes method, body and
        // URL without any network.
        val service = ApiService().service
        for (call in listOf(service.deleteLead("Bearer abc", JsonObject()), service.deleteProperty("Bearer abc", JsonObject()))) {
            assertEquals("DELETE", call.request().method())
            assertNotNull(call.request().body())
        }
        // Only the property URL's path ending is checked; the lead call is checked just for method
        // and body.
        assertTrue(service.deleteProperty("Bearer abc", JsonObject()).request().url().toString().endsWith("bdagent/lead/property"))
    }
}
