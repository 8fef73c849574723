/*
 * Runs the main screen: it binds to BluetoothLeService, hosts the deck and drawer fragments, and
 * drives the BLE connect flow from the toolbar status view. Each start registers a receiver and
 * broadcasts a STOP status. The receiver then waits for the service, loads the saved address and
 * goes through startWithPermission and onRequestPermissionsResult to a scan or the Bluetooth
 * enable prompt. A SCANSTOP status leads to doBleConnect, which either connects or offers a device
 * popup. The same receiver decodes GATT data into HID reports, sets the vibrator and swaps decks,
 * while devble and sendCleanReport write reports back through the service.
 */
package com.velvilio.emuldecks

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.view.Gravity
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupMenu

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.velvilio.emuldecks.ble.BleConstants
import com.velvilio.emuldecks.ble.BleScan
import com.velvilio.emuldecks.ble.BleStatus
import com.velvilio.emuldecks.ble.BleStatusView
import com.velvilio.emuldecks.ble.BluetoothLeService
import com.velvilio.emuldecks.ble.GattInfo
import com.velvilio.emuldecks.dev.HidReport
import com.velvilio.emuldecks.hid.ReportType
import com.velvilio.emuldecks.hid.Usage
import com.velvilio.emuldecks.hid.reportProcessInstance
import com.velvilio.emuldecks.utils.MyVibrator
import com.velvilio.emuldecks.utils.Prefiles
import com.google.android.material.snackbar.Snackbar

import java.util.UUID

