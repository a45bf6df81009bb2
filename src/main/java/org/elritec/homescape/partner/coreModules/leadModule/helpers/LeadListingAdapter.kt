/*
 * Shows each lead as a card with its name and address, and wires three actions per card: opening
 * PropertyDetailsActivity with the lead's uuid, placing a phone call, and handing the lead back
 * for editing. The call and edit actions cast the context to LeadsListingActivity, so any other
 * host context would throw on those taps.
 */
package org.elritec.homescape.partner.coreModules.leadModule.helpers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import org.elritec.homescape.partner.R
import org.elritec.homescape.partner.coreModules.leadModule.LeadsListingActivity
import org.elritec.homescape.partner.coreModules.propertyModule.PropertyDetailsActivity
import org.elritec.homescape.partner.dataModels.LeadDetailsModel

class LeadListingAdapter(
    private val context: Context,
    private val leads: ArrayList<LeadDetailsModel>
) : RecyclerView.Adapter<LeadListingAdapter.ViewHolder>() {

    /**
     * Looks up each view once per inflated row, so binding only sets text and listeners.
     */
    class ViewHolder(view : View): RecyclerView.ViewHolder(view) {
        val cv_lead_list_item = view.findViewById<CardView>(R.id.cv_lead_list_item)
        val tv_name = view.findViewById<TextView>(R.id.tv_lead_name)
        val tv_address = view.findViewById<TextView>(R.id.tv_lead_address)
        val tv_call = view.findViewById<TextView>(R.id.tv_call)
        val tv_edit = view.findViewById<TextView>(R.id.tv_edit)
        val ll_card_root = view.findViewById<LinearLayout>(R.id.ll_card_root)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the item layout's params apply.
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_leads_listing, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return leads.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = leads[position]

        holder.tv_name.text = item.name
        holder.tv_address.text = item.address

        // Listeners are replaced on every bind, so a recycled row acts on its current item.
        holder.ll_card_root.setOnClickListener {
            context.startActivity(
                Intent(context,PropertyDetailsActivity::class.java)
                    .putExtra("leadId",item.uuid))
        }

        holder.tv_call.setOnClickListener {
            // ACTION_CALL dials immediately and needs CALL_PHONE; if checkCallingPermission()
            // returns false, the tap does nothing.
            if ((context as LeadsListingActivity).checkCallingPermission()){

                context.startActivity(Intent(Intent.ACTION_CALL)
                    .setData(Uri.parse("tel:${item.phone_number_1}")))
            }
        }
        holder.tv_edit.setOnClickListener {
            (context as LeadsListingActivity).manageLead(item)
        }
    }
}
