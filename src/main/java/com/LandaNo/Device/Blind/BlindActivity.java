/*
 * Drives the control screen for a motorised blind: the up, down, stop and optional light buttons
 * send commands either over BLE through the base activity's instruction runner or through the
 * cloud, using IoTHandler's MQTT session and Volley POSTs. onCreate builds the views and reads the
 * zone from the intent, then onCreateInit picks the transport from the device's cloud flag. BLE
 * results come back through the on...TaskComplete callbacks, which clear the busy state that
 * onConnecting sets. While mIsProcessing is set, BLE button clicks are ignored. The hub id that
 * onCreateInit stores in preferences feeds the Alexa upload to S3, the Google Assistant calls and
 * the cloud ID page.
 */
package com.LandaNo.Device.Blind;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.CONFIG;
import com.Login.AppHelper;
import com.Network.MyVolley;
import com.PreferenceHelper;
import com.LandaNo.Device.Device;
import com.LandaNo.Device.DeviceBaseBleActivity;
import com.LandaNo.Device.WeatherHideTests.Weather;
import com.LandaNo.R;
import com.LandaNo.RestApiClient;
import com.LandaNo.Zone;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
Blind device screen with two variants:
a. Single Channel
b. Multiple Channels

Common features and attributes of the blind screens are defined in this activity.
 */
public class BlindActivity extends DeviceBaseBleActivity {
    /**
     * Log tag for this activity; subclasses get their own class name in it because getClass() is
     * resolved at run time.
     */
    final String TAG = this.getClass().getSimpleName() + "SSS";

    /**
     * Command strings passed both to connectingOperationBle and to ioTHandler.publish, so both
     * transports use the same words.
     */
    protected static final String STOP = "STOP";
    protected static final String UP = "UP";
    protected static final String DOWN = "DOWN";
    /**
     * Values for the name field; several methods only touch the light button and its spinner when
     * name equals SINGLE_CHANNEL_ACTIVITY.
     */
    public static final String SINGLE_CHANNEL_ACTIVITY = "Single Channel Blind Activity";
    public static final String MULTI_CHANNEL_ACTIVITY = "Multi Channel Blind Activity";

    /**
     * Read from the "Zone" intent extra in onCreate; onCreate, onCreateInit, setOutsideTemperature
     * and enableAlexa all dereference it without a null check.
     */
    Zone zone;

    protected RelativeLayout settingPage;//views for setting page
    protected EditText title;
    protected RelativeLayout middle_row_layout;
    protected View spaceUpMid;
    protected View spaceMidDown;

    protected RelativeLayout lightButtonLayout;
    protected RelativeLayout upButtonLayout;
    protected RelativeLayout downButtonLaytout;
    /**
     * The zone's hub, looked up in onCreateInit; when it is null, onResume does not reconnect MQTT
     * and Wi-Fi mode stops with an alert.
     */
    protected Device device_hub;

    ImageButton upButton;
    ImageButton stopButton;
    ImageButton downButton;
    ImageButton lightButton;

    ProgressBar pbLightButton;
    ProgressBar pbUpButton;
    ProgressBar pbDownButton;
    ProgressBar pbStopButton;
    protected TextView tvTitle;
    protected String name;
    protected EditText lightNameEditText;
    protected TextView lightTitleTextView;


    // views for battery info page
    protected LinearLayout batteryInfoLayout;
    /**
     * Shown on the battery page when the reported battery level is below 60.
     */
    protected String battery_replacement_message =
            "Battery health is critical.\n A CR2450 coin cell battery is required.";
    protected ImageButton batteryButton;
    protected ImageView battery_image;
    protected TextView battery_message;
    /**
     * Looping loading animation started in onCreate.
     */
    public VideoView videoview;

    /**
     * Wraps selected_dev; BLE tasks, the battery level and the name-based branches in the Google
     * Assistant methods all go through this object.
     */
    Blind selected_blind;
    protected TextView outsideTemp;
    /**
     * Static so that the static setInsideTemp can reach it; it holds the view from the most
     * recently created instance of this activity.
     */
    protected static TextView insideTemp;
    protected RadioButton rdbFah, rdbCel;
    protected Context mContext = this;
    /**
     * All devices in the zone, loaded in onCreate; setOutsideTemperature scans them for entries of
     * type "Weather".
     */
    protected List<Device> zoneDevices = new ArrayList<>();
    protected TextView hubIDTextView;
    protected TextView btIdTextView;
    /**
     * True when selected_dev.isCloudInternetConnected() returns 1; it picks the Wi-Fi branch in
     * onCreateInit and blocks connectingOperationBle.
     */
    protected boolean isOnWifiMode = false;
    // Set when onPause drops the MQTT session, so that onResume opens it again.
    private boolean mqttDropped;

    /**
     * Overlay showing the hub and Bluetooth IDs; onBackPressed closes it first.
     */
    protected RelativeLayout cloudPage;
    LinearLayout waitingscreenLayout;

    protected DialogHandler dialogHandler;

    protected IoTHandler ioTHandler;

