/*
 * Runs a bound Android service that keeps one current BLE device, links to it over GATT, checks it
 * and then passes its data on as broadcasts. gattConnect opens or reuses a GATT link. The
 * callbacks then run service discovery, and connectComplete reads Device Information
 * characteristics whose replies feed a challenge check on the command characteristic before the
 * data-channel notifications are turned on. Every GATT request goes through MsgHandler on the main
 * looper, which starts one action and waits for the matching callback's idle message before
 * starting the next. The paths share gattMaps keyed by address, currentAddress, srvBleStatus
 * (broadcast on each change) and one coroutine timer that fails or invalidates a link when a step
 * stalls.
 */
package com.velvilio.emuldecks.ble

import android.Manifest
import android.annotation.SuppressLint
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.util.Log

import androidx.core.app.ActivityCompat

import com.velvilio.emuldecks.Constants
import com.velvilio.emuldecks.GlobalSetting
import com.velvilio.emuldecks.dev.BleDevInfo
import com.velvilio.emuldecks.dev.EmulDevice
import com.velvilio.emuldecks.utils.AesCryptUtil
import com.velvilio.emuldecks.utils.Prefiles
import com.velvilio.emuldecks.utils.Utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@SuppressLint("MissingPermission")
class BluetoothLeService : Service() {
    private val TAG = "BleService"

    /**
     * Characteristics read from the Device Information service for a device with no saved record.
     * SOFTWARE_VER must stay last, because the handler starts the device check when that value
     * arrives and needs the system ID read before it.
     */
    private val deviceInfoUUIDList = listOf(
        GattInfo.CLIENT_CHARACTERISTIC_SYSTEM_ID,
        GattInfo.CLIENT_CHARACTERISTIC_PNP_ID,
        GattInfo.CLIENT_CHARACTERISTIC_MODEL_NUMBER,
        GattInfo.CLIENT_CHARACTERISTIC_SERIAL_NUMBER,
        GattInfo.CLIENT_CHARACTERISTIC_FIRMWARE_VER,
        GattInfo.CLIENT_CHARACTERISTIC_HARDWARE_VER,
        GattInfo.CLIENT_CHARACTERISTIC_SOFTWARE_VER
    )

    /**
     * Shorter read list used when the stored record matches the device, since the model, serial,
     * firmware and hardware strings come from Prefiles instead. It still ends with SOFTWARE_VER,
     * which starts the check.
     */
    private val deviceInfoUUIDListLight = listOf(
        GattInfo.CLIENT_CHARACTERISTIC_SYSTEM_ID,
        GattInfo.CLIENT_CHARACTERISTIC_PNP_ID,
        GattInfo.CLIENT_CHARACTERISTIC_FIRMWARE_VER,
        GattInfo.CLIENT_CHARACTERISTIC_SOFTWARE_VER
    )

    /**
     * Characteristics that bleActionMessage looks up in the Velvilio service rather than the
     * Device Information service; a UUID in neither list is dropped without a message.
     */
    private val velviLioUUIDList = listOf(
        GattInfo.CLIENT_CHARACTERISTIC_CH1,
        GattInfo.CLIENT_CHARACTERISTIC_CH2,
        GattInfo.CLIENT_CHARACTERISTIC_CH3,
        GattInfo.CLIENT_CHARACTERISTIC_CH4,
        GattInfo.CLIENT_CHARACTERISTIC_COMMAND
    )

    /**
     * Last status set through bleUpdateStatusBySvr. Besides being broadcast, it decides in
     * onConnectionStateChange whether a dropped link is reconnected (only from CONNECTED) and
     * whether STOP is sent.
     */
    private var srvBleStatus = BleStatus.STOP
    /**
     * Per-address record. connected is set by the CONNECTED callback and cleared on disconnect.
     * discovered lets a reconnect on the same handle skip service discovery. clear() resets the
     * link state but keeps devinfo, so the entry can be reused by the next gattConnect.
     */
    data class DeviceGatt (var devinfo: BleDevInfo,var gatt: BluetoothGatt? = null ,var connected: Boolean = false ,var discovered: Boolean = false, var unpair: Boolean = false){
        fun clear() {
            gatt = null
            connected = false
            discovered = false
            unpair = false
        }
    }

    private var mBluetoothManager: BluetoothManager? = null
    private var mBluetoothAdapter: BluetoothAdapter? = null
    /**
     * One entry per device address that gattConnect touched; entries are removed on connect
     * timeout and all dropped by gattCloseAll.
     */
    private var gattMaps = mutableMapOf<String, DeviceGatt>()
    /**
     * Address of the device the service works on. The GATT helpers, the handler and
     * onServicesDiscovered look up gattMaps with it, so while it is null they find no entry and
     * return false or skip. It is cleared on timeout, on a failed connect, when that device
     * disconnects, and by gattDisconnectAll or gattCloseAll.
     */
    var currentAddress: String?  = null
        private set

    /**
     * Holds the scope of the single pending step timer; replacing or resetting it cancels the old
     * coroutine so at most one timer runs.
     */
    private var connectCoroutine: CoroutineScope? = null
    /**
     * initialize() returns false while the adapter is disabled, so this flag stays false and each
     * later bind tries again.
     */
    private var bleSvrInitialised = false
    private val binder = LocalBinder()
    /**
     * Each bind also creates a new MsgHandler; the request methods post to mMsgHandler, so clients
     * must bind before asking for any GATT action.
     */
    override fun onBind(intent: Intent?): IBinder {
        if (!bleSvrInitialised) {
            bleSvrInitialised = initialize()
        }
        queueMessageStart()
        return binder
    }

    override fun onUnbind(intent: Intent): Boolean {
        // Drops messages still waiting for the handler, so queued actions and received data are
        // not processed after the client leaves.
        queueMessageStop()
        return super.onUnbind(intent)
    }

