/*
 * Picks the first screen in onCreate from PrefManager's apiToken alone, without setting a layout,
 * and finishes in the same call.
 */
package org.elritec.homescape.partner.coreModules.appModule

import android.content.Intent
import android.os.Bundle
import org.elritec.homescape.partner.coreModules.leadModule.LeadsListingActivity
import org.elritec.homescape.partner.coreModules.loginModule.LoginActivity
import org.elritec.homescape.partner.db.PrefManager

/**
 * The app's start: a stored token opens the leads list, otherwise the login.
 */
class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only null counts as logged out; any stored string opens the leads list, valid on the
        // server or not.
        if (PrefManager(this).apiToken == null)
            startActivity(Intent(this, LoginActivity::class.java))
        else
            startActivity(Intent(this, LeadsListingActivity::class.java))
        // Finishing at once keeps the splash off the back stack; LoginFlowTest asserts isFinishing
        // right after start.
        finish()
    }
}
