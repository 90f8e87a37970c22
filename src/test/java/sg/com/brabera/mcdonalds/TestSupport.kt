package sg.com.brabera.mcdonalds

import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonParser
import org.robolectric.Shadows.shadowOf
import sg.com.brabera.mcdonalds.config.AppConfig
import java.io.File
import java.io.StringReader

/** Loads the app's settings file with these settings changed, through the app's own AppConfig.load. */
fun loadSettings(vararg changes: Pair<String, Any?>) {
    // The path is relative to the module directory, which is the working directory of the unit
    // test run.
    val file = JsonParser.parseString(File("src/main/assets/settings.json").readText()).asJsonObject
    val settings = file.getAsJsonObject("settings")
    for ((key, value) in changes) {
        // add replaces an existing key, so later pairs win. A null value becomes JSON null.
        settings.add(key, Gson().toJsonTree(value))
    }
    AppConfig.load(StringReader(file.toString()))
}

/** Runs the main looper until the condition holds: server calls finish on other threads. */
fun waitUntil(condition: () -> Boolean) {
    // Fails after ten seconds instead of hanging the run.
    val deadline = System.currentTimeMillis() + 10_000
    while (true) {
        // Runs posted main-thread work, such as LiveData results, before each check.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(10)
    }
}

