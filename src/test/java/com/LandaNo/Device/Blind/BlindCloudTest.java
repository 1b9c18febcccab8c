/*
 * Tests the blind screens' cloud path: MQTT to the broker named by the blinds.mqtt.broker
 * property, watched through ShadowStandIn, and HTTP posts recorded by CommandServerStandIn. Each
 * test stores a zone and a blind marked as cloud connected and writes the hub's shadow document as
 * the hub would. It then opens the screen and waits on real background threads with waitFor. The
 * screen's cid becomes the shadow's CID plus one, and each published command carries the current
 * cid before it grows by one, so shadow 7 gives 8, then 9.
 */
package com.LandaNo.Device.Blind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.LandaNo.Device.Device;
import com.LandaNo.R;
import com.LandaNo.StoredZone;
import com.LandaNo.Zone;
import com.LandaNo.stubs.CommandServerStandIn;
import com.LandaNo.stubs.HttpStandIn;
import com.LandaNo.stubs.ShadowStandIn;
import com.igloo.db.DeviceDB;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

/** The blind screens through the cloud: MQTT to the shadow stand-in, HTTP to the command server. */
@RunWith(RobolectricTestRunner.class)
public class BlindCloudTest {
    /**
     * The thing whose shadow the screens use for hub HUB-E123.
     */
    private static final String THING = "WiFi_HUB-E_123";
    /**
     * JUnit builds a new test instance for each test method, so each test starts its own shadow.
     */
    private final ShadowStandIn shadow = ShadowStandIn.start();
    private ActivityController<? extends BlindActivity> screen;

    @Before
    public void phone() {
        // A fixed ANDROID_ID serves as the screen's MQTT client id, and the dropped-link test
        // reuses it to force a disconnect.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
        CommandServerStandIn.start();
    }

    @After
    public void leave() {
        // Pausing disconnects MQTT, so the next test starts with no link left open.
        if (screen != null) screen.pause();
    }

    /** A zone (with hub HUB-E123 if asked) and the blind, seen only through the cloud. */
    static Device store(String name, String type, boolean hub) {
        // The blind read back is at index 1 after the hub, or 0 without one, because devices come
        // back in id order.
        int zone = StoredZone.add("Home", "Toronto", 43.7, -79.4);
        DeviceDB db = new DeviceDB(RuntimeEnvironment.getApplication());
        db.open();
        if (hub) db.addDevice("HUB-E123", "Hub", "Wifi Hub", "Unknown", zone);
        db.addDevice(name, "Living room", type, "00:11:22:33:44:55", zone);
        Device blind = db.getAllDevicesByZone(zone).get(hub ? 1 : 0);
        db.close();
        // This is set on the returned object only; the database row keeps its default.
        blind.setIsCloudInternetConnected(1);
        return blind;
    }

    static <T extends BlindActivity> ActivityController<T> open(Class<T> type, Device device) {
        // The intent's zone always has id 1, whatever id StoredZone returned.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("Device", device).putExtra("Zone", new Zone(1, "Home", "Toronto", 43.7, -79.4))).setup();
    }

