/*
 * Robolectric tests of small helpers. RuntimePermissions should request only missing permissions
 * and verify grant results. SystemUtils reads manifest metadata as strings or ints, MapValueHelper
 * converts map values by type, and OneHttpClient.isWiFi is true only for a connected Wi-Fi
 * network. Each test works on the shared Robolectric application and sets permissions or network
 * state through its shadows.
 */
package com.dormenix.agentapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dormenix.agentapp.app.RuntimePermissions;
import com.dormenix.agentapp.network.OneHttpClient;
import com.dormenix.agentapp.utils.MapValueHelper;
import com.dormenix.agentapp.utils.SystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void runtimePermissionsRequestOnlyWhatIsMissing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RuntimePermissions permissions = new RuntimePermissions(activity);
        // Robolectric starts with the permission denied, so request asks for it and returns true.
        assertFalse(permissions.check(STORAGE));
        assertTrue(permissions.add(STORAGE).request(activity, RuntimePermissions.REQUEST_WRITE_EXTERNAL_STORAGE));
        // The request carries exactly the one added permission.
        assertArrayEquals(new String[]{STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Granting on the application's shadow also makes the activity's check pass. A fresh
        // request then has nothing to ask for and returns false.
        shadowOf(app).grantPermissions(STORAGE);
        assertTrue(permissions.check(STORAGE));
        assertFalse(new RuntimePermissions(activity).add(STORAGE).request(activity, RuntimePermissions.REQUEST_WRITE_EXTERNAL_STORAGE));

        int granted = PackageManager.PERMISSION_GRANTED, denied = PackageManager.PERMISSION_DENIED;
        // An empty result array does not count as granted, and one denial among grants fails the
        // whole set.
        assertFalse(RuntimePermissions.verifyPermissions(new int[0]));
        assertTrue(RuntimePermissions.verifyPermissions(new int[]{granted, granted}));
        assertFalse(RuntimePermissions.verifyPermissions(new int[]{granted, denied}));
    }

    @Test
    public void manifestMetaDataIsRead() {
        // AGENT_ID is read as a string and AGENT_BUILD as an int. Reading a string entry as an int
        // gives 0, and a key that does not exist gives null.
        assertEquals("DX7agent01", SystemUtils.getStringMeta(app, "AGENT_ID"));
        assertEquals(1, SystemUtils.getIntMeta(app, "AGENT_BUILD"));
        assertEquals(0, SystemUtils.getIntMeta(app, "AGENT_ID"));
        assertNull(SystemUtils.getStringMeta(app, "MISSING"));
        assertEquals("DX7agent01", SystemUtils.getMetaInApplication(app, "AGENT_ID"));
        // The activity's own metadata has no AGENT_ID, so the activity lookup returns null even
        // though the application has one.
        assertNull(SystemUtils.metaDataInActivity(Robolectric.buildActivity(MainActivity.class).get(), "AGENT_ID"));
    }

    @Test
    public void mapValuesAreReadByType() {
        Map<String, Object> map = new HashMap<>();
        map.put("name", " agent ");
        map.put("version_code", 3.9);
        map.put("build", " 12");
        map.put("update", "true");
        MapValueHelper helper = new MapValueHelper(map);
        // getString trims the value, and a Double comes back as its decimal text.
        assertEquals("agent", helper.getString("name"));
        assertEquals("3.9", helper.getString("version_code"));
        assertNull(helper.getString("missing"));
        // getInt truncates 3.9 to 3 and parses the trimmed string " 12" to 12.
        assertEquals(3, helper.getInt("version_code"));
        assertEquals(12, helper.getInt("build"));
        // The two-argument getInt gives the default 7 for this same key.
        assertEquals(7, helper.getInt("build", 7));
        // Text that is not a number and a key that does not exist both give 0.
        assertEquals(0, helper.getInt("name"));
        assertEquals(0, helper.getInt("missing"));
        // The string "true" reads as false, as does a key that does not exist.
        assertFalse(helper.getBool("update"));
        assertFalse(helper.getBool("missing"));
    }

    @Test
    public void wifiOnlyWhenConnectedOverWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // The connectivity shadow sets which network is active; with no active network at all, the
        // answer must be not Wi-Fi.
        shadowOf(connectivity).setActiveNetworkInfo(connected(ConnectivityManager.TYPE_WIFI, "WIFI"));
        assertTrue(OneHttpClient.isWiFi(app));
        shadowOf(connectivity).setActiveNetworkInfo(connected(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
        assertFalse(OneHttpClient.isWiFi(app));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(OneHttpClient.isWiFi(app));
    }

    /**
     * Builds a connected NetworkInfo of the given type. The type name is set by reflection because
     * newInstance takes no name.
     */
    private static NetworkInfo connected(int type, String typeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        return info;
    }
}
