// The start: runs EmulDecks the way Android would, with Robolectric as the host. The manifest's
// application and launcher activity start unchanged; the host's part (binding the app's own
// service, Bluetooth on, a user who accepts the permission and Bluetooth prompts) is AndroidHost's,
// and the VelviLio device is its stand-in. It runs the app for a few seconds, prints the Bluetooth
// status broadcasts it saw and writes a PNG of the screen. Run: see README ("Start").
package com.velvilio.emuldecks.start

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import com.velvilio.emuldecks.device.VelviLioDevice
import com.velvilio.emuldecks.host.AndroidHost
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val seen = mutableListOf<String>()
        AndroidHost.prepare()
        AndroidHost.app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                seen.add(intent.getStringExtra("emuldeck.ble.EXTRA_STATUS") ?: "?")
            }
        }, IntentFilter("emuldeck.ble.STATUS_UPDATE"), Context.RECEIVER_NOT_EXPORTED)
        val device = VelviLioDevice()
        device.advertise()
        val activity = AndroidHost.launch().get()
        AndroidHost.run(activity, (System.getProperty("seconds") ?: "6").toLong() * 1000)

        println("Bluetooth status broadcasts: " + seen.joinToString(" -> "))
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File("target/emuldecks-screen.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: $png")
    }
}