    static void waitFor(BooleanSupplier done) {
        // Polls every 20 ms for up to 15 seconds of wall time. Each round runs the main looper so
        // callbacks posted from the MQTT and HTTP threads get handled, and the test fails with
        // "timed out" when time runs out.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** The hub writes the thing's shadow. */
    private void hubWrites(String doc) throws Exception {
        // A separate client with id hub publishes at QoS 1 to the thing's shadow/update topic. The
        // test then waits until the shadow holds exactly doc.
        MqttClient hub = new MqttClient(System.getProperty("blinds.mqtt.broker"), "hub", new MemoryPersistence());
        hub.connect();
        hub.publish("$aws/things/" + THING + "/shadow/update", doc.getBytes(), 1, false);
        hub.disconnect();
        hub.close();
        waitFor(() -> doc.equals(shadow.shadow(THING)));
    }

    private int cid(BlindActivity a) {
        return ReflectionHelpers.getField(a.ioTHandler, "cid");
    }

    /** Opens the screen with the hub's shadow at shadowCid; waits for the reply to set the CID. */
    private <T extends BlindActivity> T connected(Class<T> type, String name, String kind, int shadowCid) throws Exception {
        // The shadow must hold the CID before the screen opens, because the screen reads it when
        // it connects.
        hubWrites("{\"state\":{\"desired\":{\"CID\":\"" + shadowCid + "\"}}}");
        screen = open(type, store(name, kind, true));
        T a = type.cast(screen.get());
        // Connected means the waiting screen is gone and cid is one past the shadow's value, so
        // 1041 becomes 1042.
        waitFor(() -> a.waitingscreenLayout.getVisibility() == View.GONE && cid(a) == shadowCid + 1);
        return a;
    }

    private String published(BlindActivity a, int button) {
        String before = shadow.shadow(THING);
        a.findViewById(button).performClick();
        // Waits for the shadow to change, then removes whitespace so the assertions can match
        // compact JSON.
        waitFor(() -> !shadow.shadow(THING).equals(before));
        return shadow.shadow(THING).replaceAll("\\s+", "");
    }

    @Test
    public void noHubAlertGoesBackToDeviceList() {
        // With no hub, the screen shows the 'WIFI Hub Required' alert, and its positive button
        // finishes the screen.
        BlindActivity a = open(BlindActivity.class, store("BND-S0001", "Blind", false)).get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("WIFI Hub Required", shadowOf(alert).getTitle());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(a::isFinishing);
    }

    @Test
    public void hubScreenTakesShadowCidAndUpPublishesNext() throws Exception {
        BlindActivity a = connected(BlindActivity.class, "BND-S0001", "Blind", 1041);
        String sent = published(a, R.id.bBlindUpButton);
        // Shadow CID 1041 gives 1042 on the first command, UP, for channel 1 of hub 123.
        assertTrue(sent, sent.startsWith("{\"state\":{\"desired\":{\"CID\":\"1042\",\"state\":\"UP\""));
        assertTrue(sent, sent.contains("\"hubID\":\"123\",\"BT_ID\":\"BND-S0001\",\"channel\":1"));
        // The step list puts the colon-free address after CON, then pins 20 and 21 with D values
        // 12.0 and 0.5, and then NAME?.
        assertTrue(sent, sent.contains("CON001122334455\"},{\"D\":12.0,\"C\":\"20\"},{\"D\":0.5,\"C\":\"21\"},{\"D\":0.5,\"C\":\"NAME?"));
    }

    @Test
    public void multiChannelPublishesChosenChannelWithSteps() throws Exception {
        BlindMultiChannelActivity a = connected(BlindMultiChannelActivity.class, "BEC-2001", "Blind MultiChannel", 7);
        String up = published(a, R.id.bBlindUpButton);
        // Before any dot is picked, channel is -1 and up uses pin 21 and then pin 20.
        assertTrue(up, up.contains("\"CID\":\"8\",\"state\":\"UP\"") && up.contains("\"channel\":-1"));
        assertTrue(up, up.contains("CON001122334455\"},{\"D\":12.0,\"C\":\"21\"},{\"D\":0.5,\"C\":\"20\"},{\"D\":0.5,\"C\":\"NAME?"));
        // the update's echo (shadow/update was subscribed after the reply) ends the spinner
        waitFor(() -> a.pbUpButton.getVisibility() == View.INVISIBLE);

        a.findViewById(R.id.imgChannel3).performClick();
        String down = published(a, R.id.bBlindDownButton);
        // With dot 3, down resets on pin 7, presses pin 5 twice with D values 0.15 and 0.1, then
        // presses pin 4, the same order the BLE screen sends.
        assertTrue(down, down.contains("\"CID\":\"9\",\"state\":\"DOWN\"") && down.contains("\"channel\":3"));
        assertTrue(down, down.contains("\"70\"},{\"D\":0.5,\"C\":\"71\"},{\"D\":0.15,\"C\":\"51\"},{\"D\":0.1,\"C\":\"50\"},"
                + "{\"D\":0.15,\"C\":\"51\"},{\"D\":0.1,\"C\":\"50\"},{\"D\":0.5,\"C\":\"41\"},{\"D\":0.5,\"C\":\"40\"}"));

        a.findViewById(R.id.imgChannel6).performClick();
        // Picking dot 6 makes the next command carry channel 6.
        assertTrue(published(a, R.id.bBlindUpButton).contains("\"channel\":6"));
        // back from another screen: connected again, and the chosen channel is still the one sent
        screen.pause().resume();
        waitFor(() -> a.waitingscreenLayout.getVisibility() == View.GONE);
        assertTrue(published(a, R.id.bBlindDownButton).contains("\"channel\":6"));
    }

    @Test
    public void droppedLinkReconnectsAndShadowWithoutNumericCidResetsTo1000() throws Exception {
        BlindActivity a = connected(BlindActivity.class, "BND-S0001", "Blind", 1041);
        // The hub writes two shadows: one with no CID and one with an empty CID. After each forced
        // reconnect the screen's cid becomes 1000, and the next command carries 1000.
        for (String desired : new String[] {"\"state\":\"UP\"", "\"CID\":\"\""}) {
            hubWrites("{\"state\":{\"desired\":{" + desired + "}}}");
            // a client with the phone's id makes the broker drop the screen's link
            MqttClient other = new MqttClient(System.getProperty("blinds.mqtt.broker"), "phone-1", new MemoryPersistence());
            other.connect();
            waitFor(() -> cid(a) == 1000);
            // The other client is closed forcibly once the reset is seen, which leaves the
            // screen's reconnected link in use.
            other.close(true);
            assertTrue(published(a, R.id.bBlindUpButton).contains("\"CID\":\"1000\""));
        }
    }

    @Test
    public void downPostsCommandToCloudServerAndAlertsEvenOnError() throws Exception {
        BlindActivity a = connected(BlindActivity.class, "BND-S0001", "Blind", 1);
        // The count of commands the server has received so far; the new command lands at this
        // index.
        int before = CommandServerStandIn.commands().size();
        AlertDialog sent = alertAfterDown(a);
        // The posted parameters equal commandToPostParas(DOWN), and the command text holds
        // AT+PIO91, the same pin the BLE down button presses.
        assertEquals(a.selected_blind.commandToPostParas(BlindActivity.DOWN), CommandServerStandIn.commands().get(before));
        assertTrue(CommandServerStandIn.commands().get(before).get("c").contains("AT+PIO91"));

        // When the server answers 500, a new 'Wifi command sent' alert still appears, along with a
        // toast about the failed network operation.
        HttpStandIn.get().handle("/cmd", exchange -> HttpStandIn.reply(exchange, 500, "text/plain", "down"));
        assertTrue(alertAfterDown(a) != sent);
        assertEquals("Network Operation failed. Please check Internet connection", ShadowToast.getTextOfLatestToast());
    }

    private static AlertDialog alertAfterDown(BlindActivity a) {
        // Returns the first alert that appears after the down click, once its title has been
        // checked.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        a.findViewById(R.id.bBlindDownButton).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertEquals("Wifi command sent", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void pausingDisconnectsMqtt() throws Exception {
        BlindActivity a = connected(BlindActivity.class, "BND-S0001", "Blind", 1);
        // Reaches the Paho client inside ioTHandler's messenger field so the test can watch its
        // connection.
        MqttAsyncClient link = ReflectionHelpers.getField(ReflectionHelpers.getField(a.ioTHandler, "messenger"), "client");
        assertTrue(link.isConnected());
        screen.pause();
        // Clearing screen keeps leave() from pausing the screen a second time.
        screen = null;
        waitFor(() -> !link.isConnected());
    }

    @Test
    public void multiChannelJsonCalls() {
        BlindMultiChannel blind = new BlindMultiChannel(5, store("BEC-2001", "Blind MultiChannel", true));
        // With a hub, BEC-2001 schedules as BC12001, while BEC in a zone without a hub keeps the
        // name BEC.
        assertEquals("BC12001", blind.getScheduleDeviceName());
        assertEquals("BEC", new BlindMultiChannel(6, store("BEC", "Blind MultiChannel", false)).getScheduleDeviceName());
        // Up's command list presses pin 2: AT+PIO21 at dly 0.0, then AT+PIO20 at 0.5, each with
        // its expected OK reply.
        assertTrue(blind.buildCmdJson("Up").endsWith("{\"channel\":0,\"description\":\"Up\",\"cmdList\":[{\"dly\":0.0,"
                + "\"cmd\":\"AT+PIO21\",\"rpl\":\"OK+PIO2:1\"},{\"dly\":0.5,\"cmd\":\"AT+PIO20\",\"rpl\":\"OK+PIO2:0\"}]}}"));
        assertTrue(blind.buildCmdJson("Down").contains("\"cmd\":\"AT+PIO40\",\"rpl\":\"OK+PIO4:0\""));
        assertFalse(blind.buildCmdJson("UP").contains("command"));
        // In the post parameters, n is the file CMDS.JSON, d is the schedule name and c is the
        // command JSON.
        assertEquals(Map.of("n", "CMDS.JSON", "d", "BC12001", "c", blind.buildCmdJson("Down")), blind.commandToPostParas("Down"));
        assertTrue(blind.getScheduleCommand("OPEN").contains("\"Up\""));
        // For schedules, UP and OPEN give the same command, as do DOWN and CLOSE, while STOP is
        // reported as unrecognized.
        assertEquals(blind.getScheduleCommand("UP"), blind.getScheduleCommand("OPEN"));
        assertEquals(blind.getScheduleCommand("DOWN"), blind.getScheduleCommand("CLOSE"));
        assertTrue(blind.getScheduleCommand("STOP").contains("unrecognized command"));
    }
}
