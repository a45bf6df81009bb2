/*
 * Resolves the fab, the properties ViewPager and the page-number label from an inflated root at
 * construction; an absent id throws, since each property is non-null.
 */
package org.elritec.homescape.partner.databinding

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.elritec.homescape.partner.R

/**
 * The binding of activity_property_details, as the data-binding compiler would generate it.
 */
class ActivityPropertyDetailsBinding(val root: View) {
    val fab: FloatingActionButton = root.findViewById(R.id.fab)
    val vpProperties: ViewPager = root.findViewById(R.id.vp_properties)
    val tvPropPageNo: TextView = root.findViewById(R.id.tv_prop_page_no)
}
