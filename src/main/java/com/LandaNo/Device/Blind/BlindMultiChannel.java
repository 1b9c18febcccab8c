/*
 * Drives a multi-channel blind remote by turning up, stop and down requests into lists of AT+PIO
 * pin commands, sent over BLE or wrapped in JSON for a posted or scheduled command.
 * init_BleCommand, run from the constructor, fills in the pin command strings that every other
 * path reads. For BLE, onBleTaskStepComplete routes each task index to a step method: step 0
 * appends commands to the shared bleCommands list and hands it to bleInstrDoer, and step 1 reports
 * completion and clears the list. Channel selection is a reset press followed by a counted run of
 * channel-button presses, and the static channel_arr, shared by all instances, picks which
 * channels are selected before a movement.
 */
package com.LandaNo.Device.Blind;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.CONFIG;
import com.LandaNo.Device.DataGson.BlindCmdGson;
import com.LandaNo.Device.DataGson.SchBlindGson;
import com.LandaNo.Device.Device;
import com.LandaNo.R;
import com.LandaNo.Zone;
import com.LandaNo.ZoneContentsActivity;
import com.google.gson.Gson;
import com.igloo.commands.BleCommand;
import com.igloo.commands.BleInstructions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Extends Device, whose listeners, bleInstrDoer, mContext and getChannel are used here.
 */
public class BlindMultiChannel extends Device {
    private static final String TAG = "BlindMultiChannel";
    /**
     * Task index strings that onBleTaskStepComplete switches on; the CHANNELBTN1 to CHANNELBTN5
     * values are also the entries BleChannelCusBtnTaskSteps expects in channel_arr.
     */
    public static final String TASK_IDX_UP = "UP",
            TASK_IDX_STOP = "STOP",
            TASK_IDX_DOWN = "DOWN",
            TASK_IDX_CHANNEL_BTN1 = "CHANNELBTN1",
            TASK_IDX_CHANNEL_BTN2 = "CHANNELBTN2",
            TASK_IDX_CHANNEL_BTN3 = "CHANNELBTN3",
            TASK_IDX_CHANNEL_BTN4 = "CHANNELBTN4",
            TASK_IDX_CHANNEL_BTN5 = "CHANNELBTN5",
            TASK_IDX_CHANNEL_BTN_ALL = "CHANNELBTNALL",
            TASK_IDX_CHANNEL_CUSTOM_BTN = "CHANNELCUSBTN",
            TASK_IDX_CHANNEL_LONG_BTN1 = "CHANNELLONGBTN1",
            TASK_IDX_INSIDETEMPCHECK = "Task_InsideTempCheck";

    /**
     * OPEN and CLOSE are the labels offered by getAvailScheduleOptions, and getScheduleCommand
     * maps them to Up and Down; the mixed-case DOWN and UP are the exact, case-sensitive values
     * buildCmdJson accepts.
     */
    public static final String TASK_IDX_SHOW_IN_SCHEDULE_UP = "OPEN",
            TASK_IDX_SHOWN_IN_SCHEDULE_DOWN = "CLOSE",
            STOP = "STOP",
            DOWN = "Down",
            UP = "Up";
    private int id;
    private int channel_num;
    private boolean isSignalFlashing;
    private boolean isInvertedButton = false;
    private boolean isInvertedADCValue = false;
    /**
     * Pin command strings assigned by init_BleCommand, in press and release pairs; the last
     * character is the level written, 1 for the _DOWN press and 0 for the _UP release, except in
     * the reset pair, where it is the other way round.
     */
    public String UP_BUTTON_DOWN, UP_BUTTON_UP,
            STOP_BUTTON_DOWN, STOP_BUTTON_UP,
            DOWN_BUTTON_DOWN, DOWN_BUTTON_UP,
            CHANNEL_BUTTON_DOWN, CHANNEL_BUTTON_UP,
            CHANNEL_RESET_BUTTON_DOWN, CHANNEL_RESET_BUTTON_UP;

