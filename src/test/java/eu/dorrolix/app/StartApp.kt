package eu.dorrolix.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import eu.dorrolix.app.data.HttpWeatherApi
import eu.dorrolix.stubs.WeatherStandIn
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as the host does, for a person to look at (README: "Start the app"): the stand-in
 * server, a place from its search (-Dplace, default Freiburg), then MainActivity under Robolectric.
 * Prints the texts the screen shows and saves a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val server = WeatherStandIn.start(0)
        try {
            System.setProperty("dorrolix.api", "http://127.0.0.1:${server.address.port}/api/v1")
            val place = runBlocking { HttpWeatherApi().searchPlaces(System.getProperty("place", "Freiburg")) }.first()
            RuntimeEnvironment.getApplication().getSharedPreferences("dorrolix", Context.MODE_PRIVATE)
                .edit().putString("place", place.toJson().toString()).putBoolean("consent.v1", true).commit()
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val loading = activity.getString(R.string.overview_loading)
            val texts = Screen.waitFor(activity, 60) { it.isNotEmpty() && loading !in it }
            println("The screen shows:")
            texts.forEach { println("  $it") }
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File("target/screen.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${file.absolutePath}")
        } finally {
            server.stop(0)
        }
    }
}
