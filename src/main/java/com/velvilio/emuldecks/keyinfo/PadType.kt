/*
 * Lists four pad kinds, ABC, PAD, MOUSE and CUSTOM, with no behavior attached.
 */
package com.velvilio.emuldecks.keyinfo

enum class PadType {
    ABC, PAD, MOUSE, CUSTOM
}
