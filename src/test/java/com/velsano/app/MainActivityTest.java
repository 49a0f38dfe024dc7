/*
 * Robolectric tests that launch the app's launcher activity and drive its "Securite" Capacitor
 * plugin through the same JavaScript bridge the page uses. They check that proteger sets or clears
 * FLAG_SECURE on the window and answers with the resulting state. They also check that a system
 * screenshot callback is relayed to the page as JavaScript only while the activity is started.
 * Helpers post bridge messages, wait for the plugin thread and then the main looper, and read the
 * last JavaScript the WebView evaluated.
 */
package com.velsano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import com.getcapacitor.BridgeActivity;
import com.getcapacitor.MessageHandler;
import java.util.concurrent.CompletableFuture;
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
    private WebView web;

    @Before
    public void demarrer() throws Exception {
        // The device's WebView package, which Capacitor reads at start.
        PackageInfo paquetWebView = new PackageInfo();
        paquetWebView.packageName = "com.google.android.webview";
        paquetWebView.versionName = "120.0";
        ShadowWebView.setCurrentWebViewPackage(paquetWebView);
        // The activity class comes from the launch intent, so the test starts whatever activity
        // the manifest names as launcher, cast to BridgeActivity.
        Intent lancement = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.velsano.app");
        controleur = Robolectric.buildActivity(
            Class.forName(lancement.getComponent().getClassName()).asSubclass(BridgeActivity.class), lancement);
        web = controleur.setup().get().getBridge().getWebView();
    }

    @Test
    public void demarreAvecSecurite() {
        assertNotNull(controleur.get().getBridge().getPlugin("Securite"));
    }

    @Test
    public void protegerPoseEtLeveFlagSecure() throws Exception {
        assertEquals(true, proteger("{\"actif\":true}"));
        assertEquals(false, proteger("{\"actif\":false}"));
        proteger("{\"actif\":true}");
        // After the flag was set, options without actif clear it, so a missing actif counts as
        // false.
        assertEquals(false, proteger("{}"));
    }

    // Calls proteger as the page does; the answer must tell the window's flag.
    private boolean proteger(String options) throws Exception {
        ((MessageHandler) shadowOf(web).getJavascriptInterface("androidBridge")).postMessage(
            "{\"callbackId\":\"1\",\"pluginId\":\"Securite\",\"methodName\":\"proteger\",\"options\":" + options + "}");
        // The empty task is queued behind the plugin call on the bridge's executor, so get()
        // returns only after that call has run.
        CompletableFuture.runAsync(() -> {}, controleur.get().getBridge()::execute).get(); // the plugin thread's turn
        // Work posted to the main thread runs before the flag and reply are read.
        idleMainLooper();
        boolean actif = (controleur.get().getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_SECURE) != 0;
        // The reply must carry the same actif the window shows.
        assertEquals(true, js().contains("\"success\":true,\"data\":{\"actif\":" + actif + "}"));
        return actif;
    }

    @Test
    public void captureRelayeeTantQueDemarree() {
        capturer();
        assertEquals(true, js().contains("velsanoCapture"));
        controleur.stop();
        // A marker script becomes the last evaluated JavaScript, so the next check fails if the
        // stopped activity still relays the capture.
        web.evaluateJavascript("arret", null);
        capturer();
        assertEquals("arret", js());
    }

    // A screenshot, as the system reports it to the activity.
    private void capturer() {
        // Reflection reaches the activity's capture handler and its observer and fires
        // onScreenCaptured as the system would.
        callInstanceMethod(getField(getField(controleur.get(), "mScreenCaptureCallbackHandler"), "mObserver"), "onScreenCaptured");
        idleMainLooper();
    }

    private String js() {
        return shadowOf(web).getLastEvaluatedJavascript();
    }
}
