/*
 * Shared helpers for the deck tests, plus tests of deck handling through the drawer. deckFiles and
 * installDecks write decks in the layout the app reads at start: a folder per deck id with
 * info.json, a Key-n folder per button, the ordered id list in cstPageList.txt and the chosen id
 * in preferences. startApp, openDrawer, row and latestDialogOk then drive the app as a user would.
 * The tests compare the deck list, files and preferences with what the screen shows.
 */
package com.velvilio.emuldecks

import android.app.Activity
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.SystemClock
import android.os.VibratorManager
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.velvilio.emuldecks.cstbtn.CstDpadButton
import com.velvilio.emuldecks.cstbtn.CstKeyButton
import com.velvilio.emuldecks.cstbtn.CstKnobButton
import com.velvilio.emuldecks.cstbtn.CstMousePad
import com.velvilio.emuldecks.cstbtn.CstSliderButton
import com.velvilio.emuldecks.data.DataManager
import com.velvilio.emuldecks.device.VelviLioDevice
import com.velvilio.emuldecks.host.AndroidHost
import com.velvilio.emuldecks.keyinfo.CstButtonInfo
import com.velvilio.emuldecks.keyinfo.CstDeckInfo
import com.velvilio.emuldecks.keyinfo.CstLocal
import com.velvilio.emuldecks.utils.Prefiles
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO

/** A deck's files as DataManager describes them, by path under filesDir: root folder named by the deck id. */
internal fun deckFiles(id: Int, name: String, vararg buttons: CstButtonInfo, showName: Boolean = true,
                       landscape: Boolean = false, bg: Boolean = false): Map<String, ByteArray> {
    // The deck's button ids come from the buttons in the order given, so the deck's button order
    // follows the arguments.
    val deck = CstDeckInfo(id, name, showName, landscape, background = bg, cstButtonIDs = ArrayList(buttons.map { it.id }))
    // The deck's info.json is always the map's first key, because mapOf followed by + keeps
    // insertion order; installDecks reads the deck id from that key.
    return mapOf("$id/info.json" to Gson().toJson(deck).toByteArray()) +
        buttons.associate { "$id/Key-${it.id}/info.json" to Gson().toJson(it).toByteArray() }
}

/**
 * The place is left, top, width and height as fractions of the deck; by default, a 0.3 by 0.3
 * button at the top left.
 */
internal fun btn(id: Int, type: String, l: Float = 0f, t: Float = 0f, w: Float = 0.3f, h: Float = 0.3f) =
    CstButtonInfo(id, type, local = CstLocal(l, t, w, h))

/** Puts decks on disk in this order, as a run before saved them, and the chosen id in the preferences. */
internal fun installDecks(chosen: Int, vararg decks: Map<String, ByteArray>) {
    val dir = AndroidHost.app.filesDir
    // Parent folders are created first, so nested paths such as 7/Key-1/info.json can be written.
    decks.forEach { d -> d.forEach { (p, b) -> File(dir, p).apply { parentFile!!.mkdirs() }.writeBytes(b) } }
    // One id per line in argument order, e.g. decks 61 and 64 give "61\n64\n"; this file sets the
    // drawer's order.
    File(dir, "cstPageList.txt").writeText(decks.joinToString("") { it.keys.first().substringBefore('/') + "\n" })
    // commit writes the preference synchronously, so the app sees the chosen id when it starts. 0
    // is the value the delete test expects once no deck is chosen.
    AndroidHost.app.getSharedPreferences("prefs_setting", 0).edit().putInt("EMULDECKS_DECK_ID_DEFAULT", chosen).commit()
}

/**
 * Fresh host state, then one started activity; tests that need the controller call prepare and
 * launch themselves.
 */
internal fun startApp(): MainActivity { AndroidHost.prepare(); return AndroidHost.launch().get() }

/**
 * What the app writes into preferences after this device passed the device check once: the
 * app then goes on with it, as with a device it verified before.
 */
internal fun VelviLioDevice.verifiedBefore() {
    // Bytes 6 and 7 of the system id are stored as Int through toInt, which keeps the sign, so a
    // byte of 0x80 or above is stored as a negative number.
    Prefiles.putString("VELVILIO_ADDRESS", address)
        .putInt("VELVILIO_SYSTEM_ID6", systemId[6].toInt())
        .putInt("VELVILIO_SYSTEM_ID7", systemId[7].toInt())
        .putString("VELVILIO_MODEL_NUMBER", model)
        .putString("VELVILIO_SERIAL_NUMBER", serial)
        .putString("VELVILIO_FIRMWARE_VER", firmware)
        .putString("VELVILIO_HARDWARE_VER", hardware)
}

/**
 * Null when the container holds no fragment, as after deleting the chosen deck.
 */
