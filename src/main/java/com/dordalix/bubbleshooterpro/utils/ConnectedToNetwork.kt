/*
 * Reports whether the active network has internet capability; it returns false when no
 * capabilities are returned for the active network.
 */
package com.dordalix.bubbleshooterpro.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

fun connectedToNetwork(cxt: Context):Boolean{
    val connectivityManager: ConnectivityManager? = cxt.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    val capabilities = connectivityManager!!.getNetworkCapabilities(connectivityManager.activeNetwork)
    return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
}
