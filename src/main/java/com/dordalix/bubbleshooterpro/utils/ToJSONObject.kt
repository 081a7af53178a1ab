/*
 * Turns any object into a JSONObject by reflection. Only fields marked with SerializeField are
 * copied, each under its field name. declaredFields covers only the runtime class, so fields
 * inherited from superclasses are skipped.
 */
package com.dordalix.bubbleshooterpro.utils

import android.util.Log
import com.dordalix.core.utils.reflection.annotations.SerializeField
import org.json.JSONObject

fun Any.toJSONObject(): JSONObject{
    val json = JSONObject()
    val fields = this::class.java.declaredFields.filter { it.isAnnotationPresent(SerializeField::class.java) }

    for(field in fields)
    {
        try {
            if (!field.isAccessible) field.isAccessible = true;

            // A field that fails to read is logged and left out while the rest are still written.
            // A null value adds no key, because JSONObject.put with null removes the name.
            json.put(field.name, field.get(this));
        }
        catch(e : Exception)
        {
            Log.e("ToJSONObject", e.message ?: "Error converting to JSON Object");
        }
    }

    return json
}
