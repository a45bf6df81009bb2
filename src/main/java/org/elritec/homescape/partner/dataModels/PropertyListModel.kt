/*
 * Carries a list of property details, empty by default, next to the inherited message and status.
 */
package org.elritec.homescape.partner.dataModels

class PropertyListModel : BaseDataModel() {
    val data: ArrayList<PropertyDetailsModel> = ArrayList()
}
