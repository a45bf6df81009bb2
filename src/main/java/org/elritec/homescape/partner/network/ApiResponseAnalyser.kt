/*
 * Treats a response as valid only on HTTP code 200 exactly, or by the body's status flag.
 */
package org.elritec.homescape.partner.network

import org.elritec.homescape.partner.dataModels.BaseDataModel

class ApiResponseAnalyser {
    fun isValidResponseCode(code: Int): Boolean {
        return code == 200
    }

    fun isValidResponse(responseBody: BaseDataModel): Boolean {
        return responseBody.status;
    }

}
