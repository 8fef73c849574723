// Stand-in for Android's system side, for the start (StartApp) and the tests: what the system UI
// and the OS do for a user around the app (binding the app's own service, Bluetooth on, a user who
// grants the permissions and accepts the Bluetooth enable prompt), done through Robolectric's
// shadows. It is not part of the app.
package com.velvilio.emuldecks.host

import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import java.time.Duration
import com.velvilio.emuldecks.R
import com.velvilio.emuldecks.data.DataManager
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.RuntimeEnvironment
import com.velvilio.emuldecks.MainActivity
import com.velvilio.emuldecks.ble.BluetoothLeService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController

object AndroidHost {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val adapter: BluetoothAdapter get() = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    /** The phone as the user holds it: a fresh app process, Bluetooth LE present and on, the app's
     *  service bindable, the app's click sound playable. */
    fun prepare(bluetoothOn: Boolean = true) {
        DataManager.decksList.clear() // a new process starts with the app's objects new
        app.onCreate()
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://${app.packageName}/${R.raw.btnsound}"),
            ShadowMediaPlayer.MediaInfo(100, 0))
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(adapter).setEnabled(bluetoothOn)
        service = Robolectric.buildService(BluetoothLeService::class.java).create()
        val binder = service!!.get().onBind(Intent(app, BluetoothLeService::class.java))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BluetoothLeService::class.java), binder)
    }

    /** Launches the app's launcher activity as Android does. */
    fun launch(): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        last = controller
        idle()
        return controller
    }

    private var last: ActivityController<MainActivity>? = null
    private var service: ServiceController<BluetoothLeService>? = null

    /** The user leaves the app at the end of a test, which ends its scan before the next test;
     *  the system then ends the service, whose only client was the activity. */
    fun finish() {
        last?.takeIf { !it.get().isDestroyed }?.pause()?.stop()?.destroy()
        last = null
        service?.destroy()
        service = null
    }

    /** Lets the app's main looper run what is due. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Runs the app for the given time with a user who answers each new permission dialog and
     * Bluetooth enable prompt as told (accepting by default); stops early once `until` holds.
     */
    fun run(activity: Activity, millis: Long, grant: Boolean = true, enable: Boolean = true, until: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + millis
        do {
            idle()
            // Both dialogs answer through the activity result, as the system's dialogs do.
            val started = shadowOf(activity).nextStartedActivityForResult
            if (started != null && started.intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS) {
                val names = started.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
                if (grant) shadowOf(app).grantPermissions(*names)
                val results = IntArray(names.size) { if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
                shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results))
            }
            if (started != null && started.intent.action == BluetoothAdapter.ACTION_REQUEST_ENABLE) {
                if (enable) shadowOf(adapter).setEnabled(true)
                shadowOf(activity).receiveResult(started.intent, if (enable) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
            }
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end && !until())
        idle()
    }

    /** The display drawing the activity's frames for the given time, which runs view animations
     *  such as the drawer's slide. */
    fun drawFrames(activity: Activity, millis: Long) {
        val canvas = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        repeat((millis / 16).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            activity.window.decorView.draw(canvas)
        }
        idle()
    }

    /** The user switches Bluetooth off: the system tells the apps it is turning off. */
    fun bluetoothOff() {
        shadowOf(adapter).setEnabled(false)
        // Android follows STATE_TURNING_OFF with a second broadcast of STATE_OFF and puts
        // EXTRA_PREVIOUS_STATE on both. Here only the TURNING_OFF broadcast is sent, with no
        // previous state.
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF))
        idle()
    }

    /** The document picker the activity started last: the user picks the file at [uri]. */
    fun pickDocument(activity: Activity, uri: Uri) {
        val shadow = shadowOf(activity)
        val started = shadow.nextStartedActivityForResult ?: return
        if (started.intent.action != Intent.ACTION_OPEN_DOCUMENT) return
        shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle()
    }
}
