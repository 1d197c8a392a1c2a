// Capacitor stand-in.
package com.getcapacitor

import org.json.JSONArray
import org.json.JSONObject

annotation class PluginMethod

class JSObject : JSONObject()

class JSArray(json: String) : JSONArray(json) {
    fun <T> toList() = (0 until length()).map { get(it) as T }
}

class Bridge(val activity: android.app.Activity)

open class Plugin {
    lateinit var bridge: Bridge
    val context get() = bridge.activity
}

class PluginCall(json: String) {
    val data = JSONObject(json)
    var result: JSObject? = null
    var error: String? = null
    fun getString(key: String) = data.opt(key) as String?
    fun getBoolean(key: String) = data.opt(key) as Boolean?
    fun getArray(key: String) = data.optJSONArray(key)?.let { JSArray("$it") }
    /**
     * Only stores the result; Capacitor's resolve returns it to the web layer.
     */
    fun resolve(ret: JSObject = JSObject()) { result = ret }
    fun reject(message: String) { error = message }
}
