/*
 * Pairs one HID usage with an Int value, defaulting to Undefined and 0.
 */
package com.velvilio.emuldecks.keyinfo

import com.velvilio.emuldecks.hid.Usage

data class CstReportCell(
        var usage: Usage = Usage.Undefined,
        var value: Int = 0
)
