/*
 * Forwards URLs from VIEW intents to the web layer as a "gachiAppLinkOpen" window event carrying
 * {"url": ...}. captureAppLink stores the URL in pendingAppLinkUrl and tries to send it at once,
 * and onResume tries again.
 */
package com.norvevia.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.getcapacitor.BridgeActivity;

import org.json.JSONObject;

public class MainActivity extends BridgeActivity {
    private String pendingAppLinkUrl = "";
    private final Handler appLinkHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        registerPlugin(GachiDiplomaPlugin.class);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        captureAppLink(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        emitPendingAppLink();
    }

    private void captureAppLink(Intent intent) {
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) return;
        Uri data = intent.getData();
        if (data == null) return;
        pendingAppLinkUrl = data.toString();
        emitPendingAppLink();
    }

    private void emitPendingAppLink() {
        // Returns without clearing when bridge is null, so the URL stays pending until a later
        // onResume.
        if (pendingAppLinkUrl == null || pendingAppLinkUrl.isEmpty() || bridge == null) return;
        // JSONObject.quote escapes quotes and backslashes, so any URL yields valid JSON.
        final String payload = "{\"url\":" + JSONObject.quote(pendingAppLinkUrl) + "}";
        // The same event is fired several times with growing delays.
        appLinkHandler.postDelayed(() -> bridge.triggerWindowJSEvent("gachiAppLinkOpen", payload), 250);
        appLinkHandler.postDelayed(() -> bridge.triggerWindowJSEvent("gachiAppLinkOpen", payload), 1500);
        appLinkHandler.postDelayed(() -> bridge.triggerWindowJSEvent("gachiAppLinkOpen", payload), 3500);
        // Cleared after scheduling so later resumes don't resend it; the posted lambdas keep their
        // own payload copy.
        pendingAppLinkUrl = "";
    }
}
