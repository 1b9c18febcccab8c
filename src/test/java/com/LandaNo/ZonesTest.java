/*
 * Covers the zone list, the device grid of a zone, BLE scan results, the grid's context menu, the
 * weather tile, tap-to-add, hub setup, the device settings screens and DeviceDB queries. The
 * static helpers store zones and devices directly in the database, open activities through
 * Robolectric, and follow started intents with next, which consumes one intent per call. Time on
 * the paused main looper is advanced with idleFor. waitFor adds real sleeps for work finishing on
 * other threads.
 */
package com.LandaNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.View;
import android.widget.*;

import com.LandaNo.Device.Blind.*;
import com.LandaNo.Device.Device;
import com.LandaNo.Device.WeatherHideTests.Weather;
import com.LandaNo.Device.WifiConnectionActivity;
import com.LandaNo.Kotlin.TapNGoActivity;
import com.LandaNo.stubs.BleRemoteStandIn;
import com.LandaNo.stubs.WeatherServerStandIn;
import com.PreferenceHelper;
import com.igloo.db.DeviceDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Zones, the device grid, adding devices, device settings screens. */
@RunWith(RobolectricTestRunner.class)
public class ZonesTest {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The first stored blind and BleRemoteStandIn's advertisement share this address, so a
     * delivered scan result matches that device.
     */
    static final String MAC1 = "AA:BB:CC:DD:EE:01";

    /**
     * The DeviceDB is returned already open, and the caller must close it.
     */
    static DeviceDB db() {
        DeviceDB db = new DeviceDB(app());
        db.open();
        return db;
    }

    static Zone zone(String name, double lat, double lon) {
        // The Zone is built from the id StoredZone.add returns, so getZoneID() matches the stored
        // row. The location is always "home".
        return new Zone(StoredZone.add(name, "home", lat, lon), name, "home", lat, lon);
    }

    static int device(Zone zone, String name, String type, String address) {
        DeviceDB db = db();
        // The name fills both of the first two arguments. That is why a stored device's
        // description equals its name until it is renamed, as the DeviceDB test asserts with
        // "BND-S1".
        int id = (int) db.addDevice(name, name, type, address, zone.getZoneID());
        db.close();
        return id;
    }

