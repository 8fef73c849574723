@file:JvmName("UsageKt")

package com.velvilio.emuldecks.hid

/**
 * Modifier keys in usage id order 0x00E0 to 0x00E7, so index i corresponds to usage_id 0x00E0 + i.
 */
private val CtrlKeysUsage = listOf(
    Usage.KB_LeftControl,
    Usage.KB_LeftShift,
    Usage.KB_LeftAlt,
    Usage.KB_LeftGUI,
    Usage.KB_RightControl,
    Usage.KB_RightShift,
    Usage.KB_RightAlt,
    Usage.KB_RightGUI
)
/**
 * Exposes the same list instance on every read.
 */
val ctrlKeysUsage get() = CtrlKeysUsage
