/*
 * Enumerates HID usage page categories, from undefined through camera control.
 */
package com.velvilio.emuldecks.hid

enum class UsagePage() {
    Undefined,
    GenericDesktop,
    KEYBOARD_KEYPAD,
    Buttons,
    Consumer,
    Digitizer,
    CameraControl;
}
