/*
 * Supplies key grids as lists of rows, each row a list of RowLayout entries that pair a Double
 * with a Usage. load picks a grid by PadType. For the letter and pad grids, the helper functions
 * then pick the Windows or macOS variant from KeyStatus.pcType as it stands at call time. The
 * grids are top-level vals built from shared row lists.
 */
package com.velvilio.emuldecks.keyinfo

import com.velvilio.emuldecks.hid.Usage

object LayoutInfo {

    /**
     * Returns null for any PadType other than ABC, PAD and MOUSE, so callers have to handle null.
     * MOUSE yields the consumer grid whatever the OS is. ABC and PAD are resolved again on every
     * call, so changing KeyStatus.pcType changes what the next call returns.
     */
    fun load(pcType: PadType): List<List<RowLayout>>? {
        return when (pcType) {
            PadType.ABC -> loadLayoutAbc()
            PadType.PAD -> loadLayoutPad()
            PadType.MOUSE -> MousePadWindows
            else -> null
        }
    }

    private fun loadLayoutAbc(): List<List<RowLayout>> {

        // The when has no else, so it must cover every PcType value, and a new PcType value will
        // not compile here until it is mapped.
        return when (KeyStatus.pcType) {
            PcType.Windows -> UsAbcWindows
            PcType.macOS -> UsAbcApple
        }
    }

    private fun loadLayoutPad(): List<List<RowLayout>> {
        return when (KeyStatus.pcType) {
            PcType.Windows -> UsPadWindows
            PcType.macOS -> UsPadApple
        }
    }
}

/**
 * Usage.Undefined entries sit among the keys with their own first values. The first values of
 * every abc row add up to 11.0; for example, row 3 is 1.5 + 9 × 1.0 + 0.5.
 */
val abcRow1_us = listOf(RowLayout(1.0, Usage.KB_GraveAccent), RowLayout(1.0, Usage.KB_1), RowLayout(1.0, Usage.KB_2), RowLayout(1.0, Usage.KB_3), RowLayout(1.0, Usage.KB_4), RowLayout(1.0, Usage.KB_5), RowLayout(1.0, Usage.KB_6), RowLayout(1.0, Usage.KB_7), RowLayout(1.0, Usage.KB_8), RowLayout(1.0, Usage.KB_9), RowLayout(1.0, Usage.KB_0))
val abcRow2_us = listOf(RowLayout(1.0, Usage.KB_Escape), RowLayout(1.0, Usage.KB_Q), RowLayout(1.0, Usage.KB_W), RowLayout(1.0, Usage.KB_E), RowLayout(1.0, Usage.KB_R), RowLayout(1.0, Usage.KB_T), RowLayout(1.0, Usage.KB_Y), RowLayout(1.0, Usage.KB_U), RowLayout(1.0, Usage.KB_I), RowLayout(1.0, Usage.KB_O), RowLayout(1.0, Usage.KB_P))
val abcRow3_us = listOf(RowLayout(1.5, Usage.KB_Tab), RowLayout(1.0, Usage.KB_A), RowLayout(1.0, Usage.KB_S), RowLayout(1.0, Usage.KB_D), RowLayout(1.0, Usage.KB_F), RowLayout(1.0, Usage.KB_G), RowLayout(1.0, Usage.KB_H), RowLayout(1.0, Usage.KB_J), RowLayout(1.0, Usage.KB_K), RowLayout(1.0, Usage.KB_L), RowLayout(0.5, Usage.Undefined))
val abcRow4_us = listOf(RowLayout(2.0, Usage.KB_CapsLock), RowLayout(1.0, Usage.KB_Z), RowLayout(1.0, Usage.KB_X), RowLayout(1.0, Usage.KB_C), RowLayout(1.0, Usage.KB_V), RowLayout(1.0, Usage.KB_B), RowLayout(1.0, Usage.KB_N), RowLayout(1.0, Usage.KB_M), RowLayout(2.0, Usage.KB_Backspace))
/**
 * Two Undefined entries of 0.5 flank the punctuation keys: 2.5 + 0.5 + 5 × 1.0 + 0.5 + 2.5 = 11.0.
 */
