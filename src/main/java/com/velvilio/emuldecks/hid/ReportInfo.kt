/*
 * Lists every HID report the app can exchange over BLE, giving each its report kind, the GATT
 * characteristic it travels on, its report ID and its byte length. It then pairs the keyboard,
 * mouse and consumer entries with processors that build or decode their bytes. An ID of 0 means
 * the report carries no ID byte, and the processors check this to decide whether the payload
 * starts at byte 0 or byte 1. Entries that share a characteristic are told apart by ID, while the
 * same ID may recur on another characteristic, as Keyboard and Gamepad both use 1.
 */
package com.velvilio.emuldecks.hid

import com.velvilio.emuldecks.ble.GattInfo
import java.util.UUID

/**
 * Size counts the whole report. Keyboard, with ID 1 and size 9, leaves 8 payload bytes after the
 * ID. SingleKeyboard, with ID 0 and size 8, has the same 8 payload bytes and no prefix.
 */
enum class ReportInfo (val type: ReportType, val bleuuid: UUID, val id: Int, val size: Int) {     // include report id
    Keyboard           (type = ReportType.Keyboard,    bleuuid = GattInfo.CLIENT_CHARACTERISTIC_CH1, id = 1, size = 9),
    KeyboardLedOut     (type = ReportType.KeyboardOut, bleuuid = GattInfo.CLIENT_CHARACTERISTIC_CH1, id = 1, size = 2),
    Consumer           (type = ReportType.Consumer,    bleuuid = GattInfo.CLIENT_CHARACTERISTIC_CH1, id = 2, size = 7),
    Mouse              (type = ReportType.Mouse,       bleuuid = GattInfo.CLIENT_CHARACTERISTIC_CH1, id = 3, size = 7),
    TouchPen           (type = ReportType.TouchPen,    bleuuid = GattInfo.CLIENT_CHARACTERISTIC_CH1, id = 4, size = 6),
    Gamepad            (type = ReportType.GamepadIn,   bleuuid = GattInfo.CLIENT_CHARACTERISTIC_CH2, id = 1, size = 9),
    // Single Report Type
    SingleKeyboard     (type = ReportType.Keyboard,    bleuuid = GattInfo.CLIENT_CHARACTERISTIC_CH1, id = 0, size = 8),
    SingleKeyboardOut  (type = ReportType.KeyboardOut, bleuuid = GattInfo.CLIENT_CHARACTERISTIC_CH1, id = 0, size = 1),
    // Previous Version
    GamepadV1          (type = ReportType.GamepadIn,   bleuuid = GattInfo.CLIENT_CHARACTERISTIC_CH2, id = 0x21, size = 9),
    MouseV1            (type = ReportType.Mouse,       bleuuid = GattInfo.CLIENT_CHARACTERISTIC_CH3, id = 0x0, size = 6),
    TouchPenV1         (type = ReportType.TouchPen,    bleuuid = GattInfo.CLIENT_CHARACTERISTIC_CH4, id = 0x41, size = 6),
    ConsumerV1         (type = ReportType.Consumer,    bleuuid = GattInfo.CLIENT_CHARACTERISTIC_CH4, id = 0x42, size = 4),
    Xbox360            (type = ReportType.GamepadIn,   bleuuid = GattInfo.CLIENT_CHARACTERISTIC_CH1, id = 0, size = 20),
    Xbox360Out         (type = ReportType.GamepadOut,  bleuuid = GattInfo.CLIENT_CHARACTERISTIC_CH1, id = 0, size = 0),    //it is out in fact
    GamepadV2          (type = ReportType.GamepadIn,   bleuuid = GattInfo.CLIENT_CHARACTERISTIC_CH2, id = 0x22, size = 10),
    CustomInCh3        (type = ReportType.CustomIn,    bleuuid = GattInfo.CLIENT_CHARACTERISTIC_CH2, id = 0x28, size = 19),
    CustomOutCh3       (type = ReportType.CustomOut,   bleuuid = GattInfo.CLIENT_CHARACTERISTIC_CH2, id = 0x28, size = 19),
    WirelessControl    (type = ReportType.WirelessControl,     bleuuid = GattInfo.CLIENT_CHARACTERISTIC_CH4, id = 0x43, size = 2),
    WirelessLedOut     (type = ReportType.WirelessLedOut,      bleuuid = GattInfo.CLIENT_CHARACTERISTIC_CH4, id = 0x43, size = 2),
    FullConsumer       (type = ReportType.FullConsumer,        bleuuid = GattInfo.CLIENT_CHARACTERISTIC_CH4, id = 0x44, size = 3),
}

/**
 * Only the entries listed here have a processor, so looking up a gamepad, touch pen, Xbox360,
 * custom or wireless entry yields null. Each entry gets its own instance, so Keyboard and
 * KeyboardLedOut do not share a usage cache.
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
