/*
 * Checks text input against the phone and email patterns in AppConstants.
 */
package org.elritec.homescape.partner.utils

class Validator {

    fun isValidMobileNo(mobileNo: String): Boolean {
        //Validate the mobile number
        return if (mobileNo.length != 10) {
            false
        } else if(!AppConstants.phoneRegex.matches(mobileNo)) {
            false
        } else{
            true
        }
    }

    fun isValidEmailId(emailId: String): Boolean {
        //Validate the email id
        return if (!AppConstants.emailRegex.matches(emailId)) {
            false
        } else true
    }
}
