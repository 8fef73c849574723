/*
 * Tests the byte layouts that ReportKeyboard, ReportMouse and ReportConsumer build for several
 * ReportInfo variants, and the touch geometry in Calculation. Each report is filled through
 * set(usage) or set(usage, value), and make() returns the bytes, which are compared against arrays
 * built with bytes(). KeyboardLedDecodeTest runs under Robolectric with a real Activity. It checks
 * that decode refuses LED reports of the wrong id or length without changing the Caps Lock LED
 * state or sending a broadcast.
 */
package com.velvilio.emuldecks

import android.app.Activity
import com.velvilio.emuldecks.cstbtn.Calculation
import com.velvilio.emuldecks.hid.ReportConsumer
import com.velvilio.emuldecks.hid.ReportInfo
import com.velvilio.emuldecks.hid.ReportKeyboard
import com.velvilio.emuldecks.hid.ReportMouse
import com.velvilio.emuldecks.hid.Usage
import com.velvilio.emuldecks.hid.ctrlKeysUsage
import com.velvilio.emuldecks.keyinfo.KeyStatus
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Each Int is truncated to a byte, so 0xFF becomes -1 and matches what make() returns.
 */
fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

/** The rules the HID reports rest on: report layouts built from the cached usages, and the touch geometry. */
class ReportRulesTest {
    @Test
    fun keyboardModifierBitsAndKeySlotsPerLayout() {
        // The order of ctrlKeysUsage is the bit order: entry i must set bit i of byte 1, the byte
        // after the report id.
        ctrlKeysUsage.forEachIndexed { i, u ->
            assertEquals(1 shl i, ReportKeyboard(ReportInfo.Keyboard).apply { set(u) }.make()[1].toInt() and 0xFF)
        }
        val keys = listOf(Usage.KB_A, Usage.KB_B, Usage.KB_C, Usage.KB_D, Usage.KB_E, Usage.KB_F, Usage.KB_G)
        val withId = ReportKeyboard(ReportInfo.Keyboard).apply { keys.forEach { set(it) }; set(Usage.KB_LeftShift); set(Usage.KB_RightGUI) }
        // Expected layout: report id 1, modifiers 0x82 (LeftShift bit 1 plus RightGUI bit 7), a
        // zero byte, then six key slots with usages 4..9 for A..F. The seventh key, G, does not
        // appear.
        assertArrayEquals(bytes(1, 0x82, 0, 4, 5, 6, 7, 8, 9), withId.make())
        val single = ReportKeyboard(ReportInfo.SingleKeyboard).apply { keys.forEach { set(it) }; set(Usage.KB_LeftControl) }
        // SingleKeyboard has no id byte. Byte 0 is the modifiers (LeftControl is bit 0, giving 1),
        // then a zero byte, then the same six slots.
        assertArrayEquals(bytes(1, 0, 4, 5, 6, 7, 8, 9), single.make())
    }

    @Test
    fun mouseClampsMovementAndWheelAndZeroesMovementOnceSent() {
        val mouse = ReportMouse(ReportInfo.Mouse).apply {
            set(Usage.MOUSE_Bt1); set(Usage.MOUSE_Bt3); set(Usage.MOUSE_GD_X, 3000); set(Usage.MOUSE_GD_Y, -3000); set(Usage.MOUSE_GD_Z, 20)
        }
        // Id 3, buttons 5 (Bt1 bit 0 plus Bt3 bit 2). X and Y are little-endian 16-bit values
        // clamped to ±2047: 3000 gives 0x07FF, -3000 gives 0xF801. The wheel is clamped to 15.
        assertArrayEquals(bytes(3, 5, 0xFF, 0x07, 0x01, 0xF8, 15), mouse.make())
        // A second make keeps the buttons but sends zero movement and zero wheel.
        assertArrayEquals(bytes(3, 5, 0, 0, 0, 0, 0), mouse.make())
        val v1 = ReportMouse(ReportInfo.MouseV1).apply { set(Usage.MOUSE_GD_X, -5); set(Usage.MOUSE_GD_Y, 2047); set(Usage.MOUSE_GD_Z, -20) }
        // MouseV1 has no id byte: buttons, then X -5 as 0xFFFB, Y 2047 as 0x07FF, and the wheel
        // -20 clamped to -15 (0xF1).
        assertArrayEquals(bytes(0, 0xFB, 0xFF, 0xFF, 0x07, 0xF1), v1.make())
    }

