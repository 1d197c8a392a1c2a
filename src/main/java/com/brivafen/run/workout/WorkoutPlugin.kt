/*
 * Bridges a web layer to native workout handling through a Capacitor plugin registered as
 * "Workout". start turns the JavaScript interval list into WorkoutInterval objects and hands each
 * to WorkoutService for scheduling, while playPrompt and end pass straight through to that same
 * service. The remaining methods report or change Android power settings and the screen keep-on
 * flag for the host activity.
 */
package com.brivafen.run.workout

import android.content.Context
import android.content.Intent
import android.os.PowerManager
import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin
import org.json.JSONException
import org.json.JSONObject

@CapacitorPlugin(name = "Workout")
class WorkoutPlugin : Plugin() {
    private fun logMessage(message: String) {
    }

    @PluginMethod
    @Throws(JSONException::class)
    fun start(call: PluginCall) {
        // Any of these four arguments being absent throws at its !!, before any interval is
        // scheduled.
        val sessionId: String = call.getString("sessionId")!!
        val workoutName: String = call.getString("workoutName")!!
        val baseColor: String = call.getString("baseColor")!!
        val jsIntervals = call.getArray("intervals")!!

        val intervals = jsIntervals.toList<JSONObject>()

        // The session id, color and workout name are copied onto every interval. Intervals are
        // scheduled in list order, and a missing field throws JSONException after earlier
        // intervals were already scheduled.
        intervals.forEach { interval ->
            val workoutInterval = WorkoutInterval(
                index = interval.getInt("index"),
                startTimeAbsolute = interval.getLong("startTimeAbsolute"),
                startTimeDelay = interval.getInt("startTimeDelay"),
                duration = interval.getInt("duration"),
                command = interval.getString("command"),
                audioSrc = interval.getString("audioSrc"),
                sessionId = sessionId,
                baseColor = baseColor,
                name = workoutName
            )
            WorkoutService.scheduleInterval(context, workoutInterval)
        }
        call.resolve()
    }

    @PluginMethod
    fun playPrompt(call: PluginCall) {
        val path = call.getString("path")!!
        // A missing or null "force" counts as false.
        val force = call.getBoolean("force") == true

        val success = WorkoutService.playAudio(context, path, force)
        // The call is rejected only when WorkoutService reports that it could not play the audio.
        if (success) {
            call.resolve()
        } else {
            call.reject("Could not play audio")
        }
    }

    @PluginMethod
    fun end(call: PluginCall) {
        WorkoutService.endSession(context)
        call.resolve()
    }

    @PluginMethod
    fun isBatteryOptimizationDisabled(call: PluginCall) {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // This is true when the app is exempt from battery optimization, which is reported as
        // "isDisabled".
        val isIgnoring = powerManager.isIgnoringBatteryOptimizations(context.packageName)
        val ret = JSObject()
        ret.put("isDisabled", isIgnoring)
        call.resolve(ret)
    }

    @PluginMethod
    fun openBatteryOptimizationSettings(call: PluginCall) {
        val intent = Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
        context.startActivity(intent)
        call.resolve()
    }

    @PluginMethod
    fun setIsKeepAwakeEnabled(call: PluginCall) {
        val activity = bridge.activity
        val isEnabled = call.getBoolean("isEnabled") == true
        // Window flags are changed on the UI thread. A missing "isEnabled" clears the flag.
        activity.runOnUiThread {
            if (isEnabled) {
                activity.window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                activity.window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
        // This resolves without waiting for the UI-thread block to run.
        call.resolve()
    }
}
