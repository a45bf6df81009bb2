/*
 * Lists the agent's leads in a RecyclerView on a screen with a navigation drawer, and opens a
 * dialog fragment to add or edit a lead. onCreate sets up the drawer and calls initViews, which
 * starts a fetch through LeadApiHelper. The result comes back through list, which stores the leads
 * and then binds them to the RecyclerView. Results of lead changes arrive through leadStatus,
 * which closes the dialog and refetches. Each network call shares one progress dialog field, which
 * is shown before the call and hidden in its callback.
 */
package org.elritec.homescape.partner.coreModules.leadModule

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson

import java.util.ArrayList

import org.elritec.homescape.partner.R
import org.elritec.homescape.partner.coreModules.appModule.BaseActivity
import org.elritec.homescape.partner.coreModules.appModule.SplashActivity
import org.elritec.homescape.partner.coreModules.leadModule.helpers.LeadApiHelper
import org.elritec.homescape.partner.coreModules.leadModule.helpers.LeadListingAdapter
import org.elritec.homescape.partner.coreModules.loginModule.LoginApiHelper
import org.elritec.homescape.partner.dataModels.ApiCoreModel
import org.elritec.homescape.partner.dataModels.LeadDetailsModel
import org.elritec.homescape.partner.db.PrefManager
import org.elritec.homescape.partner.utils.Commons

class LeadsListingActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener, LeadApiHelper.ManageLead, LeadApiHelper.leadList, LoginApiHelper.LogOutAgent {

    companion object {
        /**
         * Request code that onRequestPermissionsResult checks to pick out the CALL_PHONE result.
         */
        const val PHONE_REQUEST_CODE = 100
    }

    private lateinit var leadManagerFragment: LeadManagerFragment

    /**
     * Starts empty so the adapter can still be bound when a fetch returns null. A non-empty
     * response replaces it as a whole rather than merging into it.
     */
    private var leadList = ArrayList<LeadDetailsModel>()

