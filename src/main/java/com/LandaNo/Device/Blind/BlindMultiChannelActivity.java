/*
 * Drives the control screen of a multi-channel blind: it fills five channel-name fields, wires the
 * up, stop and down buttons, and builds a BlindMultiChannel wrapper around the selected device.
 * Every button handler branches on TELE_MOD_CURNT. When it is 1, commands go out as BLE tasks
 * through connectingOperationBle. Otherwise up and down are published to the cloud with the
 * channel last picked from the dots, so a dot must be tapped before a cloud command targets a
 * channel. The settings page writes edited channel names to the device database, and the
 * voice-assistant methods build device descriptions from those same name fields.
 */
package com.LandaNo.Device.Blind;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Login.AppHelper;
import com.PreferenceHelper;
import com.LandaNo.R;
import com.LandaNo.RestApiClient;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlindMultiChannelActivity extends BlindActivity {
    /**
     * Built in setUpDeviceScreenUI and read by every click, callback and assistant method, so
     * those only work after the screen is set up.
     */
    BlindMultiChannel selected_blindMC;
    /**
     * Holds the channel sent with cloud commands: 1 to 5 for one channel, 0 for all channels, -1
     * before any dot is tapped. BLE mode never changes it.
     */
    int current_channel = -1;
    /**
     * Static labels shared by all instances; connectingOperationBle refreshes their text and
     * visibility before each BLE task.
     */
    static TextView textChannel1;
    static TextView textChannel2;
    static TextView textChannel3;
    static TextView textChannel4;
    static TextView textChannel5;

    /**
     * Entry i is the database column for channel i+1, kept in the same order as channelList so
     * updateChannelName can use one index for both.
     */
    private ArrayList<String> dbChannelColumns = new ArrayList<>();
    /**
     * Editable names for channels 1 to 5 at indexes 0 to 4; the settings page, the Alexa JSON and
     * the Google request all read these fields.
     */
    private EditText[] channelList = new EditText[5];

    ImageButton imgChannelDot1;
    ImageButton imgChannelDot2;
    ImageButton imgChannelDot3;
    ImageButton imgChannelDot4;
    ImageButton imgChannelDot5;
    /**
     * The sixth dot stands for all channels at once rather than a sixth channel.
     */
    ImageButton imgChannelDot6;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The findViewById calls below need the layout that setUpDeviceScreenUI sets to be in
        // place already, or the name fields come back null.
        super.onCreate(savedInstanceState);

        dbChannelColumns.add("device_channel_1_name");
        dbChannelColumns.add("device_channel_2_name");
        dbChannelColumns.add("device_channel_3_name");
        dbChannelColumns.add("device_channel_4_name");
        dbChannelColumns.add("device_channel_5_name");
        channelList[0] = findViewById(R.id.ed1);
        channelList[1] = findViewById(R.id.ed2);
        channelList[2] = findViewById(R.id.ed3);
        channelList[3] = findViewById(R.id.ed4);
        channelList[4] = findViewById(R.id.ed5);

        // Seeds each name field with the device's stored name for that index, so saving the
        // settings unchanged writes the same names back.
        for (int i = 0; i < 5; i++) {
            String defaultChannelName = selected_dev.getChannelNameBasedOnIndex(i);
            channelList[i].setText(defaultChannelName);
        }
    }


    @Override
    // sets up all components at startup
    protected void setUpDeviceScreenUI() {
        setContentView(R.layout.activity_blind_multi_channel);

        textChannel1 = findViewById(R.id.textChannel1);
        textChannel2 = findViewById(R.id.textChannel2);
        textChannel3 = findViewById(R.id.textChannel3);
        textChannel4 = findViewById(R.id.textChannel4);
        textChannel5 = findViewById(R.id.textChannel5);

        tvTitle = findViewById(R.id.blind_multi_channel_title);
        tvTitle.setText(selected_dev.getDescription());
        upButton = findViewById(R.id.bBlindUpButton);
        stopButton = findViewById(R.id.bBlindStopButton);
        downButton = findViewById(R.id.bBlindDownButton);
        // Opaque blue; SRC_IN keeps each spinner's shape and paints it this colour.
        int argb = Color.argb(255, 28, 168, 255);
        pbUpButton = findViewById(R.id.pbUpButton);
        pbDownButton = findViewById(R.id.pbDownButton);
        pbStopButton = findViewById(R.id.pbStopButton);
        pbUpButton.getIndeterminateDrawable()
                .setColorFilter(argb, PorterDuff.Mode.SRC_IN);
        pbDownButton.getIndeterminateDrawable()
                .setColorFilter(argb, PorterDuff.Mode.SRC_IN);
        pbStopButton.getIndeterminateDrawable()
                .setColorFilter(argb, PorterDuff.Mode.SRC_IN);

        imgChannelDot1 = findViewById(R.id.imgChannel1);
        imgChannelDot2 = findViewById(R.id.imgChannel2);
        imgChannelDot3 = findViewById(R.id.imgChannel3);
        imgChannelDot4 = findViewById(R.id.imgChannel4);
        imgChannelDot5 = findViewById(R.id.imgChannel5);
        imgChannelDot6 = findViewById(R.id.imgChannel6);

        // Wraps the selected device under its own id; the handlers read connection state, battery
        // and channel flags from this wrapper.
        selected_blindMC = new BlindMultiChannel(selected_dev.getDeviceID(),selected_dev);
        // onBleGattServiceDiscovered checks this name before it schedules the battery check.
        name = MULTI_CHANNEL_ACTIVITY;

        settingPage = findViewById(R.id.setting_page_m);

    }

    @Override
    public void onBleGattServiceDiscovered() {
        super.onBleGattServiceDiscovered();
        // The battery level is read 3000 ms after discovery rather than at once. A level of 59
        // shows the low-battery icon and the replacement message, while 60 or more shows the good
        // icon. The Handler is created without a looper argument, so it posts back to the thread
        // that made it.
        if (bleInstrDoer != null && name.equals(MULTI_CHANNEL_ACTIVITY)) {
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            Log.v("BBB", "The battery level is " + selected_blindMC.getBattery_level());
                            if (selected_blindMC.getBattery_level() < 60) {
                                batteryButton.setBackgroundResource(R.drawable.battery_low);
                                battery_image.setImageResource(R.drawable.battery_low);
                                battery_message.setText(battery_replacement_message);
                            } else {
                                batteryButton.setBackgroundResource(R.drawable.battery_good);
                                battery_image.setImageResource(R.drawable.battery_good);
                                battery_message.setText("Battery health is good.");
                            }
                        }
                    },
                    3000);
        } else {
            Log.e(TAG,
                    "onBleGattServiceDiscovered : bleInstrDoer is null in activity of"+
                            selected_blindMC.getName());
        }
    }


    @Override
    public void onBattTaskComplete(int taskResult) {
        // The database is opened only around this one write, which stores the blind's latest
        // values.
        deviceDB.open();
        deviceDB.updateDevice(selected_blindMC);
        deviceDB.close();
        onConnected();
        // isAlreadySet is false only when the state is exactly "Off"; here that case just logs.
        if (!isAlreadySet()) {
            Log.e(TAG,"onBattTaskComplete: Called the setting channel Alert");
        }
    }

    @Override
    public void onInsideTempTaskComplete(int taskResult) {
        onConnected();
    }

    @Override
    public void onActionCommandsTaskComplete(boolean status, String action) {
        // Both outcomes reset the button spinners through onConnected; only a failure also shows
        // the BLE warning.
        if (status) {
            onConnected();
        } else {
            onConnected();
            bleFailureWarning();
        }
    }

    public boolean isAlreadySet() {
        // Any state other than "Off", including other spellings or cases, counts as set.
        return !selected_blindMC.getState().equals("Off");
    }

    @Override
    public void bBlindUpButtonOnClick(View view) {
        System.out.println("SSS UP BUTTON CLICK");
        if (TELE_MOD_CURNT == 1) {
            Log.d(TAG,
                    "bBlindUpButtonOnClick : mIsConnected: " +
                            getmIsConnected() +
                            "; mIsProcessing: " +
                            mIsProcessing);
            // A tap is ignored while disconnected or while another task is running, so BLE
            // commands never overlap.
            if (getmIsConnected() && !mIsProcessing) {
                onConnecting(pbUpButton);
                connectingOperationBle(UP);

            }
        } else {
            // In cloud mode nothing happens unless the wrapper reports the cloud link as 1.
            if (selected_blindMC.isCloudInternetConnected() == 1) {
                onConnecting(pbUpButton);

                // current_channel is published as is, including -1 if no dot was chosen yet.
                System.out.println("SSS Sending UP command to No." + current_channel);
                ioTHandler.publish(UP,current_channel);
            }
        }
    }

    @Override
    public void bBlindDownButtonOnClick(View view) {
        System.out.println("SSS DOWN BUTTON CLICK");

        if (TELE_MOD_CURNT == 1) {
            Log.d(TAG,
                    "bBlindUpButtonOnClick : mIsConnected: " +
                            getmIsConnected() +
                            "; mIsProcessing: " +
                            mIsProcessing);
            if (getmIsConnected() && !mIsProcessing) {
                onConnecting(pbDownButton);
                connectingOperationBle(DOWN);
            }
        } else {
            if (selected_blindMC.isCloudInternetConnected() == 1) {
                onConnecting(pbDownButton);
                System.out.println("SSS Sending down command to No." + current_channel);
                ioTHandler.publish(DOWN,current_channel);
            }
        }
    }

    @Override
    public void bBlindStopButtonOnClick(View view) {
        System.out.println(selected_blindMC.isCloudInternetConnected() + "morgan new");
        // Stop has no cloud branch, so when TELE_MOD_CURNT is not 1 a tap does nothing.
        if (TELE_MOD_CURNT == 1) {
            Log.d(TAG,
                    "bBlindUpButtonOnClick : mIsConnected: " +
                            getmIsConnected() +
                            "; mIsProcessing: " +
                            mIsProcessing);
            if (getmIsConnected() && !mIsProcessing) {
                onConnecting(pbStopButton);
                connectingOperationBle(STOP);
            }
        }
    }

    public void bBlindChannelBtnOnClick(View view) {
        // All dots turn silver first, so at most the tapped dot (or all six for the all-dot) ends
        // up green.
        resetDotColor();
        // The shared static channel list is cleared on every dot tap, before any task is started.
        BlindMultiChannel.channel_arr.clear();
        switch (view.getId()) {
            case R.id.imgChannel1:
                // In BLE mode the channel task is sent at once and current_channel is left
                // unchanged. In cloud mode the tap only records the channel for the next up or
                // down publish, and if the cloud link is down the dot stays silver and the
                // previous channel is kept.
                if (TELE_MOD_CURNT == 1) {
                    connectingOperationBle(BlindMultiChannel.TASK_IDX_CHANNEL_BTN1);
                    imgChannelDot1.setBackgroundResource(R.drawable.dot_green);

                } else if (selected_blindMC.isCloudInternetConnected() == 1) {
                    imgChannelDot1.setBackgroundResource(R.drawable.dot_green);
                    current_channel = 1;
                }
                break;
            case R.id.imgChannel2:
                if (TELE_MOD_CURNT == 1) {
                    connectingOperationBle(BlindMultiChannel.TASK_IDX_CHANNEL_BTN2);
                    imgChannelDot2.setBackgroundResource(R.drawable.dot_green);

                } else {
                    if (selected_blindMC.isCloudInternetConnected() == 1) {
                        imgChannelDot2.setBackgroundResource(R.drawable.dot_green);
                        current_channel = 2;
                    }
                }
                break;
            case R.id.imgChannel3:
                if (TELE_MOD_CURNT == 1) {
                    connectingOperationBle(BlindMultiChannel.TASK_IDX_CHANNEL_BTN3);
                    imgChannelDot3.setBackgroundResource(R.drawable.dot_green);

                } else {
                    if (selected_blindMC.isCloudInternetConnected() == 1) {
                        imgChannelDot3.setBackgroundResource(R.drawable.dot_green);

                        current_channel = 3;
                    }
                }
                break;
            case R.id.imgChannel4:
                if (TELE_MOD_CURNT == 1) {
                    connectingOperationBle(BlindMultiChannel.TASK_IDX_CHANNEL_BTN4);
                    imgChannelDot4.setBackgroundResource(R.drawable.dot_green);
                } else {
                    if (selected_blindMC.isCloudInternetConnected() == 1) {
                        imgChannelDot4.setBackgroundResource(R.drawable.dot_green);
                        current_channel = 4;
                    }
                }
                break;
            case R.id.imgChannel5:
                if (TELE_MOD_CURNT == 1) {
                    connectingOperationBle(BlindMultiChannel.TASK_IDX_CHANNEL_BTN5);
                    imgChannelDot5.setBackgroundResource(R.drawable.dot_green);
                } else {
                    if (selected_blindMC.isCloudInternetConnected() == 1) {
                        imgChannelDot5.setBackgroundResource(R.drawable.dot_green);
                        current_channel = 5;
                    }
                }
                break;
            // The all-dot lights every dot whatever the mode or connection, but it sets broadcast
            // channel 0 only when the cloud link is up.
            case R.id.imgChannel6:
                imgChannelDot6.setBackgroundResource(R.drawable.dot_green);
                imgChannelDot5.setBackgroundResource(R.drawable.dot_green);
                imgChannelDot4.setBackgroundResource(R.drawable.dot_green);
                imgChannelDot3.setBackgroundResource(R.drawable.dot_green);
                imgChannelDot2.setBackgroundResource(R.drawable.dot_green);
                imgChannelDot1.setBackgroundResource(R.drawable.dot_green);
                if (TELE_MOD_CURNT == 1) {
                    connectingOperationBle(BlindMultiChannel.TASK_IDX_CHANNEL_BTN_ALL);
                } else {
                    if (selected_blindMC.isCloudInternetConnected() == 1) {
                        current_channel = 0; // 0 is the index for broadcasting message
                    }
                }
                break;

        }
    }

    // starts do work async task for the relevant action. Used for button onClick
    @Override
    protected void connectingOperationBle(String action) {
        Log.d(TAG, "connectingOperationBle , start do work");
        // Each label is shown with its channel's name only when that channel's flag is 1, and
        // hidden otherwise, so labels track the current flags before every task.
        if (selected_blindMC.getIsChannel1() == 1) {
            textChannel1.setText(selected_blindMC.getChannel1_name());
            textChannel1.setVisibility(View.VISIBLE);
        } else {
            textChannel1.setVisibility(View.GONE);
        }
        if (selected_blindMC.getIsChannel2() == 1) {
            textChannel2.setText(selected_blindMC.getChannel2_name());
            textChannel2.setVisibility(View.VISIBLE);
        } else {
            textChannel2.setVisibility(View.GONE);
        }
        if (selected_blindMC.getIsChannel3() == 1) {
            textChannel3.setText(selected_blindMC.getChannel3_name());
            textChannel3.setVisibility(View.VISIBLE);
        } else {
            textChannel3.setVisibility(View.GONE);
        }
        if (selected_blindMC.getIsChannel4() == 1) {
            textChannel4.setText(selected_blindMC.getChannel4_name());
            textChannel4.setVisibility(View.VISIBLE);
        } else {
            textChannel4.setVisibility(View.GONE);
        }
        if (selected_blindMC.getIsChannel5() == 1) {
            textChannel5.setText(selected_blindMC.getChannel5_name());
            textChannel5.setVisibility(View.VISIBLE);
        } else {
            textChannel5.setVisibility(View.GONE);
        }

        // The action string picks which device task runs; channel taps pass channel task indexes
        // here instead of UP, DOWN or STOP.
        selected_blindMC.deviceViewAsyncTask(mContext,
                bleInstrDoer,
                bleAsyncTaskCompleteListener,
                action);


    }

    @Override
    public void startProcessingUI() {
        // Spinners start on all three buttons together, so any running task shows on the whole
        // control.
        super.startProcessingUI();
        onConnecting(pbDownButton);
        onConnecting(pbStopButton);
        onConnecting(pbUpButton);
    }

    @Override
    public void endProcessingUI() {

        super.endProcessingUI();
        // onConnected clears the spinners that startProcessingUI started.
        onConnected();
    }

    @Override
    protected void isDisplayLightButton(String action) {
    }

    public static void setInsideTemp(float temp){
            // Converts Celsius to Fahrenheit and rounds up to a whole degree; for example 21.3
            // becomes 9/5 × 21.3 + 32 = 70.34, which is shown as 71.
            insideTemp.setText(String.valueOf((int) Math.ceil(9.0 / 5.0 * temp + 32)));

    }

    private void adjustDotsNumber(int numberOfDots) {
        // A count of 5 hides the all-dot, and a count of 4 also hides dot 5; any other count
        // leaves every dot as it is.
        switch (numberOfDots) {
            case 5:
                imgChannelDot6.setVisibility(View.GONE);
                break;
            case 4:
                imgChannelDot5.setVisibility(View.GONE);
                imgChannelDot6.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void resetDotColor() {
        imgChannelDot1.setBackgroundResource(R.drawable.dot_silver);
        imgChannelDot2.setBackgroundResource(R.drawable.dot_silver);
        imgChannelDot3.setBackgroundResource(R.drawable.dot_silver);
        imgChannelDot4.setBackgroundResource(R.drawable.dot_silver);
        imgChannelDot5.setBackgroundResource(R.drawable.dot_silver);
        imgChannelDot6.setBackgroundResource(R.drawable.dot_silver);
    }

    @Override
    public void settingPageOkOnClick(View v) {
        settingPage.setVisibility(View.GONE);
        updateTemperatureUnit();
        // The database is opened once around all five renames, because updateChannelName writes
        // without opening or closing it.
        deviceDB.open();
        for (int i = 0; i < 5; i++) {
            updateChannelName(i);
        }
        deviceDB.close();

    }

    @Override
    public void settingButtonOnClick(View v) {
        super.settingButtonOnClick(v);
    }

    @Override
    public void batteryButtonOnClick(View v) {
        super.batteryButtonOnClick(v);
    }

    private void updateChannelName(int index) {
        String newChannelName = channelList[index].getText().toString();
        String deviceHubID = Integer.toString(selected_blindMC.getDeviceID());
        if (deviceHubID == null) return;
        // An empty field is skipped, so that channel keeps the name already stored.
        if (newChannelName.length() > 0) {
            Log.v("SSS", " Channel " + (index + 1) + "'s title is " + newChannelName + " with device_hub id =" + deviceHubID);

            int deviceID = Integer.parseInt(deviceHubID);
            // Writes the new name into the column for this index; a result of 0 rows is logged as
            // a failure.
            int rows = deviceDB.updateDeviceName(deviceID,
                    newChannelName,
                    dbChannelColumns.get(index));
            if (rows > 0) {
                Log.d(TAG, "settingPageOkOnClick: Change name successful for Channel NO." + (index + 1));
            } else {
                Log.e(TAG, "settingPageOkOnClick: Something went wrong when changing name for Channel NO." + (index + 1));
            }
        } else {
            Log.v(TAG, "nothing entered to rename channel no." + (index + 1));
        }
    }

    private JSONObject buildDeviceInJSON(int channelNumber) throws JSONException{
        JSONObject thisDevice = new JSONObject();
        // Stripping colons turns an address such as "AA:BB:CC" into "AABBCC".
        String mac = selected_dev.getDeviceAddress().replace(":","");
        // Index 5 stands for the all-channel entry with chn 0, the same broadcast number the
        // all-dot uses. Indexes 0 to 4 take their name from the matching field and use chn
        // index+1, so index 2 reads the third field and sends chn 3.
        if(channelNumber == 5){
            thisDevice.put("nam","All");
            thisDevice.put("chn",0);
        }else {
            thisDevice.put("nam", channelList[channelNumber].getText().toString());
            thisDevice.put("chn", channelNumber+1);
        }
        thisDevice.put("dsc","Blinds");
        thisDevice.put("bMAC",mac);
        String hubId = PreferenceHelper.read("hub id alexa", "N/A");
        // Without a stored hub id a dialog is shown, but the entry is still returned, without an
        // hbID key.
        if(!hubId.equals("N/A")){
            thisDevice.put("hbID",hubId);
        }else {
            dialogHandler.displayDialog("Hub Connection","No hub is connected to this device_hub. Please set up the hub and try again."
                    ,"OK","DO NOTHING");
        }
        thisDevice.put("man","Brightfold");
        thisDevice.put("btN",selected_dev.getName());
        thisDevice.put("sDy",0);
        thisDevice.put("swM",0);
        thisDevice.put("AAC",0);
        thisDevice.put("Swp",0);
        return thisDevice;
    }


    @Override
    public void enableAlexa() {
        String appName = getResources().getString(R.string.app_name);
        JSONArray devices = new JSONArray();
        JSONObject zone = new JSONObject();
        try {
            // Six entries are built: indexes 0 to 4 for channels 1 to 5 and index 5 for all
            // channels.
            for (int i = 0; i <= 5; i++) {
                devices.put(buildDeviceInJSON(i));
            }
            String jsonString = PreferenceHelper.read("", "");
            // With no stored configuration text the method logs and returns before any zone is
            // added or file written.
            if (jsonString.isEmpty()) {
                Log.e(TAG, "enableAlexa: NO CONFIG FOR ALEXA");
                return;
            }
            JSONObject jsonFromS3 = new JSONObject(jsonString);
            // The new zone is appended to the existing zones array rather than replacing it; if
            // the stored text has no "zones" array, a JSONException is caught below.
            JSONArray existingZones = jsonFromS3.getJSONArray("zones");
            zone.put("apNm", appName);
            zone.put("zNm", this.zone.getName());
            zone.put("zLoc", this.zone.getLocation());
            zone.put("zLat", Double.toString(this.zone.getLatitude()));
            zone.put("zLon", Double.toString(this.zone.getLongitude()));
            zone.put("devices", devices);
            existingZones.put(zone);
            jsonFromS3.put("zones", existingZones);
            System.out.println("SSS alexa ="+jsonFromS3.toString());
            // The temp file name starts with the user's id, and its content is the whole
            // configuration including earlier zones.
            File tempFile = File.createTempFile(AppHelper.getCognitoSub(), ".json");

            // Closing flushes the buffered text, so the file is complete before it is uploaded.
            try (BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(
                            new FileOutputStream(tempFile), StandardCharsets.UTF_8))) {
                writer.write(jsonFromS3.toString());
            }
            System.out.println("SSS Alexa Creating file Done.");
            uploadtos3(getApplicationContext(),tempFile);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "enableAlexa: Json exception");
        } catch (Exception e){
            Log.e(TAG, "enableAlexa: " );
            e.printStackTrace();
        }
    }

    @Override
    public void enableGoogleAssist() {
        String hubId = PreferenceHelper.read("hub id alexa", "N/A");
        String userID = AppHelper.getCognitoSub();
        String userName = AppHelper.getPool().getCurrentUser().getUserId();

        // Unlike buildDeviceInJSON, a missing hub id here stops the request after the dialog.
        if(hubId.equals("N/A")){
            dialogHandler.displayDialog("Hub Connection","No hub is connected to this device_hub. Please set up the hub and try again."
                    ,"OK","DO NOTHING");
            return;
        }

        String bleMac = selected_dev.getDeviceAddress().replace(":","");
        // The address without colons gets a "CON" prefix, so "AA:BB:CC" becomes "CONAABBCC".
        bleMac = "CON"+bleMac;
        String[] mNames = new String[5];
        // All five field texts are sent as they are, empty ones included.
        for(int i = 0 ; i<5; i++){
            mNames[i] = channelList[i].getText().toString();
        }

        RestApiClient apiClient = new RestApiClient(this);
        apiClient.addMultiChannelDevicesToGoogleActions(userID,
                hubId.substring(2),
                mNames,
                selected_blindMC.getName(),
                bleMac,userName);

    }

    @Override
    public void disableGoogleAssist() {
        String userID = AppHelper.getCognitoSub();
        RestApiClient apiClient = new RestApiClient(this);
        // Devices are removed by the blind's name together with the user id, so the name must
        // match the one used when they were added.
        apiClient.deleteExistingDeviceMultiChannel(userID,selected_blindMC.getName());
    }
}
