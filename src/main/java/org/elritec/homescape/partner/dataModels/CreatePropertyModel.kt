/*
 * Wraps one PropertyDetailsModel under lead, next to the inherited message and status.
 */
package org.elritec.homescape.partner.dataModels

class CreatePropertyModel : BaseDataModel() {
    val lead: PropertyDetailsModel = PropertyDetailsModel()
}