    public static final String CHANNELBTN1 = "ChannelBtn1",
            CHANNELBTN2 = "ChannelBtn2",
            CHANNELBTN3 = "ChannelBtn3",
            CHANNELBTN4 = "ChannelBtn4",
            CHANNELBTN5 = "ChannelBtn5",
            CHANNELBTNALL = "ChannelBtnAll";

    /**
     * Static, so one list is shared by every instance; the up, stop and down steps read it, and
     * BleChannelCusBtnTaskSteps sorts it in place.
     */
    public static final List<String> channel_arr = new ArrayList<>();

    public BlindMultiChannel(int id, Device device) {
        super(device);
        this.id = id;
        // channel_num is only set through setChannel_num and is not assigned in this constructor
        // before this log line.
        Log.d("testa", String.valueOf(channel_num));
        // Field initializers run before this line, so isInvertedButton is still false and the
        // first branch of init_BleCommand always runs at construction.
        init_BleCommand(isInvertedButton);
    }

    @Override
    public String getScheduleDeviceName() {
        // Rewrites from the first "BEC-" to the end, e.g. "BEC-12" becomes "BC112"; a name without
        // "BEC-" is returned unchanged.
        return getName().replaceAll("BEC-(.*)", "BC1$1");
    }

    @Override
    public String getScheduleCommand(String idx) {
        // Schedule labels and BLE task indexes both map to Up or Down; STOP or any other index
        // still gets serialised, with the placeholder text as its command.
        String cmd;
        switch (idx) {
            case TASK_IDX_SHOW_IN_SCHEDULE_UP:
                cmd = "Up";
                break;
            case TASK_IDX_SHOWN_IN_SCHEDULE_DOWN:
                cmd = "Down";
                break;
            case TASK_IDX_UP:
                cmd = "Up";
                break;
            case TASK_IDX_DOWN:
                cmd = "Down";
                break;
            default:
                cmd = "unrecognized command";
                Log.e(TAG, "getScheduleCommand: wrong task index please check code: " + idx);
        }
        SchBlindGson blindJson = new SchBlindGson(
                Device.decideJsonTypeByName(getName()),
                getChannel(),
                cmd);
        return new Gson().toJson(blindJson);
    }

    @Override
    public HashMap<String, String> commandToPostParas(String cmd) {
        // The device name is rewritten the same way as in getScheduleDeviceName, and the "c" value
        // is the full JSON from buildCmdJson.
        HashMap<String, String> paras = new HashMap<>();
        paras.put("n", "CMDS.JSON");
        paras.put("d", getName().replaceAll("BEC-(.*)", "BC1$1"));
        paras.put("c", buildCmdJson(cmd));
        return paras;
    }

    /**
     * compose cmd string according to predefined data structure
     *
     * @param cmd "Up" or "Down"
     * @return the command as JSON
     */
    public String buildCmdJson(String cmd) {
        BlindCmdGson blindCmdJson = new BlindCmdGson(CONFIG.MOBILE_INFO.UUID,
                getName(),
                Device.decideJsonTypeByName(getName()),
                "Becker",
                getChannel_num());
        // Only the exact strings "Up" and "Down" add a command; anything else, such as "STOP",
        // leaves the command unset and still returns the JSON.
        switch (cmd) {
            case DOWN:
                //down one channel
                blindCmdJson.setCommand(getChannel(), "Down", 2).appendCmdList(0.0, DOWN_BUTTON_DOWN, produceRplBasedCmd(DOWN_BUTTON_DOWN))
                        .appendCmdList(0.5, DOWN_BUTTON_UP, produceRplBasedCmd(DOWN_BUTTON_UP));
                break;
            case UP:
                //up one channel
                blindCmdJson.setCommand(getChannel(), "Up", 2).appendCmdList(0.0, UP_BUTTON_DOWN, produceRplBasedCmd(UP_BUTTON_DOWN))
                        .appendCmdList(0.5, UP_BUTTON_UP, produceRplBasedCmd(UP_BUTTON_UP));
                break;
            default:
                break;
        }
        Gson gson = new Gson();
        // Serialises the same object twice, once for the log and once for the return value.
        Log.d(TAG, "buildCmdJson : " + gson.toJson(blindCmdJson));
        return gson.toJson(blindCmdJson);
    }