internal fun deckView(a: MainActivity): View? = a.supportFragmentManager.findFragmentById(R.id.container)?.view

internal fun openDrawer(a: MainActivity): RecyclerView {
    // Opens the drawer through the toolbar's decks action; 600 ms of frames let its animation
    // finish before the list is read.
    a.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_decks, 0)
    AndroidHost.drawFrames(a, 600)
    return a.findViewById(R.id.rvList)
}

/** Where DeckFragment put a button: percent width, height, then left and top as fractions of the deck. */
internal fun assertPlace(expected: List<Float>, v: View) = (v.layoutParams as ConstraintLayout.LayoutParams).run {
    // Left comes from the bias: with width 0.5 and horizontal bias 1, left is 1 × (1 − 0.5) = 0.5,
    // and top is worked out the same way from the height. Values are compared within 1e-4.
    listOf(matchConstraintPercentWidth, matchConstraintPercentHeight,
        horizontalBias * (1 - matchConstraintPercentWidth), verticalBias * (1 - matchConstraintPercentHeight))
}.zip(expected).forEach { (p, e) -> assertEquals(e, p, 1e-4f) }

/**
 * Only rows that are laid out have a holder; the !! fails the test for any other position.
 */
internal fun row(rv: RecyclerView, pos: Int): View = rv.findViewHolderForAdapterPosition(pos)!!.itemView

/**
 * Presses OK on the most recent dialog, which must be an AlertDialog, then lets the resulting work
 * run.
 */
internal fun latestDialogOk() {
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    AndroidHost.idle()
}

/**
 * Down time and event time are both the current uptime.
 */
internal fun touch(v: View, action: Int, x: Float, y: Float) {
    val t = SystemClock.uptimeMillis()
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
}

@RunWith(RobolectricTestRunner::class)
class DecksTest {
    @After fun leaveApp() = AndroidHost.finish()

    /**
     * A full key press, down then up, followed by 600 ms of frames so a drawer animation can
     * finish.
     */
    private fun pressBack(a: Activity) {
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        AndroidHost.drawFrames(a, 600)
    }

