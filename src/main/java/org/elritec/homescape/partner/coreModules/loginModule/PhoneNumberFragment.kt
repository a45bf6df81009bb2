/*
 * Only inflates fragment_phone_number with attachToRoot false, so the fragment manager adds it; no
 * listeners, validation or saved state live here.
 */
package org.elritec.homescape.partner.coreModules.loginModule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.elritec.homescape.partner.R

/**
 * Login page 0: the phone number field, wired up by LoginActivity.
 */
class PhoneNumberFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_phone_number, container, false)
    }
}
