/*
 * Opens BlindActivity or BlindMultiChannelActivity on a stored blind, then checks what the screen
 * sends to the BleRemoteStandIn remote and what it shows. store() seeds a zone holding a weather
 * device, a hub and the blind, then makes the remote advertise the blind. open() puts the device
 * and zone in the intent and idles the main looper so the connection and the first commands
 * finish. The assertions read remote.commands(), view state, toasts and the device row reloaded
 * from the database.
 */
package com.LandaNo.Device.Blind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.LandaNo.Device.Device;
import com.LandaNo.R;
import com.LandaNo.StoredZone;
import com.LandaNo.Zone;
import com.LandaNo.stubs.BleRemoteStandIn;
import com.LandaNo.stubs.WeatherServerStandIn;
import com.PreferenceHelper;
import com.igloo.db.DeviceDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The blind screens over BLE, against the stand-in remote. */
@RunWith(RobolectricTestRunner.class)
public class BlindBleTest {
    /**
     * The blind's BLE address; the cloud page shows it without colons.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    private Zone zone;
    private BleRemoteStandIn remote;

    /** A zone with a weather device reading 18 C, a hub HUB-E123 and the blind; the remote in range. */
    private Device store(String name, String type, float insideC, int battery) {
        // The weather answer of 18 matches the 18 that is stored below as the weather device's
        // state.
        WeatherServerStandIn.answer(18);
        int zoneId = StoredZone.add("Home", "Toronto", 43.7, -79.4);
        DeviceDB db = new DeviceDB(RuntimeEnvironment.getApplication());
        db.open();
        int weather = (int) db.addDevice("Weather", "Weather", "Weather", "Unknown", zoneId);
        // Stores the reading in device_state through the column overload of updateDeviceName.
        db.updateDeviceName(weather, "18", "device_state");
        db.addDevice("HUB-E123", "Hub", "Wifi Hub", "Unknown", zoneId);
        int id = (int) db.addDevice(name, "Living room", type, ADDRESS, zoneId);
        // zone has to be set before stored() runs, because stored() reads its id.
        zone = new Zone(zoneId, "Home", "Toronto", 43.7, -79.4);
        Device device = stored(db, id);
        db.close();
        // The remote advertises the stored name and address at -50, so the screen can find it. The
        // temperature and battery set its answers to AT+TEMP? and AT+BATT?.
        remote = BleRemoteStandIn.advertise(name, ADDRESS, -50);
        remote.setTemperature(insideC);
        remote.setBattery(battery);
        return device;
    }

    /**
     * Looks the id up through getAllDevicesByZone, which keeps the weather reading, and fails the
     * test if the id is missing.
     */
    private Device stored(DeviceDB db, int id) {
        for (Device d : db.getAllDevicesByZone(zone.getZoneID())) {
            if (d.getDeviceID() == id) return d;
        }
        throw new AssertionError("device " + id + " not stored");
    }

    /**
     * Reads a fresh copy from the database, so a test can check what a screen saved.
     */
    private Device reload(int id) {
        DeviceDB db = new DeviceDB(RuntimeEnvironment.getApplication());
        db.open();
        Device d = stored(db, id);
        db.close();
        return d;
    }

