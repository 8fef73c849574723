/*
 * Checks that each kind of deck button turns touches into HID reports on the simulated device:
 * keys and macros, sliders, knobs, a direction pad and a mouse pad. It also checks vibration, the
 * button sound, the release of held keys, and report layouts that follow the emulated device.
 * showDeck writes a deck to disk, starts the app and waits in settle until the link is up. Touches
 * then go straight to the button views, and taken reads and clears what the device received,
 * written as channel and hex bytes so kb, cs and ms can spell out the expected reports.
 */
package com.velvilio.emuldecks

import android.os.VibratorManager
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.velvilio.emuldecks.ble.BleStatus
import com.velvilio.emuldecks.cstbtn.CustomButton
import com.velvilio.emuldecks.dev.EmulDevice
import com.velvilio.emuldecks.device.VelviLioDevice
import com.velvilio.emuldecks.hid.Usage
import com.velvilio.emuldecks.hid.reportProcessInstance
import com.velvilio.emuldecks.host.AndroidHost
import com.velvilio.emuldecks.keyinfo.CstButtonInfo
import com.velvilio.emuldecks.keyinfo.CstLocal
import com.velvilio.emuldecks.keyinfo.CstReportCell
import com.velvilio.emuldecks.utils.Prefiles
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Deck buttons shown by the app send HID reports to the device. */
@RunWith(RobolectricTestRunner::class)
class ButtonsTest {
    /**
     * Ends the app after each test, so the next showDeck starts a fresh app and link.
     */
    @After fun leaveApp() = AndroidHost.finish()

    private lateinit var device: VelviLioDevice
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var buttons: List<CustomButton>

    /**
     * One cell per usage, in the order given; the press tests expect reports in this same order.
     */
    private fun cells(vararg u: Usage) = u.map { CstReportCell(it, 1) }
    /**
     * Report lists fill report0 to report3 in order and missing ones stay null; a Simple button
     * passes only report0, while a Dpad passes four.
     */
    private fun btn(id: Int, type: String, l: CstLocal, vararg r: List<CstReportCell>) =
        CstButtonInfo(id, type, local = l, report0 = r.getOrNull(0), report1 = r.getOrNull(1), report2 = r.getOrNull(2), report3 = r.getOrNull(3))

    /** Writes a deck as the app stores it, makes it the chosen deck, starts the app on it and links the device. */
    private fun showDeck(vararg b: CstButtonInfo) {
        // Deck 7 is both written and chosen, and per-button files such as 7/Key-2/sound live under
        // its folder.
        installDecks(7, deckFiles(7, "Deck", *b))
        // Clears every value in reportProcessInstance, so report state left by an earlier test is
        // not carried into this one.
        reportProcessInstance.values.forEach { it.clear() }
        AndroidHost.prepare()
        // VelvilioV0 version 0 is the layout where keyboard, consumer and mouse reports all go to
        // CH1 with the report ids 01, 02 and 03 that kb, cs and ms expect.
        device = VelviLioDevice(emulate = EmulDevice.VelvilioV0, version = 0).apply { verifiedBefore(); advertise() }
        controller = AndroidHost.launch()
        activity = controller.get()
        settle()
        val frame = activity.findViewById<ViewGroup>(R.id.frameDeck)
        // Every child of the deck frame must be a CustomButton or the cast fails; the list keeps
        // the frame's order, which matches the order the buttons were given in.
        buttons = (0 until frame.childCount).map { frame.getChildAt(it) as CustomButton }
    }

    /** Runs the app until it is linked and has sent its Scroll Lock presses, then forgets what the device got. */
    private fun settle() {
        var n = 0
        // At most 40 runs of 150 ms, about 6 s, because n++ compares before it adds. If the link
        // is still not up after that, the assertion below fails.
        while ((activity.devStatus != BleStatus.CONNECTED || device.reports.size < 4) && n++ < 40) AndroidHost.run(activity, 150)
        assertEquals(BleStatus.CONNECTED, activity.devStatus)
        // Clearing here means each test's first taken call sees only its own touches.
        device.reports.clear()
    }

