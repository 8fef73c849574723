/*
 * Lists the two PC systems a value can name: Windows and macOS.
 */
package com.velvilio.emuldecks.keyinfo

enum class PcType {
    Windows, macOS
}
