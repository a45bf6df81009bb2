/*
 * Shows one property in one of three modes chosen from the fragment arguments: a read-only detail
 * view when there is no "edit" key, a create form when "edit" is "edit", and an update form when
 * it is "update". onCreateView inflates the binding and passes the arguments to initViews, which
 * fills the fields, uses powerEts to enable or lock the inputs, and wires the action button and
 * the map button. The detail view's Edit button rebuilds the arguments and calls initViews again
 * on the same binding. sendMap validates the form, builds a JSON object, stores it and the status
 * flag in AppConstants, then opens MapActivity.
 */
package org.elritec.homescape.partner.coreModules.propertyModule

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.google.gson.JsonObject
import org.elritec.homescape.partner.R
import org.elritec.homescape.partner.coreModules.mapModule.MapActivity
import org.elritec.homescape.partner.databinding.FragmentPropertyDetailsBinding
import org.elritec.homescape.partner.utils.AppConstants
import org.elritec.homescape.partner.utils.Commons

class PropertyDetailsFragment : Fragment() {

    /**
     * Assigned only by manageApiProgress(true); calling manageApiProgress(false) before any true
     * call throws UninitializedPropertyAccessException, so the calls must come in true-then-false
     * order.
     */
    private lateinit var progress: AlertDialog
    /**
     * False in the create and update forms and true in the detail view; in this class it is only
     * written.
     */
    var mapClickable = false
    @SuppressLint("NewApi", "SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding: FragmentPropertyDetailsBinding =
            DataBindingUtil.inflate(
                inflater,
                R.layout.fragment_property_details,
                container,
                false
            )
        // Fails fast with IllegalStateException if inflation returned null, rather than failing
        // later on binding.root.
        checkNotNull(binding)
        val bundle = this.arguments
        // With null arguments initViews does nothing, so the layout keeps its default state.
        initViews(binding, bundle)
        return binding.root
    }

