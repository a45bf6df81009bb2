/*
 * Base for the response models: a message plus a status flag.
 */
package org.elritec.homescape.partner.dataModels

open class BaseDataModel {
    val message: String = ""
    /**
     * Starts false and has a private setter, so only this class can assign it.
     */
    var status = false
        private set
}