    /**
     * Must run first in onCreate, because it sets the content view that every later findViewById
     * depends on. Subclasses can override it to load another layout and set name differently.
     */
    protected void setUpDeviceScreenUI() {
        setContentView(R.layout.activity_blind);


        pbUpButton = findViewById(R.id.pbUpButton);
        pbDownButton = findViewById(R.id.pbDownButton);
        pbStopButton = findViewById(R.id.pbStopButton);
        upButton = findViewById(R.id.bBlindUpButton);
        stopButton = findViewById(R.id.bBlindStopButton);
        downButton = findViewById(R.id.bBlindDownButton);
        lightButton = findViewById(R.id.lightButton);
        pbLightButton = findViewById(R.id.pbLightButton);
        lightButtonLayout = findViewById(R.id.lightButtonLayout);
        upButtonLayout = findViewById(R.id.upButtonLayout);
        middle_row_layout = findViewById(R.id.row_middle_layout);
        downButtonLaytout = findViewById(R.id.downButtonLayout);
        spaceUpMid = findViewById(R.id.spaceUpMid);
        spaceMidDown = findViewById(R.id.spaceMidDown);


        // One opaque blue, used to tint all four indeterminate spinners.
        int color = Color.argb(255, 28, 168, 255);

        pbUpButton.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        pbDownButton.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        pbStopButton.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        pbLightButton.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);


        tvTitle = findViewById(R.id.blind_title);
        String str = selected_dev.getDescription();
        tvTitle.setText(str);

        lightNameEditText = findViewById(R.id.ed2);
        lightTitleTextView = findViewById(R.id.lightNameTitle);


        name = SINGLE_CHANNEL_ACTIVITY;

        settingPage = findViewById(R.id.settingPage);
        title = findViewById(R.id.ed1);
        title.setText(str);