    static ArrayList<Device> stored(Zone zone) {
        DeviceDB db = db();
        ArrayList<Device> devices = db.getAllDevicesByZone(zone.getZoneID());
        db.close();
        return devices;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static ZoneContentsActivity openZone(Zone zone) {
        return start(ZoneContentsActivity.class, new Intent(app(), ZoneContentsActivity.class).putExtra("Zone", zone));
    }

    /**
     * Takes the next started intent from the queue and asserts its target class. The intent is
     * returned so its extras can be read or the activity started from it.
     */
    static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Advances the looper's virtual clock by ms and runs every task due in that span, including
     * delayed posts.
     */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until done holds, for at most 10 s of real time. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is measured in real time. Each pass advances the looper 10 ms and sleeps 10
        // ms, so background threads get time to deliver their results.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            idleFor(10);
            Thread.sleep(10);
        }
    }

    static void grantBluetooth() {
        // Granting scan, connect and fine location up front lets the activities reach their BLE
        // scanning paths.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Long-presses the grid cell at position and returns the context menu's list. */
    static ListView contextMenu(GridView grid, int position) {
        // The long-press menu appears as an AlertDialog whose list adapter holds the MenuItems in
        // menu order.
        grid.showContextMenuForChild(grid.getChildAt(position));
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    static MenuItem item(ListView menu, int position) {
        return (MenuItem) menu.getAdapter().getItem(position);
    }

    static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    @Test
    public void zoneListShowsStoredZonesAndTapOpensZone() {
        zone("Kitchen", 0, 0);
        zone("Garden", 1, 2);
        ZonesActivity zones = start(ZonesActivity.class, new Intent(app(), ZonesActivity.class));

        ListView list = zones.findViewById(R.id.zoneList);
        // Both stored zones are listed. Item 1 is "Garden", the second one inserted.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        Zone opened = (Zone) next(zones, ZoneContentsActivity.class).getSerializableExtra("Zone");
        assertEquals("Garden", opened.getName());
        // A longitude of 2.0 shows that the stored coordinates travel inside the Zone extra.
        assertEquals(2.0, opened.getLongitude(), 0);
    }

    @Test
    public void gridShowsZoneDevicesEmptyZoneOpensTapNGoBackOpensZones() {
        Zone living = zone("Living", 0, 0);
        device(living, "BND-S100", "Blind", MAC1);
        device(living, "BEC-12", "Blind MultiChannel", "AA:BB:CC:DD:EE:02");
        ZoneContentsActivity zone = openZone(living);
        // 100 ms of looper time lets the grid fill its cells.
        idleFor(100);
        assertEquals("Living", text(zone.getWindow().getDecorView(), R.id.headerTitle));
        GridView grid = zone.findViewById(R.id.lists);
        assertEquals(2, grid.getChildCount());
        // In a cell, R.id.type shows the device's name and R.id.description shows its type, as
        // these two assertions check.
        assertEquals("BND-S100", text(grid.getChildAt(0), R.id.type));
        assertEquals("Blind MultiChannel", text(grid.getChildAt(1), R.id.description));
        // A zone with devices starts no other screen on opening.
        assertNull(shadowOf(zone).getNextStartedActivity());
        zone.onBackPressed();
        next(zone, ZonesActivity.class);
        assertTrue(zone.isFinishing());

        Zone empty = zone("Empty", 0, 0);
        ZoneContentsActivity emptyZone = openZone(empty);
        // A zone with no devices immediately starts TapNGoActivity, passing that zone along.
        Intent tapNGo = next(emptyZone, TapNGoActivity.class);
        assertEquals("Empty", ((Zone) tapNGo.getSerializableExtra("Zone")).getName());
    }

    @Test
    public void scanMarksSeenDeviceConnectedUnseenCloudAndTapOpensScreens() throws Exception {
        grantBluetooth();
        BleRemoteStandIn remote = BleRemoteStandIn.advertise("BND-S100", MAC1, -50);
        Zone hall = zone("Hall", 0, 0);
        device(hall, "BND-S100", "Blind", MAC1);
        // "Unknown" matches no advertised address, so this device is never seen by the scan.
        device(hall, "BEC-12", "Blind MultiChannel", "Unknown");
        ZoneContentsActivity zone = openZone(hall);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Waits for the scan to register its callback before the result is delivered; a result
        // delivered earlier would find no listener.
        waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        remote.deliverScanResult();
        Device blind = zone.getDevices().get(0), multi = zone.getDevices().get(1);
        // An empty callback list means the scan has ended and its results have been applied to the
        // devices.
        waitFor(() -> shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertTrue(blind.isConnected());
        // The device seen over BLE is marked connected with cloud flag 0. The unseen one is not
        // connected and gets cloud flag 1.
        assertEquals(0, blind.isCloudInternetConnected());
        assertFalse(multi.isConnected());
        assertEquals(1, multi.isCloudInternetConnected());

        idleFor(1000);
        GridView grid = zone.findViewById(R.id.lists);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // A tap starts nothing at once. The device screen starts after a delay of at most 500 ms
        // of looper time.
        assertNull(shadowOf(zone).getNextStartedActivity());
        idleFor(500);
        Intent screen = next(zone, BlindActivity.class);
        assertEquals("BND-S100", ((Device) screen.getSerializableExtra("Device")).getName());
        assertEquals("Hall", ((Zone) screen.getSerializableExtra("Zone")).getName());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        idleFor(500);
        assertEquals("BEC-12", ((Device) next(zone, BlindMultiChannelActivity.class).getSerializableExtra("Device")).getName());
    }

    @Test
    public void laterScanGivesEachDeviceItsOwnSignal() throws Exception {
        grantBluetooth();
        BleRemoteStandIn near = BleRemoteStandIn.advertise("BND-S100", MAC1, -50);
        BleRemoteStandIn far = BleRemoteStandIn.advertise("BND-S200", "AA:BB:CC:DD:EE:02", -90);
        Zone hall = zone("Hall", 0, 0);
        device(hall, "BND-S100", "Blind", MAC1);
        device(hall, "BND-S200", "Blind", "AA:BB:CC:DD:EE:02");
        ZoneContentsActivity zone = openZone(hall);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The second round delivers the same two results in the reverse order. Since the expected
        // values are identical, each device's signal must follow its own address, not the arrival
        // order.
        for (BleRemoteStandIn[] seen : new BleRemoteStandIn[][] {{near, far}, {far, near}}) {
            if (seen[0] == far) idleFor(23000); // the next periodic scan
            waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
            seen[0].deliverScanResult();
            seen[1].deliverScanResult();
            waitFor(() -> shadowOf(adapter).getLeScanCallbacks().isEmpty());
            // rssi is read from the device's field by reflection: -50 for the near blind and -90
            // for the far one.
            assertEquals(-50, (int) ReflectionHelpers.getField(zone.getDevices().get(0), "rssi"));
            assertEquals(-90, (int) ReflectionHelpers.getField(zone.getDevices().get(1), "rssi"));
        }
    }

    @Test
    public void contextMenuEnablesItemsSavesCloudFlagAndOpensTimer() {
        Zone den = zone("Den", 0, 0);
        device(den, "BND-S100", "Blind", MAC1);
        device(den, "HUB-E7", "Wifi Hub", "Unknown");
        ZoneContentsActivity zone = openZone(den);
        idleFor(100);
        GridView grid = zone.findViewById(R.id.lists);

        ListView hubMenu = contextMenu(grid, 1);
        // All three items are disabled for the hub cell at position 1.
        for (int i = 0; i < 3; i++) assertFalse(item(hubMenu, i).isEnabled());
        ListView menu = contextMenu(grid, 0);
        // For a blind whose cloud flag is off, item 0 (turn on) and item 2 (timer) are enabled and
        // item 1 is disabled.
        assertTrue(item(menu, 0).isEnabled());
        assertFalse(item(menu, 1).isEnabled());
        assertTrue(item(menu, 2).isEnabled());
        shadowOf(menu).performItemClick(0);
        // Item 0 stores "On". The menu is then opened again, so its enabled states are rebuilt
        // from the saved flag.
        assertEquals("On", stored(den).get(0).getIsCloudConnected());
        menu = contextMenu(grid, 0);
        assertFalse(item(menu, 0).isEnabled());
        shadowOf(menu).performItemClick(1);
        // Item 1 turns the flag back to "Off" in the database.
        assertEquals("Off", stored(den).get(0).getIsCloudConnected());

        shadowOf(contextMenu(grid, 0)).performItemClick(2);
        // Item 2 opens TimerActivity for the blind that was pressed.
        Intent timer = next(zone, TimerActivity.class);
        assertEquals("BND-S100", ((Device) timer.getSerializableExtra("Device")).getName());
    }

    @Test
    public void weatherTileShowsServerTemperatureOrUnavailable() throws Exception {
        Zone roof = zone("Roof", 45.5, -73.6);
        device(roof, "Weather", "Weather", "Unknown");
        // With the server answering 21.6, the tile must come to show "70".
        WeatherServerStandIn.answer(21.6);
        GridView grid = openZone(roof).findViewById(R.id.lists);
        waitFor(() -> grid.getChildCount() == 1 && text(grid.getChildAt(0), R.id.degree).equals("70"));

        WeatherServerStandIn.fail();
        GridView failed = openZone(roof).findViewById(R.id.lists);
        // Opening the zone again makes a new request. After a failure the tile shows "N/A", and
        // the assertion below checks that "N/A" is also saved for the device.
        waitFor(() -> failed.getChildCount() == 1 && text(failed.getChildAt(0), R.id.degree).equals("N/A"));
        assertEquals("N/A", ((Weather) stored(roof).get(0)).getWeatherDegree());
    }

    @Test
    public void tapNGoAddsNearBlindOnlyAndBackOpensZones() {
        grantBluetooth();
        Zone study = zone("Study", 0, 0);
        BleRemoteStandIn far = BleRemoteStandIn.advertise("BND-S200", "AA:BB:CC:DD:EE:03", -75);
        BleRemoteStandIn near = BleRemoteStandIn.advertise("BND-S201", "AA:BB:CC:DD:EE:04", -55);
        TapNGoActivity tap = start(TapNGoActivity.class, new Intent(app(), TapNGoActivity.class).putExtra("Zone", study));
        View loading = tap.findViewById(R.id.discovering);
        far.deliverScanResult();
        // A blind at -75 is ignored: after 600 ms no loading view is shown and no screen starts.
        // The -55 blind below is accepted, so the cutoff lies between these two values.
        idleFor(600);
        assertEquals(View.GONE, loading.getVisibility());
        assertNull(shadowOf(tap).getNextStartedActivity());

        near.deliverScanResult();
        idleFor(1);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Accepting a near blind shows the loading view and vibrates the phone before the add
        // screen starts.
        assertTrue(shadowOf((Vibrator) tap.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        idleFor(600);
        // The add screen saves the blind as a "Blind" under its advertised name, then returns to
        // the zone.
        BleTapAddDevice add = start(BleTapAddDevice.class, next(tap, BleTapAddDevice.class));
        assertEquals("Study", ((Zone) next(add, ZoneContentsActivity.class).getSerializableExtra("Zone")).getName());
        Device added = stored(study).get(0);
        assertEquals("BND-S201", added.getName());
        assertEquals("Blind", added.getType());

        // Back from tap-to-add opens the zone list.
        tap.onBackPressed();
        next(tap, ZonesActivity.class);
    }

    @Test
    public void addWifiSetsUpTheZoneHub() {
        Zone porch = zone("Porch", 0, 0);
        device(porch, "BND-S100", "Blind", MAC1);
        ZoneContentsActivity zone = openZone(porch);
        zone.addWifiOnClick(null);
        WifiConnectionActivity wifi = start(WifiConnectionActivity.class, next(zone, WifiConnectionActivity.class));
        ((EditText) wifi.findViewById(R.id.hubId)).setText("123");
        // Connecting with hub id "123" stores a hub named "HUB-E" followed by the id, that is
        // "HUB-E123", in the zone.
        wifi.connectHubOnClick(null);
        assertEquals("Porch", ((Zone) next(wifi, ZoneContentsActivity.class).getSerializableExtra("Zone")).getName());
        DeviceDB db = db();
        assertEquals("HUB-E123", db.getHubByZone(porch.getZoneID()).getName());
        db.close();
    }

    @Test
    public void settingsRenameAndUnitsArePersisted() {
        Zone bed = zone("Bed", 0, 0);
        int id = device(bed, "BND-S100", "Blind", MAC1);
        // Fahrenheit is set off first so the screen must open with Celsius checked.
        PreferenceHelper.write("Is_Fahrenheit_Mode", false);
        Intent intent = new Intent(app(), Settings.class).putExtra("device_name", "BND-S100")
                .putExtra("device_id", String.valueOf(id)).putExtra("Zone", bed);
        ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class, intent).setup();
        EditText title = settings.get().findViewById(R.id.ed1);
        assertEquals("BND-S100", title.getHint().toString());
        assertTrue(((RadioButton) settings.get().findViewById(R.id.rdb_celsius)).isChecked());
        settings.get().findViewById(R.id.rdb_fahrenheit).performClick();
        title.setText("Bob's blind");
        settings.get().findViewById(R.id.btn_ok).performClick();
        // The pause runs after the OK click, and the preference is checked only after it.
        settings.pause();
        assertTrue(PreferenceHelper.read("Is_Fahrenheit_Mode", false));
        ZoneContentsActivity zone = start(ZoneContentsActivity.class, next(settings.get(), ZoneContentsActivity.class));
        // The new name shows up as the description when the zone is reopened from the intent that
        // OK started.
        assertEquals("Bob's blind", zone.getDevices().get(0).getDescription());

        // An empty name keeps the device's name.
        Settings unchanged = start(Settings.class, intent);
        // Leaving with an empty field keeps the earlier name "Bob's blind", as the assertion below
        // confirms.
        unchanged.onBackPressed();
        start(ZoneContentsActivity.class, next(unchanged, ZoneContentsActivity.class));
        assertEquals("Bob's blind", stored(bed).get(0).getDescription());

        // The static value is set before the screen is created. The screen shows it as "1.5v" with
        // the switch on.
        SettingsActivity.fireValue = 1.5f;
        ActivityController<SettingsActivity> units = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        Switch thermocouple = units.get().findViewById(R.id.switch_thermocouple);
        TextView value = units.get().findViewById(R.id.tv_thermocouple);
        assertEquals("1.5v", value.getText().toString());
        assertTrue(thermocouple.isChecked());
        thermocouple.performClick();
        // Turning the thermocouple switch off hides the value.
        assertEquals(View.GONE, value.getVisibility());
        units.get().findViewById(R.id.rdb_celsius).performClick();
        units.pause();
        // A new instance reads back both choices saved during the pause: switch off and Celsius.
        SettingsActivity again = start(SettingsActivity.class, intent);
        assertFalse(((Switch) again.findViewById(R.id.switch_thermocouple)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rdb_celsius)).isChecked());
    }

    @Test
    public void deviceDbKeepsZonesApartBuildsByTypeAndKeepsWeatherReading() {
        Zone a = zone("A", 0, 0), b = zone("B", 0, 0);
        device(a, "HUB-E1", "Wifi Hub", "Unknown");
        int blindId = device(b, "BND-S1", "Blind", MAC1);
        device(b, "BEC-12", "Blind MultiChannel", "AA:BB:CC:DD:EE:02");
        device(b, "Weather", "Weather", "Unknown");
        DeviceDB db = db();
        // Zone B has no hub, so null comes back. Zone A's hub is found only through zone A's id.
        assertNull(db.getHubByZone(b.getZoneID()));
        assertEquals("HUB-E1", db.getHubByZone(a.getZoneID()).getName());
        ArrayList<Device> devices = db.getAllDevicesByZone(b.getZoneID());
        // The stored type picks the subclass: "Blind" gives Blind and "Blind MultiChannel" gives
        // BlindMultiChannel.
        assertTrue(devices.get(0) instanceof Blind);
        assertTrue(devices.get(1) instanceof BlindMultiChannel);
        ((Weather) devices.get(2)).saveWeather(app(), "{\"main\":{\"temp\":-3.7}}");
        // One row is updated. The "device_channel_1_name" column is read back as channel index 0.
        assertEquals(1, db.updateDeviceName(blindId, "Left", "device_channel_1_name"));
        db.close();

        // The saved temperature of -3.7 reads back as "-3".
        assertEquals("-3", ((Weather) stored(b).get(2)).getWeatherDegree());
        assertEquals("Left", stored(b).get(0).getChannelNameBasedOnIndex(0));
        // Renaming a channel leaves the device's description unchanged.
        assertEquals("BND-S1", stored(b).get(0).getDescription());
        db.open();
        // This query returns the weather device at index 2 with "N/A", even though a reading was
        // saved above.
        assertEquals("N/A", ((Weather) db.getAllDevicesWithoutWeatherByZone(b.getZoneID()).get(2)).getWeatherDegree());
        db.close();
    }
}