    /**
     * Event clock shared by all touches. Each touch moves it on by dt, 20 ms by default, while the
     * down time stays at 1000, so gestures replay with the same timing every run.
     */
    private var t = 1000L
    private fun touch(v: CustomButton, action: Int, x: Float = 10f, y: Float = 10f, dt: Long = 20) {
        t += dt
        v.dispatchTouchEvent(MotionEvent.obtain(1000, t, action, x, y, 0))
        // Lets the work the touch posted run before the next event is sent.
        AndroidHost.idle()
    }
    private fun tap(v: CustomButton) { touch(v, MotionEvent.ACTION_DOWN); touch(v, MotionEvent.ACTION_UP) }
    /** What the device received since the last call, as "CHn:hex bytes". */
    private fun taken(): List<String> = device.reports.map { (c, b) -> "CH$c:" + b.joinToString(",") { "%02x".format(it) } }.also { device.reports.clear() }
    /** The keys held in each keyboard report (id 1, CH1) since the last call. */
    private fun keys(): List<String> = taken().filter { it.startsWith("CH1:01,") }.map { it.substring(13).split(",").filter { k -> k != "00" }.joinToString(",") }
    /**
     * Keyboard report: id 01, modifier, a zero, one key, then five zeros, so kb(1, 6) is
     * CH1:01,01,00,06,00,00,00,00,00. keys() cuts the first 13 characters, CH1:01,01,00, which
     * drops the modifier, and then drops zero bytes, so this report reads 06 and a full release
     * reads as empty.
     */
    private fun kb(mod: Int, key: Int = 0) = "CH1:01,%02x,00,%02x,00,00,00,00,00".format(mod, key)
    /**
     * Report id 02 with two data bytes and four zeros; cs(0, 0x0c) is CH1:02,00,0c,00,00,00,00.
     */
    private fun cs(b1: Int, b2: Int = 0) = "CH1:02,%02x,%02x,00,00,00,00".format(b1, b2)
    /**
     * Report id 03, then buttons, then x and y as little-endian 16-bit pairs. ms(0, 10, -4) is
     * CH1:03,00,0a,00,fc,ff,00, since -4 and 0xFF is fc and its upper byte is ff.
     */
    private fun ms(bt: Int, x: Int = 0, y: Int = 0) = "CH1:03,%02x,%02x,%02x,%02x,%02x,00".format(bt, x and 0xFF, x shr 8 and 0xFF, y and 0xFF, y shr 8 and 0xFF)

    @Test
    fun simpleKeyPressesAndReleasesAndMacroClearsEveryReport() {
        showDeck(btn(1, "Simple", CstLocal(0f, 0f, 0.5f, 0.2f), cells(Usage.KB_LeftControl, Usage.KB_C)),
            btn(2, "Simple", CstLocal(0.5f, 0f, 0.5f, 0.2f), cells(Usage.CS_Volume_Up)),
            btn(3, "Macro", CstLocal(0f, 0.5f, 0.5f, 0.2f), cells(Usage.KB_A, Usage.CS_Mute)))
        // Each tap is a down followed by an up 20 ms later, and the buttons are tapped in frame
        // order.
        buttons.forEach { tap(it) }
        // The control-plus-C button sends the modifier alone, then with key 06, then one report
        // clearing both. The macro sends one report per cell and then clears each report kind it
        // used.
        assertEquals(listOf(kb(1), kb(1, 6), kb(0), cs(0x40), cs(0), kb(0, 4), cs(0, 0x0c), kb(0), cs(0)), taken())
    }

