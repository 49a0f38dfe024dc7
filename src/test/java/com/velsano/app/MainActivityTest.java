package com.velsano.app;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.PackageInfo;
import com.getcapacitor.BridgeActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<? extends BridgeActivity> controleur;

    @Before
    public void demarrer() throws Exception {
        // The device's WebView package, which Capacitor reads at start.
        PackageInfo paquetWebView = new PackageInfo();
        paquetWebView.packageName = "com.google.android.webview";
        paquetWebView.versionName = "120.0";
        ShadowWebView.setCurrentWebViewPackage(paquetWebView);
        Intent lancement = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.velsano.app");
        controleur = Robolectric.buildActivity(
            Class.forName(lancement.getComponent().getClassName()).asSubclass(BridgeActivity.class), lancement);
        controleur.setup();
    }

    @Test
    public void demarreAvecSecurite() {
        assertNotNull(controleur.get().getBridge().getPlugin("Securite"));
    }
}
