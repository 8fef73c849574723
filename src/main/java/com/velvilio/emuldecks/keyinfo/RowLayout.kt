/*
 * Pairs a Double width with a hid Usage, compared by value as a data class.
 */
package com.velvilio.emuldecks.keyinfo

import com.velvilio.emuldecks.hid.Usage

data class RowLayout(
    val width: Double,
    val usage: Usage
)
