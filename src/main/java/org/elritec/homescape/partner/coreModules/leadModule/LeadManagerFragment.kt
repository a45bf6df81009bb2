/*
 * Builds the lead form in onCreateView: inflate the layout, prefill it from the Gson-decoded
 * "lead" argument when present, and wire the save button. On save the name, first phone and
 * optional email are checked in that order, and the first failure puts an error on its field and
 * stops. Otherwise the trimmed values go into a JsonObject, the host LeadsListingActivity shows
 * progress, and LeadApiHelper creates or updates the lead. The only state is the views and the
 * decoded lead, both captured by the click listener.
 */
package org.elritec.homescape.partner.coreModules.leadModule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.elritec.homescape.partner.R
import org.elritec.homescape.partner.coreModules.leadModule.helpers.LeadApiHelper
import org.elritec.homescape.partner.dataModels.LeadDetailsModel
import org.elritec.homescape.partner.utils.Validator

/**
 * Create/edit lead dialog. With a "lead" argument (Gson JSON of a LeadDetailsModel) the fields come
 * filled and saving updates that lead; without it saving creates a new one.
 */
class LeadManagerFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_lead_manager, container, false)
        val etName = view.findViewById<EditText>(R.id.et_lead_name)
        val etPhone1 = view.findViewById<EditText>(R.id.et_lead_phone_1)
        val etPhone2 = view.findViewById<EditText>(R.id.et_lead_phone_2)
        val etEmail = view.findViewById<EditText>(R.id.et_lead_email)
        val etAddress = view.findViewById<EditText>(R.id.et_lead_address)
        val etSource = view.findViewById<EditText>(R.id.et_lead_source)
        val btSave = view.findViewById<Button>(R.id.bt_lead_save)

        // A missing argument gives null and the create path. The listener below captures this same
        // object, so a non-null lead both labels the button "Update" and later adds its uuid.
        val lead = arguments?.getString("lead")?.let { Gson().fromJson(it, LeadDetailsModel::class.java) }
        if (lead != null) {
            etName.setText(lead.name)
            etPhone1.setText(lead.phone_number_1)
            etPhone2.setText(lead.phone_number_2)
            etEmail.setText(lead.email)
            etAddress.setText(lead.address)
            etSource.setText(lead.lead_source)
            btSave.text = "Update"
        }

        btSave.setOnClickListener {
            val validator = Validator()
            // Email is trimmed once and reused. It is optional: empty text passes, and only
            // non-empty text goes through isValidEmailId.
            val email = etEmail.text.toString().trim()
            // Only the first failing check sets an error. For example, an empty name with a bad
            // phone marks just the name field.
            if (etName.text.toString().trim().isEmpty()) {
                etName.error = "Required"
            } else if (!validator.isValidMobileNo(etPhone1.text.toString().trim())) {
                etPhone1.error = "Invalid Mobile Number"
            } else if (email.isNotEmpty() && !validator.isValidEmailId(email)) {
                etEmail.error = "Invalid E-mail"
            } else {
                val leadJson = JsonObject()
                leadJson.addProperty("name", etName.text.toString().trim())
                leadJson.addProperty("phone_number_1", etPhone1.text.toString().trim())
                leadJson.addProperty("phone_number_2", etPhone2.text.toString().trim())
                // The country code is fixed. The second phone is sent trimmed without validation,
                // and empty fields are sent as empty strings.
                leadJson.addProperty("country_code", "91")
                leadJson.addProperty("email", email)
                leadJson.addProperty("address", etAddress.text.toString().trim())
                leadJson.addProperty("lead_source", etSource.text.toString().trim())
                (activity as LeadsListingActivity).manageApiProgress(true)
                // The host cast above throws ClassCastException for any activity other than
                // LeadsListingActivity. The uuid is added only for an edit, so create bodies carry
                // none.
                if (lead != null) {
                    leadJson.addProperty("uuid", lead.uuid)
                    LeadApiHelper(activity).updateLead(leadJson)
                } else
                    LeadApiHelper(activity).createLead(leadJson)
            }
        }
        return view
    }
}
