/*
 * Only inflates fragment_otp without attaching it, adding no listeners or state; the OTP field's
 * input handling lives outside this class.
 */
package org.elritec.homescape.partner.coreModules.loginModule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.elritec.homescape.partner.R

/**
 * Login page 1: the OTP field, wired up by LoginActivity.
 */
class OtpFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_otp, container, false)
    }
}
