/*
 * Finds four login views by id once, at construction, so the root must already be inflated; each
 * property is non-null, so a missing id throws there.
 */
package org.elritec.homescape.partner.databinding

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import org.elritec.homescape.partner.R
import org.elritec.homescape.partner.utils.CustomViewPager

/**
 * The binding of activity_login, as the data-binding compiler would generate it.
 */
class ActivityLoginBinding(val root: View) {
    val vpLogin: CustomViewPager = root.findViewById(R.id.vp_login)
    val ivPhoneIcon: ImageView = root.findViewById(R.id.iv_phone_icon)
    val tvPhoneLabel: TextView = root.findViewById(R.id.tv_phone_label)
    val btRequest: Button = root.findViewById(R.id.bt_request)
}
