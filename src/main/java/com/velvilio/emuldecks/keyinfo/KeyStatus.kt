/*
 * Keeps keyboard and mouse state for the whole process in one singleton: the stored LED bits, the
 * target OS, two flag sets per modifier (hold and pressed), and held mouse buttons. setHold and
 * setPressed map a Usage to its flag. The modifier checks OR the four flags of a modifier
 * together, and isAltGrOn combines them with pcType.
 */
package com.velvilio.emuldecks.keyinfo

import com.velvilio.emuldecks.hid.Usage
import kotlin.experimental.and

/** @property pcType OS 종류 */
object KeyStatus {
    /**
     * LED bit set: bit 1 is read by numlockLed, 2 by capslockLed and 4 by scrlockLed. Other bits
     * are stored but never tested here.
     */
    private var kbledstatus: Byte = 0

    var pcType = PcType.Windows
    var shiftLeftHold = false
    var altLeftHold = false
    var ctrlLeftHold = false
    var guiLeftHold = false
    var shiftRightHold = false
    var altRightHold = false
    var ctrlRightHold = false
    var guiRightHold = false
    var shiftLeftPressed = false
    var ctrlLeftPressed = false
    var altLeftPressed = false
    var guiLeftPressed = false
    var shiftRightPressed = false
    var ctrlRightPressed = false
    var altRightPressed = false
    var guiRightPressed = false
    var mouseLeftHold = false
    var mouseRightHold = false
    var mouseCenterHold = false

    /**
     * Stores led and returns its XOR with the previous value, that is the bits that changed:
     * stored 0b011 and led 0b001 returns 0b010 and leaves 0b001 stored.
     */
    fun setLedStatus(led: Byte): Byte {
        val key = (kbledstatus.toInt() xor led.toInt()).toByte()
        kbledstatus = led
        return key
    }

    /**
     * Flips the given bits in place. A zero argument leaves the state as it is.
     */
    fun setLedToggle(led: Byte) {
        kbledstatus = (kbledstatus.toInt() xor led.toInt()).toByte()
    }

    fun numlockLed() = (kbledstatus and 1.toByte()) != 0.toByte()
    fun capslockLed() = (kbledstatus and 2.toByte()) != 0.toByte()
    fun scrlockLed() = (kbledstatus and 4.toByte()) != 0.toByte()
    fun numlockToggle() = setLedToggle(1)
    fun capslockToggle() = setLedToggle(2)
    fun scrlockToggle() = setLedToggle(4)

    private fun isGuiOn() = guiLeftHold || guiRightHold || guiLeftPressed || guiRightPressed
    private fun isCtrlOn() = ctrlLeftHold || ctrlRightHold || ctrlLeftPressed || ctrlRightPressed
    fun isShiftOn() = shiftLeftHold || shiftRightHold || shiftLeftPressed || shiftRightPressed
    /**
     * On macOS either Alt counts only while no GUI or Ctrl flag is set. Elsewhere right Alt counts
     * alone, and left Alt counts only with Ctrl, so Windows Ctrl+LeftAlt gives true.
     */
    fun isAltGrOn(): Boolean {
        if (pcType == PcType.macOS) {
            if ((altRightHold || altRightPressed) || (altLeftHold || altLeftPressed)) {
                return !(isGuiOn() || isCtrlOn())
            } else return false
        } else
            return (altRightHold || altRightPressed) || ((altLeftHold || altLeftPressed) && isCtrlOn())
    }

    /**
     * Resets only the hold flags and mouse holds; pressed flags, pcType and LED bits keep their
     * values.
     */
    fun clearHold() {
        shiftLeftHold = false
        shiftRightHold = false
        altLeftHold = false
        altRightHold = false
        ctrlLeftHold = false
        ctrlRightHold = false
        guiLeftHold = false
        guiRightHold = false
        mouseLeftHold = false
        mouseRightHold = false
        mouseCenterHold = false
    }

    /**
     * Usages other than the eight modifiers and three mouse buttons fall through to the empty else
     * and change nothing.
     */
    fun setHold(usage: Usage, v: Boolean) {
        when (usage) {
            Usage.KB_LeftControl -> ctrlLeftHold = v
            Usage.KB_LeftShift -> shiftLeftHold = v
            Usage.KB_LeftAlt -> altLeftHold = v
            Usage.KB_LeftGUI -> guiLeftHold = v

            Usage.KB_RightControl -> ctrlRightHold = v
            Usage.KB_RightShift -> shiftRightHold = v
            Usage.KB_RightAlt -> altRightHold = v
            Usage.KB_RightGUI -> guiRightHold = v

            Usage.MOUSE_Bt1 -> mouseLeftHold = v
            Usage.MOUSE_Bt2 -> mouseRightHold = v
            Usage.MOUSE_Bt3 -> mouseCenterHold = v
            else -> {}
        }
    }

    /**
     * Has no mouse cases, so a mouse usage passed here is ignored, unlike in setHold.
     */
    fun setPressed(usage: Usage, v: Boolean) {
        when (usage) {
            Usage.KB_LeftControl -> ctrlLeftPressed = v
            Usage.KB_LeftShift -> shiftLeftPressed = v
            Usage.KB_LeftAlt -> altLeftPressed = v
            Usage.KB_LeftGUI -> guiLeftPressed = v

            Usage.KB_RightControl -> ctrlRightPressed = v
            Usage.KB_RightShift -> shiftRightPressed = v
            Usage.KB_RightAlt -> altRightPressed = v
            Usage.KB_RightGUI -> guiRightPressed = v
            else -> {}
        }
    }

}
