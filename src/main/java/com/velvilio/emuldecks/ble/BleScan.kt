/*
 * Runs a time-limited BLE scan filtered by one service UUID, collects devices whose advertised
 * name contains a fixed fragment, and reports each state change as a broadcast carrying a
 * BleStatus name. start() launches a coroutine on the IO dispatcher that starts the scanner, waits
 * ScanOverTime and stops it in finally; stop(), a scan failure or sighting the target address ends
 * it early by cancelling that coroutine. mScanning blocks overlapping scans and decides which stop
 * status is sent: early-stop paths clear it before cancelling so finally sends nothing. devList is
 * shared with the scan callback and locked on itself when cleared or updated.
 */
package com.velvilio.emuldecks.ble

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.ParcelUuid
import android.util.Log

import androidx.core.app.ActivityCompat

import com.velvilio.emuldecks.ble.BleConstants.BLE_STATUS_UPDATE
import com.velvilio.emuldecks.ble.BleConstants.EXTRA_STATUS
import com.velvilio.emuldecks.dev.BleDevInfo

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BleScan(val activity: Activity) {
    val assignUuid: UUID = GattInfo.CLIENT_SERVICE_VELVILIO
    private var scanCoroutine: CoroutineScope? = null
    private var mScanning = false

    /**
     * When set, the scan ends as soon as a matching device with this address is seen.
     */
    private var targetAddress: String? = null
    private val devList = ArrayList<BleDevInfo>()
    /**
     * Returns the live list, not a copy, so its contents change while a scan runs.
     */
    fun deviceList(): List<BleDevInfo> = devList

    /**
     * Resolved on first use from the system Bluetooth service; when it is null, start() clears the
     * list but never scans.
     */
    private val bleAdapter: BluetoothAdapter? by lazy(LazyThreadSafetyMode.NONE) {
        val manager = activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        manager.adapter
    }

    /**
     * Sends the status as its enum name under EXTRA_STATUS, so receivers map it back by name.
     */
    fun bleStatusUpdateByScan(status: BleStatus) {
        val intent = Intent(BLE_STATUS_UPDATE).apply {
            putExtra(EXTRA_STATUS, status.name)
        }
        activity.sendBroadcast(intent)
    }

    fun scanStopCoroutine() {
        scanCoroutine?.cancel()
        scanCoroutine = null
    }

    @SuppressLint("MissingPermission")
    fun checkBleScanPermission(): Boolean {
        // Below Android 12 there is no runtime BLUETOOTH_SCAN permission, so this reports true;
        // otherwise it checks the grant.
        return  if(Build.VERSION.SDK_INT<Build.VERSION_CODES.S)
                    true
                else
                    (ActivityCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) ==  PackageManager.PERMISSION_GRANTED)
    }

    /**
     * The target address is recorded even while a scan is running, so a second call retargets the
     * current scan; in that case only SCANNING is re-sent.
     */
    fun start(address:String?=null) {
        targetAddress = address
        if (!mScanning) {
            // The list is cleared only when a new scan begins, not on a repeated start().
            scanListClear()
            bleAdapter?.bluetoothLeScanner?.let { scanner ->
                val settings = ScanSettings.Builder().run {
                    setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                    build()
                }

                val filters:MutableList<ScanFilter> = mutableListOf()
                // Only advertisements carrying the assignUuid service reach the callback.
                filters.add(ScanFilter.Builder().run {
                    setServiceUuid(ParcelUuid(assignUuid))
                    build()
                })

                // Without the permission nothing starts and no status is broadcast.
                if (checkBleScanPermission()) {
                    // Cancelling this scope interrupts delay(), which falls through to finally, so
                    // the scanner is stopped on both timeout and cancel. The flag is set before
                    // the launch, so a second start() meanwhile keeps this scan.
                    mScanning = true
                    scanCoroutine = CoroutineScope(Dispatchers.IO).apply {
                        launch {
                            try {
                                bleStatusUpdateByScan(BleStatus.SCANNING)
                                scanner.startScan(filters, settings, leScanCallback)
                                Log.w("BLE-Coroutine", "Ble-Scan start!")
                                delay(BleConstants.ScanOverTime)
                            } catch (e: Throwable) {
                                Log.w("BLE-Coroutine", "Ble-Scan was discontinued!")
                            } finally {
                                try {
                                    // Any exception from stopScan is swallowed so the status
                                    // update below still runs.
                                    scanner.stopScan(leScanCallback)
                                } catch (e: Throwable) {
                                }
                                Log.w("BLE-Coroutine", "Ble-Scan stop")
                                // Still true only after a timeout or an exception inside try;
                                // stop() and onScanFailed clear it first and send their own
                                // status, so one stop status goes out.
                                if (mScanning) {
                                    mScanning = false
                                    bleStatusUpdateByScan(BleStatus.SCANSTOP)
                                }
                            }
                        }
                    }
                }

            }
        }
        else {
            bleStatusUpdateByScan(BleStatus.SCANNING)
        }
    }

    /**
     * Does nothing if no scan is running; the caller's stopStatus replaces the SCANSTOP the
     * coroutine would otherwise send.
     */
    fun stop(stopStatus: BleStatus) {
        if(mScanning) {
            mScanning = false
            scanStopCoroutine()
            bleStatusUpdateByScan(stopStatus)
        }
    }

    private fun scanListClear() {
        synchronized(devList) {
            devList.clear()
        }
    }

    private val leScanCallback: ScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)
            findDevice(result)
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>?) {
            super.onBatchScanResults(results)
            results?.forEach { findDevice(it) }
        }

        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            // Clears the flag before cancelling so the coroutine's finally sends no SCANSTOP after
            // this INVALID.
            mScanning = false
            scanStopCoroutine()
            bleStatusUpdateByScan(BleStatus.INVALID)
        }

        private fun findDevice(scanresult: ScanResult) {
            // Results without a device name are ignored, as are all results when the scan
            // permission check fails.
            if (checkBleScanPermission() && scanresult.device?.name != null ) {
                val name = scanresult.device.name
                if (name.contains(BleConstants.BLE_DEVICE_NAME_LOWERCASE, true) ) {
                    synchronized(devList) {
                        // Devices are matched by BluetoothDevice equality, which compares
                        // addresses; a repeat sighting refreshes rssi and the raw advertising
                        // bytes instead of adding an entry.
                        val known: BleDevInfo? = devList.find { it.device == scanresult.device }
                        if (known == null) {
                            devList.add(BleDevInfo(scanresult.device, scanresult.scanRecord?.bytes, scanresult.rssi))
                        }
                        else {
                            known.rssi = scanresult.rssi
                            known.scanRecord = scanresult.scanRecord?.bytes
                        }
                        // Seeing the target ends the scan with SCANSTOP through stop(), which
                        // cancels the coroutine so its finally calls stopScan.
                        if (targetAddress!=null && targetAddress==scanresult.device.address) {
                            stop(BleStatus.SCANSTOP)
                        }
                    }
                }
            }
        }

    }


}
