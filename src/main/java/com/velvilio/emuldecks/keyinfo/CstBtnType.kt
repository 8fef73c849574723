/*
 * Six button kinds; makeNote in CstButtonInfo matches its type string against these names.
 */
package com.velvilio.emuldecks.keyinfo

enum class CstBtnType() {
    Simple,
    Macro,
    Slider,
    Knob,
    Dpad,
    MousePad;
}
