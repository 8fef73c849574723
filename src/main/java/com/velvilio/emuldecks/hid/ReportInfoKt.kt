@file:JvmName("ReportInfoKt")

package com.velvilio.emuldecks.hid

/**
 * Only these reports have a processor; a lookup for any other entry, such as Gamepad or TouchPen,
 * returns null.
 */
val reportProcessInstance : Map<ReportInfo, ReportProcess> = mapOf(
    ReportInfo.Keyboard to ReportKeyboard(ReportInfo.Keyboard),
    ReportInfo.KeyboardLedOut to ReportKeyboard(ReportInfo.KeyboardLedOut),
    ReportInfo.Consumer to ReportConsumer(ReportInfo.Consumer),
    ReportInfo.Mouse to ReportMouse(ReportInfo.Mouse),
    ReportInfo.SingleKeyboard to ReportKeyboard(ReportInfo.SingleKeyboard),
    ReportInfo.SingleKeyboardOut to ReportKeyboard(ReportInfo.SingleKeyboardOut),
    ReportInfo.MouseV1 to ReportMouse(ReportInfo.MouseV1),
    ReportInfo.ConsumerV1 to ReportConsumer(ReportInfo.ConsumerV1),
    ReportInfo.FullConsumer to ReportConsumer(ReportInfo.FullConsumer)
)
