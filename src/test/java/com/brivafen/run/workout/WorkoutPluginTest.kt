/*
 * Runs WorkoutPlugin under Robolectric with a fake Capacitor bridge. Each call builds a PluginCall
 * from JSON and reads back its result or error. Audio is checked through the sources
 * ShadowMediaPlayer was asked for, after the fake main looper is moved forward.
 */
package com.brivafen.run.workout

import com.getcapacitor.*
import org.junit.*
import org.junit.Assert.*
import org.robolectric.*
import org.robolectric.shadows.*
import org.robolectric.shadows.util.DataSource.toDataSource

@org.junit.runner.RunWith(RobolectricTestRunner::class)
class WorkoutPluginTest {
    val activity = Robolectric.setupActivity(android.app.Activity::class.java)
    val plugin = WorkoutPlugin().apply { bridge = Bridge(activity) }
    /**
     * Every data source given to a MediaPlayer is appended here, so played is a running list and
     * is never cleared.
     */
    val played = mutableListOf<Any>().also { played ->
        ShadowMediaPlayer.setMediaInfoProvider { played += it; ShadowMediaPlayer.MediaInfo() }
    }

    fun call(method: (PluginCall) -> Unit, json: String = "{}") = PluginCall(json).also(method)
    fun prompt(path: String, force: Boolean = false) = call(plugin::playPrompt, """{"path":"$path","force":$force}""").error
    fun after2s(vararg s: String) {
        // Moves the paused main looper 2000 ms ahead, which runs any post due in that window
        // before comparing.
        ShadowLooper.idleMainLooper(2000)
        assertEquals(s.map { toDataSource(it) }, played)
    }

    @Test fun startAndEnd() {
        // Builds three intervals due 1 s, 3 s and 5 s after the call, with sources "a", "b" and
        // "a".
        call(plugin::start, """{"sessionId":"1","workoutName":"w","baseColor":"red","intervals":[${(0..2).joinToString {
            """{"index":$it,"startTimeAbsolute":${System.currentTimeMillis() + 1000 + 2000 * it},"startTimeDelay":0,"duration":2,"command":"run","audioSrc":"${"aba"[it]}"}"""
        }}]}""")
        // At 2 s only interval 0 has run.
        after2s("a")
        after2s("a", "b")
        call(plugin::end)
        // At 6 s the third interval, due at 5 s, has been cancelled by end, so the list stays at
        // two.
        after2s("a", "b")
    }

    @Test fun playPrompt() {
        prompt("a")
        // Expects an unforced second prompt to be refused while "a" is still playing.
        assertEquals("Could not play audio", prompt("b"))
        // force replaces the playing audio, so no error comes back.
        assertNull(prompt("b", true))
        after2s("a", "b")
    }

    @Test fun batteryOptimization() {
        Shadows.shadowOf(activity.getSystemService(android.os.PowerManager::class.java)).setIgnoringBatteryOptimizations(activity.packageName, true)
        assertEquals(true, call(plugin::isBatteryOptimizationDisabled).result!!["isDisabled"])
        call(plugin::openBatteryOptimizationSettings)
        assertEquals("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS", Shadows.shadowOf(activity).nextStartedActivity.action)
    }

    @Test fun setIsKeepAwakeEnabled() {
        for (on in listOf(true, false)) {
            call(plugin::setIsKeepAwakeEnabled, """{"isEnabled":$on}""")
            assertEquals(on, activity.window.attributes.flags and 128 > 0)
        }
    }
}
