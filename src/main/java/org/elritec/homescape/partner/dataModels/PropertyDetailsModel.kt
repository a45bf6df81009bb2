/*
 * Holds one property's details; map_json holds the map as a plain string, not as a MapJsonModel.
 */
package org.elritec.homescape.partner.dataModels

class PropertyDetailsModel {
    /**
     * Like panel_type, structure_type and floor, this field is mutable, while the others are
     * read-only.
     */
    var isEdit: Boolean = false
    val uuid: String = ""
    val name: String = ""
    val identifier: String = ""
    val area: String = ""
    val address: String = ""
    val map_json: String = ""
    val status: String = ""
    /**
     * Defaults to a dash, while the other text fields start empty.
     */
    val info: String = "-"
    var panel_type: String = ""
    var structure_type: String = ""
    var floor : Int = 0
}