    /**
     * @return convert cmd string to response string which the remote device will return
     */
    static String produceRplBasedCmd(String cmd) {
        // Pins 2 to 7 and B, A, 9 and 8 match. For example, "AT+PIO21" becomes "OK+PIO2:1". Any
        // other command returns "regex error".
        String regex = "AT\\+PIO([2-7BA98])([01])";
        String rplCmd = "OK+PIO$1:$2";
        // A null cmd would throw here from String.matches; the inverted pins, e.g. "AT+PIOB1",
        // become "OK+PIOB:1".
        if (cmd.matches(regex)) {
            Log.d(TAG, "produceRplBasedCmd :Regex :" + cmd);
            return cmd.replaceAll(regex, rplCmd);
        } else {
            return "regex error";
        }
    }

    @Override
    public void showInAdapter(Context context, View view) {
        super.showInAdapter(context, view);
        LinearLayout template = view.findViewById(R.id.template);
        TextView textDegree = view.findViewById(R.id.degree);
        TextView textHumidityValue = view.findViewById(R.id.value);
        TextView textName = view.findViewById(R.id.type);
        TextView textZone = view.findViewById(R.id.description);
        ImageView imgInfo = view.findViewById(R.id.info_list);
        ImageView imgDeviceType = view.findViewById(R.id.deviceType);
        ImageView imgIndicator = view.findViewById(R.id.indicator);
        ImageView imgBatteryLevel = view.findViewById(R.id.img_battery_level);

        // Reuses a generic list row: only the type icon, name and zone text stay visible, and the
        // value, battery and indicator views are hidden.
        imgDeviceType.setVisibility(View.VISIBLE);
        imgIndicator.setVisibility(View.INVISIBLE);
        imgBatteryLevel.setVisibility(View.INVISIBLE);
        imgInfo.setVisibility(View.INVISIBLE);
        textDegree.setVisibility(View.INVISIBLE);
        textHumidityValue.setVisibility(View.INVISIBLE);
        // The font is loaded from assets again on every bind.
        Typeface roboto_regular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        textName.setTypeface(roboto_regular);
        textZone.setTypeface(roboto_regular);
        // The corner radius is in pixels, since GradientDrawable.setCornerRadius takes pixels.
        int cornerRadius = 12;
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(cornerRadius);
        shape.setColor(context.getResources().getColor(R.color.Black));
        template.setBackground(shape);
    }

    @Override
    public void toDeviceActivity(Context context, ZoneContentsActivity zoneContentsActivity, Zone zone) {
        Intent intent = new Intent(context, BlindMultiChannelActivity.class);
        // A new Device built from this one is put in the extra, rather than this subclass object.
        intent.putExtra("Device", new Device(this));
        intent.putExtra("Zone", zone);
        zoneContentsActivity.startActivity(intent);
    }

