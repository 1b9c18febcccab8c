package com.LandaNo.BTtask;

/** The screen that waits for a whole BLE task to finish. */
public interface OnBleAsyncTaskCompleteListener {
    void onActionCommandsTaskComplete(boolean success, String result);

    void onBattTaskComplete(int battLevel);

    void onInsideTempTaskComplete(int insideTemp);
}