import kotlin.system.exitProcess

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

  lateinit var drawerLayout: DrawerLayout
  lateinit var ivBackground: ImageView
  /**
   * Built in onCreate with the stored amplitude; USER_SET_VIBRATOR broadcasts change its amp later
   * and save it again.
   */
  lateinit var vib: MyVibrator

  /**
   * Stays null until onServiceConnected runs, and every use goes through a safe call, so writes
   * and connects made before binding completes do nothing.
   */
  var bleService: BluetoothLeService? = null
  /**
   * Holds the last status the receiver accepted; the status view's click handler chooses its
   * action from it, and a repeated status other than STOP is dropped.
   */
  var devStatus: BleStatus = BleStatus.STOP

  /**
   * Address the connect flow aims for; null means no preference, and then doBleConnect connects on
   * its own only when exactly one device is found.
   */
  var connectTargetAddress: String? = null

  /**
   * Set by bleStartAuto and used up by the next STOP broadcast; any other new status clears it, so
   * a later STOP does not restart the auto link.
   */
  private var startAutoLink = false

  var drawerIsOpen = false

  private var drawerFragment: Fragment? = null
  private var deckFragment:Fragment? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // The service binds asynchronously, which is why the auto-link coroutine polls bleService
    // instead of using it at once.
    bindService(Intent(this, BluetoothLeService::class.java), bleServiceConnection, BIND_AUTO_CREATE)

    setContentView(R.layout.activity_main)

    ivBackground = findViewById<ImageView>(R.id.ivBackground)

    drawerLayout = findViewById(R.id.mainLayout)
    drawerLayout.closeDrawers()
    // Locked closed so the drawer opens only from the decks menu item; onDrawerOpened unlocks it
    // so it can then be swiped shut.
    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
      override fun onDrawerStateChanged(newState: Int) {}
      override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
      override fun onDrawerOpened(drawerView: View) {
        drawerIsOpen = true
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        // Sends cleared keyboard and mouse reports, so input held on the deck when the drawer
        // opens is released on the host.
        sendCleanReport(ReportType.Keyboard)
        sendCleanReport(ReportType.Mouse)

      }
      override fun onDrawerClosed(drawerView: View) {
        drawerIsOpen = false
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
      }
    })
    setSupportActionBar(drawerLayout.findViewById(R.id.toolbar))
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    vib = MyVibrator(this)
    vib.init(Prefiles.getInt(Constants.PREFS_VIBRATE_AMPLITUDE, Constants.amplitudeDefault))

    // A stored id of 0 means no deck was chosen, and the default background is shown in its place.
    GlobalSetting.cstPageId = Prefiles.getInt(Constants.PREFS_LASTDECK_ID, 0)

    // Runs only on first creation; after recreation the fragment manager restores the fragments
    // and both fragment fields stay null.
    if (savedInstanceState == null) {
      if (GlobalSetting.cstPageId != 0) {
        deckFragment = DeckFragment.newInstance(GlobalSetting.cstPageId)
        supportFragmentManager.beginTransaction().replace(R.id.container, deckFragment!!).commitNow()
      }
      else {
        ivBackground.setImageResource(R.drawable.backdefault)
      }
      drawerFragment = DrawerFragment()
      supportFragmentManager.beginTransaction().replace(R.id.drawer, drawerFragment!!).commitNow()
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // Cleared reports are written through bleService, so they are sent before the service is
    // unbound.
    sendCleanReport(ReportType.Keyboard)
    sendCleanReport(ReportType.Mouse)
    unbindService(bleServiceConnection)
  }

  @Deprecated("Deprecated in Java")
  override fun onBackPressed() {
    if (drawerIsOpen) {
      drawerLayout.closeDrawers()
      return
    }
    // mExitTime of 0 means there was no earlier press; a second press within 1500 ms ends the
    // process, and otherwise the snackbar is shown and the press time is recorded.
    if (mExitTime != 0L && System.currentTimeMillis() - mExitTime < 1500) {
      exitProcess (0)
    }
    else {
      Snackbar.make(findViewById(R.id.container), getString(R.string.exit), Snackbar.LENGTH_SHORT).show()
      mExitTime = System.currentTimeMillis()
    }
  }

  private val blescan = BleScan(this)
  /**
   * Shared list: startscan clears it, getBleScanResultDeviceList rebuilds it, and the DISCONNECT
   * click shows it in the popup.
   */
  private var devScanList = ArrayList<String>()

  override fun onStart() {
    super.onStart()

    // set the broadcastReceiver
    val filter =  IntentFilter(BleConstants.BLE_STATUS_UPDATE)
    filter.addAction(BleConstants.BLE_GATT_GETDATA)
    filter.addAction(BleConstants.BLE_NOTIFY_DEVICE_EMULATE)
    filter.addAction(Constants.USER_SET_VIBRATOR)
    filter.addAction(Constants.USER_PLAY_VIBRATOR)
    filter.addAction(Constants.NOTIFY_LOAD_CHOOSEDECK)

    // The receiver is not exported, so only broadcasts from this app's own package reach it;
    // below API 33 a permission that only this app holds stands in for the flag.
    if(Build.VERSION.SDK_INT >= 33) {
      registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
    }
    else {
      ContextCompat.registerReceiver(this, broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    // automatic connect the velvilio
    bleStartAuto()
  }

  override fun onStop() {
    super.onStop()

    // stop the receiver
    unregisterReceiver(broadcastReceiver)

    // stop the ble scan
    stopscan(BleStatus.STOP)
  }

  /**
   * A null name restores the default drawable at once; otherwise the URI is set after 300 ms on
   * the main thread, and a failure to load clears the image.
   */
  fun setBackgroundImage(filename: String?) {
    if (filename != null) {
      CoroutineScope(Dispatchers.Main).launch {
        delay(300)
        try {
          ivBackground.setImageURI(Uri.parse(filename))
        }
        catch (ex: Exception) {
          ivBackground.setImageURI(null)
        }
      }
    }
    else {
      ivBackground.setImageResource(R.drawable.backdefault)
    }
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {

    supportActionBar?.setDisplayShowTitleEnabled(false)
    supportActionBar?.setIcon(0)

    // main menu
    menuInflater.inflate(R.menu.menu_main, menu)

    // ble status menu
    val menuItem = menu.findItem(R.id.action_connect)

    // The inflated status view replaces the connect item's action view and shows each accepted
    // status through update.
    ivBleStatusView = layoutInflater.inflate(R.layout.item_blestatusview, null) as BleStatusView
    ivBleStatusView?.let {
      menuItem.actionView = it
      it.setOnClickListener {
        when (devStatus) {
          // Idle or failed states start over from the connect permissions and the Bluetooth enable
          // prompt, with no target address.
          BleStatus.STOP, BleStatus.SCANSTOP, BleStatus.CONNECTFAIL, BleStatus.INVALID -> {
            connectTargetAddress = null
            startWithPermission(Constants.REQ_DEFINED_BLUETOOTH)
          }
          BleStatus.DISCONNECT -> {
            // A non-empty list means an earlier scan found devices, so they are offered for
            // choice; with none, a new scan is requested.
            if (devScanList.isEmpty()) {
              connectTargetAddress = null
              startWithPermission(Constants.REQ_DEFINED_BLESCAN)
            }
            else {
              showBleDevicePopupMenu(devScanList, false)
            }
          }
          BleStatus.SCANNING -> {
            // A click while scanning cancels the scan and ends it with INVALID.
            stopscan(BleStatus.INVALID)
          }
          BleStatus.CONNECTING, BleStatus.DISCOVER, BleStatus.CONNECTED -> {
            val deviceList = getBleScanResultDeviceList()
            // When no device is listed but a target is known, the popup shows just the target, so
            // the disconnect item stays reachable.
            if (deviceList.isEmpty() && !connectTargetAddress.isNullOrEmpty()) {
              showBleDevicePopupMenu(listOf(connectTargetAddress!!), true)
            }
            else {
              showBleDevicePopupMenu(deviceList, true)
            }
          }
          else -> {}
        }
      }
    }

    // decks menu
    val item = menu.findItem(R.id.action_decks)
    item.setOnMenuItemClickListener {
      drawerLayout.openDrawer(Gravity.END)
      true
    }

    return super.onCreateOptionsMenu(menu)
  }

  private var ivBleStatusView: BleStatusView? = null

  private var mExitTime:Long = 0

  /**
   * Item ids 1100 + index map back to positions in devlist, 100 means rescan and 101 means
   * disconnect. Labels come from Prefiles keyed by address, falling back to the address itself,
   * and the service's current device gets a check mark. For example, devlist [A, B] gives ids 1100
   * and 1101, and choosing 1101 gives at = 1, which is B.
   */
  private fun showBleDevicePopupMenu (devlist: List<String>, forDisconnect: Boolean) {
    var index = 0
    val popup  = PopupMenu(this, ivBleStatusView, Gravity.END)
    for (addr in devlist) {
      val label = Prefiles.getString(addr, addr)
      if (addr == bleService?.currentAddress) {
          popup.menu.add(0, 1100 + index, 0, "$label \u2713")
      }
      else {
        popup.menu.add(0, 1100 + index, 0, label)
      }
      index++
    }

    if (forDisconnect) {
      popup.menu.add(0, 101, 0, getString(R.string.menuitem_disconnect))
    }
    else {
      popup.menu.add(0, 100, 0, getString(R.string.menuitem_rescan))
    }

    popup.show()
    popup.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener { item ->
      when (item.itemId) {
        100 -> {
          connectTargetAddress = null
          startWithPermission(Constants.REQ_DEFINED_BLUETOOTH)
        }
        101 -> {
          bleService?.gattDisconnectAll()
        }
        else -> {
          val at = item.itemId - 1100
          // Choosing the device that is already current does nothing.
          if (at < devlist.size && devlist[at] != bleService?.currentAddress) {
            // Only a failed start is reported here; a started connect waits for the status
            // broadcast.
            if (bleService?.gattConnect(devlist[at]) != true) {
              bleStatusUpdate(BleStatus.INVALID)
            }
            // wait for bleStatus update by gatt connection
          }
        }
      }
      true
    })
  }

  /**
   * Local status changes use the same action the receiver listens for, so they are handled in the
   * same place as status broadcasts.
   */
  private fun bleStatusUpdate(status: BleStatus) {
    val intent = Intent(BleConstants.BLE_STATUS_UPDATE)
    intent.putExtra(BleConstants.EXTRA_STATUS, status.name)
    sendBroadcast(intent)
  }

  private fun bleStartAuto() {
    // the auto link also starts without a saved address
    startAutoLink = true
    bleStatusUpdate(BleStatus.STOP)
  }

  private fun startscan(addr: String?) {
    // The old results are dropped before scanning, so devScanList only holds devices of the new
    // scan.
    devScanList.clear()
    blescan.start(addr)
  }

  private fun stopscan(stop: BleStatus) {
    blescan.stop(stop)
  }

  /**
   * Rebuilds the shared devScanList with connected or bonded devices first and then scan results,
   * skipping duplicates. It returns that same list object. For example, connected [A] and scanned
   * [A, B] give [A, B].
   */
  private fun getBleScanResultDeviceList(): ArrayList<String> {
    devScanList.clear()
    getConnectedDeviceList().forEach {
      if (!devScanList.contains(it)) {
        devScanList.add(it)
      }
    }
    blescan.deviceList().forEach {
      if (!devScanList.contains(it.device.address)) {
        devScanList.add(it.device.address)
      }
    }
    return devScanList
  }

  /**
   * Only connected GATT devices and bonded devices whose name contains "velvilio", case ignored,
   * are listed; devices with no name are skipped. The list stays empty without the connect
   * permission.
   */
  private fun getConnectedDeviceList(): ArrayList<String> {
    val connectlist = ArrayList<String>()
    if (bleService?.checkBleConnectPermission() == true) {
      (getSystemService(BLUETOOTH_SERVICE) as BluetoothManager).let {bluetoothManager ->
        bluetoothManager.getConnectedDevices(BluetoothProfile.GATT)?.forEach() { device ->
          device.name?.let {
            if (it.contains(BleConstants.BLE_DEVICE_NAME_LOWERCASE, ignoreCase = true) && !connectlist.contains(device.address)) {
              connectlist.add(device.address)
            }
          }
        }
        bluetoothManager.adapter?.let { adapter ->
          adapter.bondedDevices?.let {
            it.forEach() { device ->
              device.name?.let {
                if (it.contains(BleConstants.BLE_DEVICE_NAME_LOWERCASE, ignoreCase = true) && !connectlist.contains(device.address)) {
                  connectlist.add(device.address)
                }
              }
            }
          }
        }
      }
    }
    return connectlist
  }

  //
  // establishment connection to the velvilio
  //
  fun startWithPermission(requestCode: Int) {
    packageManager.takeIf { it.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) }?.also {
      // REQ_DEFINED_BLUETOOTH asks for the connect permissions and leads to the Bluetooth enable
      // prompt; REQ_DEFINED_BLESCAN asks for the scan permission and leads to a scan, and falls
      // back to REQ_DEFINED_BLUETOOTH while the connect permission is missing.
      when (requestCode) {
        Constants.REQ_DEFINED_BLUETOOTH -> {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android S the runtime BLUETOOTH_CONNECT permission is requested along with the
            // older ones.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_CONNECT), requestCode)
          }
          else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN), requestCode)
          }
        }
        Constants.REQ_DEFINED_BLESCAN -> {
          if (bleService?.checkBleConnectPermission() == true) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
              ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.BLUETOOTH_SCAN), requestCode)
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
              // Before Android S the scan needs a location permission: fine from Q and coarse
              // below it.
              ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), requestCode)
            }
            else {
              ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), requestCode)
            }
          }
          else {
            startWithPermission(Constants.REQ_DEFINED_BLUETOOTH)
          }
        }
      }
    } ?: run {
      // Without BLE support the status becomes INVALID and the user is told why.
      bleStatusUpdate(BleStatus.INVALID)
      Snackbar.make(findViewById(R.id.container), getString(R.string.ble_invalid), Snackbar.LENGTH_LONG).show()
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    (grantResults.isNotEmpty() && grantResults.firstOrNull { it != PackageManager.PERMISSION_GRANTED } == null).also {
      when (requestCode) {
        Constants.REQ_DEFINED_BLUETOOTH -> {
          if (it) {
            Prefiles.putBoolean(Constants.PREFS_PERMISSION_ENABLE, true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
              // On Android S and later the connect permission is checked again through the service
              // before the enable prompt; a null bleService also takes the snackbar path.
              bleService?.checkBleConnectPermission()?.takeIf { it }?.let {
                requestBluetoothEnable.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
              } ?: run {
                Snackbar.make(findViewById(R.id.container), getString(R.string.ble_connect_invalid), Snackbar.LENGTH_SHORT).show()
                return@onRequestPermissionsResult
              }
            }
            else {
              requestBluetoothEnable.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
            }
          }
          else {
            Snackbar.make(findViewById(R.id.container), getString(R.string.bluetooth_invalid), Snackbar.LENGTH_SHORT).show()
          }
        }
        Constants.REQ_DEFINED_BLESCAN -> {
          if (it) {
            // The scan searches for the target address, which may be null.
            startscan(connectTargetAddress)
          }
          else {
            Snackbar.make(findViewById(R.id.container), getString(R.string.ble_scan_invalid), Snackbar.LENGTH_SHORT).show()
            // If the scan permission is denied, the flow still tries to connect from the connected
            // and bonded devices.
            doBleConnect()
          }
        }
      }
    }
  }

  /**
   * Registered as a field so it exists before the activity starts. On RESULT_OK a known target is
   * connected directly; if it is missing or the connect does not start, the target is cleared and
   * a scan is requested.
   */
  private val requestBluetoothEnable = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {result ->
    if (result.resultCode == Activity.RESULT_OK) {
      connectTargetAddress?.let {
        if (bleService?.gattConnect(it) == true) {
          return@registerForActivityResult
        }
      }
      connectTargetAddress = null
      startWithPermission(Constants.REQ_DEFINED_BLESCAN)
    }
    else {
      bleStatusUpdate(BleStatus.INVALID)
      Snackbar.make(findViewById(R.id.container), getString(R.string.bluetooth_disable), Snackbar.LENGTH_LONG).show()
    }
  }

  /**
   * Picks a device from the rebuilt list. A target found in the list is connected. With no target,
   * a list of exactly one is connected. Any other case sets DISCONNECT and shows the list with a
   * rescan item. For example, no target and [A, B] gives the popup, and target X with list [A]
   * also gives the popup.
   */
  private fun doBleConnect() {
    val scanDevices = getBleScanResultDeviceList()
    if (scanDevices.isNotEmpty()) {
      if (connectTargetAddress != null) {
        scanDevices.firstOrNull() { it == connectTargetAddress }?.let {
          if (bleService?.gattConnect(it) != true) {
            bleStatusUpdate(BleStatus.INVALID)
          }
          return
        }
      }
      else if (scanDevices.size == 1) {
        if (bleService?.gattConnect(scanDevices[0]) != true) {
          bleStatusUpdate(BleStatus.INVALID)
        }
        return
      }
    }
    bleStatusUpdate(BleStatus.DISCONNECT)
    showBleDevicePopupMenu(scanDevices, false)
  }

  //
  // Broadcast Receiver
  //
  private val broadcastReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      when (intent.action) {
        BleConstants.BLE_NOTIFY_DEVICE_EMULATE -> {
          // The extra defaults to true, so the emulation sequence runs unless the sender passes
          // false, and only when an emulated device is set.
          if (intent.getBooleanExtra(Constants.EXTRA_VALUEPARA, true) && GlobalSetting.emulDevice != null) {
            getEmulDevice()
          }
        }
        BleConstants.BLE_STATUS_UPDATE -> {
          intent.getStringExtra(BleConstants.EXTRA_STATUS)?.let {
            it ->
            val stat = BleStatus.values().firstOrNull { s -> s.name == it } ?: return

            ivBleStatusView?.update(stat)

            // STOP is handled even when devStatus is already STOP, so the auto link started by
            // bleStartAuto can always begin.
            if (stat == BleStatus.STOP) {
              devStatus = stat
              if (startAutoLink) {
                startAutoLink = false

                CoroutineScope(Dispatchers.Main).launch() {
                  var counter = 30        // 30 * 100ms, the delay time for get the BLE service
                  while (bleService == null && counter > 0) {
                    delay(100)
                    counter--
                  }
                  // A counter still above zero means the service bound within about 3 seconds.
                  if (counter > 0) {
                    // The saved address may be missing, and then the scan and doBleConnect run
                    // without a target.
                    connectTargetAddress = Prefiles.getString(Constants.PREFS_VELVILIO_ADDRESS)
                    startWithPermission(Constants.REQ_DEFINED_BLESCAN)
                  }
                  else { // get service failure
                    bleStatusUpdate(BleStatus.INVALID)
                  }
                }
              }
              return
            }

            if (devStatus == stat) {
              return //no need to update
            }

            devStatus = stat
            // Any new status ends an auto link that has not started yet.
            startAutoLink = false
            when (stat) {
              BleStatus.SCANSTOP -> {
                // When a scan ends, doBleConnect decides between connecting and showing the device
                // list.
                doBleConnect()
              }
              BleStatus.CONNECTFAIL -> {
                // A failed connect drops the target and scans again, so the next choice comes from
                // fresh results.
                connectTargetAddress = null
                startWithPermission(Constants.REQ_DEFINED_BLESCAN)
              }
              else -> {}
            }
          }
        }
        BleConstants.BLE_GATT_GETDATA -> {
          val uuid = intent.getStringExtra(BleConstants.EXTRA_UUID)
          val data = intent.getByteArrayExtra(BleConstants.EXTRA_BYTEARRAY)
          if (uuid != null && data != null) {
            getReportData(uuid, data)
          }
        }
        Constants.USER_SET_VIBRATOR -> {
          // A missing extra sets amplitude 0; the vibrator runs once at the new level and the
          // level is saved.
          vib.amp = intent.getIntExtra(Constants.EXTRA_VALUEPARA, 0)
          vib.run()
          Prefiles.putInt(Constants.PREFS_VIBRATE_AMPLITUDE, vib.amp)
        }
        Constants.USER_PLAY_VIBRATOR -> {
          vib.run()
        }
        Constants.NOTIFY_LOAD_CHOOSEDECK -> {
          // The old deck is removed first, then a new one is built for the current cstPageId, or
          // the default background is shown for 0.
          if (deckFragment != null) {
            supportFragmentManager.beginTransaction().remove(deckFragment!!).commitNow()
            deckFragment = null
          }
          if (GlobalSetting.cstPageId != 0) {
            deckFragment = DeckFragment.newInstance(GlobalSetting.cstPageId)
            supportFragmentManager.beginTransaction().replace(R.id.container, deckFragment!!).commitNow()
          }
          else {
            ivBackground.setImageResource(R.drawable.backdefault)
          }
          drawerLayout.closeDrawers()
        }
      }
    }
  }

  /**
   * Only input report types other than CustomIn are written, and only when clear() returns true
   * and make() yields data, which goes to the report's own characteristic.
   */
  fun sendCleanReport(type: ReportType) {
    HidReport.getReportInfo(type)?.also {
      if (it.type != ReportType.CustomIn && HidReport.getReportInType().contains(it.type)) {
        reportProcessInstance[it]?.let { process ->
          if (process.clear()) {
            process.make()?.let { data ->
              bleService?.bleWriteDataReq(it.bleuuid, data)
            }
          }
        }
      }
    }
  }

  /**
   * Looks up the report by characteristic UUID; CustomOut reports are accepted without decoding,
   * other known reports return their decode result, and unknown ones return false. A malformed
   * uuid string makes UUID.fromString throw.
   */
  fun getReportData(uuid: String, bytearray: ByteArray): Boolean {
    HidReport.getReportInfo(UUID.fromString(uuid), false)?.let {
      if (it.type == ReportType.CustomOut) {
        return true
      }
      reportProcessInstance[it]?.let { process ->
        return process.decode(this, bytearray)
      }
    }
    return false
  }

  /**
   * Sets and clears bleService as the binding comes and goes; every other member reads it through
   * safe calls.
   */
  private val bleServiceConnection = object : ServiceConnection {
    override fun onServiceDisconnected(name: ComponentName) {
      bleService = null
    }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
      bleService = (service as BluetoothLeService.LocalBinder).getService()
    }
  }

  /**
   * Every write goes through bleService, so commands and reports sent while it is unbound are
   * dropped.
   */
  val devble = object : DevBle {
    override fun sendCommand(cmdarray: ByteArray) {
      bleService?.bleWriteDataReq(GattInfo.CLIENT_CHARACTERISTIC_COMMAND, cmdarray)
    }
    override fun sendReport(type: ReportType) {
      HidReport.getReportInfo(type)?.let {
        // Only input report types are sent; make() builds the bytes from the report's current
        // state.
        if (HidReport.getReportInType().contains(it.type)) {
          reportProcessInstance[it]?.make()?.let { data ->
            bleService?.bleWriteDataReq(it.bleuuid, data)
          }
        }
      }
    }
    // The do-while queues t delay writes and at least one, even when t is zero or negative; for
    // example, t = 3 gives three bleWriteDelay calls.
    override fun sendDelay(t: Int) {
      var tm = t
      do {
        bleService?.bleWriteDelay()
        tm--
      }
      while (tm > 0)
    }
  }

  /**
   * For composite devices it sends the KB_ScrollLock usage as set and then cleared, waits with one
   * delay call, and sends the set and cleared pair again.
   */
  fun getEmulDevice() {
    GlobalSetting.emulDevice?.let {
      if (it.isCompositeDevice()) {
        Usage.KB_ScrollLock.let {
          HidReport.clear(it.reportType)
          HidReport.setData(it)
          devble.sendReport(it.reportType)
          HidReport.clear(it.reportType)
          devble.sendReport(it.reportType)
          devble.sendDelay()
          HidReport.setData(it)
          devble.sendReport(it.reportType)
          HidReport.clear(it.reportType)
          devble.sendReport(it.reportType)
        }
      }
    }
  }
}
