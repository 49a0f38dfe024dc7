/*
 * Hosts the Capacitor web app with the Securite plugin and, on Android 14+, relays detected screen
 * captures to the page as a velsanoCapture window event, listening only between onStart and
 * onStop.
 */
package com.velsano.app;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate so the bridge knows the plugin when it starts.
        registerPlugin(SecuritePlugin.class);
        super.onCreate(savedInstanceState);
    }

    // Rappel de détection de capture d'écran (Android 14+), relayé à la WebView.
    private Activity.ScreenCaptureCallback rappelCapture;

    @Override
    public void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            rappelCapture = () -> {
                if (getBridge() != null) {
                    getBridge().triggerWindowJSEvent("velsanoCapture");
                }
            };
            registerScreenCaptureCallback(getMainExecutor(), rappelCapture);
        }
    }

    @Override
    public void onStop() {
        // The null check skips unregistering if onStart never created the callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && rappelCapture != null) {
            unregisterScreenCaptureCallback(rappelCapture);
        }
        super.onStop();
    }
}