    @Test
    fun decksItemOpensLockedDrawerBackClosesItAndTwoBacksEndTheApp() {
        val a = startApp()
        val drawer = a.drawerLayout
        // The drawer sits at the end edge and stays locked closed until the decks item opens it.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.END))
        openDrawer(a)
        assertTrue(drawer.isDrawerOpen(Gravity.END))
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.END))
        pressBack(a)
        assertFalse(drawer.isDrawerOpen(Gravity.END))
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.END))
        // The first Back only closed the drawer, so no exit snackbar is shown yet.
        assertNull(a.findViewById<TextView>(com.google.android.material.R.id.snackbar_text))
        pressBack(a)
        // The second Back, with the drawer closed, shows the exit snackbar instead of leaving.
        assertEquals(a.getString(R.string.exit), a.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        // A second Back within 1.5 s ends the process; the exit is stopped here so the test JVM lives on.
        System.setSecurityManager(object : SecurityManager() {
            // Every other permission check passes, so only System.exit is stopped.
            override fun checkPermission(perm: java.security.Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            // The exit code comes back in the exception's message, and "exit 0" shows a normal
            // exit was asked for.
            assertEquals("exit 0", assertThrows(SecurityException::class.java) { pressBack(a) }.message)
        } finally {
            // Cleared in finally, so a failed assertion cannot leave exits blocked for later
            // tests.
            System.setSecurityManager(null)
        }
    }

    @Test
    fun settingsSaveSensitivityVibrationAndSound() {
        val players = ArrayList<ShadowMediaPlayer>()
        // Either state counts as played, whether the player is still running or has already
        // finished.
        fun played() = players.any { it.state in setOf(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.PLAYBACK_COMPLETED) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        val a = startApp()
        openDrawer(a)
        val prefs = AndroidHost.app.getSharedPreferences("prefs_setting", 0)
        fun tapBar(item: Int, fraction: Float): SeekBar {
            val bar = a.findViewById<ViewGroup>(item).findViewById<SeekBar>(R.id.sbValue)
            // A down and an up at a fraction of the bar's width set its progress, so 0.6 is
            // checked only loosely, as 50 to 70.
            touch(bar, MotionEvent.ACTION_DOWN, bar.width * fraction, 10f); touch(bar, MotionEvent.ACTION_UP, bar.width * fraction, 10f)
            AndroidHost.idle()
            return bar
        }
        val sens = tapBar(R.id.itemMouseSens, 0.6f).progress
        assertTrue(sens in 50..70)
        // An accepted value goes to GlobalSetting and to the preferences at once.
        assertEquals(sens, GlobalSetting.sensMouse)
        assertEquals(sens, prefs.getInt("KB_SENS_MOUSE", 0))
        assertEquals(0, tapBar(R.id.itemMouseSens, 0f).progress)    // below 10: ignored
        assertEquals(sens, GlobalSetting.sensMouse)
        assertEquals(sens, prefs.getInt("KB_SENS_MOUSE", 0))

        val amp = tapBar(R.id.itemVibAmp, 0.5f).progress
        assertEquals(amp, prefs.getInt("KB_VIBRATE_AMPLITUDE", 0))
        val vibrator = a.getSystemService(VibratorManager::class.java).defaultVibrator
        // Setting the amplitude vibrates with the pattern 0, amp/4, 0, 0; an amplitude of 128, for
        // example, gives 32.
        assertEquals(listOf(0L, amp / 4L, 0L, 0L), shadowOf(vibrator).pattern.toList())

        // Sound starts enabled. Switching it off stores false and plays nothing; switching it back
        // on stores true and plays a sound.
        val sound = a.findViewById<Switch>(R.id.swOnOff)
        assertTrue(sound.isChecked)
        sound.performClick()
        AndroidHost.run(a, 200)
        assertFalse(GlobalSetting.soundenable)
        assertFalse(prefs.getBoolean("KB_SOUND_ENBALE", true))
        assertFalse(played())
        sound.performClick()
        AndroidHost.run(a, 200)
        assertTrue(GlobalSetting.soundenable)
        assertTrue(prefs.getBoolean("KB_SOUND_ENBALE", false))
        assertTrue(played())
    }

    @Test
    fun importedZipGoesOnTopIsChosenSavedAndShownAndReplacesSameId() {
        installDecks(0, deckFiles(5, "Old"))
        val a = startApp()
        fun import(name: String) {
            // The zip holds deck 7 with one Simple button, each entry at the same relative path it
            // has on disk, e.g. 7/info.json.
            val zip = File(AndroidHost.app.cacheDir, "deck.zip")
            ZipOutputStream(zip.outputStream()).use { z ->
                deckFiles(7, name, btn(1, "Simple")).forEach { (p, b) -> z.putNextEntry(ZipEntry(p)); z.write(b); z.closeEntry() }
            }
            openDrawer(a)
            // The add icon asks first. After OK, the app starts a picker for zip files, and
            // pickDocument hands it the file's URI as the result.
            a.findViewById<View>(R.id.ivAdd).performClick()
            latestDialogOk()
            assertEquals("application/zip", shadowOf(a).peekNextStartedActivityForResult().intent.type)
            AndroidHost.pickDocument(a, Uri.fromFile(zip))
        }
        import("Racing")
        // The new deck goes to the top of the list and of the file, becomes the chosen deck and is
        // shown at once.
        assertEquals(listOf(7, 5), DataManager.decksList.map { it.id })
        assertEquals("7\n5\n", File(AndroidHost.app.filesDir, "cstPageList.txt").readText())
        assertEquals(7, AndroidHost.app.getSharedPreferences("prefs_setting", 0).getInt("EMULDECKS_DECK_ID_DEFAULT", 0))
        assertTrue(File(AndroidHost.app.filesDir, "7/Key-1/info.json").exists())
        assertEquals("Racing", deckView(a)!!.findViewById<TextView>(R.id.tvDeckName).text.toString())
        assertEquals(1, deckView(a)!!.findViewById<ViewGroup>(R.id.frameDeck).childCount)
        import("Racing 2")
        assertEquals(listOf("Racing 2", "Old"), DataManager.decksList.map { it.name })
        assertEquals("Racing 2", deckView(a)!!.findViewById<TextView>(R.id.tvDeckName).text.toString())
    }

    @Test
    fun choosingADeckShowsItsButtonsNameOrientationAndBackground() {
        val types = listOf("Simple", "Macro", "Slider", "Knob", "Dpad", "MousePad")
        // Six types, each shifted 0.1 right and 0.05 down. The last one, at 0.5, 0.25 with size
        // 0.25 by 0.2, still fits, so no place gets clamped.
        val buttons = types.mapIndexed { i, t -> btn(i + 1, t, 0.1f * i, 0.05f * i, 0.25f, 0.2f) }
        // Deck 12 hides its name, is landscape and carries bg.png, a 7 by 5 picture.
        installDecks(0, deckFiles(11, "Pad", *buttons.toTypedArray()),
            deckFiles(12, "Bg", showName = false, landscape = true, bg = true) + ("12/bg.png" to PNG))
        val a = startApp()
        row(openDrawer(a), 1).performClick()
        AndroidHost.drawFrames(a, 400)                       // the deck's image comes 300 ms later
        assertEquals(View.GONE, deckView(a)!!.findViewById<View>(R.id.tvDeckName).visibility)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.requestedOrientation)
        // The background bitmap keeps the picture's 7 by 5 size.
        assertEquals(listOf(7, 5), (a.ivBackground.drawable as BitmapDrawable).bitmap.run { listOf(width, height) })
        row(openDrawer(a), 0).performClick()
        AndroidHost.drawFrames(a, 400)
        val deck = deckView(a)!!
        assertEquals("Pad", deck.findViewById<TextView>(R.id.tvDeckName).text.toString())
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.requestedOrientation)
        // Back on the portrait deck, which has no background, the default picture returns.
        assertEquals(R.drawable.backdefault, shadowOf(a.ivBackground.drawable).createdFromResId)
        val frame = deck.findViewById<ViewGroup>(R.id.frameDeck)
        // Simple and Macro both become CstKeyButton, each other type gets its own class, and the
        // order is the deck's button order.
        assertEquals(listOf(CstKeyButton::class, CstKeyButton::class, CstSliderButton::class, CstKnobButton::class,
            CstDpadButton::class, CstMousePad::class), (0 until frame.childCount).map { frame.getChildAt(it)::class })
        buttons.forEachIndexed { i, b -> assertPlace(b.local.run { listOf(width, height, left, top) }, frame.getChildAt(i)) }
    }

    @Test
    fun draggingADeckReordersAndSavesTheList() {
        installDecks(0, deckFiles(31, "A"), deckFiles(32, "B"), deckFiles(33, "C"))
        val a = startApp()
        val rv = openDrawer(a)
        val h = row(rv, 0).height.toFloat()
        touch(rv, MotionEvent.ACTION_DOWN, 50f, h / 2)
        AndroidHost.drawFrames(a, 800)                       // held: a long press picks the row up
        // Ten moves of a quarter row each carry the row 2.5 rows down, past the other two.
        for (step in 1..10) { touch(rv, MotionEvent.ACTION_MOVE, 50f, h / 2 + step * h / 4); AndroidHost.drawFrames(a, 64) }
        touch(rv, MotionEvent.ACTION_UP, 50f, h * 3)
        AndroidHost.drawFrames(a, 400)
        // Dropping saves the new order to the list file at once.
        assertEquals(listOf(32, 33, 31), DataManager.decksList.map { it.id })
        assertEquals("32\n33\n31\n", File(a.filesDir, "cstPageList.txt").readText())
        (rv.adapter as DrawerFragment.CustomListAdapter).run { setData(list) }   // refreshed with its own list
        assertEquals(listOf(32, 33, 31), DataManager.decksList.map { it.id })
    }

    @Test
    fun deletingTheChosenDeckAsksThenRemovesItAndChoosesNone() {
        installDecks(41, deckFiles(41, "A"), deckFiles(42, "B"))
        val a = startApp()
        // Deck 41 is both the chosen deck and row 0; its delete icon only opens a dialog.
        row(openDrawer(a), 0).findViewById<View>(R.id.ivDelete).performClick()
        AndroidHost.idle()
        assertEquals(a.getString(R.string.dialog_info_delete),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvMessage).text.toString())
        // Nothing is removed before the dialog is confirmed.
        assertEquals(2, DataManager.decksList.size)
        latestDialogOk()
        assertEquals(listOf(42), DataManager.decksList.map { it.id })
        assertEquals("42\n", File(a.filesDir, "cstPageList.txt").readText())
        // With the chosen deck gone, no deck is chosen: cstPageId and the stored id both become 0.
        assertEquals(0, GlobalSetting.cstPageId)
        assertEquals(0, AndroidHost.app.getSharedPreferences("prefs_setting", 0).getInt("EMULDECKS_DECK_ID_DEFAULT", -1))
        assertNull(deckView(a))
        assertEquals(R.drawable.backdefault, shadowOf(a.ivBackground.drawable).createdFromResId)
    }

    @Test
    fun restartBringsBackTheListItsOrderAndTheChosenDeck() {
        installDecks(0, deckFiles(52, "B"), deckFiles(51, "A"))
        AndroidHost.prepare()
        val first = AndroidHost.launch()
        // Row 1 is deck 51, named A, because the list follows the installed order 52, 51.
        row(openDrawer(first.get()), 1).performClick()
        AndroidHost.idle()
        // The first activity is fully destroyed before the second start, so only stored data
        // carries over.
        first.pause().stop().destroy()
        val a = startApp()
        assertEquals(listOf(52, 51), DataManager.decksList.map { it.id })
        // The chosen deck comes back from the preferences and the order from cstPageList.txt.
        assertEquals(51, GlobalSetting.cstPageId)
        assertEquals("A", deckView(a)!!.findViewById<TextView>(R.id.tvDeckName).text.toString())
    }
}

/** A 7 x 5 picture as a PNG file. */
internal val PNG: ByteArray get() = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