        // Channel 0's name seeds the light name field. A default such as "Channel 1" contains
        // "channel" in any case, so it is shown as "Light" instead.
        str = selected_dev.getChannelNameBasedOnIndex(0);
        if (str.toLowerCase().contains("channel")) {
            str = "Light";
        }
        lightNameEditText.setText(str);
    }

    /**
     * Builds the screen, reads the zone and its devices from the database, and starts the loading
     * video. In BLE mode it puts the up spinner into the busy state, which lasts until
     * onBleGattServiceDiscovered clears it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setUpDeviceScreenUI();

        videoview = findViewById(R.id.videoView);
        // Loops the loading video for as long as it is visible.
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
        Uri uri =
                Uri.parse(
                        "android.resource://"
                                + getPackageName()
                                + "/" + R.raw.blind_loading);
        videoview.setVideoURI(uri);
        videoview.setVisibility(View.VISIBLE);
        videoview.start();

        dialogHandler = new DialogHandler(this);

        waitingscreenLayout = findViewById(R.id.waitingscreenLayout);


        cloudPage = findViewById(R.id.cloudPage);


        outsideTemp = findViewById(R.id.outsideTemp);
        insideTemp = findViewById(R.id.insideTemp);


        // isOnWifiMode is fixed here from the device's cloud flag and is not re-read while the
        // activity lives.
        selected_blind = new Blind(selected_dev.getDeviceID(), selected_dev);
        isOnWifiMode = selected_dev.isCloudInternetConnected() == 1;


        // A missing "Zone" extra leaves zone null, and the toString call below then throws a
        // NullPointerException.
        zone = (Zone) getIntent().getSerializableExtra("Zone");
        System.out.println("SSS ZONE = " + zone.toString());

        deviceDB.open();
        Log.d("test", String.valueOf(zone.getZoneID()));
        zoneDevices = deviceDB.getAllDevicesByZone(zone.getZoneID());
        deviceDB.close();


        // TELE_MOD_CURNT comes from the base activity: 2 hides the stop button for cloud mode, and
        // 1 shows the up spinner and sets mIsProcessing until the BLE services are found.
        if (TELE_MOD_CURNT == 2) { //wifi mode
            cloudUIModeInit();
        } else if (TELE_MOD_CURNT == 1) { // ble mode
            onConnecting(pbUpButton);
        }


        batteryInfoLayout = findViewById(R.id.batteryInfoPageLayout);
        battery_image = findViewById(R.id.battery_image);
        battery_message = findViewById(R.id.batteryMessage);
        batteryButton = findViewById(R.id.batteryButton);

        rdbFah = findViewById(R.id.rdb_fahrenheit);
        rdbCel = findViewById(R.id.rdb_celsius);


        hubIDTextView = findViewById(R.id.hubIdText);
        btIdTextView = findViewById(R.id.btIdTextView);

        ioTHandler = new IoTHandler(this);


    }

    /**
     * Chooses the transport. In Wi-Fi mode it turns Wi-Fi on and opens MQTT to the zone hub.
     * Otherwise it turns Wi-Fi off and hands over to the base BLE setup through
     * super.onCreateInit. Both paths write the "hub id alexa" preference that the cloud features
     * read later. The waiting screen is shown first and is hidden by the BLE discovery callback.
     */
    @Override
    public void onCreateInit() {
        deviceDB.open();
        device_hub = deviceDB.getHubByZone(zone.getZoneID());
        deviceDB.close();
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        waitingscreenLayout.setVisibility(View.VISIBLE);
        if (isOnWifiMode == true) {
            if (wifiManager != null) {
                wifiManager.setWifiEnabled(true);
            }
            // Without a hub the method returns before the buttons are greyed, and the waiting
            // screen stays up behind the alert.
            if (device_hub == null) {
                dialogHandler.displayAlert("WIFI Hub Required", "There is no wifi hub available in this zone. Please set up your wifi hub in the device list page and try again.", "OK", "GO BACK");
                return;
            } else {
                Log.d(TAG, "WIFI onCreateInit: hub =" + device_hub.toString());
                // Connect to the hub
                String newHubName = device_hub.getName().substring(0, 5) + "_" + device_hub.getName().substring(5);
                PreferenceHelper.write("hub id alexa", newHubName.substring(4));
                ioTHandler.initMQTTConnection();
                ioTHandler.connectCloud();
            }
            // Stop and light are greyed out in cloud mode.
            stopButton.setColorFilter(Color.GRAY);
            if (name.equals(SINGLE_CHANNEL_ACTIVITY)) {
                lightButton.setColorFilter(Color.GRAY);
            }
        } else {
            // turn off wifi if device is on ble mode.
            if (wifiManager != null) {
                // BLE mode turns Wi-Fi off through WifiManager.setWifiEnabled, which newer Android
                // releases ignore for ordinary apps.
                wifiManager.setWifiEnabled(false);
            }
            if (device_hub != null) {
                Log.d(TAG, "BLE onCreateInit: hub =" + device_hub.toString());
                String newHubName = device_hub.getName().substring(0, 5) + "_" + device_hub.getName().substring(5);
                PreferenceHelper.write("hub id alexa", newHubName.substring(4));
            } else {
                Log.d(TAG, "BLE onCreateInit: No hub");
                // "N/A" marks a missing hub. enableAlexa and enableGoogleAssist stop on it, and
                // showCloudPage's substring(2) turns it into "A".
                PreferenceHelper.write("hub id alexa", "N/A");
            }
            // Only the BLE branch calls the base onCreateInit.
            super.onCreateInit();
        }
    }

    /**
     * Refreshes the outside temperature and the unit radio buttons from the stored preference each
     * time the screen returns, and hides the battery page.
     */
    @Override
    public void onResume() {
        super.onResume();

        setOutsideTemperature();

        batteryInfoLayout.setVisibility(View.GONE);
        if (PreferenceHelper.read("Is_Fahrenheit_Mode", true)) {
            rdbFah.setChecked(true);
        } else {
            rdbCel.setChecked(true);
        }


        // Light button visibility and icon size depend on the device name and the screen size, so
        // they are worked out again on every resume.
        if (name.equals(SINGLE_CHANNEL_ACTIVITY)) {
            isDisplayLightButton(selected_dev.getName());
        }

        // As in onCreateInit, the screen waits until the hub's shadow is reached again.
        if (mqttDropped && device_hub != null) {
            // The flag is cleared before reconnecting, so each pause causes at most one reconnect.
            mqttDropped = false;
            waitingscreenLayout.setVisibility(View.VISIBLE);
            ioTHandler.initMQTTConnection();
            ioTHandler.connectCloud();
        }
    }

    /**
     * Drops MQTT in Wi-Fi mode so that no session stays open while the screen is hidden, and saves
     * the chosen temperature unit. onResume reads both of these back.
     */
    @Override
    protected void onPause() {
        super.onPause();


        // The MQTT session opened in onCreateInit is dropped whenever the screen is paused, and
        // opened again in onResume.
        if (isOnWifiMode == true) {
            // mqttDropped is only set on this path, so onResume never opens MQTT for a BLE-mode
            // screen.
            Log.d(TAG, "via onPause: ");
            ioTHandler.disconnectMQTT();
            mqttDropped = true;
        }


        PreferenceHelper.write("Is_Fahrenheit_Mode", rdbFah.isChecked());
    }

    /**
     * Closes one overlay per press, in the order cloud page, battery page, settings page. Only
     * when none is visible does it leave the activity.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed: ");

        if (cloudPage.getVisibility() == View.VISIBLE) {
            cloudPage.setVisibility(View.GONE);
        } else if (batteryInfoLayout.getVisibility() == View.VISIBLE) {
            batteryInfoLayout.setVisibility(View.GONE);
        } else if (settingPage.getVisibility() == View.VISIBLE) {
            settingPage.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * In BLE mode the command is sent only when the link is up and no other task is running;
     * onConnecting sets mIsProcessing, which blocks repeat taps. In any other mode it publishes UP
     * over MQTT if the blind reports cloud connectivity.
     */
    public void bBlindUpButtonOnClick(View view) {

        Log.d(TAG, "bBlindUpButtonOnClick : start fading effect");
        if (TELE_MOD_CURNT == 1) {
            Log.d(TAG, "bBlindUpButtonOnClick : mIsConnected: " + getmIsConnected() + "; mIsProcessing: " + mIsProcessing);
            if (getmIsConnected() && !mIsProcessing) {
                //show progress bar
                onConnecting(pbUpButton);
                connectingOperationBle(UP);
            }
        } else {
            if (selected_blind.isCloudInternetConnected() == 1) {
                ioTHandler.publish(UP);
            }
        }
    }

    /**
     * Unlike the up button, mode 2 posts DOWN through Volley with connectingOperationInternet, and
     * MQTT publish is used only for modes other than 1 and 2.
     */
    public void bBlindDownButtonOnClick(View view) {
        if (TELE_MOD_CURNT == 1) {
            if (getmIsConnected() && !mIsProcessing) {
                //show progress bar
                onConnecting(pbDownButton);
                connectingOperationBle(DOWN);
            }
        } else if (TELE_MOD_CURNT == 2) {
            connectingOperationInternet(DOWN);
        } else {
            if (selected_blind.isCloudInternetConnected() == 1) {
                ioTHandler.publish(DOWN);
            }
        }
    }

    /**
     * Stop acts only in BLE mode; other modes do nothing.
     */
    public void bBlindStopButtonOnClick(View view) {
        if (TELE_MOD_CURNT == 1) {
            if (getmIsConnected() && !mIsProcessing) {
                //show progress bar
                onConnecting(pbStopButton);
                connectingOperationBle(STOP);
            }
        }
    }


    /**
     * Runs once the BLE services are found. It clears the busy state and waiting screen, asks for
     * the inside temperature, asks for the battery level 500 ms later, and returns to the device
     * list after 60 s whatever the user is doing. The two BLE requests are spaced apart so that
     * they go out one after the other.
     */
    @Override
    public void onBleGattServiceDiscovered() {
        super.onBleGattServiceDiscovered();

        if (bleInstrDoer != null) {
            //remove all the UI blocking
            onConnected();
            waitingscreenLayout.setVisibility(View.GONE);

            connectingOperationBle(Blind.TASK_IDX_INSIDETEMPCHECK);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectingOperationBle(Device.TASK_BATT_CHECK);
                    Log.v("BBB", "Battery Checking request sent.");
                }
            }, 500);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "run: 60s reached. Go back to device list now!");
                    go_back_device_list();
                }
            }, 60000);

            // The battery icon is set 2 s after discovery. This relies on the battery task having
            // updated selected_blind by then; otherwise the value already held is used.
            if (name.equals(SINGLE_CHANNEL_ACTIVITY)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("BBB", "The battery level is " + selected_blind.getBattery_level());
                        if (selected_blind.getBattery_level() < 60) {
                            batteryButton.setBackgroundResource(R.drawable.battery_low);
                            battery_image.setImageResource(R.drawable.battery_low);
                            battery_message.setText(battery_replacement_message);// If critical low, then show this msg.
                        } else {
                            batteryButton.setBackgroundResource(R.drawable.battery_good);
                            battery_image.setImageResource(R.drawable.battery_good);
                            battery_message.setText("Battery health is good.");
                        }

                    }
                }, 2000);
            }

        } else {
            Log.e(TAG, "onBleGattServiceDiscovered : bleInstrDoer is null in activity of" + selected_blind.getName());
        }

    }

    /**
     * The blind is saved to the database only when the reported level is between 0 and 100, so
     * out-of-range readings such as -1 are not stored. The busy state is cleared either way.
     */
    @Override
    public void onBattTaskComplete(int batt_level) {

        if (batt_level >= 0 && batt_level <= 100) {
            deviceDB.open();
            deviceDB.updateDevice(selected_blind);
            deviceDB.close();
        }
        onConnected(); // and remove UI blocks
    }

    @Override
    public void onInsideTempTaskComplete(int insideTemp) {
        onConnected();
    }


    /**
     * A failed command also shows the BLE failure warning; both outcomes clear the busy state.
     */
    @Override
    public void onActionCommandsTaskComplete(boolean newState, String cmd) {

        if (newState) {
            onConnected();
        } else {
            onConnected();
            bleFailureWarning();
        }
    }

    /**
     * Posts the command as form parameters built by commandToPostParas to the server URI. Success
     * and error both clear the spinners and show the same "command sent" dialog, so the dialog
     * does not confirm delivery.
     */
    public void connectingOperationInternet(final String move) {
        onConnecting(pbUpButton);

        final HashMap<String, String> params = selected_blind.commandToPostParas(move);
        Log.d(TAG, "getParams: " + params.toString());

        StringRequest postRequest = new StringRequest(Request.Method.POST, Device.getServerDBUri().toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        onConnected();
                        internetCommandAlert(move);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (error != null) {
                            Toast.makeText(mContext, "Network Operation failed. Please check Internet connection", Toast.LENGTH_SHORT).show();
                            Log.e(TAG, "onErrorResponse: " + error.getMessage());
                        }
                        Log.e(TAG, "onErrorResponse: volley: " + error.getMessage());
                        onConnected();
                        internetCommandAlert(move);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        MyVolley.getInstance(this).addToRequestQueue(postRequest);
    }

    /**
     * For move "DOWN" the message reads "DOWN" command sent to remote Via Wifi. Pressing Ok calls
     * onBackPressed, which closes an open overlay or, if none is open, leaves the screen.
     */
    protected void internetCommandAlert(String move) {

        String message = "\"" + move + "\" command sent to remote Via Wifi.";
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        builder.setTitle("Wifi command sent");
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onBackPressed();
            }
        });
        builder.show();
    }

    /**
     * Queues one BLE task on the blind through the base activity's instruction runner. The results
     * come back in onBattTaskComplete, onInsideTempTaskComplete or onActionCommandsTaskComplete.
     * The move may be a command string or a task index name such as the temperature, battery or
     * light tasks.
     */
    protected void connectingOperationBle(String move) {


        if (!isOnWifiMode) {
            Log.d(TAG, "connectingOperationBle , start do work");
            selected_blind.deviceViewAsyncTask(mContext, bleInstrDoer, bleAsyncTaskCompleteListener, move);

        } else {
            Log.e(TAG, "connectingOperationBle: This task can only be done in BLE mode, task =" + move);
        }
    }

    /**
     * The base processing hooks are tied to the stop spinner on start and to clearing all spinners
     * on end.
     */
    @Override
    public void startProcessingUI() {
        super.startProcessingUI();
        onConnecting(pbStopButton);
    }

    @Override
    public void endProcessingUI() {
        super.endProcessingUI();
        onConnected();
    }

    @Override
    public void cloudUIModeInit() {
        onConnected();
        stopButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Enters the busy state: it sets mIsProcessing, which the BLE click handlers check, shows the
     * given spinner and swaps in the blue arrow icons.
     */
    public void onConnecting(ProgressBar pb) {
        mIsProcessing = true;
        pb.setVisibility(View.VISIBLE);
        upButton.setImageResource(R.drawable.ic_blind_up_blue);
        stopButton.setImageResource(R.drawable.ic_blind_stop_blue);
        downButton.setImageResource(R.drawable.ic_blind_down_blue);
    }

    /**
     * Leaves the busy state and hides every spinner. The light spinner is touched only on the
     * single-channel screen.
     */
    void onConnected() {
        mIsProcessing = false;
        pbDownButton.setVisibility(View.INVISIBLE);
        pbUpButton.setVisibility(View.INVISIBLE);
        pbStopButton.setVisibility(View.INVISIBLE);
        if (name.equals(SINGLE_CHANNEL_ACTIVITY)) {
            pbLightButton.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * The value arrives in Celsius and is converted when Fahrenheit mode is on, then rounded up.
     * For example, 21.3 °C gives 70.34 °F, which is shown as 71. Celsius values are rounded up as
     * well, so 21.3 is shown as 22.
     */
    public static void setInsideTemp(float value) {
        double temp = value;
        if (PreferenceHelper.read("Is_Fahrenheit_Mode", true)) {
            //Convert temperature
            temp = temp * 1.8 + 32;
        }
        insideTemp.setText(String.valueOf((int) Math.ceil(temp)));
    }


    /**
     * After 200 ms it starts a weather refresh for every Weather device in the zone. The listeners
     * save the response, or save an unavailable marker on error. The label is set from
     * getWeatherFahrenheit or getWeatherDegree right after the request starts, not from inside the
     * listener.
     */
    public void setOutsideTemperature() {
        // Delay of 200ms before refreshing the weather.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < zoneDevices.size(); i++) {
                    if (zoneDevices.get(i).getType().equals("Weather")) {
                        final Weather tempWeather = (Weather) zoneDevices.get(i);
                        tempWeather.updateWeather(mContext, zone, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                tempWeather.saveWeather(mContext, response.toString());
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                tempWeather.saveUnavailableInfo(mContext);
                            }
                        });
                        if (PreferenceHelper.read("Is_Fahrenheit_Mode", true)) {
                            outsideTemp.setText(tempWeather.getWeatherFahrenheit());
                        } else {
                            outsideTemp.setText(tempWeather.getWeatherDegree());
                        }
                    }
                }
            }
        }, 200);
    }

    public void settingButtonOnClick(View view) {
        settingPage.setVisibility(View.VISIBLE);
    }

    public void batteryButtonOnClick(View view) {
        batteryInfoLayout.setVisibility((View.VISIBLE));
    }

    public void cancelInBatteryInfoButtonOnClick(View view) {
        batteryInfoLayout.setVisibility((View.GONE));
    }

    /**
     * Builds a JSON entry for this blind, appends a zone object holding it to the "zones" array of
     * the stored Alexa config, writes the result to a temporary file named after the Cognito sub,
     * and uploads it. It stops early with a dialog when no hub is recorded, and it also stops when
     * no stored config is found.
     */
    public void enableAlexa() {

        String appName = getResources().getString(R.string.app_name);
        String btMAC = selected_dev.getDeviceAddress().replace(":", "");
        JSONArray array = new JSONArray();
        JSONObject alexaZone = new JSONObject();
        JSONObject device = new JSONObject();

        try {
            Log.d(TAG, "enableAlexa: device_hub name =" + selected_dev.getDescription());
            device.put("nam", selected_dev.getDescription());
            device.put("dsc", "Blinds");
            device.put("chn", 0);
            device.put("bMAC", btMAC);
            // Written by onCreateInit; "N/A" means the zone has no hub.
            String hubID = PreferenceHelper.read("hub id alexa", "N/A");
            if (hubID.equals("N/A")) {
                dialogHandler.displayDialog("Hub Connection",
                        "No hub is connected to this device_hub. Please set up the hub and try again.",
                        "OK", "DO NOTHING");
                return;
            }
            device.put("hbID", hubID);
            device.put("man", "Example Shades");
            device.put("btN", selected_dev.getName());
            // Blind class unique definition
            device.put("sDy", 0);
            device.put("swM", 0);
            device.put("AAC", 0);
            device.put("Swp", 0);

            array.put(device);

            String alexaString = PreferenceHelper.read("", "");
            if (alexaString.isEmpty()) {
                Log.e(TAG, "enableAlexa: NO CONFIG FOR ALEXA");
                return;
            }
            // Throws JSONException if the stored text is not a JSON object with a "zones" array;
            // the catch below logs it and nothing is uploaded.
            JSONObject alexa = new JSONObject(alexaString);
            JSONArray zones = alexa.getJSONArray("zones");

            alexaZone.put("apNm", appName);
            alexaZone.put("zNm", zone.getName());
            alexaZone.put("zLoc", zone.getLocation());
            alexaZone.put("zLat", Double.toString(zone.getLatitude()));
            alexaZone.put("zLon", Double.toString(zone.getLongitude()));
            alexaZone.put("devices", array);
            zones.put(alexaZone);
            alexa.put("zones", zones);
            System.out.println("SSS alexa =" + alexa.toString());

            File localFile = File.createTempFile(AppHelper.getCognitoSub(), ".json");
            // try-with-resources closes the writer so that the file is complete before the upload
            // reads it.
            try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(localFile), StandardCharsets.UTF_8))) {
                writer.write(alexa.toString());
            }
            System.out.println("SSS Alexa Creating file Done.");
            this.uploadtos3(getApplicationContext(), localFile);


        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "enableAlexa: Json exception");
        } catch (Exception e) {
            Log.e(TAG, "enableAlexa: ");
            e.printStackTrace();
        }
    }

    // Upload file to S3
    public void uploadtos3(final Context context, File file) {
        // A null file does nothing. Otherwise it creates S3 credentials through a Cognito identity
        // pool, points the client at CONFIG.S3_ENDPOINT with path-style access, and uploads to the
        // key device_lists/devices_<Cognito sub>.json. That key replaces any earlier upload from
        // the same user. A failure shows a toast; the other states are only logged.
        if (file != null) {

            // Initialize the Amazon Cognito credentials provider
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                    context,
                    "YOUR_IDENTITY_POOL_ID", // Identity pool ID
                    Regions.US_EAST_1 // Region
            );

            AmazonS3Client s3 = new AmazonS3Client(credentialsProvider);
            s3.setEndpoint(CONFIG.S3_ENDPOINT);
            s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            TransferUtility transferUtility = new TransferUtility(s3, context);
            TransferObserver observer = transferUtility.upload("YOUR_S3_BUCKET_NAME", "device_lists/" + "devices_" + AppHelper.getCognitoSub() + ".json", file);
            Log.d("SSSS", "uploadtos3: sub = " + AppHelper.getCognitoSub());
            observer.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int i, TransferState transferState) {
                    if (transferState.equals(TransferState.COMPLETED)) {
                        System.out.println("SSSS Upload succeed.");
                    } else if (transferState.equals(TransferState.FAILED)) {
                        Toast.makeText(context, "Failed to upload",
                                Toast.LENGTH_LONG).show();
                        Log.d(TAG, "SSSS onStateChanged: failed to upload");
                    } else {
                        Log.d(TAG, "SSSS onStateChanged: " + transferState.toString());
                    }
                }

                @Override
                public void onProgressChanged(int i, long l, long l1) {
                    Log.d(TAG, "onProgressChanged: ");
                }

                @Override
                public void onError(int i, Exception e) {
                    Log.e(TAG, "onError: " + e.toString());
                }

            });
        }
    }


    /**
     * Only shows the confirmation dialog; DialogHandler decides what follows.
     */
    public void alexaButtonOnClick(View view) {
        Log.d(TAG, "alexaButtonOnClick: ");
        dialogHandler.displayDialog("Alexa Voice Control", "Are you sure you want to enable Alexa?",
                "Yes", "Enable Alexa");
    }

    /**
     * Saves the chosen unit and refreshes the outside temperature. In BLE mode it also re-reads
     * the inside temperature so that setInsideTemp redraws it in the new unit. The waiting screen
     * covers the screen for 3 s while the results arrive.
     */
    protected void updateTemperatureUnit() {
        PreferenceHelper.write("Is_Fahrenheit_Mode", rdbFah.isChecked());

        setOutsideTemperature();
        if (!isOnWifiMode) {
            connectingOperationBle(Blind.TASK_IDX_INSIDETEMPCHECK);
        }

        waitingscreenLayout.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                waitingscreenLayout.setVisibility(View.GONE);
            }
        }, 3000);
    }

    /**
     * Renames the device description only when the entered text is non-empty and differs from the
     * current one. The title and both device objects are updated only if the database reports
     * changed rows. The light name is written to device_channel_1_name whenever it is non-empty,
     * even if unchanged. It then closes the page and applies the unit choice.
     */
    public void settingPageOkOnClick(View view) {

        String newTitle = title.getText().toString();
        String newLightName = lightNameEditText.getText().toString();
        String result_id = Integer.toString(selected_blind.getDeviceID());


        deviceDB.open();

        Log.v("SSS", " b4 The new title is " + newTitle + " with device_hub id =" + result_id);


        // Save to view and DB here
        if ((result_id != null) && (!newTitle.equals(selected_dev.getDescription()))) {
            // An empty title is ignored rather than saved, so a device can never end up without a
            // description.
            int len = newTitle.length();
            if (len > 0) {
                Log.v("SSS", " The new title is " + newTitle + " with device_hub id =" + result_id + "len =" + len);
                int id = Integer.parseInt(result_id);
                int n = deviceDB.updateDeviceName(id, newTitle);
                if (n > 0) {
                    Log.d(TAG, "settingPageOkOnClick: Change device nike name successful!");
                    tvTitle.setText(newTitle);
                    selected_blind.setDescription(newTitle);
                    selected_dev.setDescription(newTitle);
                }
            } else {
                Log.v("SSS", "nothing entered to rename device description.");
            }
        }

        if (result_id != null) {
            int len = newLightName.length();
            if (len > 0) {
                Log.v("SSS", " The new title is " + newLightName + " with device id =" + result_id + "len =" + len);
                int id = Integer.parseInt(result_id);
                int n = deviceDB.updateDeviceName(id, newLightName, "device_channel_1_name");
                if (n > 0) {
                    Log.d(TAG, "settingPageOkOnClick: Change light name successful!");
                }
            } else {
                Log.v("SSS", "nothing entered to rename device description.");
            }
        }

        deviceDB.close();

        settingPage.setVisibility(View.GONE);

        updateTemperatureUnit();
    }

    /**
     * The stop button and its spinner are made square at the given size, while the other rows get
     * only their height. The new sizes are picked up on the next layout pass.
     */
    protected void dynamicIconSizeRender(int sizeInPx) {
        lightButtonLayout.getLayoutParams().height = sizeInPx;
        upButtonLayout.getLayoutParams().height = sizeInPx;
        stopButton.getLayoutParams().height = sizeInPx;
        stopButton.getLayoutParams().width = sizeInPx;
        pbStopButton.getLayoutParams().height = sizeInPx;
        pbStopButton.getLayoutParams().width = sizeInPx;
        downButtonLaytout.getLayoutParams().height = sizeInPx;
    }


    /**
     * Queues the light toggle task only in BLE mode and only when the link is idle; other modes do
     * nothing.
     */
    public void lightButtonOnClick(View view) {
        if (TELE_MOD_CURNT == 1) {
            Log.d(TAG, "lightButtonOnClick : mIsConnected: " + getmIsConnected() + "; mIsProcessing: " + mIsProcessing);
            if (getmIsConnected() && !mIsProcessing) {
                //show progress bar
                onConnecting(pbLightButton);
                connectingOperationBle(Blind.TASK_IDX_LIGHT);

            }
        }

    }

    // Shows the light button only for BND-A devices and sizes the icons by screen size
    protected void isDisplayLightButton(String name) {

        // The device name's first five characters choose the layout: "BND-A" shows the light
        // button and collapses the spacers, and other names hide the light controls and use bigger
        // icons. Screens under 5.3 inches get the smaller size in each case (60 or 80 dp,
        // otherwise 70 or 85 dp). Names shorter than five characters throw
        // StringIndexOutOfBoundsException.
        float dpi = this.getResources().getDisplayMetrics().density;
        double size = getScreenSizeInch();
        System.out.println("SSS DPI = " + dpi);
        System.out.println("SSS Size = " + size);
        if (name.substring(0, 5).equals("BND-A")) {
            lightButtonLayout.setVisibility(View.VISIBLE);
            spaceMidDown.setVisibility(View.GONE);
            spaceUpMid.setVisibility(View.GONE);
            if (size < 5.3) {
                System.out.println("SSS screen size is < 5.3");
                this.dynamicIconSizeRender(covertPixelFromDensityIndependentPixel(60));
            } else {
                System.out.println("SSS screen size is >5.3");
                this.dynamicIconSizeRender(covertPixelFromDensityIndependentPixel(70));
            }
        } else {
            lightButtonLayout.setVisibility(View.GONE);
            lightTitleTextView.setVisibility(View.GONE);
            lightNameEditText.setVisibility(View.GONE);
            if (size < 5.3) {
                System.out.println("SSS screen size is < 5.3");
                this.dynamicIconSizeRender(covertPixelFromDensityIndependentPixel(80));
            } else {
                System.out.println("SSS screen size is >5.3");
                this.dynamicIconSizeRender(covertPixelFromDensityIndependentPixel(85));
            }
        }
    }

    /**
     * Converts dp to pixels with rounding. For example, 60 dp at density 2.75 gives 165 + 0.5,
     * which is truncated to 165 px.
     */
    public int covertPixelFromDensityIndependentPixel(int DP) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float logicalDensity = displayMetrics.density;
        int px = (int) (DP * logicalDensity + 0.5);
        return px;
    }


    /**
     * Gives the diagonal in inches from the pixel counts and the physical dpi. For example,
     * 1080x1920 at 420 dpi gives sides of 2.57 and 4.57 inches and a diagonal of about 5.25, which
     * is under the 5.3 threshold.
     */
    public double getScreenSizeInch() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        double wi = dm.widthPixels / dm.xdpi;
        double hi = dm.heightPixels / dm.ydpi;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        double screenInches = Math.sqrt(x + y);
        Log.i("SSS", "Screen inches : " + screenInches);
        return screenInches;
    }


    /**
     * Refreshes the Cognito session when a user id is present, then offers the enable and disable
     * choices.
     */
    public void googleAssistOnClick(View view) {

        CognitoUser user = AppHelper.getPool().getCurrentUser();

        String username = user.getUserId();
        if (username != null) {
            AppHelper.setUser(username);
            user.getSession(AppHelper.getAuthenticationHandler());
        }

        Log.d(TAG, "googleAssistOnClick: ");
        dialogHandler.displayDialogGoogleAssist("Enable Device", "Disable Device");
    }

    /**
     * Registers the blind with Google Assistant through RestApiClient, using the hub id after its
     * first two characters and an id made of "CON" plus the MAC without colons. For example,
     * 12:34:56:78:9A:BC becomes CON123456789ABC. Names containing "BND-S" register the blind
     * alone. Names containing "BND-A" also send the light name typed on the settings page and the
     * Cognito user id. Other names send nothing.
     */
    public void enableGoogleAssist() {

        String hubID = PreferenceHelper.read("hub id alexa", "N/A");
        String CognitoSub = AppHelper.getCognitoSub();
        String cognito_userID = AppHelper.getPool().getCurrentUser().getUserId();
        if (hubID.equals("N/A")) {
            dialogHandler.displayDialog("Hub Connection",
                    "No hub is connected to this device_hub. Please set up the hub and try again.",
                    "OK", "DO NOTHING");
            return;
        }

        String deviceID = "CON" + selected_dev.getDeviceAddress().replace(":", "");

        if (selected_blind.getName().contains("BND-S")) {
            RestApiClient restApi = new RestApiClient(this);
            restApi.addNewDeviceToGoogleActions(CognitoSub, hubID.substring(2),
                    selected_blind.getDescription(), selected_blind.getName(), deviceID);

        } else if (selected_blind.getName().contains("BND-A")) {
            RestApiClient restApi = new RestApiClient(this);
            restApi.addNewDeviceToGoogleActions_w_Light(CognitoSub, hubID.substring(2),
                    selected_blind.getDescription(), lightNameEditText.getText().toString(), selected_blind.getName(), deviceID, cognito_userID);
        }
    }

    /**
     * Removes the device with the same name rules as enableGoogleAssist; a name matching neither
     * pattern sends nothing.
     */
    public void disableGoogleAssist() {

        if (selected_blind.getName().contains("BND-S")) {
            RestApiClient restApi = new RestApiClient(this);
            restApi.deleteExistingDevice(AppHelper.getCognitoSub(), selected_blind.getName());
        } else if (selected_blind.getName().contains("BND-A")) {
            RestApiClient restApi = new RestApiClient(this);
            restApi.deleteExistingDevice_w_Light(AppHelper.getCognitoSub(), selected_blind.getName());
        }

    }


    /**
     * Shows the hub id without its first two characters and the MAC without colons. When the
     * stored value is the "N/A" marker, substring(2) yields "A" and the hub label is left as it
     * was.
     */
    public void showCloudPage(View view) {
        String id = selected_dev.getDeviceAddress().replace(":", "");
        String hub = PreferenceHelper.read("hub id alexa", "N/A").substring(2);
        if (!hub.equals("A")) {
            hubIDTextView.setText(hub);
        }
        btIdTextView.setText(id);

        cloudPage.setVisibility(View.VISIBLE);

    }

    public void hideCloudPage(View view) {
        cloudPage.setVisibility(View.GONE);
    }

    /**
     * Skips this class's overlay handling and leaves the screen directly; the 60 s timer in
     * onBleGattServiceDiscovered uses it.
     */
    public void go_back_device_list() {
        super.onBackPressed();
    }



}