    @Test
    fun consumerLayouts() {
        val c = ReportConsumer(ReportInfo.Consumer).apply {
            set(Usage.MOUSE_Bt3); set(Usage.CS_Volume_Up); set(Usage.CS_Play_Pause); set(Usage.CS_Channel_Dec); set(Usage.CS_Channel_Inc)
        }
        assertArrayEquals(bytes(2, 0x53, 0x02, 0, 0, 0, 0), c.make())
        val v1 = ReportConsumer(ReportInfo.ConsumerV1).apply {
            set(Usage.CS_Volume_Down); set(Usage.CS_Channel_Dec); set(Usage.CC_Shutter); set(Usage.CS_Play_Pause)
            set(Usage.GD_DPAD_Left); set(Usage.GD_DPAD_Up)
        }
        // ConsumerV1 reports start with 0x42, followed by three bytes.
        assertArrayEquals(bytes(0x42, 0xA0, 0x8D, 0x90), v1.make())
        // The single usage sets only byte 2, to 0x2F.
        assertArrayEquals(bytes(0x42, 0, 0x2F, 0), ReportConsumer(ReportInfo.ConsumerV1).apply { set(Usage.CS_AC_ShowAllApplications) }.make())
        // FullConsumer carries only the button byte.
        assertArrayEquals(bytes(0x44, 3, 0), ReportConsumer(ReportInfo.FullConsumer).apply { set(Usage.MOUSE_Bt3); set(Usage.CS_Volume) }.make())
    }

    @Test
    fun stickToPolarClampsToTheSquareAlongTheRay() {
        // Size 200 puts the centre at 100,100, and offsets are divided by 50. For p(0,150), the
        // offsets (-100,50) give (-2,1). Clamping to the unit square along the ray gives (-1,0.5).
        // d stays the unclamped length, about 2.236, and a is atan2(1,-2), about 2.678.
        fun p(x: Float, y: Float) = Calculation.rectStickToPolar(200, x, y).let { listOf(it.x, it.y, it.d, it.a.toFloat()) }
        val eps = 1e-4f
        listOf(
            p(200f, 100f) to listOf(1f, 0f, 2f, 0f),
            p(100f, 0f) to listOf(0f, -1f, 2f, (-Math.PI / 2).toFloat()),
            p(120f, 90f) to listOf(0.4f, -0.2f, 0.4472136f, -0.4636476f),
            p(0f, 150f) to listOf(-1f, 0.5f, 2.236068f, 2.6779451f),
            p(200f, 200f) to listOf(1f, 1f, 2.828427f, (Math.PI / 4).toFloat()),
            p(125f, 0f) to listOf(0.25f, -1f, 2.0615528f, -1.3258177f),
        ).forEach { (got, want) -> want.indices.forEach { assertEquals("$got", want[it], got[it], eps) } }
    }

    @Test
    fun povToGridCellsOfANonSquarePad() {
        // 200x100: the centre cell spans x 87..112 and y 37..62 (a quarter of the shorter side).
        val cells = mapOf(8 to (10f to 10f), 1 to (100f to 10f), 2 to (190f to 10f), 3 to (190f to 50f),
            4 to (190f to 90f), 5 to (100f to 90f), 6 to (10f to 90f), 7 to (86.9f to 50f), 0 to (87f to 62f))
        // Cell 1 is the top and numbering runs clockwise to 8 at top-left, with 0 at the centre. x
        // 86.9 falls just left of the centre, giving 7, while (87,62) on the centre's corner still
        // gives 0.
        cells.forEach { (cell, xy) -> assertEquals("$xy", cell, Calculation.rectPovToGrid(200, 100, xy.first, xy.second)) }
    }
}

/**
 * decode needs an Android Context, which the Robolectric runner supplies.
 */
@RunWith(RobolectricTestRunner::class)
class KeyboardLedDecodeTest {
    @Test
    fun ledReportOfWrongIdOrLengthIsRejected() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Clears the LED state so the check below reflects only the decodes that follow.
        KeyStatus.setLedStatus(0)
        // KeyboardLedOut accepts only id 1 with exactly two bytes: a wrong id, a one-byte report
        // and a three-byte report all return false.
        assertFalse(ReportKeyboard(ReportInfo.KeyboardLedOut).decode(activity, bytes(2, 2)))
        assertFalse(ReportKeyboard(ReportInfo.KeyboardLedOut).decode(activity, bytes(1)))
        assertFalse(ReportKeyboard(ReportInfo.KeyboardLedOut).decode(activity, bytes(1, 2, 0)))
        assertFalse(ReportKeyboard(ReportInfo.SingleKeyboardOut).decode(activity, bytes(2, 0)))
        assertFalse(KeyStatus.capslockLed())
        // Rejected reports must not send any broadcast.
        assertEquals(emptyList<Any>(), shadowOf(activity.application).broadcastIntents)
    }
}