    /**
     * Succeeds only when the BluetoothManager and adapter are obtained and the adapter is enabled;
     * a disabled adapter gives false even though the references are kept.
     */
    private fun initialize(): Boolean {
        // Get a reference to BluetoothAdapter through BluetoothManager.
        if (mBluetoothManager == null) {
            mBluetoothManager = getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.")
                return false
            }
        }
        mBluetoothAdapter = mBluetoothManager?.adapter
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.")
            return false
        }
        return mBluetoothAdapter!!.isEnabled
    }

    /**
     * Listens for adapter state changes for the service's whole life so links can be closed when
     * Bluetooth goes off.
     */
    override fun onCreate() {
        super.onCreate()
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(broadcastReceiver, filter, RECEIVER_EXPORTED)
        else
            registerReceiver(broadcastReceiver, filter)
    }
    /**
     * The timer is cancelled before the links are closed so it cannot fire on entries that
     * gattCloseAll is about to clear.
     */
    override fun onDestroy() {
        unregisterReceiver(broadcastReceiver)
        resetConnectTimeout()
        gattCloseAll()
        super.onDestroy()
    }

    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)
                    // Handles are closed while the adapter is still turning off. Other states,
                    // including STATE_OFF itself, are ignored.
                    if (state == BluetoothAdapter.STATE_TURNING_OFF)
                       gattCloseAll()
                }

            }
        }
    }

    /**
     * Below Android 12 there is no runtime BLUETOOTH_CONNECT permission, so the check passes;
     * every GATT entry point here returns early when this is false.
     */
    fun checkBleConnectPermission(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            return ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
        return true
    }
    inner class LocalBinder : Binder() {
        fun getService() : BluetoothLeService {
            return this@BluetoothLeService
        }
    }

    /**
     * The status travels as the enum's name string, so receivers must turn it back with
     * BleStatus.valueOf or compare names.
     */
    private fun broadcastBleStatusUpdate(status: BleStatus) {
        val intent = Intent(BleConstants.BLE_STATUS_UPDATE)
        intent.putExtra(BleConstants.EXTRA_STATUS,status.name)
        sendBroadcast(intent)
    }

    /**
     * Repeating the same status is not broadcast again, so for example two INVALID updates in a
     * row produce one broadcast.
     */
    private fun bleUpdateStatusBySvr(status: BleStatus) {
        if (srvBleStatus != status) {
            srvBleStatus = status
            broadcastBleStatusUpdate(status)
        }
    }

    private fun resetConnectTimeout() {
        connectCoroutine?.let {
            it.cancel()
            Log.w(TAG, "Overtime tick stop")
        }
        connectCoroutine = null
    }

    /**
     * Starts a watchdog for the current step: after overSecond seconds (for example 10 gives a
     * 10000 ms delay) it fails or invalidates the current device. It does nothing when there is no
     * current address. Each step that completes calls resetConnectTimeout, which cancels it.
     */
    private fun setConnectTimeoutAction(overSecond: Int){
        if (currentAddress != null) {
            // A new timer replaces the previous one, which is cancelled first. It runs on the main
            // thread, where the GATT map and currentAddress are used.
            resetConnectTimeout()
            connectCoroutine = CoroutineScope(Dispatchers.Main)
            connectCoroutine?.launch {
                try {
                    Log.w(TAG, "Overtime tick START . timeout=${overSecond}s")
                    delay(overSecond*1000L)
                    Log.w(TAG, "Overtime tick is OUT !")
                    // The address is read when the timer fires, not when it started, so the timer
                    // acts on whatever device is current at that moment.
                    currentAddress?.let { addr ->
                        gattMaps[addr]?.let {
                            if (checkBleConnectPermission()) {
                                // Not yet linked means the connect itself stalled: CONNECTFAIL is
                                // sent and the entry is dropped, so the next connect builds a
                                // fresh one. Linked means discovery or the device check stalled:
                                // INVALID is sent and the entry is kept.
                                if (!it.connected) {
                                    Log.w(TAG, "Device connect timeout!")
                                    bleUpdateStatusBySvr(BleStatus.CONNECTFAIL)
                                    gattMaps[addr]?.gatt?.disconnect()
                                    gattMaps.remove(addr)
                                } else {
                                    Log.w(TAG, "Device discover or devicecheck timeout!")
                                    bleUpdateStatusBySvr(BleStatus.INVALID)
                                    gattMaps[addr]?.gatt?.disconnect()
                                }
                            }
                        }
                        // The current address is cleared in both cases, so later helper calls find
                        // no device until gattConnect runs again.
                        currentAddress = null
                    }
                } catch (e: Throwable) {
                }
            }
        }

    }

    /**
     * Gives a device only when its link is up and it has a GATT handle; it does not require the
     * device check to have passed.
     */
    fun currentDevice(): BleDevInfo? {
        val dev = gattMaps[currentAddress]
        if (dev != null && dev.connected && dev.gatt!= null)
            return dev.devinfo
        return null
    }

    /**
     * Returns true when a connect or rediscovery was started, not when the link is up. The outcome
     * arrives later as status broadcasts from the callbacks and the timer. The action queue is
     * cleared first so requests meant for the previous link are not sent on the new one.
     */
    fun gattConnect(address: String): Boolean {
        if (!checkBleConnectPermission()) return false

        Message.obtain(mMsgHandler, bleInfoTransmissionClear).sendToTarget()
        if (mBluetoothAdapter != null && mBluetoothAdapter!!.isEnabled) {
            bleUpdateStatusBySvr(BleStatus.CONNECTING)
//            -- if another device is connected, disconnect it first
            if (currentAddress != null && gattMaps[currentAddress]?.gatt != null ) {
                // Asking for the current device again restarts service discovery on its handle
                // instead of opening a new link.
                if (currentAddress == address) {
                    gattDiscover(gattMaps[currentAddress]!!.gatt!!)
                    return true
                } else {
                    // The previous current device is disconnected and the calling thread waits 500
                    // ms before the new link is opened; its entry stays in gattMaps.
                    gattMaps[currentAddress]?.gatt!!.disconnect()
                    Log.i(TAG, "GATT device disconnect when start new connect. Mac:$currentAddress")
                    Thread.sleep(500)
                }
            }

            if (mBluetoothManager != null) {
//                Reuse a device already connected at system level.
                 mBluetoothManager!!.getConnectedDevices(BluetoothProfile.GATT)?.firstOrNull{it.address == address }?.let { device ->
                     currentAddress = address
                     gattMaps[address] = DeviceGatt(BleDevInfo(device),null)
                     setConnectTimeoutAction(BleConstants.ConnectTimeout)
                     val gatt = device.connectGatt(this, false, mGattCallbacks, BluetoothDevice.TRANSPORT_LE)
                     if (gatt != null) {
                         gattMaps[address] = DeviceGatt(BleDevInfo(device),gatt)
                         Log.i(TAG, "Link on connected device Gatt：${gatt}")
                         return true
                     }
                 }
            }
            // Reached when no system-level link was found, or when connectGatt gave no handle for
            // one.
            val remoteDevice = mBluetoothAdapter?.getRemoteDevice(address)
            if (remoteDevice == null) {
                Log.w(TAG, "Device not found.  Unable to connect.")
                currentAddress = null
                return false
            }
            // We want to directly connect to the device, so we are setting the autoConnect parameter to false.
            currentAddress = address
            // An existing entry is kept so its old handle can be reused below when the system
            // still reports the device as connected.
            if (gattMaps[address] == null )
                gattMaps[address] = DeviceGatt(BleDevInfo(remoteDevice),null)
            val dev = gattMaps[currentAddress]!!
            val state = mBluetoothManager?.getConnectionState(remoteDevice, BluetoothProfile.GATT)
            if (state == null) {
                return false
            } else if (state == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "Device connected, then...  <STATE_CONNECTED> Gatt：${dev.gatt}")
                if (dev.gatt != null) {
                    Log.i(TAG, "Use Old Gatt：${dev.gatt}")
                    setConnectTimeoutAction(BleConstants.ReconnectTimeout)
                    // If reconnecting the old handle cannot be started, or there is no old handle,
                    // control falls through to newConnect.
                    if (dev.gatt!!.connect()) return true
                }
                //need one connect gatt...
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(TAG, "Device connecting ... <STATE_DISCONNECTED>  Gatt：${dev.gatt}")
                //need one connect gatt...
            } else {
                // Other states, such as connecting or disconnecting, make the call fail without
                // starting anything.
                return false
            }
            return newConnect(remoteDevice, dev)
        }
         // Reached when the adapter is missing or disabled; all links are closed and forgotten.
         Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.")
        gattCloseAll()
        return false
    }

    /**
     * Resets the entry's flags so the CONNECTED callback runs discovery, closes any old handle,
     * then asks for a new direct LE link. A null handle means the attempt failed, and the current
     * device is cleared.
     */
    private fun newConnect(device: BluetoothDevice, dev: DeviceGatt) : Boolean{
        var success = false
        dev.connected = false
        dev.discovered = false
        setConnectTimeoutAction(BleConstants.ConnectTimeout)
        dev.gatt?.close()
        dev.gatt = device.connectGatt(this, false, mGattCallbacks, BluetoothDevice.TRANSPORT_LE)
        Log.i(TAG, "Get New Gatt：${dev.gatt}")
        if ( dev.gatt!= null)
            success = true
        else {
            Log.i(TAG, "Device connect failed")
            currentAddress = null
        }
        return success
    }

    /**
     * Disconnects every known link but keeps the entries and their handles. Setting DISCONNECT
     * before the callbacks arrive makes onConnectionStateChange close each handle instead of
     * reconnecting, and keeps it from also sending STOP.
     */
    fun gattDisconnectAll() {
        if (!checkBleConnectPermission()) return
        if (mBluetoothManager == null || mBluetoothAdapter ==  null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.")
            gattCloseAll()
            return
        }

        bleUpdateStatusBySvr(BleStatus.DISCONNECT)
        gattMaps.forEach {gm ->
            if (gm.value.gatt != null) {
                gm.value.gatt!!.disconnect()
                Log.i(TAG, "GATT current device disconnect. Mac:${gm.key}")
            }
            gm.value.connected = false
        }
        currentAddress = null
        resetConnectTimeout()
    }

    /**
     * Used when the check or service validation fails. INVALID is set first, so the DISCONNECTED
     * callback closes the handle rather than reconnecting.
     */
    private fun gattDisconnect(dev: DeviceGatt) {
        if (!checkBleConnectPermission()) return

        bleUpdateStatusBySvr(BleStatus.INVALID)
        if (dev.gatt != null) {
            dev.gatt!!.disconnect()
        }
        Log.i(TAG, "GATT  device disconnect. Mac:$currentAddress")
        dev.connected = false
        resetConnectTimeout()
    }

    /**
     * Called when the adapter is turning off or the service is destroyed; closes every GATT and
     * forgets all devices, since those handles cannot be reused.
     */
    private fun gattCloseAll() {
        if (!checkBleConnectPermission()) return

        Log.w(TAG, "GATT close all.")
        bleUpdateStatusBySvr(BleStatus.INVALID)
        gattMaps.forEach { gm ->
            try {
                if (gm.value.gatt != null)
                    gm.value.gatt!!.close()
            } catch (e: Throwable) {
            }
        }
        gattMaps.clear()
        currentAddress = null
    }

    /**
     * A fresh timer covers discovery. Its result comes back in onServicesDiscovered, which only
     * acts when this handle belongs to the current device.
     */
    private fun gattDiscover (gatt: BluetoothGatt) {
        if (!checkBleConnectPermission()) return

        setConnectTimeoutAction(BleConstants.ConnectTimeout)
        bleUpdateStatusBySvr(BleStatus.DISCOVER)
        gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)
        Log.i(TAG, "GATT discover start.")
        gatt.discoverServices()
    }

    /**
     * Returns whether the platform accepted the write request; the handler treats false as a
     * failed action and clears its queue.
     */
    private fun writeChar(c: BluetoothGattCharacteristic): Boolean {
        if (!checkBleConnectPermission()) return false
        if (mBluetoothAdapter != null
            && gattMaps[currentAddress]?.gatt != null) {
            return gattMaps[currentAddress]!!.gatt!!.writeCharacteristic(c)
        }
        return false
    }

    private fun readChar(c: BluetoothGattCharacteristic):Boolean {
        if (!checkBleConnectPermission()) return false
        if (mBluetoothAdapter != null
            && gattMaps[currentAddress]?.gatt != null) {
            return gattMaps[currentAddress]!!.gatt!!.readCharacteristic(c)
        }
        return false
    }

    /**
     * The enable flag both switches local notification delivery and picks the value written to the
     * client configuration descriptor. The local switch must succeed before the descriptor write
     * is tried, and a characteristic without that descriptor fails at once.
     */
    private fun writeDesc(char: BluetoothGattCharacteristic, enable: Boolean):Boolean {
        if (!checkBleConnectPermission()) return false
        val desc = char.getDescriptor(GattInfo.CLIENT_CHARACTERISTIC_CONFIG)
        if (desc != null && mBluetoothAdapter != null) {
            desc.value = if (enable)
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
            else
                BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
            if (gattMaps[currentAddress]?.gatt != null
                && gattMaps[currentAddress]!!.gatt!!.setCharacteristicNotification(char,enable)) {
                return gattMaps[currentAddress]!!.gatt!!.writeDescriptor(desc)
            }
        }
        Log.i(TAG, "Write descriptor fail")
        return false
    }

    /**
     * Reads the client configuration descriptor of the given characteristic on the current
     * device's handle.
     */
    private fun readDesc(char: BluetoothGattCharacteristic):Boolean {
        if (!checkBleConnectPermission()) return false
        val desc = char.getDescriptor(GattInfo.CLIENT_CHARACTERISTIC_CONFIG)
        if (desc != null && mBluetoothAdapter != null) {
            if (gattMaps[currentAddress]?.gatt != null)
                return gattMaps[currentAddress]!!.gatt!!.readDescriptor(desc)
        }
        Log.i(TAG, "Read descriptor fail")
        return false
    }

    /**
     * Each call replaces the handler, so the new one starts with an empty action queue and idle
     * state.
     */
    private fun queueMessageStart() {
        mMsgHandler =  MsgHandler()
        Log.i(TAG, "bleDataMsgThread start.")
    }

    private fun queueMessageStop() {
        mMsgHandler?.removeCallbacksAndMessages(null) //clean old event
    }

    private val bleAltDelay: Long = 12                 // milliseconds of the waiting ble action delay time (fixed time)
    /**
     * Message codes: bleActionTransmission carries a BleActInfo action request,
     * bleDataTransmission carries received bytes, and the two 0x203x codes drive the queue state.
     */
    private val bleActionTransmission = 0x2010
    private val bleActionAltDelay = 0x10          //ble transmission interval
    private val bleActionCharRead = 0x11          //ble trans action => ble read char
    private val bleActionCharWrite = 0x12         //ble trans action => ble write char
    private val bleActionDescRead = 0x13          //ble trans action => ble read descriptor
    private val bleActionDescWrite = 0x14         //ble trans action => ble write descriptor
    private val bleDataTransmission = 0x2020
    private val bleReceiveCharRead = 0x21         //ble received data read char
    private val bleReceiveCharNotification = 0x22 //ble received data notification char
    private val bleInfoTransmissionIdle = 0x2032  //ble receive call back idle message
    private val bleInfoTransmissionClear = 0x2033  //ble transmission clear

    /**
     * One queued action or received value. For a descriptor write, data being non-null means
     * enable and null means disable.
     */
    data class BleActInfo(val code: Int, val characteristic: BluetoothGattCharacteristic?, val data: ByteArray? = null)

    private var mMsgHandler: Handler? =null
    /**
     * Runs every GATT action and every received value on the main looper. At most one action is in
     * flight: a started action marks the handler busy until a GATT callback posts
     * bleInfoTransmissionIdle, and only then is the next queued action started.
     */
    inner class MsgHandler(): Handler(Looper.getMainLooper()) {
        /**
         * Actions waiting for the in-flight one to finish, in arrival order.
         */
        private val actionQueueList = ArrayList<BleActInfo>()
        /**
         * True when no action is waiting for a callback. It is set false only when doAction has
         * started a request.
         */
        private var transIdle = true

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            // A callback reports the previous action done. Leading delay entries are dropped with
            // a 12 ms pause each, then the head action is started. For example, a queue of [delay,
            // write] pauses 12 ms, starts the write, removes it and stays busy. If the start
            // fails, the whole queue is dropped and the handler goes idle.
            if (msg.what == bleInfoTransmissionIdle) {
                if (actionQueueList.size > 0) {
                    var isIdle = true
                    synchronized(actionQueueList) {
                        while (
                            actionQueueList.size > 0
                            && actionQueueList[0].code == bleActionAltDelay
                        ) {
                            actionQueueList.removeAt(0)
                            Thread.sleep(bleAltDelay)
                        }
                        if (actionQueueList.size > 0) {
                            val actObj = actionQueueList[0]
                            isIdle = if (doAction(actObj)) {
                                actionQueueList.removeAt(0)
                                false
                            } else {
                                actionQueueList.clear()
                                true
                            }
                        }
                        transIdle = isIdle
                    }
                } else {
                    // Nothing waiting, so the next request can run at once.
                    transIdle = true
                }
            } else if (msg.what == bleInfoTransmissionClear) {
                // Sent before a new connect and on link changes, so actions queued for an old link
                // are not started later.
                synchronized(actionQueueList) {
                    actionQueueList.clear()
                    transIdle = true
                }
            } else if (msg.what == bleActionTransmission) {
                val actObj = msg.obj as BleActInfo
                // Runs the request at once only when the handler is idle with nothing queued;
                // otherwise it waits its turn. A delay request on an idle handler just pauses here
                // and is not queued.
                if (actionQueueList.isEmpty() && transIdle) {
                    if (actObj.code == bleActionAltDelay) {
                        Thread.sleep(bleAltDelay)
                    } else {
                        // Started means busy until the matching callback posts the idle message; a
                        // failed start leaves the handler idle.
                        transIdle = !doAction(actObj)
                    }
                } else {
                    synchronized(actionQueueList) {
                        actionQueueList.add(actObj)
                    }
                }
            } else if (msg.what == bleDataTransmission) {
                // Received values are routed three ways: Device Information values fill the
                // current device's record, command values drive the check and the emulation
                // report, and any other UUID is rebroadcast.
                val msgObj = msg.obj as BleActInfo
                val uuid: UUID? = msgObj.characteristic?.uuid
                val data = msgObj.data
                if (data != null) {
                    if (deviceInfoUUIDList.contains(uuid)) {
                        gattMaps[currentAddress]?.also { dev ->
                            val devinfo = dev.devinfo
                            if (uuid == GattInfo.CLIENT_CHARACTERISTIC_SYSTEM_ID) {
                                // The system ID and PnP ID bytes are copied as raw arrays; the
                                // other fields are decoded as UTF-8 strings.
                                devinfo.systemid = data.copyOf()
                            } else if (uuid == GattInfo.CLIENT_CHARACTERISTIC_MODEL_NUMBER) {
                                devinfo.modelname = data.toString(Charsets.UTF_8)
                            } else if (uuid == GattInfo.CLIENT_CHARACTERISTIC_SERIAL_NUMBER) {
                                devinfo.serialnumber = data.toString(Charsets.UTF_8)
                            } else if (uuid == GattInfo.CLIENT_CHARACTERISTIC_FIRMWARE_VER) {
                                devinfo.firmware = data.toString(Charsets.UTF_8)
                            } else if (uuid == GattInfo.CLIENT_CHARACTERISTIC_HARDWARE_VER) {
                                devinfo.hardware = data.toString(Charsets.UTF_8)
                            } else if (uuid == GattInfo.CLIENT_CHARACTERISTIC_PNP_ID) {
                                devinfo.pnpid = data.copyOf()
                            } else if (uuid == GattInfo.CLIENT_CHARACTERISTIC_SOFTWARE_VER) {
                                devinfo.software = data.toString(Charsets.UTF_8)

                                // Runs when software version is read, the last item in both read
                                // lists. It needs a system ID of at least 8 bytes and a non-empty
                                // software string not starting with '0'.
                                if (devinfo.systemid != null && devinfo.systemid!!.size >= 8 && devinfo.software.isNotEmpty() && devinfo.software[0]!= '0') {
                                    // Bytes 6 and 7 of the system ID identify a device that
                                    // already passed the check. Both sides compare as
                                    // sign-extended ints, so a byte 0xC8 is stored and compared as
                                    // -56.
                                    val id6 = devinfo.systemid!![6]
                                    val id7 = devinfo.systemid!![7]
                                    val id6m = Prefiles.getInt("VELVILIO_SYSTEM_ID6",0)
                                    val id7m = Prefiles.getInt("VELVILIO_SYSTEM_ID7",0)
                                    // Matching saved bytes skip the challenge: the timer is
                                    // stopped and setup goes straight on to notifications and the
                                    // emulation query.
                                    if (id6m == id6.toInt() && id7m == id7.toInt()) {
                                        Log.i(TAG, "Check Device already pass")
                                        resetConnectTimeout()
                                        checkDeviceComplete(devinfo)
                                    } else {
                                        Log.i(TAG, "Check Device Cipher Text -- Start")
                                        // Sends the challenge on the command characteristic. The
                                        // reply comes back as a command notification handled
                                        // below, and the timer started in connectComplete keeps
                                        // running until then.
                                        val cmd = byteArrayOf(0x91.toByte(), id6, id7)
                                        bleWriteDataReq(GattInfo.CLIENT_CHARACTERISTIC_COMMAND, cmd)
                                    }
                                } else {
                                    Log.i(TAG, "Check Device Info -- Error!")
                                    // Bad or missing identity data ends the link with INVALID.
                                    gattDisconnect(dev)
                                }
                            }
                        }
                    } else if (uuid == GattInfo.CLIENT_CHARACTERISTIC_COMMAND) {
                        // An empty command value carries no command byte and is ignored.
                        gattMaps[currentAddress]?.takeIf { data.isNotEmpty() }?.also { dev ->
                            val devinfo = dev.devinfo
                            Log.i(TAG, "Command Respond : size: ${data.size}, command: 0x"+ Utils.intToHexStr(data[0].toInt(),2))
                            // Reply to the challenge; the timer stops here whether or not the
                            // reply passes.
                            if (data[0] == 0x91.toByte()) {
                                resetConnectTimeout()
                                var pass: Boolean = false
                                // A reply needs 17 bytes: the command byte plus the 16 bytes
                                // compared in checkDeviceCipherText. Shorter replies fail. The
                                // system ID must also be exactly 8 bytes.
                                if (data.size >= 17) {
                                    if (checkDeviceCipherText(devinfo, data.copyOfRange(1, 17)) && devinfo.systemid != null && devinfo.systemid!!.size == 8) {
                                        val addr = Prefiles.getString("VELVILIO_ADDRESS")
                                        val modelname = Prefiles.getString("VELVILIO_MODEL_NUMBER")
                                        val id6 = devinfo.systemid!![6]
                                        val id7 = devinfo.systemid!![7]
                                        // The device record is stored only when the saved address
                                        // differs or no model is saved, so passing again on the
                                        // same device does not rewrite it.
                                        if (addr !=devinfo.device.address || modelname == null){
                                            Prefiles.putString("VELVILIO_ADDRESS",devinfo.device.address)
                                                .putInt("VELVILIO_SYSTEM_ID6",id6.toInt())
                                                .putInt("VELVILIO_SYSTEM_ID7", id7.toInt())
                                                .putString("VELVILIO_MODEL_NUMBER", devinfo.modelname)
                                                .putString("VELVILIO_SERIAL_NUMBER", devinfo.serialnumber)
                                                .putString("VELVILIO_FIRMWARE_VER", devinfo.firmware)
                                                .putString("VELVILIO_HARDWARE_VER", devinfo.hardware)
                                        }
                                        pass = true
                                        checkDeviceComplete(devinfo)
                                        Log.i(TAG, "Check Device Cipher Text -- OK !!")
                                    }
                                }
                                if (!pass) {
                                    Log.i(TAG, "Check Device Cipher Text -- Fail !!")
                                    gattDisconnect(dev)
                                }
                            } else if ((data[0] == BleConstants.BLECMD_REPORT_EMULATE || data[0] == BleConstants.BLECMD_GET_EMULATE) && data.size >= 6) {
                                // VID and PID are little-endian 16-bit values. For example, bytes
                                // 0x34 then 0x12 give 0x1234. The mask after the shift stops a
                                // high byte such as 0xFF from sign-extending, so it gives 0xFF00.
                                val vid: Int = (data[1].toInt() and 0xFF) + (data[2].toInt() shl 8 and 0xFF00)
                                val pid: Int = (data[3].toInt() and 0xFF) + (data[4].toInt() shl 8 and 0xFF00)
                                // The version byte is taken signed, so 0xFF becomes -1.
                                val ver: Int = data[5].toInt()
                                Log.i(TAG, "Get EmulDevice Type (${currentAddress}) ${Utils.intToHexStr(vid, 4)}-${Utils.intToHexStr(pid, 4)}-v${ver}")
                                // The broadcast tells receivers whether the emulated device or its
                                // version changed.
                                val chg = updateEmulDeviceInfo(vid, pid, ver)
                                val intent = Intent(BleConstants.BLE_NOTIFY_DEVICE_EMULATE)
                                intent.putExtra(Constants.EXTRA_VALUEPARA, chg)
                                sendBroadcast(intent)
                                // An optional seventh byte carries the device status, and it is
                                // used only when the device record reports support for it.
                                if (devinfo.deviceStatusSupport() && data.size >= 7) {
                                    GlobalSetting.emulDeviceStatus = data[6].toInt()
                                }
                            }
                        }
               } else {
                    // Values from other characteristics go out as raw bytes with their UUID in
                    // string form.
                    if (uuid != null) {
                        val intent = Intent(BleConstants.BLE_GATT_GETDATA)
                        intent.putExtra(BleConstants.EXTRA_UUID, uuid.toString())
                        intent.putExtra(BleConstants.EXTRA_BYTEARRAY,data)
                        sendBroadcast(intent)
                    }
                }
                }
            }
        }

        /**
         * Turns on notifications for the four data channels, then either asks the device for its
         * emulated type (command 0xA1) or, when that is unsupported, falls back to VelvilioV0
         * with version -1.
         */
        private fun checkDeviceComplete(dev: BleDevInfo) {
            // These requests go through the action queue in this order, each started only after
            // the previous one's descriptor or write callback.
            bleNotifyDescReq(GattInfo.CLIENT_CHARACTERISTIC_CH1, true)
            bleNotifyDescReq(GattInfo.CLIENT_CHARACTERISTIC_CH2, true)
            bleNotifyDescReq(GattInfo.CLIENT_CHARACTERISTIC_CH3, true)
            bleNotifyDescReq(GattInfo.CLIENT_CHARACTERISTIC_CH4, true)
            if (dev.updateSupport()) {
                // Only reached after systemid was checked to hold at least 8 bytes, so bytes 6 and
                // 7 exist.
                val cmd = byteArrayOf(BleConstants.BLECMD_GET_EMULATE, dev.systemid!![6], dev.systemid!![7])
                bleWriteDataReq(GattInfo.CLIENT_CHARACTERISTIC_COMMAND, cmd)
            } else {
                val vid = EmulDevice.VelvilioV0.vid
                val pid = EmulDevice.VelvilioV0.pid
                val ver = -1
                val chg = updateEmulDeviceInfo(vid, pid, ver)
                val intent = Intent(BleConstants.BLE_NOTIFY_DEVICE_EMULATE)
                intent.putExtra(Constants.EXTRA_VALUEPARA, chg)
                sendBroadcast(intent)
            }
        }

        /**
         * Returns true when the emulated device or its version differs from the global setting.
         * The setting is cleared and then set from the first entry with matching VID and PID. With
         * no match it stays null and the version is left as it was, so every later call reports a
         * change again.
         */
        private fun updateEmulDeviceInfo(vid:Int, pid:Int, ver:Int): Boolean{
            var changed = false
            if (GlobalSetting.emulDevice == null || GlobalSetting.emulDevice!!.vid != vid
                || GlobalSetting.emulDevice!!.pid != pid
                || GlobalSetting.emulDeviceVer != ver
            ) {
                changed = true
                GlobalSetting.emulDevice = null
                EmulDevice.entries.forEach { dev->
                    if (dev.vid == vid && dev.pid == pid){
                        GlobalSetting.emulDevice = dev
                        GlobalSetting.emulDeviceVer = ver
                    }
                }
            }
                return changed
        }

        /**
         * Returns whether the platform accepted the request. A missing characteristic, missing
         * write data or an unknown code gives false, which makes the idle path drop the queue.
         */
        private fun doAction(actinfo: BleActInfo): Boolean {
            var ret = false
            if (actinfo.code == bleActionCharRead) {
                if (actinfo.characteristic != null ) ret = readChar(actinfo.characteristic)
            } else if (actinfo.code == bleActionCharWrite) {
                if (actinfo.characteristic != null && actinfo.data != null) {
                    // The characteristic is shared, so the value is set just before this write.
                    actinfo.characteristic.setValue(actinfo.data.copyOf())
                    ret = writeChar(actinfo.characteristic)
                }
            } else if (actinfo.code == bleActionDescRead) {
                if (actinfo.characteristic != null ) ret = readDesc(actinfo.characteristic)
            } else if (actinfo.code == bleActionDescWrite) {
                // Presence of data selects enable; see bleNotifyDescReq.
                if (actinfo.characteristic != null ) ret = writeDesc(actinfo.characteristic, actinfo.data!= null)
            }
            return ret
        }
    }

    /**
     * Turns a UUID into a queued action on the current device. The characteristic is found in the
     * discovered services, so requests sent before discovery, for unknown UUIDs, or with no
     * current device are dropped.
     */
    private fun bleActionMessage(code : Int, uuid: UUID, data:ByteArray? = null) {
        if (currentAddress != null) {
            val dev = gattMaps[currentAddress]
            if (dev?.gatt != null) {
                val gatt = dev.gatt!!
                val service = gatt.services
                if (service != null) {
                    var targetChar: BluetoothGattCharacteristic? = null
                    if (deviceInfoUUIDList.contains(uuid)) {
                        targetChar = service.firstOrNull { it.uuid == GattInfo.CLIENT_SERVICE_DEVICE_INFORMATION }?.getCharacteristic(uuid)
                    } else if (velviLioUUIDList.contains(uuid)) {
                        targetChar = service.firstOrNull { it.uuid == GattInfo.CLIENT_SERVICE_VELVILIO }?.getCharacteristic(uuid)
                    }
                    if (targetChar != null) {
                        val msgobj = BleActInfo(code, targetChar, data)
                        Message.obtain(mMsgHandler, bleActionTransmission, msgobj).sendToTarget()
                    }
                }
            }
        } else Log.i(TAG, "Action Message - currentAddress error!!")
    }

    /**
     * Queues a 12 ms pause between actions; it does not need a current device.
     */
    fun bleWriteDelay() {
        val msgobj = BleActInfo(bleActionAltDelay, null, null)
        Message.obtain(mMsgHandler,bleActionTransmission, msgobj).sendToTarget()
    }

    /**
     * Enable sends a one-byte array only so that data is non-null, which writeDesc reads as
     * enable.
     */
    fun bleNotifyDescReq(uuid: UUID, enable: Boolean) {
        if (enable) {
            bleActionMessage(bleActionDescWrite, uuid, byteArrayOf(1))
        } else {
            bleActionMessage(bleActionDescWrite, uuid)
        }
    }

    fun bleReadDataReq(uuid: UUID) {
        bleActionMessage(bleActionCharRead, uuid)
    }

    fun bleWriteDataReq(uuid: UUID, data: ByteArray) {
        bleActionMessage(bleActionCharWrite, uuid, data)
    }

    /**
     * Reference plaintexts keyed by the first three characters of the software version; versions
     * with other prefixes fail the check.
     */
    private val plainMap = mapOf(
        "1.0" to "uEt2#3uhF5+Ygu%0",
        "1.1" to "Iu&I2U8;7^5*iI4z"
       )
    /**
     * Encrypts the plaintext for this software version with the device record's key and compares
     * the first 16 bytes with the reply bytes 1..16. For example, a software string "1.1.4"
     * selects the "1.1" entry.
     */
    private fun checkDeviceCipherText(devinfo: BleDevInfo , cipherByteArray: ByteArray): Boolean {
        val plaintext = plainMap[devinfo.software.take(3)]
        var ok = false
        if (plaintext != null) {
            val cmd = AesCryptUtil.encrypt(devinfo.key(), plaintext).take(16).toByteArray()
            if (cipherByteArray.contentEquals(cmd)) ok =true
        }
        return ok
    }

    /**
     * GATT callbacks. Request results post an idle message so the handler can start its next
     * action, and received values are posted as copies for processing on the main looper.
     */
    private val mGattCallbacks = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (!checkBleConnectPermission()) return

            Log.i(TAG, "GATT Connection State Change! " + SimpleDateFormat("HH:mm:ss.SSS").format(Date()) + " STATUS: " + status + " -> " +newState)
            // Only the entry owning this handle is updated. The loop returns after the first
            // match, and callbacks for unknown handles are ignored.
            gattMaps.forEach { gm ->
                val dev = gm.value
                if (dev.gatt == gatt) {
                    when (newState) {
                        BluetoothProfile.STATE_DISCONNECTED -> {
                            // Actions queued for the lost link are dropped, and the timer is
                            // stopped before deciding what happens next.
                            Message.obtain(mMsgHandler, bleInfoTransmissionClear).sendToTarget()
                            resetConnectTimeout()
                            dev.connected = false
                            Log.i(TAG, "GATT disconnect! $srvBleStatus")
                            // A link that reached CONNECTED is reconnected on the same handle with
                            // the reconnect timeout. If that times out, the entry is dropped with
                            // CONNECTFAIL.
                            if (srvBleStatus == BleStatus.CONNECTED) {
//                                    reconnect task
                                bleUpdateStatusBySvr(BleStatus.CONNECTING)
                                setConnectTimeoutAction(BleConstants.ReconnectTimeout)
                                if (gatt.connect()) {
                                    Message.obtain(mMsgHandler, bleInfoTransmissionClear).sendToTarget()
                                    Log.i(TAG, "GATT Start ReConnect")
                                }
                            } else {
                                Log.i(TAG, "GATT Start Disconnect")
                                Message.obtain(mMsgHandler, bleInfoTransmissionClear).sendToTarget()
                                // STOP is sent only if no ending status was set first. For
                                // example, after a failed check has set INVALID, the drop sends
                                // nothing more.
                                if (currentAddress == gm.key) {
                                    currentAddress = null
                                    if (srvBleStatus != BleStatus.INVALID
                                        && srvBleStatus != BleStatus.CONNECTFAIL
                                        && srvBleStatus != BleStatus.DISCONNECT)
                                        bleUpdateStatusBySvr(BleStatus.STOP)
                                }
                                try {
                                    if (dev.gatt != null) dev.gatt!!.close()
                                } catch (e: Throwable) {
                                }
                                // The handle is closed and the entry reset, so a later gattConnect
                                // reuses the entry but opens a new link. The emulated device is
                                // cleared and announced with no extra.
                                dev.clear()
                                GlobalSetting.emulDevice = null
                                val intent = Intent(BleConstants.BLE_NOTIFY_DEVICE_EMULATE)
                                sendBroadcast(intent)
                            }
                        }

                        // A reconnect on an already discovered handle skips discovery and goes
                        // straight to connectComplete.
                        BluetoothProfile.STATE_CONNECTED -> {
                            resetConnectTimeout()
                            dev.connected = true
                            if (!dev.discovered) {
                                Log.w(TAG, "New connect, Start discover")
                                gattDiscover(gatt)
                            } else {
                                connectComplete(dev)
                            }
                        }

                        else -> Log.i(TAG, "GATT other status.")
                    }

                    return
                }
            }
        }

        // Both the Velvilio and the Device Information services must be present; before discovery,
        // or on a different device, this fails.
        fun checkServices(gatt: BluetoothGatt?): Boolean{
            if (gatt == null) return  false
            val serviceUuids = listOf(GattInfo.CLIENT_SERVICE_VELVILIO, GattInfo.CLIENT_SERVICE_DEVICE_INFORMATION)
            for (sid in serviceUuids) {
                if (gatt.services == null) {
                    return false
                }
                val service = gatt.services!!.firstOrNull{ it.uuid == sid}
                if (service == null) {
                    return false
                }
            }
            return true
        }

        // Marks the link CONNECTED, which enables automatic reconnect, and then starts the device
        // check. A new timer covers the check, and it is stopped only when the check passes or the
        // challenge reply arrives.
        fun connectComplete(dev: DeviceGatt) {
            Log.i(TAG, "GATT connect and get services complete.")
            bleUpdateStatusBySvr(BleStatus.CONNECTED)
            Message.obtain(mMsgHandler, bleInfoTransmissionClear).sendToTarget()
            setConnectTimeoutAction(BleConstants.ConnectTimeout)
            if (checkServices(dev.gatt)) {
                // Command notifications are enabled first so the challenge reply can arrive.
                bleNotifyDescReq(GattInfo.CLIENT_CHARACTERISTIC_COMMAND, true)
                val devinfo = dev.devinfo
                val currentAddr = Prefiles.getString("VELVILIO_ADDRESS", null)
                val currentModel= Prefiles.getString("VELVILIO_MODEL_NUMBER")
                // A saved record for this address fills the record's strings, so only the short
                // read list is needed.
                if ( currentAddr!= null && currentAddr == devinfo.device.address && currentModel != null) {
                    devinfo.modelname = currentModel
                    devinfo.serialnumber = Prefiles.getString("VELVILIO_SERIAL_NUMBER", "")!!
                    devinfo.firmware = Prefiles.getString("VELVILIO_FIRMWARE_VER", "")!!
                    devinfo.hardware = Prefiles.getString("VELVILIO_HARDWARE_VER", "")!!
                    deviceInfoUUIDListLight.forEach {
                        bleReadDataReq(it)
                    }
                } else {
                    deviceInfoUUIDList.forEach {
                        bleReadDataReq(it)
                    }
                }
            } else {
                Log.w(TAG, "Device check service error.")
                // Missing services end the link with INVALID.
                gattDisconnect(dev)
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (!checkBleConnectPermission()) return
            // Only discovery on the current device's handle is processed.
            val dev = gattMaps[currentAddress]
            if (dev != null && dev.gatt == gatt ) {
                when (status) {
                    BluetoothGatt.GATT_SUCCESS -> {
                        Log.i(TAG, "GATT services discovered.")
                        dev.discovered = true
                        resetConnectTimeout()
                        // brief pause before using the discovered services
                        Thread.sleep(50)
                        connectComplete(dev)
                    }
                    // Statuses other than success and failure are only logged, and the timer keeps
                    // running for them.
                    BluetoothGatt.GATT_FAILURE -> {
                        Log.i(TAG, "GATT services discover fail.")
                        resetConnectTimeout()
                        bleUpdateStatusBySvr(BleStatus.INVALID)
                        gatt.disconnect()
                    }
                    else -> Log.i(TAG, "GATT Discover other status. $status")
                }
            }
        }

        // Notifications are not replies to queued actions, so they post no idle message. The value
        // is copied so later updates to the characteristic cannot change the queued bytes.
        override fun onCharacteristicChanged(gatt: BluetoothGatt, char: BluetoothGattCharacteristic) {
            val data = char.value.copyOf()
            val msgObj = BleActInfo(bleReceiveCharNotification, char, data)
            Message.obtain(mMsgHandler, bleDataTransmission, msgObj).sendToTarget()
        }

        // The idle message is posted even for a failed read, so the queue moves on and the failed
        // value is not processed.
        override fun onCharacteristicRead(gatt: BluetoothGatt, char: BluetoothGattCharacteristic, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                val data = char.value.copyOf()
                val msgObj = BleActInfo(bleReceiveCharRead, char, data)
                Message.obtain(mMsgHandler, bleDataTransmission, msgObj).sendToTarget()
            }
            Message.obtain(mMsgHandler, bleInfoTransmissionIdle).sendToTarget()
        }

        // Each write, descriptor and MTU callback frees the handler for its next action, whatever
        // the status.
        override fun onCharacteristicWrite(gatt: BluetoothGatt, char: BluetoothGattCharacteristic, status: Int) {
            Message.obtain(mMsgHandler, bleInfoTransmissionIdle).sendToTarget()
        }

        override fun onDescriptorRead(gatt: BluetoothGatt, desc: BluetoothGattDescriptor, status: Int) {
           Message.obtain(mMsgHandler, bleInfoTransmissionIdle).sendToTarget()
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, desc: BluetoothGattDescriptor, status: Int) {
            Message.obtain(mMsgHandler, bleInfoTransmissionIdle).sendToTarget()
        }

        override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
            super.onMtuChanged(gatt, mtu, status)
            Log.i(TAG, "MTU Change Trans Callback: Mtu=$mtu - ${status == BluetoothGatt.GATT_SUCCESS}")
            Message.obtain(mMsgHandler, bleInfoTransmissionIdle).sendToTarget()
        }
    }
}
