/*
 * Wraps one LeadDetailsModel under lead, next to the inherited message and status.
 */
package org.elritec.homescape.partner.dataModels

class CreatedLeadModel : BaseDataModel() {
    val lead: LeadDetailsModel = LeadDetailsModel()
}
