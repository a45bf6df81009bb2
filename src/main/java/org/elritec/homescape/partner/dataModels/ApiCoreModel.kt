/*
 * Groups response wrappers; each one adds a typed payload to the message and status it inherits,
 * and the outer class adds no fields of its own.
 */
package org.elritec.homescape.partner.dataModels

class ApiCoreModel : BaseDataModel() {

    /**
     * Its payload is also a BaseDataModel, so message and status exist at both levels.
     */
    class LoginCoreModel : BaseDataModel() {
        val payload: LoginModel = LoginModel()
    }

    class GetLeads : BaseDataModel() {
        val payload: LeadListModel = LeadListModel()
    }

    class CreateLead : BaseDataModel() {
        val payload: CreatedLeadModel = CreatedLeadModel()
    }

    class GetProperties : BaseDataModel() {
        val payload: PropertyListModel = PropertyListModel()
    }

    class CreateProperty : BaseDataModel() {
        val payload: CreatePropertyModel = CreatePropertyModel()
    }

}