    @Override
    public void onBleTaskStepComplete(String taskIndex, int pos, ArrayList<String> resultData) {
        // The base class handles the step first, then this class dispatches on the task index.
        super.onBleTaskStepComplete(taskIndex, pos, resultData);
        Log.d(TAG, "onBleTaskStepComplete : " + taskIndex + ";" + pos + " ;");
        switch (taskIndex) {
            case TASK_BATT_CHECK:
                super.bleBattCheckSteps(pos, resultData);
                break;
            case TASK_IDX_UP:
                BleUPTaskSteps(pos, resultData);
                break;
            case TASK_IDX_STOP:
                BleSTOPTaskSteps(pos, resultData);
                break;
            case TASK_IDX_DOWN:
                BleDOWNTaskSteps(pos, resultData);
                break;
            // The channel-button tasks ignore pos and resultData: they only rebuild bleCommands
            // and neither send it nor report completion, so the list waits for the next up, stop
            // or down step 0.
            case TASK_IDX_CHANNEL_BTN1:
                BleChannelBtn1TaskSteps();
                break;
            case TASK_IDX_CHANNEL_BTN2:
                BleChannelBtn2TaskSteps();
                break;
            case TASK_IDX_CHANNEL_BTN3:
                BleChannelBtn3TaskSteps();
                break;
            case TASK_IDX_CHANNEL_BTN4:
                BleChannelBtn4TaskSteps();
                break;
            case TASK_IDX_CHANNEL_BTN5:
                BleChannelBtn5TaskSteps();
                break;
            case TASK_IDX_CHANNEL_BTN_ALL:
                BleChannelBtnAllTaskSteps();
                break;
            case TASK_IDX_CHANNEL_CUSTOM_BTN:
                BleChannelCusBtnTaskSteps(channel_arr);
                break;
            case TASK_IDX_INSIDETEMPCHECK:
                bleInsideTempCheckSteps(pos, resultData);
                break;
            default:
                Log.e(TAG, "onBleTaskStepComplete: illegal task index: " + taskIndex);
                // An unknown index is reported as a failed task under that same index.
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(false, taskIndex);
        }
    }

