/*
 * Scan and connection states, broadcast by BleScan and shown by BleStatusView.
 */
package com.velvilio.emuldecks.ble

enum class BleStatus {
    STOP,
    SCANNING, SCANSTOP, INVALID,
    DISCONNECT, CONNECTING, CONNECTFAIL,
    DISCOVER, CONNECTED
}
