/*
 * A fragment version of the check dialog. It inflates the same layout that Commons uses, picks an
 * image and a message from the "type" argument, and dismisses itself when the button is tapped.
 * Its type constants hold the same strings as those in Commons, so either set can be passed.
 */
package org.elritec.homescape.partner.utils

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import org.elritec.homescape.partner.R

class CommonChecksDialog : DialogFragment(){

    companion object {
        const val TYPE_NETWORK = "type_network"
        const val TYPE_CRASH: String = "type_crash"
        const val TYPE_API_RESPONSE = "type_api_response"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.dialog_common_checks, container, false)

        val ivCheckDialog: ImageView = view.findViewById(R.id.iv_check_image)
        val tvCheckText: TextView = view.findViewById(R.id.tv_check_text)
        val btCheckButton: Button = view.findViewById(R.id.bt_check_button)
        // Arguments must be set before the dialog is shown, or this line throws. A type outside
        // the three constants leaves the layout's default image and text. TYPE_API_RESPONSE and
        // TYPE_CRASH give the same result, and both messages are fixed text, not string resources.
        when(arguments!!.get("type")) {
            TYPE_NETWORK -> {
                ivCheckDialog.setImageResource(R.drawable.no_wifi)
                tvCheckText.text = "No Internet Connection Available!"
            }
            TYPE_API_RESPONSE -> {
                ivCheckDialog.setImageResource(R.drawable.oops_icon)
                tvCheckText.text = "Something went wrong!"
            }
            TYPE_CRASH -> {
                ivCheckDialog.setImageResource(R.drawable.oops_icon)
                tvCheckText.text = "Something went wrong!"
            }
        }
        btCheckButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                dismiss()
            }
        })
        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)
    }
}
