/*
 * One map point in degrees; the empty constructor leaves both at 0.0.
 */
package org.elritec.homescape.partner.dataModels

class MarkerJsonModel() {
    var lat: Double = 0.0
    var lng: Double = 0.0

    constructor(lat: Double, lng: Double) : this() {
        this.lat = lat
        this.lng = lng
    }
}
