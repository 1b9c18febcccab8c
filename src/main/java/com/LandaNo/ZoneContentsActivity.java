/*
 * Shows the devices of one zone in a grid, loaded from the local device database, and opens a
 * device's own screen when it is tapped and is reachable over BLE, over the cloud, or is a Weather
 * entry on one of three listed phones. When the inherited BLE service reports ready, a repeating
 * background scan matches advertised addresses against stored addresses, marks each device as
 * BLE-connected or cloud mode, and then refreshes the grid. A tap stops pending updates,
 * unregisters the BLE service and hands off to the device. The GATT callbacks and
 * onActionCommandsTaskComplete then save the device and release selected_dev, while mIsProcessing
 * blocks BLE taps until the work is done.
 */
package com.LandaNo;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.CONFIG;
import com.LandaNo.BTtask.OnBTScanCompleteListener;
import com.LandaNo.Device.Blind.TimerActivity;
import com.LandaNo.Device.Device;
import com.LandaNo.Device.WeatherHideTests.Weather;
import com.LandaNo.Device.WifiConnectionActivity;
import com.LandaNo.Kotlin.TapNGoActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.igloo.adapters.DeviceListAdapter;
import com.igloo.asynctask.CloudChecking;
import com.igloo.db.DeviceDB;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ZoneContentsActivity extends BaseBleServiceActivity implements OnBTScanCompleteListener {

	private final String TAG = "SSS "+ZoneContentsActivity.class.getSimpleName();
	private ZoneContentsActivity thisActivity = this;
	/**
	 * Replaced by putDevice. Grid positions index into it, and both the UI thread and the scan
	 * task's background thread read and change the Device objects it holds.
	 */
	private List<Device> devices = new ArrayList<>();
	private Context context = this;
	private Zone zone;
	/**
	 * True during the one-second start-up guard and from a tap until the action completes. It
	 * blocks only taps on BLE-connected devices, not cloud or weather taps.
	 */
	private boolean mIsProcessing = false;
	private DeviceListAdapter deviceAdapter;

	private GridView list;
	private DeviceDB deviceDB;
	private boolean mScanning;
	boolean clicked = false;

	/**
	 * Parallel to ble_devices_rssi: entry i of one belongs to entry i of the other. The two are
	 * always appended together in the scan callback and cleared together when a scan starts.
	 */
	private ArrayList<BluetoothDevice> ble_devices = new ArrayList<BluetoothDevice>();
	private ArrayList<Integer> ble_devices_rssi=new ArrayList<Integer>();
	private CloudChecking cloudCheck;
	public static boolean cloud_Connectivity;
	private ProgressBar pbProtection;
	private Device selected_dev; //important to interact with instruction doer

	Animation fadingEffects;
	private  scanLeDeviceTask scanLeTask;

	/**
	 * Drives the repeating scan. onPause and onBackPressed clear this handler and the two below.
	 */
	private Handler scanHandler = new Handler();
	Handler updateDevHandler = new Handler();
	Handler runUpdate = new Handler();

	private Runnable updateData = new Runnable() {
		public void run() {

			if (!mIsProcessing ) {


			}
		}
	};

	/**
	 * Public hook so other code can redraw the grid after it changes a device held in devices.
	 */
	public void notifyDeviceChanges() {
		deviceAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_zone_contents);
		//turn off wifi
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		if (null != wifiManager) {
			wifiManager.setWifiEnabled(false);
		}

		// The launching intent must carry a Zone, because zone.getName() below dereferences it.
		zone = (Zone) this.getIntent().getSerializableExtra("Zone");
		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
		TextView txtTitle = findViewById(R.id.headerTitle);
		ImageButton addNewDevice = findViewById(R.id.addNewDevice);

		txtTitle.setText(zone.getName());
		txtTitle.setTypeface(font);

		deviceDB = new DeviceDB(context);
		// Settings returns here with "Rename" and "device_id"; an empty name keeps the old one.
		String rename = getIntent().getStringExtra("Rename");
		if (rename != null && !rename.isEmpty()) {
			deviceDB.open();
			// Needs a numeric "device_id" extra alongside "Rename". A missing or non-numeric id
			// makes parseInt throw.
			deviceDB.updateDeviceName(Integer.parseInt(getIntent().getStringExtra("device_id")), rename);
			deviceDB.close();
		}
		list = findViewById(R.id.lists);
		pbProtection = findViewById(R.id.pbProtection);


		// Runs before the listeners are attached. It may launch the add-device flow when the zone
		// is empty.
		putDevice();
		new updateWeatherTask().execute();
		list.setOnItemClickListener(item_listener);
		addNewDevice.setOnClickListener(addNewDeviceButtonClicked);
		registerForContextMenu(list);
		cloudCheck = new CloudChecking(this);
		final Handler handler = new Handler();
		// Shows the progress bar and sets mIsProcessing for 1000 ms, so taps on BLE-connected
		// devices are ignored until endScreenProtection runs.
		onScreenProtection();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				endScreenProtection();
			}
		}, 1000);
		// Turns off StrictMode checks for the main thread, so network or disk work done on it is
		// neither reported nor penalized.
		StrictMode.ThreadPolicy policy = new
				StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

	}

	/**
	 * True only when this phone's id equals one of three fixed ids. onItemClick uses it to let a
	 * Weather entry open with no BLE or cloud link.
	 */
	private boolean checkIfWeatherTestDevice(){
		return CONFIG.MOBILE_INFO.UUID.equals("c90095d6db8a776c") ||
				           CONFIG.MOBILE_INFO.UUID.equals("fb1beebf615e368e") ||
				           CONFIG.MOBILE_INFO.UUID.equals("4b114e3413c29f27");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onRestart() {
		// Relaunches with the same intent, so the new instance reloads from the database. It also
		// carries the same extras, which means a "Rename" extra is applied again.
		super.onRestart();
		this.startActivity(this.getIntent());
	}

	@Override
	public void onCreateContextMenu(
			ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_device_menu, menu);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Takes the adapter's row id as the index into devices.
		final Device device = devices.get((int) info.id);

		String type = device.getType();
		// Both cloud items are disabled unless the type is in CONFIG.WIFIABLE_DEVICE_TYPES.
		// Otherwise only the item that would change the state stays enabled; for example, a device
		// whose flag is "On" offers only turnOffCloud.
		boolean wifiConnectable = false;
		for (String wifiType : CONFIG.WIFIABLE_DEVICE_TYPES)
			if (type.equals(wifiType)) {
				wifiConnectable = true;
				break;
			}
		if (!wifiConnectable) {
			menu.findItem(R.id.turnOnCloud).setEnabled(false);
			menu.findItem(R.id.turnOffCloud).setEnabled(false);

		} else if (device.getIsCloudConnected().equals("On"))
			menu.findItem(R.id.turnOnCloud).setEnabled(false);
		else
			menu.findItem(R.id.turnOffCloud).setEnabled(false);

		Log.e(TAG, "onCreateContextMenu: type: "+type );
		// Timers are offered only for these three types.
		if (type.equals("Blind MultiChannel") ||
			type.equals("Blind") ||
			type.equals("Thermostat")) {
			menu.findItem(R.id.AddTimer).setEnabled(true);
		} else {
			menu.findItem(R.id.AddTimer).setEnabled(false);
		}

		// Opening the menu drops any pending update callbacks.
		runUpdate.removeCallbacksAndMessages(null);
		updateDevHandler.removeCallbacksAndMessages(null);

	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Both cloud items share one branch: the flag becomes "On" or "Off" depending on which
		// item was picked and is saved to the database, but the grid is not redrawn here. The
		// timer item passes a new Device built from the selected one, together with the zone.
		final Device device = devices.get((int) ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id);
		switch (item.getItemId()) {
			case R.id.turnOnCloud:
			case R.id.turnOffCloud:
				device.setIsCloudConnected(item.getItemId() == R.id.turnOnCloud ? "On" : "Off");
				deviceDB.open();
				deviceDB.updateDevice(device);
				deviceDB.close();
				return true;
			case R.id.AddTimer:
				Intent intent = new Intent(context, TimerActivity.class);
				intent.putExtra("Device", new Device(device));
				intent.putExtra("Zone", zone);
				startActivity(intent);
				return true;
		}
		return super.onContextItemSelected(item);
	}

	AdapterView.OnItemClickListener item_listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The grid position is used directly as the index into devices.
			selected_dev = devices.get(position);


			// && binds tighter than ||, so the test reads (BLE-connected and idle) or cloud flag 1
			// or test-phone Weather. For example, a cloud-mode device opens even while
			// mIsProcessing is true.
			if (selected_dev.isConnected() && !mIsProcessing ||
					selected_dev.isCloudInternetConnected()==1 ||
					(selected_dev.getType().equals("Weather") && checkIfWeatherTestDevice())
					) // if it is connected





			{
				runUpdate.removeCallbacksAndMessages(null);
				updateDevHandler.removeCallbacksAndMessages(null);

				// Stays true until onActionCommandsTaskComplete clears it, which blocks further
				// BLE taps in the meantime.
				mIsProcessing = true;

				switch ( selected_dev.getType()   )
				{
					// Weather opens at once, with no fade.
					case "Weather":
						//close all BLE services
						unRegisterService();
						selected_dev.toDeviceActivity(context, thisActivity, zone);
						break;
					default:
						Log.d(TAG, "onItemClick: SSS IN Default case");
						// Both branches run the same steps: unregister the BLE service, fade the
						// tile for 500 ms, and open the device screen 500 ms later. Only the log
						// text differs.
						if (  selected_dev.isCloudInternetConnected()!=1 )
				        {
							//close all BLE services
							unRegisterService();

							mIsProcessing = true;
							fadingEffects = AnimationUtils.loadAnimation(context, R.anim.fade);
							fadingEffects.setFillAfter(true);
							fadingEffects.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
									Log.e(TAG, "onAnimationStart: ");
								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									Log.e(TAG, "onAnimationEnd: ");
								}
							});
							Handler handler = new Handler();
							// The delay equals the fade length, so navigation happens once the
							// fade ends. selected_dev is read when the runnable runs, not when it
							// is posted.
							handler.postDelayed(new Runnable() {
								public void run() {
									Log.d(TAG, "run: SSS if section device = "+ selected_dev.toString());
									selected_dev.toDeviceActivity(context, thisActivity, zone);
								}
							}, 500);
							selected_dev.animationEffects(fadingEffects, 500);


				        }
						else
				        {
							//close all BLE services
							unRegisterService();

							mIsProcessing = true;
							fadingEffects = AnimationUtils.loadAnimation(context, R.anim.fade);

							fadingEffects.setFillAfter(true);
							fadingEffects.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
									Log.e(TAG, "onAnimationStart: ");
								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									Log.e(TAG, "onAnimationEnd: ");
								}
							});
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {
									Log.d(TAG, "run: SSS else section device = "+ selected_dev.toString());
									selected_dev.toDeviceActivity(context,thisActivity,zone);
								}
							}, 500);
							selected_dev.animationEffects(fadingEffects, 500);

						}
					break;
				}

			}
		}
	};


	View.OnClickListener addNewDeviceButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			clicked = true;
			Intent intent = new Intent(context, TapNGoActivity.class);

			intent.putExtra("Zone", zone);
			context.startActivity(intent);

		}
	};


	/**
	 * When the zone has no devices, the add-device flow starts, but the method still builds the
	 * adapter, so this screen stays underneath. The cast assumes the database returns an
	 * ArrayList.
	 */
	private void putDevice() {
		deviceDB.open();
		devices = deviceDB.getAllDevicesWithoutWeatherByZone(zone.getZoneID());
		deviceDB.close();

		if (devices.size() == 0) {
			Intent intent = new Intent(this, TapNGoActivity.class);
			intent.putExtra("Zone", zone);
			startActivity(intent);
		}


		deviceAdapter = new DeviceListAdapter(this, getApplicationContext(), (ArrayList<Device>) devices, zone);
		for(int i = 0; i<devices.size(); i++) {
			// An "Unknown" address can never match a scan result, so these devices start out
			// disconnected.
			if(devices.get(i).getDeviceAddress().equals("Unknown")) {
				devices.get(i).setIsConnected(false);
			}
		}
		list.setAdapter(deviceAdapter);
		deviceAdapter.notifyDataSetChanged();
	}

	/**
	 * Each run starts a new scan task and reposts itself 23 s later, which is longer than the
	 * longest scan of 8 × 2 s = 16 s. It stops only when scanHandler's callbacks are removed.
	 */
	private Runnable scanLeBackground = new Runnable() {
		@Override
		public void run() {
			scanLeTask = new scanLeDeviceTask();
			scanLeTask.execute(true);
			scanHandler.postDelayed(scanLeBackground, 23000);
		}
	};

	private BluetoothAdapter.LeScanCallback mLeScanCallback =
			new BluetoothAdapter.LeScanCallback() {
				@Override
				public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
					// Hands each result to the UI thread before changing the lists. indexOf
					// compares devices by address, so only the first sighting and its RSSI are
					// kept.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (ble_devices.indexOf(device) < 0) {
								ble_devices.add(device);
								ble_devices_rssi.add(rssi);

							}
						}

					});
				}
			};


	/**
	 * With true it scans and matches devices; with false it only stops the scan, and only on API
	 * 22 and below.
	 */
	private class scanLeDeviceTask extends AsyncTask<Boolean, Void, Void> {

		BluetoothLeScanner leScanner;

		@Override
		protected Void doInBackground(Boolean... params) {
			if (params[0]) {
				mScanning = true;
				// Counts the devices still waiting for a match. For example, three devices with
				// one "Unknown" address give 2, and the loop can end early once both are matched.
				int found_count = 0;
				ble_devices.clear();
				ble_devices_rssi.clear();

				for (Device dev : devices) {
					if (Device.NoBluetoohSupDev.contains(dev.getType()) || dev.getDeviceAddress().equals("Unknown")) {
						dev.setIsConnected(false);
						continue;
					}
					found_count++;
					dev.setIsConnected(false);
				}
				mBluetoothAdapter.startLeScan(mLeScanCallback);
				Log.d(TAG, "doInBackground : scanLeDevice start scan");
				try {
					// Runs up to 8 rounds, each after a 2 s wait, so later rounds see results
					// gathered meanwhile.
					for (int scanAttempt = 0; scanAttempt < 8; scanAttempt++) {

						Thread.sleep(2000);
						// Devices already matched are skipped. For each other device, every
						// mismatch sets cloud mode and a match sets BLE mode and breaks out, so a
						// device ends in BLE mode only when its address was seen. Devices left out
						// of found_count also go through here and get cloud flag 1.
						for (Device dev : devices) {
							if (dev.isConnected())
								continue;
							else if(ble_devices.size()!=0) {
								for (int i = 0; i < ble_devices.size(); i++) {
									if(ble_devices.get(i).getName() != null) {
										Log.e(TAG, "doInBackground: BLE device:" + ble_devices.get(i).getName() + ble_devices.get(i).getAddress() + " vs DB " + dev.getName() + dev.getDeviceAddress());
									}
									if (dev.getDeviceAddress().equals(ble_devices.get(i).getAddress())) {
										Log.e(TAG, "doInBackground: matched BLE:" + dev.getName());
										dev.setIsConnected(true);
										dev.setIsCloudInternetConnected(0);
                                        dev.setRssi(ble_devices_rssi.get(i));
										found_count--;

										break;
									} else {
										dev.setIsConnected(false);
										dev.setIsCloudInternetConnected(1);

									}
								}
							}
                                else{
                                    {
										System.out.println("SSS no ble device found so set it for wifi mode "+dev.toString());
                                        dev.setIsConnected(false);
                                        dev.setIsCloudInternetConnected(1);
                                    }
								}
						}
						// Every countable device has matched, so the remaining rounds are skipped.
						if (found_count == 0)
                        {
							break;
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				mScanning = false;

				if (mBluetoothAdapter != null) {
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
				}
			} else {

				mScanning = false;
				if (CONFIG.MOBILE_INFO.API_VERSION <= Build.VERSION_CODES.LOLLIPOP_MR1) {
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread and recomputes the connected flags from the final scan lists.
			connecting_devices();
		}

		@Override
		protected void onCancelled() {
		}
	}

	@Override
	public void onBleGattConnect()
	{
		super.onBleGattConnect();
	}
	@Override
	public void onBleGattDisconnect() {

		super.onBleGattDisconnect();
	}

	@Override
	public void onBleGattDataReceived(String rData) {

		super.onBleGattDataReceived(rData);
	}

	/**
	 * Expects selected_dev to have been set by a tap. It starts that device's action through the
	 * inherited instruction doer and completion listener.
	 */
	@Override
	public void onBleGattServiceDiscovered()
	{
		super.onBleGattServiceDiscovered();
		Log.d(TAG, "onReceive: selected_dev" + selected_dev.getName());
		selected_dev.onGridClickAsynctask(context, bleInstrDoer, bleAsyncTaskCompleteListener);
	}

	/**
	 * On success the device is saved, the grid is redrawn, processing is cleared, the BLE service
	 * is closed and selected_dev is released. On failure selected_dev is kept and only the toast,
	 * spinner, flag and service close run.
	 */
	@Override
	public void onActionCommandsTaskComplete(boolean success, String result) {
		if (success)
		{
			deviceDB.open();
			deviceDB.updateDevice(selected_dev);
			deviceDB.close();

			selected_dev.closePBConnecting();

			deviceAdapter.notifyDataSetChanged();
			mIsProcessing = false;

			bleServiceClose();
            cleanSelectedDev();

		} else
		{
			Toast.makeText(context, "Action Task failed, selected_dev:"+selected_dev.getName(),Toast.LENGTH_SHORT).show();
			selected_dev.closePBConnecting();
			mIsProcessing = false;

			bleServiceClose();

		}
	}

	private void cleanSelectedDev() {
		selected_dev = null;
	}

	@Override
	public void onBTScanComplete() {
		deviceAdapter.notifyDataSetChanged();
	}

	@Override
	public ArrayList<BluetoothDevice> getBleDevices() {
		return ble_devices;
	}

	@Override
	public List<Device> getDBDevices() {

		return devices;
	}

	// @!# !! Important to interact with instruction doer
	@Override
	public Device getDevice()
	{
		return selected_dev;
	}

	@Override
	public void setProcesing(boolean proc) {
		mIsProcessing = proc;
	}

	@Override
	public void bluetoothServiceReady(boolean isReady) {

		if (isReady)
		{
			// Starts the repeating scan loop at once.
			scanHandler.post(scanLeBackground);
		} else
		{
			Toast.makeText(context, "Bluetooth service not available. \nPlease check if you allowed this app access the bluetooth service.", Toast.LENGTH_LONG).show();
		}

	}

	public void addWifiOnClick(View view) {
		// Opens Wi-Fi setup for this zone.
		Intent intent = new Intent(mContext, WifiConnectionActivity.class);
		intent.putExtra("Zone", zone);
		startActivity(intent);
	}


	/**
	 * Rebuilds isConnected from scratch: every device is reset, then a device is marked connected
	 * if its name contains "Demo" or its address appears in ble_devices. The cloud flags set by
	 * the scan are left as they are.
	 */
	private void connecting_devices() {
		for (int i = 0; i < devices.size(); i++) {
			devices.get(i).setIsConnected(false);
		}

		// set device connected
		for (int i = 0; i < devices.size(); i++)

		{
			if (devices.get(i).getName().contains("Demo")) {
				devices.get(i).setIsConnected(true);
			}

			for (int j = 0; j < ble_devices.size(); j++) {
				if (devices.get(i).getDeviceAddress().equals(ble_devices.get(j).getAddress())) {
					devices.get(i).setIsConnected(true);
				}
			}


		}
		deviceAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns the first Weather device, or null if the zone has none.
	 */
	public Weather getZoneWeather() {
		for (Device dev:devices)
			if (dev.getType().equals("Weather"))
				return (Weather) dev;
		return null;
	}


	/**
	 * Starts one weather request per Weather device. Volley delivers the listeners on the main
	 * thread, so the adapter refreshes there run on the UI thread.
	 */
	class updateWeatherTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			for (int i = 0; i < devices.size(); i++)
				if(devices.get(i).getType().equals("Weather")) {
					final Weather w = (Weather) devices.get(i);
					w.updateWeather(context, zone, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							w.saveWeather(context, response.toString());
							deviceAdapter.notifyDataSetChanged();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							w.saveUnavailableInfo(context);
							deviceAdapter.notifyDataSetChanged();
						}
					});
				}
			return null;
		}
	}

	private void onScreenProtection() {
		mIsProcessing = true;
		pbProtection.setVisibility(View.VISIBLE);
	}

	private void endScreenProtection() {
		mIsProcessing = false;
		pbProtection.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Wi-Fi, turned off in onCreate, is turned back on only when another app's activity is on
		// top. Leaving for another screen of this app keeps it off.
		if (isApplicationSentToBackground(this)) {
			WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			mWifiManager.setWifiEnabled(true);
		}
		// Clearing all three handlers here stops the repeating scan whenever the screen pauses.
		updateDevHandler.removeCallbacksAndMessages(null);
		runUpdate.removeCallbacksAndMessages(null);
		scanHandler.removeCallbacksAndMessages(null);
	}

	public boolean isApplicationSentToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List< ActivityManager.RunningTaskInfo > tasks = am.getRunningTasks(1);
		// Returns false when the task list is empty.
		return !tasks.isEmpty() && !tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		Intent intent = new Intent(this, ZonesActivity.class);
		updateDevHandler.removeCallbacksAndMessages(null);
		runUpdate.removeCallbacksAndMessages(null);
		scanHandler.removeCallbacksAndMessages(null);

		// cancel(false) lets a running scan finish its sleep loop. AsyncTask then calls
		// onCancelled instead of onPostExecute, so connecting_devices is skipped.
		if (scanLeTask != null && scanLeTask.getStatus().equals(AsyncTask.Status.RUNNING))
			scanLeTask.cancel(false);

		startActivity(intent);
	}


	public  List<Device> getDevices()
	{
		// Returns the live list, so callers see and affect the grid's data.
		return this.devices;
	}


}