    @Test
    fun sliderTapsOneReportPerStepByDirectionAndOrientation() {
        showDeck(btn(1, "Slider", CstLocal(0f, 0f, 1f, 2f / 28), cells(Usage.KB_LeftArrow), cells(Usage.KB_RightArrow)),
            btn(2, "Slider", CstLocal(0f, 0.4f, 2f / 16, 0.5f), cells(Usage.KB_DownArrow), cells(Usage.KB_UpArrow)),
            btn(3, "Slider", CstLocal(0.5f, 0.4f, 2f / 16, 0.5f), cells(), cells(Usage.KB_UpArrow)))
        // A slider with an empty report list is shown too.
        assertEquals(3, buttons.size)
        // Only the first two sliders are touched: h spans the full width and is short, v is narrow
        // and tall, which decides the axis each one follows.
        val (h, v) = buttons
        // One step is 20 dp, converted to pixels by the screen density.
        val step = 20 * activity.resources.displayMetrics.density
        touch(h, MotionEvent.ACTION_DOWN, 100f, 5f)
        // Moving +2.25 steps taps report1 twice, each tap a press and then an empty release.
        // Moving back to -1.25 is 3.5 steps the other way and gives three taps of report0, and the
        // up adds one final empty report, eleven entries in all.
        touch(h, MotionEvent.ACTION_MOVE, 100 + 2.25f * step, 5f)
        touch(h, MotionEvent.ACTION_MOVE, 100 - 1.25f * step, 5f)
        touch(h, MotionEvent.ACTION_UP, 100 - 1.25f * step, 5f)
        assertEquals(listOf("4f", "", "4f", "", "50", "", "50", "", "50", "", ""), keys())
        touch(v, MotionEvent.ACTION_DOWN, 5f, 10f)
        // Down by 1.75 steps taps one key once, and coming back to 0.75 taps the other once; the
        // up at the start point adds only the closing empty report.
        touch(v, MotionEvent.ACTION_MOVE, 5f, 10 + 1.75f * step)
        touch(v, MotionEvent.ACTION_MOVE, 5f, 10 + 0.75f * step)
        touch(v, MotionEvent.ACTION_UP, 5f, 10f)
        assertEquals(listOf("51", "", "52", "", ""), keys())
    }

    @Test
    fun knobTapsReport1ClockwiseAndReport0CounterClockwisePer45Degrees() {
        showDeck(btn(1, "Knob", CstLocal(0f, 0f, 0.5f, 0.5f), cells(Usage.CS_Volume_Down), cells(Usage.CS_Volume_Up)))
        val knob = buttons[0]
        // Half the width is used for both centre coordinates, so the points assume the knob is as
        // tall as it is wide.
        val r = knob.width / 2f
        // Points 0.8 radius from the centre at the given angle; because y grows downward, a larger
        // angle turns clockwise on screen.
        fun at(deg: Double) = Pair(r + 0.8f * r * Math.cos(Math.toRadians(deg)).toFloat(), r + 0.8f * r * Math.sin(Math.toRadians(deg)).toFloat())
        touch(knob, MotionEvent.ACTION_DOWN, at(0.0).first, at(0.0).second)
        // Going from 0° to 50° crosses one 45° step clockwise, so report1 is tapped once:
        // cs(0x40), then cs(0).
        touch(knob, MotionEvent.ACTION_MOVE, at(50.0).first, at(50.0).second)
        // Going back to -45° is 95° counter-clockwise, which is two whole steps, so report0 is
        // tapped twice; the up adds a final cs(0).
        touch(knob, MotionEvent.ACTION_MOVE, at(-45.0).first, at(-45.0).second)
        touch(knob, MotionEvent.ACTION_UP, at(-45.0).first, at(-45.0).second)
        assertEquals(listOf(cs(0x40), cs(0), cs(0x80), cs(0), cs(0x80), cs(0), cs(0)), taken())
    }