    public void bleInsideTempCheckSteps(int pos, ArrayList<String> resultData) {
        // Uses its own local list, so the temperature query never mixes with the shared
        // bleCommands.
        ArrayList<BleCommand> bleCommands = new ArrayList<BleCommand>();

        switch (pos) {
            case 0:
                bleCommands.add(new BleCommand("AT+TEMP?", 500));
                bleInstrDoer.bleCommandListApplyStep(bleCommands, bleTaskStepCompleteListener, TASK_IDX_INSIDETEMPCHECK, 0);
                break;
            case 1:
                // Success is reported before the reply is checked; a null resultData only shows a
                // toast, and otherwise the first reply line is parsed and passed to the activity.
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true, TASK_IDX_INSIDETEMPCHECK);
                if (resultData == null)
                    Toast.makeText(this.mContext, "Failed to read Blind  remote Inside Temperature values.", Toast.LENGTH_SHORT).show();
                else
                    BlindMultiChannelActivity.setInsideTemp(BleInstructions.extractInsideTempValue(resultData.get(0)));
                break;
            default:
                Log.e(TAG, "bleBattCheckSteps illegal step:" + pos);
        }
    }


    public void BleUPTaskSteps(int step, ArrayList<String> resultData) {
        switch (step) {
            case 0:
                // When channels are selected, the list is cleared and refilled with the channel
                // selection before the up press; when channel_arr is empty, any commands an
                // earlier channel-button task left in bleCommands are sent ahead of the up press.
                if (!channel_arr.isEmpty()) {
                    BleChannelCusBtnTaskSteps(channel_arr);
                }
                bleCommands.add(new BleCommand(UP_BUTTON_DOWN, 500));
                bleCommands.add(new BleCommand(UP_BUTTON_UP, 250));
                bleInstrDoer.bleCommandListApplyStep(bleCommands, bleTaskStepCompleteListener, TASK_IDX_UP, 0);
                break;
            case 1:
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true, TASK_IDX_UP);
                // Clearing here, after the task is reported, is what keeps the next task from
                // resending these commands.
                bleCommands.clear();
                break;
            default:
                Log.e(TAG, "BleUPTaskSteps: illegal step: " + step);
        }
    }


    public void BleSTOPTaskSteps(int step, ArrayList<String> resultData) {
        switch (step) {
            case 0:
                // Same channel-selection prefix as BleUPTaskSteps, followed by the stop press and
                // release.
                if (!channel_arr.isEmpty()) {
                    BleChannelCusBtnTaskSteps(channel_arr);
                }
                bleCommands.add(new BleCommand(STOP_BUTTON_DOWN, 500));
                bleCommands.add(new BleCommand(STOP_BUTTON_UP, 250));
                bleInstrDoer.bleCommandListApplyStep(bleCommands, bleTaskStepCompleteListener, TASK_IDX_STOP, 0);
                break;
            case 1:
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true, TASK_IDX_STOP);
                bleCommands.clear();
                break;
            default:
                Log.e(TAG, "BleSTOPTaskSteps: illegal step: " + step);
        }
    }

    /**
     * Appends the reset press and release, 500 each; every channel builder starts from this.
     */
    public void BleChannelCmdReset() {
        bleCommands.add(new BleCommand(CHANNEL_RESET_BUTTON_DOWN, 500));
        bleCommands.add(new BleCommand(CHANNEL_RESET_BUTTON_UP, 500));
    }

    /**
     * Used between channels in a custom selection to enter the current channel before stepping on
     * to the next.
     */
    public void BleChannelAddUPCmd() {
        bleCommands.add(new BleCommand(UP_BUTTON_DOWN, 500));
        bleCommands.add(new BleCommand(UP_BUTTON_UP, 500));
    }

    /**
     * One channel-button press and release, with shorter values (100 and 150) than the reset or up
     * presses.
     */
    public void BleChannelCmdAdd() {
        bleCommands.add(new BleCommand(CHANNEL_BUTTON_DOWN, 100));
        bleCommands.add(new BleCommand(CHANNEL_BUTTON_UP, 150));
    }

    /**
     * Channel N is reached by a reset followed by N-1 channel presses; channel 1 needs only the
     * reset, giving 2 commands.
     */
    public void BleChannelBtn1TaskSteps() {
        bleCommands.clear();
        BleChannelCmdReset();
    }

    public void BleChannelBtn2TaskSteps() {
        bleCommands.clear();
        BleChannelCmdReset();
        // One channel press after the reset, giving 4 commands in all.
        for (int bnt2 = 0; bnt2 < 1; bnt2++) {
            BleChannelCmdAdd();
        }
    }

    public void BleChannelBtn3TaskSteps() {
        bleCommands.clear();
        BleChannelCmdReset();
        // Two presses after the reset, giving 6 commands.
        for (int bnt3 = 0; bnt3 < 2; bnt3++) {
            BleChannelCmdAdd();
        }
    }

    public void BleChannelBtn4TaskSteps() {
        bleCommands.clear();
        BleChannelCmdReset();
        // Three presses after the reset, giving 8 commands.
        for (int bnt4 = 0; bnt4 < 3; bnt4++) {
            BleChannelCmdAdd();
        }
    }

    public void BleChannelBtn5TaskSteps() {
        bleCommands.clear();
        BleChannelCmdReset();
        // Four presses after the reset, giving 10 commands.
        for (int bnt5 = 0; bnt5 < 4; bnt5++) {
            BleChannelCmdAdd();
        }
    }

    public void BleChannelBtnAllTaskSteps() {
        bleCommands.clear();
        BleChannelCmdReset();
        // Five presses, one more than channel 5 needs, giving 12 commands.
        for (int btn6 = 0; btn6 < 5; btn6++) {
            BleChannelCmdAdd();
        }
    }

    /**
     * In this function, the channel numbers are sorted according
     * to the magnitude of the value
     * */
    public void BleChannelCusBtnTaskSteps(List channel_arr) {
        // Callers pass the static channel_arr; the list is cleared so only this selection plus the
        // movement appended later is sent.
        bleCommands.clear();
        // Sorting is lexicographic, which matches channel order because the entries differ only in
        // one final digit; it makes sure lower channels set their flags before higher ones are
        // checked.
        Collections.sort(channel_arr);
        // Each flag records that a lower channel was already entered, so the next channel needs
        // fewer presses from there.
        int bnt1_flag = 0, bnt2_flag = 0, bnt3_flag = 0, bnt4_flag = 0;

        BleChannelCmdReset();
        for (int j = 0; j < channel_arr.size(); j++) {
            // The cast expects String entries; anything else in the raw list throws
            // ClassCastException, and unrecognised strings add nothing. A duplicate entry is
            // processed twice.
            switch ((String) channel_arr.get(j)) {
                case TASK_IDX_CHANNEL_BTN1:
                    // Every channel after the first is preceded by an up press and release.
                    if (j != 0) {
                        BleChannelAddUPCmd();
                    }
                    // In a custom selection, channel 1 gets one channel press, not none as in
                    // BleChannelBtn1TaskSteps.
                    for (int bnt1 = 0; bnt1 < 1; bnt1++) {
                        BleChannelCmdAdd();
                    }
                    bnt1_flag = 1;
                    break;
                case TASK_IDX_CHANNEL_BTN2:
                    if (j != 0) {
                        BleChannelAddUPCmd();
                    }
                    // Both branches add two presses, so channel 2 gets two presses whether or not
                    // channel 1 was selected.
                    if (bnt1_flag == 1) {
                        for (int bnt2 = 0; bnt2 < 2; bnt2++) {
                            BleChannelCmdAdd();
                        }
                    } else {
                        for (int bnt2 = 0; bnt2 < 2; bnt2++) {
                            BleChannelCmdAdd();
                        }
                    }
                    bnt2_flag = 1;
                    break;
                case TASK_IDX_CHANNEL_BTN3:
                    if (j != 0) {
                        BleChannelAddUPCmd();
                    }
                    // Example: sorted [CHANNELBTN1, CHANNELBTN3] gives the reset (2), one press
                    // for channel 1 (2), an up pair (2), and then three presses for channel 3
                    // because bnt2_flag is 0 (6), making 12 commands.
                    if (bnt2_flag == 1) {
                        for (int bnt3 = 0; bnt3 < 2; bnt3++) {
                            BleChannelCmdAdd();
                        }
                    } else {
                        for (int bnt3 = 0; bnt3 < 3; bnt3++) {
                            BleChannelCmdAdd();
                        }
                    }
                    bnt3_flag = 1;
                    break;
                case TASK_IDX_CHANNEL_BTN4:
                    if (j != 0) {
                        BleChannelAddUPCmd();
                    }
                    // The count depends only on the nearest lower selected channel: 2 after
                    // channel 3, 3 after channel 2, and otherwise 4; bnt1_flag is not checked.
                    if (bnt3_flag == 1) {
                        for (int bnt4 = 0; bnt4 < 2; bnt4++) {
                            BleChannelCmdAdd();
                        }
                    } else {
                        if (bnt2_flag == 1) {
                            for (int bnt4 = 0; bnt4 < 3; bnt4++) {
                                BleChannelCmdAdd();
                            }
                        } else {
                            for (int bnt4 = 0; bnt4 < 4; bnt4++) {
                                BleChannelCmdAdd();
                            }
                        }
                    }
                    bnt4_flag = 1;
                    break;
                case TASK_IDX_CHANNEL_BTN5:
                    if (j != 0) {
                        BleChannelAddUPCmd();
                    }
                    // Counts are 2 after channel 4, 3 after channel 3, 4 after channel 2, and
                    // otherwise 5; no flag is set because no higher channel follows.
                    if (bnt4_flag == 1) {
                        for (int bnt5 = 0; bnt5 < 2; bnt5++) {
                            BleChannelCmdAdd();
                        }
                    } else {
                        if (bnt3_flag == 1) {
                            for (int bnt5 = 0; bnt5 < 3; bnt5++) {
                                BleChannelCmdAdd();
                            }
                        } else {
                            if (bnt2_flag == 1) {
                                for (int bnt5 = 0; bnt5 < 4; bnt5++) {
                                    BleChannelCmdAdd();
                                }
                            } else {
                                for (int bnt5 = 0; bnt5 < 5; bnt5++) {
                                    BleChannelCmdAdd();
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void BleDOWNTaskSteps(int step, ArrayList<String> resultData) {
        switch (step) {
            case 0:
                // Same channel-selection prefix as the up and stop steps, followed by the down
                // press and release.
                if (!channel_arr.isEmpty()) {
                    BleChannelCusBtnTaskSteps(channel_arr);
                }
                bleCommands.add(new BleCommand(DOWN_BUTTON_DOWN, 500));
                bleCommands.add(new BleCommand(DOWN_BUTTON_UP, 250));
                bleInstrDoer.bleCommandListApplyStep(bleCommands, bleTaskStepCompleteListener, TASK_IDX_DOWN, 0);
                break;
            case 1:
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true, TASK_IDX_DOWN);
                bleCommands.clear();
                break;
            default:
                Log.e(TAG, "BleDOWNTaskSteps: illegal step: " + step);
        }
    }

    @Override
    public ArrayList<String> getAvailScheduleOptions() {
        // Adds OPEN and CLOSE to whatever options the base class supplies.
        ArrayList<String> deviceSpecScheduleOptions = super.getAvailScheduleOptions();
        deviceSpecScheduleOptions.add(TASK_IDX_SHOW_IN_SCHEDULE_UP);
        deviceSpecScheduleOptions.add(TASK_IDX_SHOWN_IN_SCHEDULE_DOWN);
        return deviceSpecScheduleOptions;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChannel_num() {
        return channel_num;
    }

    public void setChannel_num(int channel_num) {
        this.channel_num = channel_num;
    }

    public boolean getIsSignalFlashing() {
        return isSignalFlashing;
    }

    /**
     * One list per instance, built across calls: the channel builders clear it first, and steps 1
     * clear it after completion.
     */
    ArrayList<BleCommand> bleCommands = new ArrayList<>();

    /**
     * flag is a boxed Boolean, so a null value would throw when unboxed for the test below.
     */
    public void init_BleCommand(Boolean flag) {

        if (!flag) {
            // Splits the name where a digit follows a non-digit, e.g. "BEC12" gives ["BEC", "12"].
            // A name with no such boundary yields a single element, and only that is printed.
            String[] split = getName().split("(?<=\\D)(?=\\d)");
            System.out.println(split[0]);
            if (split.length > 1) System.out.println(split[1]);
            // The non-inverted set uses pins 2 to 5 and 7.
            UP_BUTTON_UP = "AT+PIO20";
            UP_BUTTON_DOWN = "AT+PIO21";
            STOP_BUTTON_UP = "AT+PIO30";
            STOP_BUTTON_DOWN = "AT+PIO31";
            DOWN_BUTTON_UP = "AT+PIO40";
            DOWN_BUTTON_DOWN = "AT+PIO41";
            CHANNEL_BUTTON_UP = "AT+PIO50";
            CHANNEL_BUTTON_DOWN = "AT+PIO51";
            CHANNEL_RESET_BUTTON_UP = "AT+PIO71";
            CHANNEL_RESET_BUTTON_DOWN = "AT+PIO70";
        }
        else {
            // The inverted set uses pins B, A, 9 and 8 and leaves CHANNEL_RESET_BUTTON_DOWN and
            // CHANNEL_RESET_BUTTON_UP as they were before the call.
            UP_BUTTON_UP = "AT+PIOB0";
            UP_BUTTON_DOWN = "AT+PIOB1";
            STOP_BUTTON_UP = "AT+PIOA0";
            STOP_BUTTON_DOWN = "AT+PIOA1";
            DOWN_BUTTON_UP = "AT+PIO90";
            DOWN_BUTTON_DOWN= "AT+PIO91";
            CHANNEL_BUTTON_UP = "AT+PIO80";
            CHANNEL_BUTTON_DOWN = "AT+PIO81";

        }
    }
}
