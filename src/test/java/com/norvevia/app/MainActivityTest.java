package com.norvevia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.getcapacitor.Bridge;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * This custom-scheme link is used by the app-link tests, and its string form is embedded in
     * EVENT.
     */
    private static final Uri LINK = Uri.parse("com.norvevia.app://diploma/42");
    /**
     * This is the exact script expected as the last JavaScript evaluated; JSONObject.quote adds
     * the surrounding quotes and any escaping to the url value.
     */
    private static final String EVENT = "window.Capacitor.triggerEvent(\"gachiAppLinkOpen\", \"window\", {\"url\":"
            + JSONObject.quote(LINK.toString()) + "})";

    /**
     * Runs before each test so that every activity built below finds a current WebView package.
     */
    @Before
    public void installWebView() {
        // The host's part: the device's WebView package, as an installed Android System WebView.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.6099.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
    }

    @Test
    public void launchServesWebAppAndRegistersPlugin() throws Exception {
        // setup() drives the activity through create, start and resume, so the bridge and its
        // WebView exist when they are read.
        Bridge bridge = Robolectric.buildActivity(MainActivity.class).setup().get().getBridge();
        assertEquals("https://localhost", shadowOf(bridge.getWebView()).getLastLoadedUrl());
        // Asks the bridge's local server to answer a GET for the root page, as the WebView would,
        // then reads the served HTML.
        InputStream page = bridge.getLocalServer().shouldInterceptRequest(get("https://localhost/")).getData();
        ByteArrayOutputStream html = new ByteArrayOutputStream();
        page.transferTo(html);
        assertTrue(html.toString("UTF-8").contains("<title>Norvevia</title>"));
        assertNotNull(bridge.getPlugin("GachiDiploma"));
    }

    @Test
    public void appLinkThatLaunchesTheAppReachesTheWebApp() {
        // The link arrives in the launch intent itself.
        WebView webView = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, LINK))
                .setup().get().getBridge().getWebView();
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        // Only the most recent script is checked, so the link event must be the last evaluation.
        assertEquals(EVENT, shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void appLinkWhileRunningReachesTheWebApp() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The link is delivered to an already-resumed activity.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, LINK));
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertEquals(EVENT, shadowOf(controller.get().getBridge().getWebView()).getLastEvaluatedJavascript());
    }

    @Test
    public void intentThatIsNoAppLinkFiresNothing() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Neither intent is an app link: this one has the wrong action, and the next has the right
        // action but no data URI.
        controller.newIntent(new Intent(Intent.ACTION_SEND, LINK));
        controller.newIntent(new Intent(Intent.ACTION_VIEW));
        // A longer span is idled here so that even a delayed event would have run; null means
        // nothing was evaluated at all.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(controller.get().getBridge().getWebView()).getLastEvaluatedJavascript());
    }

    /**
     * Builds a minimal main-frame GET with no headers, gesture or redirect, enough for the local
     * server to intercept.
     */
    private static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
