/*
 * Describes one region of a map: perimeter markers, a center marker, type, shape, comment, a
 * whole-number area and a height.
 */
package org.elritec.homescape.partner.dataModels

class HolesJsonModel {
    var perimeter = ArrayList<MarkerJsonModel>()
    var center: MarkerJsonModel = MarkerJsonModel()
    var type: String = ""
    var shape: String = ""
    var comment: String = ""
    var area: Int = 0
    var height: Double =0.0
}
