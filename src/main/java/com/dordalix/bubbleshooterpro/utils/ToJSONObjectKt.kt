package com.dordalix.bubbleshooterpro.utils

import android.util.Log
import com.dordalix.core.utils.reflection.annotations.SerializeField
import org.json.JSONObject

fun toJSONObject(data: Any): JSONObject{
    val json = JSONObject()
    val fields = data::class.java.declaredFields.filter { it.isAnnotationPresent(SerializeField::class.java) }

    for(field in fields)
    {
        try {
            if (!field.isAccessible) field.isAccessible = true;

            json.put(field.name, field.get(data));
        }
        catch(e : Exception)
        {
            Log.e("ToJSONObject", e.message ?: "Error converting to JSON Object");
        }
    }

    return json
}
