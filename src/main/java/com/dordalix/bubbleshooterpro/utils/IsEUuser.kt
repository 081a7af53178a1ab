/*
 * Decides whether the user is in the EU and reports the answer through handler. The answer may
 * come at once or later from a network callback. It tries the SIM country first, then a remote
 * ad-service config lookup when connected, then the device locale country.
 */
package com.dordalix.bubbleshooterpro.utils

import android.content.Context
import android.telephony.TelephonyManager
import android.util.Log
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import org.json.JSONObject
import java.util.Locale

fun isEuUser(context: Context, handler: ((Boolean) -> Unit))
{
    // Contains the 27 two-letter country codes, matched against uppercase codes. Any code not
    // listed counts as non-EU on the SIM and locale paths.
    val EUCountriesList = arrayOf( // EU member states
        "AT",
        "BE",
        "BG",
        "HR",
        "CY",
        "CZ",
        "DK",
        "EE",
        "FI",
        "FR",
        "DE",
        "GR",
        "HU",
        "IE",
        "IT",
        "LV",
        "LT",
        "LU",
        "MT",
        "NL",
        "PL",
        "PT",
        "RO",
        "SK",
        "SI",
        "ES",
        "SE"
    )

    val telephoneMgr = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    // Uppercasing with Locale.ROOT turns "fr" into "FR" whatever the device language is. An empty
    // result means no SIM country is known.
    val simCountry = telephoneMgr.simCountryIso.uppercase(Locale.ROOT)
    if (simCountry.isNotEmpty()) {
        val isEUcountry = EUCountriesList.contains(simCountry);
        Log.d("isEuUser", "Telephone Manager" + " ($simCountry): $isEUcountry");
        handler(isEUcountry)
    }
    else{
        if (connectedToNetwork(context)){
            val queue = Volley.newRequestQueue(context)
            val url = "https://adservice.google.com/getconfig/pubvendors"

            val request : StringRequest = StringRequest(
                Request.Method.GET, url,
                    Response.Listener { response ->
                        queue.stop()
                        val obj = JSONObject(response)
                        // The response body is parsed as JSON, and this boolean field goes
                        // straight to handler.
                        val isIpEUCountry = obj.get("is_request_in_eea_or_unknown") as Boolean
                        Log.d("isEuUser", "IP Address: $isIpEUCountry");
                        handler(isIpEUCountry)
                    },
                    Response.ErrorListener {
                        queue.stop()
                        // Any request error reports false, the same as a non-EU result.
                        handler(false)
                    }
            )

            queue.add(request)
        }
        else
        {
            // This is the offline fallback. For example, a default locale of de_DE gives "DE",
            // which is in the list, so handler receives true.
            val deviceCountry = Locale.getDefault().country.uppercase(Locale.ROOT)
            val isEUcountry = EUCountriesList.contains(deviceCountry);

            Log.d("isEuUser", "Device Local" + " ($deviceCountry): $isEUcountry");

            handler(isEUcountry)
        }
    }
}
