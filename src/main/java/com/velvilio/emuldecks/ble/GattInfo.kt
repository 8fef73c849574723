/*
 * Holds the fixed UUIDs the app's Bluetooth LE client looks up: the standard Device Information
 * service with seven of its characteristics, the project's own service with four numbered channel
 * characteristics and a command characteristic, and the descriptor used to switch notifications
 * on. The values are constants with no state, shared by every caller.
 */
package com.velvilio.emuldecks.ble

import java.util.UUID

/**
 * GATT services, characteristics and descriptor the app uses. Device Information and the client
 * characteristic configuration descriptor have the Bluetooth SIG's assigned numbers; the VelviLio
 * service and its characteristics are this project's own.
 */
object GattInfo {
    val CLIENT_SERVICE_DEVICE_INFORMATION: UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb")
    val CLIENT_SERVICE_VELVILIO: UUID = UUID.fromString("2f61229d-eb7b-4785-b95c-93f1fa685683")

    val CLIENT_CHARACTERISTIC_SYSTEM_ID: UUID = UUID.fromString("00002a23-0000-1000-8000-00805f9b34fb")
    val CLIENT_CHARACTERISTIC_MODEL_NUMBER: UUID = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb")
    val CLIENT_CHARACTERISTIC_SERIAL_NUMBER: UUID = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb")
    val CLIENT_CHARACTERISTIC_FIRMWARE_VER: UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb")
    val CLIENT_CHARACTERISTIC_HARDWARE_VER: UUID = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb")
    val CLIENT_CHARACTERISTIC_SOFTWARE_VER: UUID = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb")
    val CLIENT_CHARACTERISTIC_PNP_ID: UUID = UUID.fromString("00002a50-0000-1000-8000-00805f9b34fb")

    val CLIENT_CHARACTERISTIC_CH1: UUID = UUID.fromString("730b8cbd-b562-407d-a261-254ce6b131a7")
    val CLIENT_CHARACTERISTIC_CH2: UUID = UUID.fromString("f0d99040-c8b8-4f2c-892c-405052ec9742")
    val CLIENT_CHARACTERISTIC_CH3: UUID = UUID.fromString("c93b72f0-dafa-418f-8ed5-060a508e19d0")
    val CLIENT_CHARACTERISTIC_CH4: UUID = UUID.fromString("c2213bef-fbb0-4aad-a571-c5a38ea5d7bf")
    val CLIENT_CHARACTERISTIC_COMMAND: UUID = UUID.fromString("b50faf49-fb79-4cca-a1ed-403afa66496b")

    /**
     * Standard client characteristic configuration descriptor; a GATT client writes it on a
     * characteristic to subscribe to that characteristic's notifications or indications.
     */
    val CLIENT_CHARACTERISTIC_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
}