val abcRow5_us = listOf(RowLayout(2.5, Usage.KB_LeftShift), RowLayout(0.5, Usage.Undefined), RowLayout(1.0, Usage.KB_Comma), RowLayout(1.0, Usage.KB_Period), RowLayout(1.0, Usage.KB_Division), RowLayout(1.0, Usage.KB_Semicolon), RowLayout(1.0, Usage.KB_Quotation), RowLayout(0.5, Usage.Undefined), RowLayout(2.5, Usage.KB_Return))
val abcRow6_us = listOf(RowLayout(1.5, Usage.KB_LeftControl), RowLayout(1.5, Usage.KB_LeftGUI), RowLayout(1.5, Usage.KB_LeftAlt), RowLayout(5.0, Usage.KB_Spacebar), RowLayout(1.5, Usage.KB_Application))
/**
 * The macOS bottom row puts LeftAlt before LeftGUI and drops Application. Spacebar at 6.5 takes up
 * the 1.5, so the row still sums to 11.0.
 */
val abcRow6_us_mac = listOf(RowLayout(1.5, Usage.KB_LeftControl), RowLayout(1.5, Usage.KB_LeftAlt), RowLayout(1.5, Usage.KB_LeftGUI), RowLayout(6.5, Usage.KB_Spacebar))

/**
 * Pad rows do not share one total: rows 1 and 2 sum to 11.0, rows 3 to 6 to 10.0, and row 7 to
 * 2.0.
 */
val padRow1_us = listOf(RowLayout(1.0, Usage.KB_Escape), RowLayout(1.0, Usage.KB_F1), RowLayout(1.0, Usage.KB_F2), RowLayout(1.0, Usage.KB_F3), RowLayout(1.0, Usage.KB_F4), RowLayout(1.0, Usage.KB_F5), RowLayout(1.0, Usage.KB_F6), RowLayout(1.0, Usage.KB_F7), RowLayout(1.0, Usage.KB_F8), RowLayout(1.0, Usage.KB_F9), RowLayout(1.0, Usage.KB_F10))
val padRow2_us = listOf(RowLayout(1.0, Usage.KB_F11), RowLayout(1.0, Usage.KB_F12), RowLayout(1.5, Usage.Undefined), RowLayout(1.0, Usage.KB_PrintScreen), RowLayout(1.0, Usage.KB_ScrollLock), RowLayout(1.0, Usage.KB_Pause), RowLayout(0.5, Usage.Undefined), RowLayout(1.0, Usage.KP_NumLock_and_Clear), RowLayout(1.0, Usage.KP_Division), RowLayout(1.0, Usage.KP_Multiply), RowLayout(1.0, Usage.KP_Minus))
val padRow3_us = listOf(RowLayout(0.5, Usage.Undefined), RowLayout(1.0, Usage.KB_Minus), RowLayout(1.0, Usage.KB_Equal_and_Plus), RowLayout(1.0, Usage.Undefined), RowLayout(1.0, Usage.KB_Insert), RowLayout(1.0, Usage.KB_Home), RowLayout(1.0, Usage.KB_PageUp), RowLayout(0.5, Usage.Undefined), RowLayout(1.0, Usage.KP_7_and_Home), RowLayout(1.0, Usage.KP_8_and_UpArrow), RowLayout(1.0, Usage.KP_9_and_PageUp))
val padRow4_us = listOf(RowLayout(1.0, Usage.KB_Bracket_Left), RowLayout(1.0, Usage.KB_Bracket_Right), RowLayout(1.0, Usage.KB_Slash), RowLayout(0.5, Usage.Undefined), RowLayout(1.0, Usage.KB_Delete), RowLayout(1.0, Usage.KB_End), RowLayout(1.0, Usage.KB_PageDown), RowLayout(0.5, Usage.Undefined), RowLayout(1.0, Usage.KP_4_and_LeftArrow), RowLayout(1.0, Usage.KP_5), RowLayout(1.0, Usage.KP_6_and_RightArrow))
val padRow5_us = listOf(RowLayout(2.5, Usage.KB_RightShift), RowLayout(2.0, Usage.Undefined), RowLayout(1.0, Usage.KB_UpArrow), RowLayout(1.5, Usage.Undefined), RowLayout(1.0, Usage.KP_1_and_End), RowLayout(1.0, Usage.KP_2_and_DownArrow), RowLayout(1.0, Usage.KP_3_and_PageDown))
val padRow6_us = listOf(RowLayout(1.0, Usage.KB_RightControl), RowLayout(1.0, Usage.KB_RightGUI), RowLayout(1.0, Usage.KB_RightAlt), RowLayout(0.5, Usage.Undefined), RowLayout(1.0, Usage.KB_LeftArrow), RowLayout(1.0, Usage.KB_DownArrow), RowLayout(1.0, Usage.KB_RightArrow), RowLayout(0.5, Usage.Undefined), RowLayout(2.0, Usage.KP_0_and_Insert), RowLayout(1.0, Usage.KP_Period_and_Delete))
val padRow7_us = listOf(RowLayout(1.0, Usage.KP_Plus), RowLayout(1.0, Usage.KP_Enter))

