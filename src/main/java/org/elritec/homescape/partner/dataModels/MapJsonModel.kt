/*
 * Describes a mapped area: perimeter markers, holes and nearby regions of the same type, and
 * output, installed capacity and payback kept as strings.
 */
package org.elritec.homescape.partner.dataModels

class MapJsonModel {
    var area: Int = 0
    var perimeter = ArrayList<MarkerJsonModel>()
    var holes = ArrayList<HolesJsonModel>()
    var nearby = ArrayList<HolesJsonModel>()

    var output: String = ""
    var installed_capacity: String = ""
    var payback: String = ""

}
