/*
 * Lets the web layer turn screen-capture protection on or off by setting or clearing FLAG_SECURE
 * on the activity window, then resolving the call with the applied state.
 */
package com.velsano.app;

import android.view.WindowManager;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Bascule FLAG_SECURE — empêche la capture d'écran et l'enregistrement vidéo.
 */
@CapacitorPlugin(name = "Securite")
public class SecuritePlugin extends Plugin {

    @PluginMethod
    public void proteger(PluginCall appel) {
        // A missing or null actif counts as false, which clears the flag.
        final boolean actif = Boolean.TRUE.equals(appel.getBoolean("actif", false));
        // Window flags are changed on the UI thread, and the call resolves only after the change.
        getActivity().runOnUiThread(() -> {
            if (actif) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
            JSObject retour = new JSObject();
            retour.put("actif", actif);
            appel.resolve(retour);
        });
    }
}