    /**
     * Assigned only by manageApiProgress(true), so a call with true must come before any call with
     * false reads it.
     */
    private lateinit var progress: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leads_listing)
        setSupportActionBar(findViewById(R.id.toolbar))

        // The toggle links the drawer to the toolbar icon. syncState runs after the listener is
        // added so the icon matches the drawer's current state.
        val toggle = ActionBarDrawerToggle(
            this,
            findViewById<DrawerLayout>(R.id.drawer_layout),
            findViewById<Toolbar>(R.id.toolbar),
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        toggle.syncState()
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)
        initViews()
    }

    fun initViews() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = "Leads"
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            manageLead(null)
        }

        findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_version).title = "Version : ${Commons().getAppVersionCode(this)}"

        val headerView = findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)

        val tvAgentName = headerView.findViewById<TextView>(R.id.tv_agent_name)
        tvAgentName.text = PrefManager(this).agentName

        val tvAgentNo = headerView.findViewById<TextView>(R.id.tv_agent_no)
        tvAgentNo.text = PrefManager(this).agentNumber

        // The list stays unbound until the fetch answers through list.
        initiateLeadList(true)
    }

    /**
     * Back closes an open drawer first and only leaves the screen when the drawer is already
     * closed.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Only logout does anything beyond closing the drawer. Its progress dialog is hidden in
     * onAgentLogOut.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
       when(item.itemId){
           R.id.nav_logout -> {
               manageApiProgress(true)
               LoginApiHelper(this@LeadsListingActivity).logOutAgent()
           }
       }
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * true only starts a fetch. false binds the current leadList to a new adapter and layout
     * manager. The fetch path ends in the false branch by way of list.
     */
    private fun initiateLeadList(getNewList: Boolean) {
        if (getNewList) {
            manageApiProgress(true)
            LeadApiHelper(this@LeadsListingActivity).getLeads()
        } else {
            findViewById<RecyclerView>(R.id.rv_leads_list).adapter = LeadListingAdapter(this, leadList)
            findViewById<RecyclerView>(R.id.rv_leads_list).layoutManager = LinearLayoutManager(this)
        }
    }

    override fun leadStatus(status: String) {
        // leadManagerFragment exists only once manageLead has made it; a failed first load of the
        // list arrives before that.
        if (::leadManagerFragment.isInitialized && leadManagerFragment.isVisible) {
            leadManagerFragment.dismiss()
        }
        manageApiProgress(false)
        // A change reloads the list; an error leaves it as it is, as a refetch could fail again
        when (status) {
            LeadApiHelper.LEAD_CREATED, LeadApiHelper.LEAD_UPDATED, LeadApiHelper.LEAD_DELETED -> {
                initiateLeadList(true)
            }
            LeadApiHelper.LEAD_ERROR -> {
            }
        }
    }

    /**
     * A null response leaves leadList and the no-leads view as they were but still rebinds. An
     * empty payload shows the no-leads view and opens a blank lead dialog. A payload of 3 leads
     * hides that view and binds 3 rows.
     */
    override fun list(list: ApiCoreModel.GetLeads?) {
        manageApiProgress(false)
        if (list != null) {
            if (list.payload.data.size > 0) {
                leadList = list.payload.data
                showNoLeadsUI(false)
            } else {
                showNoLeadsUI(true)
                manageLead(null)
            }
        }
        initiateLeadList(false)
    }

    /**
     * A null model opens the dialog for a new lead. Otherwise the lead goes to the fragment as
     * JSON under the "lead" key. The field is replaced on each call, so leadStatus dismisses only
     * the most recent dialog.
     */
    fun manageLead(model: LeadDetailsModel?) {
        leadManagerFragment = LeadManagerFragment()
        if (model != null) {
            val bundle = Bundle()
            bundle.putString("lead", Gson().toJson(model))
            leadManagerFragment.arguments = bundle
        }
        leadManagerFragment.show(supportFragmentManager, getString(R.string.tag_lead_dialog_fragment))
    }

    /**
     * true creates a new dialog and overwrites the field. false dismisses the current dialog only
     * if it is showing.
     */
    fun manageApiProgress(status: Boolean) {
        if (status)
            progress = Commons().showProgressDialog(this) else if (progress.isShowing)
            progress.dismiss()
    }

    /**
     * On success the stored prefs are cleared and the splash screen is started with NEW_TASK and
     * CLEAR_TOP. On failure the progress dialog is hidden and the agent stays here.
     */
    override fun onAgentLogOut(status: Boolean) {
        manageApiProgress(false)
        if (status) {
            PrefManager(this).clearAppPrefs()
            startActivity(Intent(this, SplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        }
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts the request
     * and returns false, so the caller has to try again once the user answers.
     */
    fun checkCallingPermission(): Boolean {
        return if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE), PHONE_REQUEST_CODE)
            false
        } else true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The error dialog appears for this request code when the result arrays are empty, the
        // first entry is another permission, or the permission was refused.
        if (requestCode == PHONE_REQUEST_CODE && (permissions.isEmpty() || permissions[0] != Manifest.permission.CALL_PHONE || grantResults[0] != PackageManager.PERMISSION_GRANTED)) showErrorDialog()
    }

    /**
     * The dialog can't be cancelled, so its only button closes it and asks for the permission
     * again.
     */
    private fun showErrorDialog() {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setIcon(R.drawable.alert)
        builder.setTitle(R.string.permission_location_alert_title)
        builder.setMessage(R.string.permission_phone_alert_message)
        builder.setPositiveButton("Grant Permission") { _, _ ->
            checkCallingPermission()
        }
        builder.setCancelable(false)
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Hides the no-leads view with GONE, so it takes no space while the list has rows.
     */
    private fun showNoLeadsUI(visible: Boolean) {
        if (visible)
            findViewById<LinearLayout>(R.id.ll_no_results).visibility = View.VISIBLE
        else
            findViewById<LinearLayout>(R.id.ll_no_results).visibility = View.GONE
    }

}
