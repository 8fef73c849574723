/*
 * Pairs a HID usage with mutable Shift and AltGr flags, both off by default.
 */
package com.velvilio.emuldecks.keyinfo

import com.velvilio.emuldecks.hid.Usage

data class CharUsage(val usage: Usage, var isShift: Boolean = false, var isAltGr: Boolean = false)
