/*
 * Each read of service builds a new Retrofit client and a new ApiInterface proxy.
 */
package org.elritec.homescape.partner.network

class ApiService {
    val service: ApiInterface
        get() = NetworkClient().client.create(ApiInterface::class.java)
}
