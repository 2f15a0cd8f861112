package in.ixtavio.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app as its page sees it: MainActivity started under Robolectric, page calls posted to the
 * bridge's androidBridge object as native-bridge.js posts them, and every script the bridge
 * evaluates in the WebView read back.
 */
final class Page {
  private static final String FROM_NATIVE = "window.Capacitor.fromNative(";

  final MainActivity activity;
  final WebView webView;
  /** Every script the bridge evaluated, in order. */
  final List<String> scripts = new ArrayList<>();

  private final Map<String, List<JSONObject>> answers = new HashMap<>();
  private final MessageHandler bridge;
  private String lastScript;
  private int nextId = 1;

  private Page() {
    PackageInfo webViewPackage = new PackageInfo();
    webViewPackage.packageName = "com.google.android.webview";
    webViewPackage.versionName = "120.0.6099.230";
    ShadowWebView.setCurrentWebViewPackage(webViewPackage);
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    webView = activity.getBridge().getWebView();
    bridge = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
  }

  static Page start() {
    return new Page();
  }

  /** Posts one message as the page does; returns its callback id. */
  String post(String message) throws JSONException {
    JSONObject json = new JSONObject(message);
    bridge.postMessage(message);
    return json.optString("callbackId");
  }

  /** Posts a call to a plugin method; returns its callback id. */
  String send(String plugin, String method, String options) throws JSONException {
    String id = String.valueOf(nextId++);
    return post("{\"type\":\"message\",\"callbackId\":\"" + id + "\",\"pluginId\":\"" + plugin
        + "\",\"methodName\":\"" + method + "\",\"options\":" + options + "}");
  }

  /** Calls a plugin method and waits for its answer. */
  JSONObject call(String plugin, String method, String options) throws JSONException {
    return answer(send(plugin, method, options));
  }

  /** Adds a listener for an event; returns the callback id its events come back under. */
  String listen(String plugin, String event) throws JSONException {
    return send(plugin, "addListener", "{\"eventName\":\"" + event + "\"}");
  }

  /** The latest answer under a callback id, waiting for one. */
  JSONObject answer(String id) {
    until(() -> answers.containsKey(id));
    List<JSONObject> list = answers.get(id);
    return list.get(list.size() - 1);
  }

  /** Every answer so far under a callback id (events of a listener). */
  List<JSONObject> answers(String id) {
    pump(Duration.ZERO);
    return answers.getOrDefault(id, new ArrayList<>());
  }

  /** Runs the app until the condition holds; fails after ten seconds. */
  void until(BooleanSupplier done) {
    long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
    while (!done.getAsBoolean()) {
      if (System.nanoTime() > end) fail("the app did not answer in time");
      step();
    }
  }

  /** Runs the app for a while of real time, its clock keeping pace. */
  void pump(Duration time) {
    long end = System.nanoTime() + time.toNanos();
    do {
      step();
    } while (System.nanoTime() < end);
    ShadowLooper main = shadowOf(Looper.getMainLooper());
    while (!main.isIdle()) step();
  }

  /** Runs one task of the main thread, or lets a little time pass when there is none. */
  private void step() {
    ShadowLooper main = shadowOf(Looper.getMainLooper());
    if (main.isIdle()) {
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      // Only the clock moves here; tasks that fall due run one at a time, so no answer is missed.
      ShadowSystemClock.advanceBy(Duration.ofMillis(5));
    } else {
      main.runOneTask();
    }
    collect();
  }

  private void collect() {
    String script = shadowOf(webView).getLastEvaluatedJavascript();
    // Each evaluation is a new string, so the same text evaluated twice is still seen twice.
    if (script == null || script == lastScript) return;
    lastScript = script;
    scripts.add(script);
    if (!script.startsWith(FROM_NATIVE)) return;
    try {
      JSONObject answer = new JSONObject(script.substring(FROM_NATIVE.length(), script.length() - 1));
      answers.computeIfAbsent(answer.getString("callbackId"), k -> new ArrayList<>()).add(answer);
    } catch (JSONException e) {
      throw new IllegalStateException(script, e);
    }
  }
}