    private <T extends BlindActivity> T open(Class<T> screen, Device device) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("Device", new Device(device)).putExtra("Zone", zone);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Three simulated seconds let the connection and the replies to the first commands finish
        // before the test looks.
        idle(3000);
        return activity;
    }

    private static void idle(long ms) {
        // idleFor advances the main looper's clock and runs every task due within ms, including
        // BleInstructions' command delays and reply timeouts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(BlindActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id that an ImageView's drawable, or else the view's background, was
     * created from, so tests can compare it with R.drawable ids.
     */
    private static int drawn(View v) {
        return shadowOf(v instanceof ImageView && ((ImageView) v).getDrawable() != null
                ? ((ImageView) v).getDrawable() : v.getBackground()).getCreatedFromResId();
    }

    /**
     * The commands from index from onward; sentSince(2) skips AT+TEMP? and AT+BATT?, which are
     * sent on connect.
     */
    private List<String> sentSince(int from) {
        List<String> all = remote.commands();
        return all.subList(from, all.size());
    }

    @Test
    public void connectingAsksTemperatureThenBatteryAndShowsThem() {
        Device blind = store("BND-S0001", "Blind", 21.3f, 45);
        BlindActivity a = open(BlindActivity.class, blind);

        // Once connected, the waiting screen is gone, while the loading video URI stays set.
        assertEquals(View.GONE, a.findViewById(R.id.waitingscreenLayout).getVisibility());
        assertEquals("android.resource://" + a.getPackageName() + "/" + R.raw.blind_loading, shadowOf(a.videoview).getVideoURIString());
        assertEquals(Arrays.asList("AT+TEMP?", "AT+BATT?"), remote.commands());
        assertEquals("71", text(a, R.id.insideTemp)); // 21.3 C in F, rounded up
        assertEquals("65", text(a, R.id.outsideTemp)); // the zone's weather, 18 C
        // A battery of 45 gets the replacement message and the low icon, and the level is saved to
        // the device row.
        assertEquals(a.battery_replacement_message, text(a, R.id.batteryMessage));
        assertEquals(R.drawable.battery_low, drawn(a.findViewById(R.id.battery_image)));
        assertEquals(45, reload(blind.getDeviceID()).getBattery_level());
        // Hidden for BND-S0001, but shown for BND-A0002 in the next test.
        assertEquals(View.GONE, a.findViewById(R.id.lightButtonLayout).getVisibility());
    }

    @Test
    public void singleChannelButtonsPressAndReleaseTheirPins() {
        BlindActivity a = open(BlindActivity.class, store("BND-A0002", "Blind", 20f, 80));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lightButtonLayout).getVisibility());
        assertEquals("Battery health is good.", text(a, R.id.batteryMessage));

        // Each pair is a button and its progress bar. The bar shows on click and hides once the
        // press and release are answered.
        int[][] buttons = {{R.id.bBlindUpButton, R.id.pbUpButton}, {R.id.bBlindDownButton, R.id.pbDownButton},
                {R.id.bBlindStopButton, R.id.pbStopButton}, {R.id.lightButton, R.id.pbLightButton}};
        for (int[] button : buttons) {
            a.findViewById(button[0]).performClick();
            assertEquals(View.VISIBLE, a.findViewById(button[1]).getVisibility());
            idle(1500);
            assertEquals(View.INVISIBLE, a.findViewById(button[1]).getVisibility());
        }
        // Each button sends its pin's 1 and then its 0: up uses pin B, down 9, stop A and light 8.
        assertEquals(Arrays.asList("AT+PIOB1", "AT+PIOB0", "AT+PIO91", "AT+PIO90",
                "AT+PIOA1", "AT+PIOA0", "AT+PIO81", "AT+PIO80"), sentSince(2));

        // With the remote silent, the press times out, a toast reports the failure and the spinner
        // hides.
        remote.setAnswering(false);
        a.findViewById(R.id.bBlindUpButton).performClick();
        idle(3000);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Bluetooth command failed"));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.pbUpButton).getVisibility());
    }

    @Test
    public void multiChannelDotSelectsChannelBeforeTheMove() {
        Device blind = store("BEC-12", "Blind MultiChannel", 20f, 80);
        BlindMultiChannelActivity a = open(BlindMultiChannelActivity.class, blind);

        // Picking dot 3 turns only it green; the other dots stay silver.
        a.findViewById(R.id.imgChannel3).performClick();
        assertEquals(R.drawable.dot_green, drawn(a.findViewById(R.id.imgChannel3)));
        assertEquals(R.drawable.dot_silver, drawn(a.findViewById(R.id.imgChannel1)));
        a.findViewById(R.id.bBlindUpButton).performClick();
        idle(4000);
        // reset, two channel presses (channel 3), then up
        assertEquals(Arrays.asList("AT+PIO70", "AT+PIO71", "AT+PIO51", "AT+PIO50", "AT+PIO51", "AT+PIO50",
                "AT+PIO21", "AT+PIO20"), sentSince(2));

        // Picking dot 6 turns all six dots green.
        a.findViewById(R.id.imgChannel6).performClick();
        for (int dot : new int[]{R.id.imgChannel1, R.id.imgChannel2, R.id.imgChannel3, R.id.imgChannel4,
                R.id.imgChannel5, R.id.imgChannel6}) {
            assertEquals(R.drawable.dot_green, drawn(a.findViewById(dot)));
        }

        // The click handlers are called directly with a null view, so they must not use their
        // argument.
        a.settingButtonOnClick(null);
        ((EditText) a.findViewById(R.id.ed5)).setText("Patio");
        a.settingPageOkOnClick(null);
        assertEquals("Patio", reload(blind.getDeviceID()).getChannel5_name());
    }

    @Test
    public void settingsOkRenamesAppliesUnitAndBackClosesPagesInTurn() {
        Device blind = store("BND-A0003", "Blind", 21.3f, 80);
        BlindActivity a = open(BlindActivity.class, blind);

        // ed1 is the description and ed2 is channel 1's name; Celsius is selected before OK.
        a.settingButtonOnClick(null);
        ((EditText) a.findViewById(R.id.ed1)).setText("Bedroom");
        ((EditText) a.findViewById(R.id.ed2)).setText("Lamp");
        ((RadioButton) a.findViewById(R.id.rdb_celsius)).setChecked(true);
        a.settingPageOkOnClick(null);
        // After OK the screen asks for the temperature again, which is the third command. It
        // redraws both readings in Celsius, so 21.3 shows as 22 and 18 as 18.
        idle(3500);
        Device saved = reload(blind.getDeviceID());
        assertEquals("Bedroom", saved.getDescription());
        assertEquals("Lamp", saved.getChannel1_name());
        assertEquals("Bedroom", text(a, R.id.blind_title));
        // The read defaults to true, so only a stored false passes.
        assertFalse(PreferenceHelper.read("Is_Fahrenheit_Mode", true));
        assertEquals("22", text(a, R.id.insideTemp));
        assertEquals("18", text(a, R.id.outsideTemp));
        assertEquals("AT+TEMP?", remote.commands().get(2));

        // The pages open in the order settings, battery, cloud. Each back press closes the most
        // recently opened page, so after press i, pages 0 to i are GONE, the rest are VISIBLE, and
        // the screen stays open.
        a.settingButtonOnClick(null);
        a.batteryButtonOnClick(null);
        a.showCloudPage(null);
        int[] pages = {R.id.cloudPage, R.id.batteryInfoPageLayout, R.id.settingPage};
        for (int i = 0; i < pages.length; i++) {
            a.onBackPressed();
            for (int j = 0; j < pages.length; j++) {
                assertEquals(j <= i ? View.GONE : View.VISIBLE, a.findViewById(pages[j]).getVisibility());
            }
            assertFalse(a.isFinishing());
        }
        // With no page left open, back finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void cloudPageShowsHubAndBleIdsAndBatteryPageOpensAndCloses() {
        BlindActivity a = open(BlindActivity.class, store("BND-S0004", "Blind", 20f, 80));

        a.showCloudPage(null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.cloudPage).getVisibility());
        // Hub HUB-E123 is shown as 123, and the BLE id is the address without colons.
        assertEquals("123", text(a, R.id.hubIdText));
        assertEquals("001122334455", text(a, R.id.btIdTextView));
        a.hideCloudPage(null);
        assertEquals(View.GONE, a.findViewById(R.id.cloudPage).getVisibility());

        a.batteryButtonOnClick(null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.batteryInfoPageLayout).getVisibility());
        a.cancelInBatteryInfoButtonOnClick(null);
        assertEquals(View.GONE, a.findViewById(R.id.batteryInfoPageLayout).getVisibility());
    }
}
