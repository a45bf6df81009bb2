/*
 * Binds the property form's views once, at construction, from an inflated root: three text views,
 * five edit fields and two RadioGroups for panel and structure choice. Each property is non-null,
 * so any absent id throws.
 */
package org.elritec.homescape.partner.databinding

import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import org.elritec.homescape.partner.R

/**
 * The binding of fragment_property_details, as the data-binding compiler would generate it.
 */
class FragmentPropertyDetailsBinding(val root: View) {
    /**
     * The map id is bound as a TextView, so the layout must hold a TextView under it.
     */
    val map: TextView = root.findViewById(R.id.map)
    val tvIdentifier: TextView = root.findViewById(R.id.tv_identifier)
    val detailHeader: TextView = root.findViewById(R.id.detail_header)
    val etPropName: EditText = root.findViewById(R.id.et_prop_name)
    val etPropAddress: EditText = root.findViewById(R.id.et_prop_address)
    val etPropArea: EditText = root.findViewById(R.id.et_prop_area)
    val etFloor: EditText = root.findViewById(R.id.et_floor)
    val etPropNotes: EditText = root.findViewById(R.id.et_prop_notes)
    val panelType: RadioGroup = root.findViewById(R.id.panel_type)
    val structureType: RadioGroup = root.findViewById(R.id.structure_type)
}
