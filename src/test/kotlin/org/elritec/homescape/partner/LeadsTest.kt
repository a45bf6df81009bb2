/*
 * Robolectric tests of the leads screen: drawer header, empty state, the create and edit dialog,
 * the call permission, opening properties, logout and a failed first load. setUp starts TestApi
 * and logs an agent in, and keeps the token for direct API calls. openList starts
 * LeadsListingActivity and waits until the list has an adapter and either rows or the lead dialog,
 * because an empty list shows the create dialog instead. card scrolls the RecyclerView position by
 * position to find a row by its name text, because only bound rows exist as child views.
 */
package org.elritec.homescape.partner

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import org.elritec.homescape.partner.coreModules.appModule.SplashActivity
import org.elritec.homescape.partner.coreModules.leadModule.LeadsListingActivity
import org.elritec.homescape.partner.coreModules.propertyModule.PropertyDetailsActivity
import org.elritec.homescape.partner.db.PrefManager
import org.elritec.homescape.partner.network.ApiService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LeadsTest {
    /**
     * Token from setUp's login, passed to TestApi.createLead and to ApiService calls made outside
     * the UI.
     */
    private lateinit var token: String

    @Before
    fun setUp() {
        TestApi.start()
        token = TestApi.loginAs("9876543210")
    }

    private fun openList(): LeadsListingActivity {
        val activity = start(LeadsListingActivity::class.java)
        // Waiting for the adapter alone would race the first load. Rows or the create dialog mark
        // that the load has finished, whichever way it went.
        waitFor("lead list") { list(activity).adapter != null && !activity.isDestroyed && (list(activity).childCount > 0 || leadDialog(activity) != null) }
        return activity
    }

    private fun list(activity: LeadsListingActivity) = activity.findViewById<RecyclerView>(R.id.rv_leads_list)

    private fun leadDialog(activity: LeadsListingActivity) =
        activity.supportFragmentManager.findFragmentByTag(activity.getString(R.string.tag_lead_dialog_fragment)) as DialogFragment?

    private fun card(activity: LeadsListingActivity, name: String): View {
        settle(100)
        val rv = list(activity)
        // Example: with 12 items and 5 visible rows, each scrollToPosition brings position i on
        // screen and the visible children are searched. A name anywhere is found, and the
        // AssertionError comes only after every position fails.
        for (i in 0 until rv.adapter!!.itemCount) {
            rv.scrollToPosition(i)
            settle(50)
            for (c in 0 until rv.childCount) {
                val child = rv.getChildAt(c)
                // Exact text match, so with two leads of one name the first visible card is
                // returned.
                if (child.findViewById<TextView>(R.id.tv_lead_name).text == name) return child
            }
        }
        throw AssertionError("no card for $name")
    }

    private fun fill(dialog: DialogFragment, vararg fields: Pair<Int, String>) {
        // Only the listed fields change; other fields keep their text, which the validation rounds
        // below rely on.
        for ((id, text) in fields) dialog.requireView().findViewById<EditText>(id).setText(text)
    }

    @Test
    fun listShowsTheAgentTheVersionAndEachLead() {
        // The lead is created through the API before the screen starts, so the first load includes
        // it.
        TestApi.createLead(token, "Anita Rao")
        val activity = openList()
        val nav = activity.findViewById<NavigationView>(R.id.nav_view)
        val header = nav.getHeaderView(0)
        assertEquals("Ravi Kumar", header.findViewById<TextView>(R.id.tv_agent_name).text)
        assertEquals("9876543210", header.findViewById<TextView>(R.id.tv_agent_no).text)
        assertEquals("Version : 1.0", nav.menu.findItem(R.id.nav_version).title)
        val card = card(activity, "Anita Rao")
        assertEquals("Anita Rao Street", card.findViewById<TextView>(R.id.tv_lead_address).text)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_no_results).visibility)
    }

    @Test
    fun noLeadsShowsTheEmptyViewAndTheCreateDialog() {
        // Logging in a second agent before the list starts gives a session with no leads.
        TestApi.loginAs("8123456789")
        val activity = openList()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_no_results).visibility)
        assertNotNull(leadDialog(activity))
    }

    @Test
    fun createLeadChecksItsFieldsThenPostsAndReloads() {
        val activity = openList()
        activity.findViewById<View>(R.id.fab).performClick()
        waitFor("dialog") { leadDialog(activity)?.view != null }
        val dialog = leadDialog(activity)!!
        val save = dialog.requireView().findViewById<Button>(R.id.bt_lead_save)
        // Each entry fills some fields, then names the field expected to show an error. Text
        // carries over between rounds: round 2 keeps a name and sets nine digits, and round 3
        // fixes the phone and leaves an incomplete email, following the name, phone, email order
        // of the checks.
        val errors = listOf(
            arrayOf(R.id.et_lead_name to "", R.id.et_lead_phone_1 to "9123456780") to R.id.et_lead_name,
            arrayOf(R.id.et_lead_name to "Kiran Das", R.id.et_lead_phone_1 to "512345678") to R.id.et_lead_phone_1,
            arrayOf(R.id.et_lead_phone_1 to "9123456780", R.id.et_lead_email to "kiran@") to R.id.et_lead_email)
        for ((fields, invalid) in errors) {
            fill(dialog, *fields)
            save.performClick()
            assertNotNull(dialog.requireView().findViewById<EditText>(invalid).error)
        }
        // All checks now pass: name and phone persist from the last round, and the email becomes
        // valid.
        fill(dialog, R.id.et_lead_email to "kiran@mail.in", R.id.et_lead_address to "12 Lake Road")
        save.performClick()
        // The dialog must be gone and the reloaded list non-empty before card searches it.
        waitFor("new lead") { !dialog.isAdded && list(activity).adapter!!.itemCount > 0 }
        val card = card(activity, "Kiran Das")
        assertEquals("12 Lake Road", card.findViewById<TextView>(R.id.tv_lead_address).text)
    }

    @Test
    fun editLeadFillsTheFormAndPutsTheChange() {
        TestApi.createLead(token, "Meera Iyer")
        val activity = openList()
        // Editing opens the same dialog prefilled, so saving goes down the update path.
        card(activity, "Meera Iyer").findViewById<View>(R.id.tv_edit).performClick()
        waitFor("dialog") { leadDialog(activity)?.view != null }
        val dialog = leadDialog(activity)!!
        val view = dialog.requireView()
        assertEquals("Meera Iyer", view.findViewById<EditText>(R.id.et_lead_name).text.toString())
        assertEquals("9123456780", view.findViewById<EditText>(R.id.et_lead_phone_1).text.toString())
        fill(dialog, R.id.et_lead_name to "Meera Iyer Nair")
        view.findViewById<Button>(R.id.bt_lead_save).performClick()
        waitFor("changed lead") { !dialog.isAdded }
        card(activity, "Meera Iyer Nair")
        // Reading the server's list directly shows that the update replaced the name rather than
        // adding a lead.
        val names = ApiService().service.getLeads(token).execute().body()!!.payload.data.map { it.name }
        assertTrue(names.contains("Meera Iyer Nair"))
        assertTrue(!names.contains("Meera Iyer"))
    }

    @Test
    fun callAsksForThePermissionThenDials() {
        TestApi.createLead(token, "Sunil Gupta")
        val activity = openList()
        val call = card(activity, "Sunil Gupta").findViewById<View>(R.id.tv_call)
        call.performClick()
        // Without the permission, a tap only requests CALL_PHONE; no call intent starts yet.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        // Calls the result callback directly to simulate a denial, which must show the phone
        // permission alert.
        activity.onRequestPermissionsResult(LeadsListingActivity.PHONE_REQUEST_CODE, arrayOf(Manifest.permission.CALL_PHONE), intArrayOf(PackageManager.PERMISSION_DENIED))
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals(activity.getString(R.string.permission_phone_alert_message), message.text.toString())

        // Once the permission is granted, the same tap starts ACTION_CALL for the lead's first
        // number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        call.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, intent.action)
        assertEquals("tel:9123456780", intent.dataString)
    }

    @Test
    fun tappingACardOpensItsProperties() {
        val uuid = TestApi.createLead(token, "Farah Khan")
        val activity = openList()
        // The card root is clickable and passes the lead's uuid as the "leadId" extra.
        card(activity, "Farah Khan").findViewById<View>(R.id.ll_card_root).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PropertyDetailsActivity::class.java.name, intent.component?.className)
        assertEquals(uuid, intent.getStringExtra("leadId"))
    }

    @Test
    fun logoutEndsTheSessionAndRestarts() {
        TestApi.createLead(token, "Lalit Joshi")
        val activity = openList()
        // performIdentifierAction fires the drawer item as a tap would, without opening the
        // drawer.
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_logout, 0)
        // Logout completes later. peek waits without consuming, so nextStartedActivity below still
        // returns the intent.
        waitFor("splash") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(SplashActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertNull(PrefManager(activity).apiToken)
        // The old token now gets 401, so logout ends the session on the server as well as in the
        // preferences.
        assertEquals(401, ApiService().service.getLeads(token).execute().code())
    }

    @Test
    fun aFailedFirstLoadShowsTheCrashDialogOnce() {
        // Storing a token the server does not accept makes the first list load fail.
        PrefManager(RuntimeEnvironment.getApplication()).setApiToken("ended")
        val activity = start(LeadsListingActivity::class.java)
        val crash = activity.getString(R.string.title_crash_label)
        waitFor("crash dialog") { commonDialogText() == crash }
        // The sleep and settle after the first dialog give any repeat failure time to show a
        // second one; the count must stay 1.
        Thread.sleep(300)
        settle(100)
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.findViewById<TextView>(R.id.tv_check_text)?.text == crash })
    }
}
