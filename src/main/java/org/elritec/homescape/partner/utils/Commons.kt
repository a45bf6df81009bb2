/*
 * Provides helpers for UI feedback: a full-screen alert chosen by type, a blocking progress
 * spinner, and a lookup of the app's version name. showCommonDialog builds, shows and closes its
 * dialog itself. showProgressDialog instead returns the shown dialog for the caller to dismiss.
 */
package org.elritec.homescape.partner.utils

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import dmax.dialog.SpotsDialog
import org.elritec.homescape.partner.R

class Commons {

    companion object {

        const val TYPE_NETWORK = "type_network"
        const val TYPE_CRASH = "type_crash"
        const val TYPE_API_RESPONSE = "type_api_response"


    }


    fun showCommonDialog(context: Context?, type: String, message: String?) {
        // With a null context, nothing is shown.
        if (context != null) {
            val dialog = Dialog(context, R.style.MoveFilter)
            dialog.setContentView(R.layout.dialog_common_checks)
            // The dialog is not cancelable, so back presses and outside taps do not close it; the
            // button's listener below is the only way out.
            dialog.setCancelable(false)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog.show()
            val ivCheckDialog: ImageView = dialog.findViewById(R.id.iv_check_image)
            val tvCheckText: TextView = dialog.findViewById(R.id.tv_check_text)
            val btCheckButton: Button = dialog.findViewById(R.id.bt_check_button)
            // An unrecognised type leaves the layout's default image and text.
            when (type) {
                TYPE_NETWORK -> {
                    ivCheckDialog.setImageResource(R.drawable.no_wifi)
                    tvCheckText.text = context.getString(R.string.title_no_internet)
                }
                TYPE_API_RESPONSE -> {
                    ivCheckDialog.setImageResource(R.drawable.alert)
                    var msg: String = context.getString(R.string.title_crash_label)
                    // A non-empty server message replaces the crash label with only its first
                    // letter capitalised, so "payment failed" becomes "Payment failed". A null or
                    // empty message keeps the label.
                    if (message != null && message.length > 0) {
                        msg = StringBuilder().append(message.substring(0, 1).toUpperCase()).append(message.substring(1)).toString()
                    }
                    tvCheckText.text = msg
                }
                TYPE_CRASH -> {

                    ivCheckDialog.setImageResource(R.drawable.oops_icon)
                    tvCheckText.text = context.getString(R.string.title_crash_label)
                }
            }
            btCheckButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    dialog.dismiss()
                }
            })
        }
    }

    /**
     * The dialog is already showing when returned, and the user cannot cancel it, so the caller
     * must keep it and call dismiss. A null context throws.
     */
    fun showProgressDialog(context: Context?) : AlertDialog {
        val dialog: AlertDialog = SpotsDialog.Builder().setContext(context)
            .setMessage(context!!.getString(R.string.progress_title))
            .setCancelable(false)
            .setTheme(R.style.Custom_Progress)
            .build()
        dialog.show()
        return dialog
    }

    /**
     * Returns the package's version name, or the literal text "null" when the lookup throws.
     */
    fun getAppVersionCode(context: Context?): String {
        return try {
            val pInfo = context!!.packageManager.getPackageInfo(context.packageName, 0)
            pInfo.versionName.toString()
        } catch (e: Exception) {
            "null"
        }
    }
}
