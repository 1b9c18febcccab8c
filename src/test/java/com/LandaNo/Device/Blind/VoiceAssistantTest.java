/*
 * Drives the Google Assistant and Alexa buttons of blind screens and checks what reaches
 * FulfillmentStandIn's device map and S3StandIn's stored object. Before each test, signedIn seeds
 * a user and fills the SDK credential cache. screen then stores a blind and opens its activity.
 * dialogAfter ties each click to the alert dialog it produces, so a test can step through a chain
 * of dialogs in order. Google tests run one enable and disable round trip over the same map. Alexa
 * tests parse the JSON written under OBJECT and compare its zone and device fields.
 */
package com.LandaNo.Device.Blind;

import static com.LandaNo.Device.Blind.BlindCloudTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.LandaNo.Device.Device;
import com.LandaNo.stubs.AndroidKeyStoreStandIn;
import com.LandaNo.stubs.FulfillmentStandIn;
import com.LandaNo.stubs.S3StandIn;
import com.Login.AppHelper;
import com.Login.SignedInUser;
import com.PreferenceHelper;
import com.amazonaws.internal.keyvaluestore.AWSKeyValueStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;
import java.util.Set;

/** Google Assistant and Alexa registration of a blind, against the fulfillment and S3 stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VoiceAssistantTest {
    /**
     * The key is built from SignedInUser.SUB, the same user the seeded session and the registered
     * map use. Tests snapshot this object before an action and compare it afterwards to tell
     * whether an upload happened.
     */
    private static final String OBJECT = "YOUR_S3_BUCKET_NAME/device_lists/devices_" + SignedInUser.SUB + ".json";
    /**
     * Fetched once, when JUnit builds the test instance and before signedIn runs. The assertions
     * read it only after dialogs have been clicked, so they rely on this map showing later
     * registrations and removals.
     */
    private final Map<String, JSONObject> registered = FulfillmentStandIn.devices(SignedInUser.SUB);

    /** Signed in: user pool tokens and identity pool credentials in the SDK's own caches. */
    @Before
    public void signedIn() {
        AndroidKeyStoreStandIn.install();
        FulfillmentStandIn.start();
        S3StandIn.start();
        SignedInUser.seed(RuntimeEnvironment.getApplication());
        AWSKeyValueStore cache = new AWSKeyValueStore(RuntimeEnvironment.getApplication(), "com.amazonaws.android.auth", true);
        // Each credential part is stored under the identity pool prefix, with its own key name as
        // the value, for example "YOUR_IDENTITY_POOL_ID.accessKey" holds "accessKey".
        for (String key : new String[]{"accessKey", "secretKey", "sessionToken"}) cache.put("YOUR_IDENTITY_POOL_ID." + key, key);
        // The expiry is 3,600,000 ms, one hour past now, so the cached credentials are still valid
        // while the test runs.
        cache.put("YOUR_IDENTITY_POOL_ID.expirationDate", String.valueOf(System.currentTimeMillis() + 3600000));
    }

    /** The blind's screen, the blind near the phone (BLE mode) in a zone with or without a hub. */
    private <T extends BlindActivity> T screen(Class<T> type, String name, boolean hub) {
        // Only BlindActivity.class itself gives the "Blind" type. Any other class, such as
        // BlindMultiChannelActivity, gives "Blind MultiChannel". The hub flag passes straight
        // through to BlindCloudTest.store.
        Device blind = BlindCloudTest.store(name, type == BlindActivity.class ? "Blind" : "Blind MultiChannel", hub);
        blind.setIsCloudInternetConnected(0);
        return BlindCloudTest.open(type, blind).get();
    }

    private static AlertDialog dialogAfter(Runnable action) {
        // The dialog that is latest before the action is kept so the wait can tell a newly shown
        // dialog apart from it by reference.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Opens the Google Assistant dialog, presses a button, returns the dialog that follows. */
    private static String google(BlindActivity a, int button) {
        // The first wait catches the choice dialog that googleAssistOnClick opens. The second wait
        // catches the result dialog shown after the button press, and its title is returned.
        AlertDialog choice = dialogAfter(() -> a.googleAssistOnClick(null));
        return shadowOf(dialogAfter(() -> choice.getButton(button).performClick())).getTitle().toString();
    }

    private void googleAddsAndRemoves(BlindActivity a, String firstName, String... ids) throws Exception {
        // The positive button must enable the assistant. Only after that may the map hold exactly
        // the given ids. For BND-A0001 these are "BND-A0001_Shade" and "BND-A0001_Light", and
        // ids[0], the shade, carries the room name and hub "123".
        assertEquals("Google Assistant Enabled", google(a, AlertDialog.BUTTON_POSITIVE));
        assertEquals(Set.of(ids), registered.keySet());
        assertEquals(firstName, registered.get(ids[0]).getString("name"));
        assertEquals("123", registered.get(ids[0]).getJSONObject("customData").getString("hub"));
        // The fulfillment request must carry the signed-in user's access token as a Bearer header.
        assertEquals("Bearer " + AppHelper.getAccessTokenString(), FulfillmentStandIn.authorization());
        // Disabling goes through the same map, so an empty map proves that every id added above
        // was removed.
        assertEquals("Google Assistant Disabled", google(a, AlertDialog.BUTTON_NEGATIVE));
        assertTrue(registered.isEmpty());
    }

    @Test
    public void googleSingleBlindIsOneDevice() throws Exception {
        googleAddsAndRemoves(screen(BlindActivity.class, "BND-S0001", true), "Living room", "BND-S0001");
    }

    @Test
    public void googleLightBlindIsShadeAndLight() throws Exception {
        googleAddsAndRemoves(screen(BlindActivity.class, "BND-A0001", true), "Living room", "BND-A0001_Shade", "BND-A0001_Light");
    }

    @Test
    public void googleMultiChannelIsAllAndFiveChannels() throws Exception {
        // A multichannel blind registers one "All" device plus channels 1 to 5, numbered _0 to _5.
        // ids[0], "BEC-2001_0", is the one named "All".
        googleAddsAndRemoves(screen(BlindMultiChannelActivity.class, "BEC-2001", true), "All",
                "BEC-2001_0", "BEC-2001_1", "BEC-2001_2", "BEC-2001_3", "BEC-2001_4", "BEC-2001_5");
    }

    @Test
    public void noHubShowsHubConnectionAndSendsNothing() {
        BlindActivity a = screen(BlindActivity.class, "BND-S0001", false);
        // A stored configuration with no zones makes sure the missing hub, and not a missing
        // configuration, is what stops the upload.
        PreferenceHelper.write("", "{\"zones\":[]}");
        String kept = S3StandIn.object(OBJECT);
        // Both buttons must lead to the "Hub Connection" dialog and send nothing: the map stays
        // empty and the S3 object keeps its earlier contents.
        assertEquals("Hub Connection", google(a, AlertDialog.BUTTON_POSITIVE));
        AlertDialog alexa = dialogAfter(() -> a.alexaButtonOnClick(null));
        assertEquals("Hub Connection", shadowOf(dialogAfter(() -> alexa.getButton(AlertDialog.BUTTON_POSITIVE).performClick())).getTitle());
        assertTrue(registered.isEmpty());
        assertEquals(kept, S3StandIn.object(OBJECT));
    }

    /** Alexa "Yes" with a stored configuration; returns the devices of the zone it appended. */
    private JSONArray alexaUpload(BlindActivity a) throws Exception {
        // One existing zone, "Office", is stored so the upload can be checked to append its zone
        // after it instead of replacing the list.
        PreferenceHelper.write("", "{\"zones\":[{\"zNm\":\"Office\"}]}");
        String before = S3StandIn.object(OBJECT);
        dialogAfter(() -> a.alexaButtonOnClick(null)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The null check covers a first upload, when no object existed before. Comparing with the
        // earlier contents waits for the new write, not just any object.
        waitFor(() -> S3StandIn.object(OBJECT) != null && !S3StandIn.object(OBJECT).equals(before));
        JSONArray zones = new JSONObject(S3StandIn.object(OBJECT)).getJSONArray("zones");
        assertEquals("Office", zones.getJSONObject(0).getString("zNm"));
        JSONObject zone = zones.getJSONObject(1);
        // The four zone fields are joined with spaces so one assertion checks the name, place,
        // latitude and longitude together: "Home", "Toronto", "43.7" and "-79.4".
        assertEquals("Home Toronto 43.7 -79.4", zone.getString("zNm") + " " + zone.getString("zLoc") + " "
                + zone.getString("zLat") + " " + zone.getString("zLon"));
        // Index 1 is the appended zone, because index 0 was asserted to be the preexisting
        // "Office".
        return zone.getJSONArray("devices");
    }

    @Test
    public void alexaUploadsZoneWithTheBlind() throws Exception {
        JSONArray devices = alexaUpload(screen(BlindActivity.class, "BND-S0001", true));
        assertEquals(1, devices.length());
        JSONObject blind = devices.getJSONObject(0);
        // A single blind gives one entry. Its name, model, hub id and MAC are joined as "Living
        // room", "BND-S0001", "E_123" and "001122334455".
        assertEquals("Living room BND-S0001 E_123 001122334455",
                blind.getString("nam") + " " + blind.getString("btN") + " " + blind.getString("hbID") + " " + blind.getString("bMAC"));
    }

    @Test
    public void alexaUploadsSixEntriesForMultiChannel() throws Exception {
        JSONArray devices = alexaUpload(screen(BlindMultiChannelActivity.class, "BEC-2001", true));
        // A multichannel blind gives six entries. The first is "Channel 1" and the last is "All"
        // with channel number 0.
        assertEquals(6, devices.length());
        assertEquals("Channel 1", devices.getJSONObject(0).getString("nam"));
        assertEquals("All 0", devices.getJSONObject(5).getString("nam") + " " + devices.getJSONObject(5).getInt("chn"));
    }

    @Test
    public void alexaWithoutStoredConfigurationUploadsNothing() {
        BlindActivity a = screen(BlindActivity.class, "BND-S0001", true);
        String kept = S3StandIn.object(OBJECT);
        dialogAfter(() -> a.alexaButtonOnClick(null)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // No upload is expected, so there is no change to wait for. The test runs the main
        // looper's pending work once and then compares the object with its earlier contents.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(kept, S3StandIn.object(OBJECT));
    }
}