/**
 * Eject and F13 to F15 stand where PrintScreen, ScrollLock and Pause are in padRow2_us. KP_Equal
 * is added and KP_Minus moves to padRow7_us_mac, giving a total of 11.0.
 */
val padRow2_us_mac = listOf(RowLayout(1.0, Usage.KB_F11), RowLayout(1.0, Usage.KB_F12), RowLayout(1.0, Usage.CS_Eject), RowLayout(0.5, Usage.Undefined), RowLayout(1.0, Usage.KB_MAC_F13), RowLayout(1.0, Usage.KB_MAC_F14), RowLayout(1.0, Usage.KB_MAC_F15), RowLayout(0.5, Usage.Undefined), RowLayout(1.0, Usage.KP_NumLock_and_Clear), RowLayout(1.0, Usage.KP_Equal), RowLayout(1.0, Usage.KP_Division), RowLayout(1.0, Usage.KP_Multiply))
/**
 * The only difference from padRow3_us is that KB_Backspace takes the KB_Insert slot.
 */
val padRow3_us_mac = listOf(RowLayout(0.5, Usage.Undefined), RowLayout(1.0, Usage.KB_Minus), RowLayout(1.0, Usage.KB_Equal_and_Plus), RowLayout(1.0, Usage.Undefined), RowLayout(1.0, Usage.KB_Backspace), RowLayout(1.0, Usage.KB_Home), RowLayout(1.0, Usage.KB_PageUp), RowLayout(0.5, Usage.Undefined), RowLayout(1.0, Usage.KP_7_and_Home), RowLayout(1.0, Usage.KP_8_and_UpArrow), RowLayout(1.0, Usage.KP_9_and_PageUp))
/**
 * Has no RightControl and lists RightAlt before RightGUI at 1.5 each, keeping the 10.0 total of
 * padRow6_us.
 */
val padRow6_us_mac = listOf(RowLayout(1.5, Usage.KB_RightAlt), RowLayout(1.5, Usage.KB_RightGUI), RowLayout(0.5, Usage.Undefined), RowLayout(1.0, Usage.KB_LeftArrow), RowLayout(1.0, Usage.KB_DownArrow), RowLayout(1.0, Usage.KB_RightArrow), RowLayout(0.5, Usage.Undefined), RowLayout(2.0, Usage.KP_0_and_Insert), RowLayout(1.0, Usage.KP_Period_and_Delete))
/**
 * Holds the KP_Minus taken from row 2, with Enter at 2.0, for a total of 4.0.
 */
val padRow7_us_mac = listOf(RowLayout(1.0, Usage.KP_Minus), RowLayout(1.0, Usage.KP_Plus), RowLayout(2.0, Usage.KP_Enter))

/**
 * Grids hold references to the row lists above, so the Windows and Apple grids share the same
 * objects for letter rows 1 to 5 and pad rows 1, 4 and 5.
 */
val UsAbcWindows = listOf(abcRow1_us, abcRow2_us, abcRow3_us, abcRow4_us, abcRow5_us, abcRow6_us)
val UsAbcApple = listOf(abcRow1_us, abcRow2_us, abcRow3_us, abcRow4_us, abcRow5_us, abcRow6_us_mac)
val UsPadWindows = listOf(padRow1_us, padRow2_us, padRow3_us, padRow4_us, padRow5_us, padRow6_us, padRow7_us)
val UsPadApple = listOf(padRow1_us, padRow2_us_mac, padRow3_us_mac, padRow4_us, padRow5_us, padRow6_us_mac, padRow7_us_mac)

/**
 * Media and brightness consumer usages, eleven entries of 1.0 each.
 */
val ConsumerRow = listOf(RowLayout(1.0, Usage.CS_Stop), RowLayout(1.0, Usage.CS_Scan_Pre_Track), RowLayout(1.0, Usage.CS_Fast_Rewind), RowLayout(1.0, Usage.CS_Play_Pause), RowLayout(1.0, Usage.CS_Fast_Forward), RowLayout(1.0, Usage.CS_Scan_Next_Track), RowLayout(1.0, Usage.CS_Mute), RowLayout(1.0, Usage.CS_Volume_Down), RowLayout(1.0, Usage.CS_Volume_Up), RowLayout(1.0, Usage.CS_DisplayBrightness_Dec), RowLayout(1.0, Usage.CS_DisplayBrightness_Inc))

/**
 * load returns this one-row grid for PadType.MOUSE on every PcType.
 */
val MousePadWindows = listOf(ConsumerRow)
