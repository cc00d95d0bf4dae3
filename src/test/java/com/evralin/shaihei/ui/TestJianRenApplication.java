/*
 * Replaces the app's startup under Robolectric so that every test begins with an active, connected
 * Wi-Fi network set on the shadow ConnectivityManager, then runs the real application start.
 */
package com.evralin.shaihei.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app under Robolectric, which takes this class in place of the manifest's JianRenApplication:
 * the device is on Wi-Fi, as a phone would be (Robolectric's default network has no type name),
 * then the app starts as usual.
 */
public class TestJianRenApplication extends JianRenApplication {

    @Override
    public void onCreate() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // ShadowNetworkInfo.newInstance leaves the type name unset, so it is written into the
        // private field by reflection.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // The network is set first, so anything the parent's onCreate checks already sees Wi-Fi.
        super.onCreate();
    }
}