    @Test
    fun dpadPressesEachDirectionWhileTouchIsInItsCells() {
        showDeck(btn(1, "Dpad", CstLocal(0f, 0f, 0.5f, 0.3f), cells(Usage.KB_LeftArrow), cells(Usage.KB_RightArrow),
            cells(Usage.KB_UpArrow), cells(Usage.KB_DownArrow)))
        val pad = buttons[0]
        // Touch points are fractions of the pad: 0.1 is near the left or top edge, 0.9 near the
        // right or bottom, and the middle is the centre cell.
        val (w, h) = pad.width.toFloat() to pad.height.toFloat()
        touch(pad, MotionEvent.ACTION_DOWN, w * 0.1f, h / 2)
        touch(pad, MotionEvent.ACTION_MOVE, w * 0.1f, h * 0.1f)
        touch(pad, MotionEvent.ACTION_MOVE, w / 2, h / 2)
        touch(pad, MotionEvent.ACTION_MOVE, w * 0.9f, h * 0.9f)
        touch(pad, MotionEvent.ACTION_UP, w * 0.9f, h * 0.9f)
        // Each key that joins or leaves sends its own report. Left is pressed, then left plus up
        // at the top-left corner. At the centre, left leaves first and up after. Then right, and
        // right plus down at the bottom-right corner, and the up clears all.
        assertEquals(listOf("50", "50,52", "52", "", "4f", "4f,51", ""), keys())
    }

    @Test
    fun mousePadMovesByScaledDragClicksOnTapAndDragsAfterDoubleTap() {
        showDeck(btn(1, "MousePad", CstLocal(0f, 0f, 1f, 0.5f)))
        // Sensitivity 60; the expected moves below are worked out for this value.
        GlobalSetting.sensMouse = 60
        val pad = buttons[0]
        fun drag(vararg p: Pair<Float, Float>) = p.forEach { touch(pad, MotionEvent.ACTION_MOVE, it.first, it.second) }
        touch(pad, MotionEvent.ACTION_DOWN, 50f, 50f)
        // The steps are (0,0), (5,3), (5,-2) and (3,1). The expected reports, (10,-4) and (6,2),
        // are twice the last two steps, and the step to (55,53) sends no report.
        drag(50f to 50f, 55f to 53f, 60f to 51f, 63f to 52f)
        touch(pad, MotionEvent.ACTION_UP, 63f, 52f)
        assertEquals(listOf(ms(0, 10, -4), ms(0, 6, 2)), taken())
        // A quick tap presses button 1 at once; its release comes only after the 500 ms run below,
        // not on the up.
        touch(pad, MotionEvent.ACTION_DOWN, 50f, 50f); touch(pad, MotionEvent.ACTION_UP, 50f, 50f)
        assertEquals(listOf(ms(1)), taken())
        AndroidHost.run(activity, 500)
        assertEquals(listOf(ms(0)), taken())
        // A tap followed by a second down keeps button 1 held through the drag. Of the steps 0, +2
        // and +5 in x, only the last is sent, doubled, as ms(1, 10), and the release follows the
        // later run.
        touch(pad, MotionEvent.ACTION_DOWN, 50f, 50f); touch(pad, MotionEvent.ACTION_UP, 50f, 50f)
        touch(pad, MotionEvent.ACTION_DOWN, 50f, 50f)
        drag(50f to 50f, 52f to 50f, 57f to 50f)
        touch(pad, MotionEvent.ACTION_UP, 57f, 50f)
        AndroidHost.run(activity, 500)
        assertEquals(listOf(ms(1), ms(1, 10), ms(0)), taken())
    }

