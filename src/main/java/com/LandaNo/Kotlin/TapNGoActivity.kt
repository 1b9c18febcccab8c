/*
 * Scans for Bluetooth LE devices whose names contain "BND-" and, when one reports a signal of at
 * least -60 dBm, shows a loading view, vibrates and opens BleTapAddDevice with the current Zone
 * and the device's name and address. onCreate reads the Zone and loading view, then
 * checkPermission starts the scan directly or via onRequestPermissionsResult once fine location is
 * granted. The mScanning flag is shared by the scan callback and the timeout, so only the first
 * close device is acted on.
 */
package com.LandaNo.Kotlin

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.LandaNo.R
import com.LandaNo.Zone
import com.LandaNo.BleTapAddDevice
import com.LandaNo.ZonesActivity
import kotlin.LazyThreadSafetyMode

class TapNGoActivity : Activity() {

    private val MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 233
    /**
     * Built on first access without locking; every access here happens on the main thread.
     */
    private val bluetoothAdapter: BluetoothAdapter? by lazy(LazyThreadSafetyMode.NONE) {
        val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothManager.adapter
    }
    /**
     * Scan timeout in milliseconds: 300000 ms is five minutes.
     */
    private val SCAN_PERIOD: Long = 300000
    /**
     * True only while a scan runs and no device has been taken; later callback results are ignored
     * once it is false.
     */
    var mScanning = false
    lateinit var currentZone: Zone
    lateinit var loadingScreen: RelativeLayout

    /**
     * Scan devices
     */
    private val leScanCallback: BluetoothAdapter.LeScanCallback =
            BluetoothAdapter.LeScanCallback { device, rssi, scanRecord ->
                runOnUiThread {
                    // A device with no name is skipped before contains is reached.
                    if (!device.name.isNullOrEmpty() && device.name.contains("BND-") && mScanning) {
                        println("SSS>${device.name}" + " RSSI=$rssi")
                        // -60 dBm or stronger counts as a tap; for example -55 passes, while -70
                        // is only logged.
                        if (rssi >= -60) {
                            loadingScreen.visibility = View.VISIBLE
                            viberate()
                            // Cleared before the delay, so results arriving in the next 600 ms
                            // cannot start a second activity.
                            mScanning = false
                            Handler().postDelayed({
                                Log.i("tag", "This'll run 600 milliseconds later")
                                val intent = Intent(this, BleTapAddDevice::class.java)
                                intent.putExtra("Zone", currentZone)
                                intent.putExtra("DeviceName", device.name)
                                intent.putExtra("DeviceAddress", device.address)
                                startActivity(intent)
                            }, 600)
                        }
                    }
                }
            }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tap_ngo)
        // The cast throws if the launching Intent carries no "Zone" extra.
        currentZone = intent.getSerializableExtra("Zone") as Zone
        loadingScreen = findViewById<RelativeLayout>(R.id.discovering)!!
        // Runs last because the scan callback reads currentZone and loadingScreen.
        checkPermission()
    }

    /**
     * Lifecycle
     */
    override fun onPause() {
        println("SSS IN onpause Front")
        bluetoothAdapter?.stopLeScan(leScanCallback)
        super.onPause()
    }

    override fun onBackPressed() {
        startActivity(Intent(this, ZonesActivity::class.java))
        super.onBackPressed()
    }

    /**
     * Check (request) permission
     */
    fun checkPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // When a rationale should be shown, nothing is requested and no scan starts.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION)
            }
        } else {
            println("SSS Permisson granted already")
            scanLeDevice(true)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Scans only when this request code returns with its first result granted; an empty result
        // array is ignored.
        if (requestCode == MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            println("SSS PERMISSION GRANTED")
            scanLeDevice(true)
        }
    }

    /**
     * Scan
     */
    private fun scanLeDevice(enable: Boolean) {
        println("SSS Start scanning devices...")
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            Handler().postDelayed({
                mScanning = false
                bluetoothAdapter?.stopLeScan(leScanCallback)
            }, SCAN_PERIOD)
            mScanning = true
            bluetoothAdapter?.startLeScan(leScanCallback)
        } else {
            mScanning = false
            bluetoothAdapter?.stopLeScan(leScanCallback)
        }
    }

    /**
     * Vibrate
     */

    fun viberate() {
        val v = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // VibrationEffect needs API 26; older versions use the duration-only call, both for 300
        // ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            v.vibrate(300)
        }
    }

}
