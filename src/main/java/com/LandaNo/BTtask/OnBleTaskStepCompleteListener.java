package com.LandaNo.BTtask;

import java.util.ArrayList;

/** Called when one step of a BLE task has sent its commands; step is the next step to run. */
public interface OnBleTaskStepCompleteListener {
    void onBleTaskStepComplete(String taskIndex, int step, ArrayList<String> resultData);
}