    @Test
    fun pressVibratesWithTheSavedAmplitudeAndPlaysTheButtonSound() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        val players = ArrayList<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, p -> players.add(p) }
        // Amplitude 200 is stored before start, and the pattern below holds 200 / 4 = 50 as its on
        // time.
        Prefiles.putInt(Constants.PREFS_VIBRATE_AMPLITUDE, 200)
        // A sound file only for button 2 of deck 7. Any bytes will do, because the media info
        // provider above answers every source with default info.
        val own = File(AndroidHost.app.filesDir, "7/Key-2/sound").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(8)) }
        // showsound is set on button 2 only, so its press plays its own file, while button 1's
        // press plays some other source.
        showDeck(btn(1, "Simple", CstLocal(0f, 0f, 0.5f, 0.2f), cells(Usage.KB_A)),
            btn(2, "Simple", CstLocal(0.5f, 0f, 0.5f, 0.2f), cells(Usage.KB_B)).apply { ui.showsound = true })
        val vib = shadowOf(activity.getSystemService(VibratorManager::class.java).defaultVibrator)
        // For each started player, whether it is playing button 2's own file.
        fun played() = players.filter { it.state == ShadowMediaPlayer.State.STARTED }.map { it.dataSource == DataSource.toDataSource(own.absolutePath) }
        touch(buttons[0], MotionEvent.ACTION_DOWN); AndroidHost.run(activity, 300)
        assertEquals(listOf(0L, 50L, 0L, 0L), vib.pattern.toList())
        assertEquals(listOf(false), played())
        touch(buttons[1], MotionEvent.ACTION_DOWN); AndroidHost.run(activity, 300)
        assertEquals(listOf(false, true), played())
    }

    @Test
    fun openingTheDrawerAndClosingTheAppClearHeldKeysAndButtons() {
        showDeck(btn(1, "Simple", CstLocal(0f, 0f, 0.5f, 0.2f), cells(Usage.KB_A, Usage.MOUSE_Bt1)))
        touch(buttons[0], MotionEvent.ACTION_DOWN)
        // Pressing the button while it is held sends key 04 and mouse button 1, with no release
        // yet.
        assertEquals(listOf(kb(0, 4), ms(1)), taken())
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_decks, 0)
        AndroidHost.drawFrames(activity, 640)
        assertEquals(true, activity.drawerIsOpen)
        // Opening the drawer releases what is held: an empty keyboard report and a mouse report
        // with no buttons.
        assertEquals(listOf(kb(0), ms(0)), taken())
        touch(buttons[0], MotionEvent.ACTION_DOWN)
        assertEquals(listOf(kb(0, 4), ms(1)), taken())
        // Destroying the activity releases held keys the same way.
        controller.pause().stop().destroy()
        AndroidHost.idle()
        assertEquals(listOf(kb(0), ms(0)), taken())
    }

    @Test
    fun reportLayoutFollowsTheEmulatedDeviceVersion() {
        showDeck(btn(1, "Simple", CstLocal(0f, 0f, 0.3f, 0.2f), cells(Usage.KB_LeftControl, Usage.KB_C)),
            btn(2, "Simple", CstLocal(0.3f, 0f, 0.3f, 0.2f), cells(Usage.MOUSE_Bt1)),
            btn(3, "Simple", CstLocal(0.6f, 0f, 0.3f, 0.2f), cells(Usage.CS_Volume_Up)))
        fun press(): List<String> { buttons.forEach { touch(it, MotionEvent.ACTION_DOWN) }; buttons.forEach { touch(it, MotionEvent.ACTION_UP) }; return taken() }
        // Version 0 sends everything on CH1 with report ids: the presses in button order, then the
        // releases.
        assertEquals(listOf(kb(1), kb(1, 6), ms(1), cs(0x40), kb(0), ms(0), cs(0)), press())
        // Same emulation at version 3; settle waits for the link again and drops the reports sent
        // while switching.
        device.switchEmulation(EmulDevice.VelvilioV0, 3)
        settle()
        // In the version 3 layout, the keyboard goes on CH1 without a report id byte, the mouse on
        // CH3 without one, and the volume report on CH4, where it starts with 42.
        assertEquals(listOf("CH1:01,00,00,00,00,00,00,00", "CH1:01,00,06,00,00,00,00,00", "CH3:01,00,00,00,00,00", "CH4:42,40,00,00",
            "CH1:00,00,00,00,00,00,00,00", "CH3:00,00,00,00,00,00", "CH4:42,00,00,00"), press())
    }
}
