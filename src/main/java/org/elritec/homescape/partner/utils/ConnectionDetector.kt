package org.elritec.homescape.partner.utils

import android.content.Context
import android.net.ConnectivityManager

class ConnectionDetector(private val context: Context?) {

    /**
     * Whether the device has a connected network; a null context has none.
     */
    val isConnected: Boolean
        get() {
            val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            return manager?.activeNetworkInfo?.isConnected == true
        }
}