    @SuppressLint("SetTextI18n", "NewApi", "ClickableViewAccessibility")
    fun initViews(binding: FragmentPropertyDetailsBinding, bundle: Bundle?) {
        if (bundle != null) {
            // The presence of the key, not its value, selects a form mode; without it the detail
            // view is built.
            if (bundle.containsKey("edit")) {
                mapClickable = false
                // Replaces the map listener that the detail view set, so once the page turns into
                // a form the map button only shows this toast.
                binding.map.setOnClickListener {
                    Toast.makeText(
                        context,
                        "Please create or save the details to see Map!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                // Read with the untyped getter and compared with strings; any other value skips
                // both branches but still enables the inputs and wires Save below.
                val viewType = bundle["edit"]
                if (viewType == "edit") { //setup edit view
                    binding.tvIdentifier.text = getString(R.string.create_label)
                    binding.detailHeader.visibility = View.GONE
                } else if (viewType == "update") { //setup update view
                    binding.detailHeader.visibility = View.VISIBLE
                    binding.detailHeader.text =
                        "Property Detail - ${bundle.getString("identifier")}"
                    binding.tvIdentifier.text = "Save"
                    binding.etPropArea.setText(bundle.getString("area"))
                    binding.etPropAddress.setText(bundle.getString("address"))
                    binding.etPropName.setText(bundle.getString("name"))
                    // getInt returns 0 for a missing "floor", so the field then shows "0".
                    binding.etFloor.setText(bundle.getInt("floor").toString())
                    binding.etPropName.requestFocus()
                    // Puts the cursor after the last character of the name; let skips this when
                    // the name is null.
                    bundle.getString("name")?.let { binding.etPropName.setSelection(it.length) }
                    binding.etPropNotes.setText(bundle.getString("info"))
                }
                powerEts(binding, true)
                // Both start from the checked buttons, which the detail view sets before Edit, and
                // change through the listeners below; a group never checked is sent as "".
                var selectedPanel = binding.panelType.findViewById<RadioButton>(binding.panelType.checkedRadioButtonId)?.text?.toString() ?: ""
                var selectedStruct = binding.structureType.findViewById<RadioButton>(binding.structureType.checkedRadioButtonId)?.text?.toString() ?: ""
                val propertyDetails: MutableMap<String, String?> = mutableMapOf()
                // Updates the local variable captured by the Save lambda, so Save always sends the
                // latest choice. If no button matches checkedId, the safe call yields null and
                // toString turns it into the text "null".
                binding.panelType.setOnCheckedChangeListener { group, checkedId ->
                    selectedPanel = group?.findViewById<RadioButton>(checkedId)?.text.toString()
                    propertyDetails["panelType"] = selectedPanel
                }
                binding.structureType.setOnCheckedChangeListener { group, checkedId ->
                    selectedStruct = group?.findViewById<RadioButton>(checkedId)?.text.toString()
                    propertyDetails["structureType"] = selectedStruct
                }
                // Reads the captured selections at tap time, not at setup time.
                binding.tvIdentifier.setOnClickListener {
                    sendMap(binding,bundle,selectedPanel,selectedStruct)
                }

            } else { //setup detailed view
                binding.detailHeader.visibility = View.VISIBLE
                binding.detailHeader.text = "Property Detail - ${bundle.getString("identifier")}"
                binding.tvIdentifier.text = "Edit"
                binding.etFloor.setText(bundle.getInt("floor").toString())
                // An empty or missing area shows a hint instead of text, so the field's text stays
                // empty.
                if (bundle.getString("area").isNullOrEmpty()) {
                    binding.etPropArea.hint = "No Area Mentioned"
                } else {
                    binding.etPropArea.setText(bundle.getString("area"))
                }
                if (bundle.getString("address").isNullOrEmpty()) {
                    binding.etPropAddress.hint = "No Address Mentioned"
                } else {
                    binding.etPropAddress.setText(bundle.getString("address"))
                }
                binding.etPropName.setText(bundle.getString("name"))
                binding.etPropNotes.setText(bundle.getString("info"))

                var selectedPanel = ""
                var selectedStruct = ""
                // Checks the first button whose label equals the stored panel_type. For example,
                // if the second child's text matches, child 1's id is checked and selectedPanel
                // gets that text. With no match nothing is checked and the value stays "".
                if (!bundle.getString("panel_type").isNullOrEmpty()) {
                    for (i in 0 until binding.panelType.childCount) {
                        val rbn = binding.panelType.getChildAt(i)
                        // Looks each child up by its own id, so every child is expected to be a
                        // RadioButton with an id.
                        val btn = binding.panelType.findViewById<RadioButton>(rbn.id)
                        if (btn.text.toString() == bundle.getString("panel_type")) {
                            binding.panelType.check(binding.panelType.getChildAt(i).id)
                            selectedPanel = btn.text.toString()
                            break
                        }
                    }
                }
                if (!bundle.getString("structure_type").isNullOrEmpty()) {
                    for (i in 0 until binding.structureType.childCount) {
                        val rbn = binding.structureType.getChildAt(i)
                        val btn = binding.structureType.findViewById<RadioButton>(rbn.id)
                        if (btn.text.toString() == bundle.getString("structure_type")) {
                            binding.structureType.check(binding.structureType.getChildAt(i).id)
                            selectedStruct = btn.text.toString()
                            break
                        }
                    }
                }
                mapClickable = true
                // Locks every input, so the detail view cannot be edited until Edit rebuilds it as
                // a form.
                powerEts(binding, false)
                binding.tvIdentifier.setOnClickListener {
                    // panel_type and structure_type are not copied, because the update form reads
                    // them from the buttons checked above.
                    val bun = Bundle()
                    bun.putString("name", bundle.getString("name"))
                    bun.putString("address", bundle.getString("address"))
                    bun.putString("map", bundle.getString("map"))
                    bun.putString("area", bundle.getString("area"))
                    bun.putString("identifier", bundle.getString("identifier"))
                    bun.putString("info", bundle.getString("info"))
                    bun.putInt("floor", bundle.getInt("floor"))
                    bun.putString("uuid", bundle.getString("uuid"))
                    bun.putString("status", bundle.getString("status"))
                    bun.putString("lead_uuid", bundle.getString("lead_uuid"))
                    bun.putString("edit", "update")
                    // Re-enters initViews on the same binding with "edit" set to "update", turning
                    // this read-only view into the update form. Values come from the original
                    // bundle, so "No Area Mentioned" style hints are not carried over.
                    initViews(binding, bun)

                }
                // Uses the same validation and JSON building as Save, with the selections matched
                // above.
                binding.map.setOnClickListener {
                    sendMap(binding,bundle,selectedPanel,selectedStruct)
                }
            }
        }
    }


    fun manageApiProgress(status: Boolean) {
        if (status) {
            progress = Commons().showProgressDialog(context)
        } else {
            if (progress.isShowing) progress.dismiss()
        }
    }

    /**
     * Requires a non-null bundle, because the JSON step uses bundle!!. If validation fails,
     * nothing is stored and no activity starts.
     */
    fun sendMap(binding: FragmentPropertyDetailsBinding, bundle: Bundle?, checkedPanelText: String, checkedStructureText: String) {
        if (validateFields(binding)) {
            manageApiProgress(true)
            // Set only here, at the tap, from this page's own mode: the pager builds neighbouring
            // pages before they show, so a value set while building could be another page's.
            AppConstants.propertyStatus = bundle?.getString("edit") != "edit"
            val jsonObject = JsonObject().apply {
                addProperty("name", binding.etPropName.text.toString())
                addProperty("address", binding.etPropAddress.text.toString())
                addProperty("area", binding.etPropArea.text.toString())
                // toInt throws NumberFormatException for text that is not a whole number, because
                // validateFields only rejects empty text. For example, "3" becomes 3.
                addProperty("floor", binding.etFloor.text.toString().toInt())
                // Notes that are only whitespace are sent as "". Other notes are sent untrimmed,
                // so "  hall " stays "  hall ".
                val info = StringBuilder("")
                if (binding.etPropNotes.text.toString().trim().isNotEmpty()) {
                    info.append(binding.etPropNotes.text.toString())
                }
                addProperty("panel_type",checkedPanelText)
                addProperty("structure_type", checkedStructureText)
                addProperty("info", info.toString())
                // Throws NullPointerException if the bundle is null; a missing lead_uuid or map is
                // added as a JSON null.
                addProperty("lead_uuid", bundle!!.getString("lead_uuid"))
                addProperty(
                    "map_json",
                    bundle.getString("map")
                )
                // Only update and detail modes have propertyStatus true, so a newly created
                // property is sent without "uuid".
                if (AppConstants.propertyStatus) {
                    addProperty(
                        "uuid",
                        bundle.getString("uuid")
                    )
                }
            }
            // MapActivity gets the data through this shared static field, not through Intent
            // extras, so it reads whichever object was stored last.
            AppConstants.propertyJSON = jsonObject
            // Dismissed right after it is shown, because the JSON is built synchronously and no
            // request is made here.
            manageApiProgress(false)

            startActivity(Intent(context, MapActivity::class.java))

        }
    }

    /**
     * Disabling the RadioGroup alone does not stop its buttons from taking taps, so each child's
     * clickability is set in the loops as well. The EditTexts use isEnabled, which also greys them
     * out.
     */
    private fun powerEts(binding: FragmentPropertyDetailsBinding, power: Boolean) {
        if (power) {
            binding.etPropArea.isEnabled = true
            binding.etPropAddress.isEnabled = true
            binding.etPropName.isEnabled = true
            binding.etPropNotes.isEnabled = true
            binding.panelType.isClickable = true
            binding.structureType.isClickable = true
            binding.etFloor.isEnabled = true
            for (i in 0 until binding.panelType.childCount) {
                val rbn = binding.panelType.getChildAt(i)
                val btn = binding.panelType.findViewById<RadioButton>(rbn.id)
                btn.isClickable = true
            }
            for (i in 0 until binding.structureType.childCount) {
                val rbn = binding.structureType.getChildAt(i)
                val btn = binding.structureType.findViewById<RadioButton>(rbn.id)
                btn.isClickable = true
            }

        } else {
            binding.etPropArea.isEnabled = false
            binding.etPropAddress.isEnabled = false
            binding.etPropName.isEnabled = false
            binding.etPropNotes.isEnabled = false
            binding.panelType.isClickable = false
            binding.etFloor.isEnabled = false
            binding.structureType.isClickable = false
            for (i in 0 until binding.panelType.childCount) {
                val rbn = binding.panelType.getChildAt(i)
                val btn = binding.panelType.findViewById<RadioButton>(rbn.id)
                btn.isClickable = false
            }
            for (i in 0 until binding.structureType.childCount) {
                val rbn = binding.structureType.getChildAt(i)
                val btn = binding.structureType.findViewById<RadioButton>(rbn.id)
                btn.isClickable = false
            }
        }
    }

    /**
     * Checks the name first, then the floor, and stops at the first empty field, so when both are
     * empty only the name shows "Required". Whitespace counts as filled text.
     */
    private fun validateFields(binding: FragmentPropertyDetailsBinding): Boolean {
        if (binding.etPropName.text.toString().isEmpty()) {
            binding.etPropName.error = "Required"
            return false
        }
        if (binding.etFloor.text.toString().isEmpty()) {
            binding.etFloor.error = "Required"
            return false
        }
        return true
    }
}
