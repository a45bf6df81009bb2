/*
 * Carries a list of leads, empty by default, next to the inherited message and status.
 */
package org.elritec.homescape.partner.dataModels

class LeadListModel : BaseDataModel() {
    val data: ArrayList<LeadDetailsModel> = ArrayList()
}
