/*
 * Drives the Ixtavio plugin through Page the way its page would, and checks answers and events
 * against Robolectric shadows of the package manager, speech recognizer and activity, plus a
 * credential manager shadow. Helpers add fake launchable apps and a custom-tabs browser to the
 * shadow package manager. speechAvailable sends a call without waiting, waits for the recognizer
 * the plugin creates, then triggers that recognizer's support callback so the answer can arrive.
 * Each test gets a fresh Page.
 */
package in.ixtavio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.credentials.GetCredentialException;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.speech.RecognitionSupport;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;

import device.ShadowCredentialManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class IxtavioPluginTest {
  private Page page;

  @Before
  public void start() {
    // refusal is a static field, so it is cleared before every test; otherwise the last refusal
    // set in googleSignInErrorsMapToCodes would carry into later tests.
    ShadowCredentialManager.refusal = null;
    page = Page.start();
  }

  private JSONObject call(String method, String options) throws Exception {
    return page.call("Ixtavio", method, options);
  }

  /**
   * Asserts failure before reading error.code, so an unexpected success fails here rather than
   * with a missing-key JSONException.
   */
  private static String code(JSONObject answer) throws Exception {
    assertFalse(answer.getBoolean("success"));
    return answer.getJSONObject("error").getString("code");
  }

  /**
   * The route a successful open took; the tests below see "sheet", "browser", "split" and "app".
   */
  private static String mode(JSONObject answer) throws Exception {
    return answer.getJSONObject("data").getString("mode");
  }

  private ShadowPackageManager packages() {
    return shadowOf(page.activity.getPackageManager());
  }

  /** An app with a launcher activity. */
  private void install(String pkg) {
    // A MAIN activity with a LAUNCHER category gives the package a launcher entry, which the
    // openBeside and installedApps tests rely on.
    ComponentName main = new ComponentName(pkg, pkg + ".Main");
    packages().addActivityIfNotPresent(main);
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    packages().addIntentFilterForActivity(main, filter);
  }

  /** A browser that offers custom tabs. */
  private void installBrowser() throws Exception {
    // A browser needs both an http VIEW activity and a service answering the custom tabs
    // connection action; before this runs, openSheet answers "browser" rather than "sheet".
    ComponentName view = new ComponentName("com.example.browser", "com.example.browser.View");
    packages().addActivityIfNotPresent(view);
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataScheme("http");
    packages().addIntentFilterForActivity(view, filter);
    ComponentName tabs = new ComponentName("com.example.browser", "com.example.browser.Tabs");
    packages().addServiceIfNotPresent(tabs);
    packages().addIntentFilterForService(tabs, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
  }

  /** The recognizer the app creates after the one given. */
  private SpeechRecognizer recognizer(SpeechRecognizer before) {
    // The recognizer is created on the app's own schedule, so the app runs until the latest shadow
    // recognizer differs from the one passed; passing null waits for any recognizer to appear.
    page.until(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != before);
    return ShadowSpeechRecognizer.getLatestSpeechRecognizer();
  }

  private JSONObject speechAvailable(String langs, List<String> installed, List<String> supported) throws Exception {
    ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true);
    SpeechRecognizer before = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
    // send, not call: the answer only comes after the support result is triggered below, so call
    // would wait its full ten seconds and fail.
    String id = page.send("Ixtavio", "speechAvailable", "{\"langs\":" + langs + "}");
    shadowOf(recognizer(before)).triggerSupportResult(new RecognitionSupport.Builder()
        .setInstalledOnDeviceLanguages(installed).setSupportedOnDeviceLanguages(supported).build());
    return page.answer(id).getJSONObject("data");
  }

  @Test
  public void speechAvailableAnswersOneState() throws Exception {
    // With on-device recognition off, the answer comes back without any recognizer callback, so a
    // plain call is enough.
    ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(false);
    assertEquals("unavailable", call("speechAvailable", "{}").getJSONObject("data").getString("state"));
    assertEquals("available",
        speechAvailable("[\"hi-IN\",\"EN\"]", Arrays.asList("HI", "en-us", "en"), List.of()).getString("state"));
  }

  @Test
  public void speechAvailableRules() throws Exception {
    // A bare tag is not covered by an installed regional one; some language is supported.
    assertEquals("downloadable",
        speechAvailable("[\"hi\"]", List.of("hi-IN"), List.of("ta-IN")).getString("state"));
    // Nothing installed never counts as available, even with no languages asked.
    assertEquals("unavailable", speechAvailable("[]", List.of(), List.of()).getString("state"));
    // A langs entry that is not a string leaves the list empty, so anything installed is enough.
    assertEquals("available", speechAvailable("[1]", List.of("hi"), List.of()).getString("state"));
  }

  @Test
  public void speechAvailableIsUnavailableOnSupportError() throws Exception {
    ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true);
    String id = page.send("Ixtavio", "speechAvailable", "{\"langs\":[\"hi\"]}");
    // A support error in place of a support result makes the state unavailable.
    shadowOf(recognizer(null)).triggerSupportError(SpeechRecognizer.ERROR_SERVER);
    assertEquals("unavailable", page.answer(id).getJSONObject("data").getString("state"));
  }

  @Test
  public void speechSendsResultsAndErrorsAsEvents() throws Exception {
    // RECORD_AUDIO is granted first so speechStart needs no permission prompt; the denied case is
    // the next test.
    shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    // Listeners are added before starting, because events come back under each listener's callback
    // id and only scripts evaluated after that can be matched to it.
    String results = page.listen("Ixtavio", "result");
    String errors = page.listen("Ixtavio", "error");
    String ends = page.listen("Ixtavio", "end");
    assertTrue(call("speechStart", "{\"lang\":\"hi-IN\"}").getBoolean("success"));
    SpeechRecognizer recognizer = recognizer(null);
    // The lang option reaches the recognizer as its EXTRA_LANGUAGE extra.
    assertEquals("hi-IN", shadowOf(recognizer).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

    Bundle heard = new Bundle();
    heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("namaste", "nam aste")));
    shadowOf(recognizer).triggerOnResults(heard);
    // Only the first alternative, "namaste", is sent as text, and a result also sends one end
    // event.
    assertEquals("namaste", page.answers(results).get(0).getJSONObject("data").getString("text"));
    assertEquals(1, page.answers(ends).size());

    shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
    // ERROR_NO_MATCH arrives as "no-speech", and an error sends its own end event, making two in
    // all.
    assertEquals("no-speech", page.answers(errors).get(0).getJSONObject("data").getString("error"));
    assertEquals(2, page.answers(ends).size());
    assertTrue(call("speechStop", "{}").getBoolean("success"));
  }

  @Test
  public void speechStartWithMicrophoneDeniedEndsWithNotAllowed() throws Exception {
    String errors = page.listen("Ixtavio", "error");
    String ends = page.listen("Ixtavio", "end");
    // send, not call: the answer waits on the permission result that is handed back below.
    String id = page.send("Ixtavio", "speechStart", "{}");
    ShadowActivity activity = shadowOf(page.activity);
    // The permission request is made later on the main thread, so the app runs until the shadow
    // activity records it; its request code and permissions are returned with a denial.
    page.until(() -> activity.getLastRequestedPermission() != null);
    ShadowActivity.PermissionsRequest asked = activity.getLastRequestedPermission();
    page.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
        new int[] {PackageManager.PERMISSION_DENIED});
    // The call itself still succeeds; the refusal reaches the page as a "not-allowed" error event
    // followed by one end event.
    assertTrue(page.answer(id).getBoolean("success"));
    assertEquals("not-allowed", page.answers(errors).get(0).getJSONObject("data").getString("error"));
    assertEquals(1, page.answers(ends).size());
  }

  @Test
  public void openSheetOpensAPartialHeightTab() throws Exception {
    // An ftp URL is refused with code invalid.
    assertEquals("invalid", code(call("openSheet", "{\"url\":\"ftp://example.com\"}")));
    // With no custom-tabs browser installed, the same valid URL takes the browser route.
    assertEquals("browser", mode(call("openSheet", "{\"url\":\"https://example.com/a\"}")));

    installBrowser();
    assertEquals("sheet", mode(call("openSheet", "{\"url\":\"https://example.com/a\"}")));
    // The tab is started for a result, under the request code the plugin uses.
    ShadowActivity.IntentForResult tab = shadowOf(page.activity).getNextStartedActivityForResult();
    assertEquals(1441, tab.requestCode);
    assertEquals("https://example.com/a", tab.intent.getDataString());
    int height = page.activity.getResources().getDisplayMetrics().heightPixels;
    // The starting height is 60% of the display height cut to an int: a 1000-pixel display would
    // give 600.
    assertEquals((int) (height * 0.6), tab.intent.getIntExtra(CustomTabsIntent.EXTRA_INITIAL_ACTIVITY_HEIGHT_PX, 0));
  }

  @Test
  public void openBesideSplitsWhenTheAppOpensBeside() throws Exception {
    install("com.example.notes");
    // Multi-window mode is what lets the split go through; without it the next test gets "app" and
    // a recorded failure.
    shadowOf(page.activity).setInMultiWindowMode(true);
    assertEquals("split", mode(call("openBeside", "{\"package\":\"com.example.notes\",\"url\":\"https://example.com\"}")));
    Intent launched = shadowOf(page.activity).getNextStartedActivity();
    assertEquals("com.example.notes", launched.getComponent().getPackageName());
    // The launch carries FLAG_ACTIVITY_LAUNCH_ADJACENT, which asks the system to open it beside
    // this activity.
    assertNotEquals(0, launched.getFlags() & Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
  }

  @Test
  public void openBesideRecordsAFailedSplitAndFallsBack() throws Exception {
    String beside = "{\"package\":\"com.example.notes\",\"url\":\"https://example.com\"}";
    // "notes" has one segment, so it fails the two-segment package rule and is invalid.
    assertEquals("invalid", code(call("openBeside", "{\"package\":\"notes\",\"url\":\"https://example.com\"}")));
    // Not installed: the sheet path, which has no browser here.
    assertEquals("browser", mode(call("openBeside", beside)));

    install("com.example.notes");
    // Installed but not in multi-window, the app opens as "app", and a nosplit entry for that
    // package is written to the ixtavio.beside preferences.
    assertEquals("app", mode(call("openBeside", beside)));
    assertTrue(page.activity.getSharedPreferences("ixtavio.beside", 0).contains("nosplit:com.example.notes"));
    // Takes the launched activity off the queue so the null check below sees only what the next
    // call starts.
    shadowOf(page.activity).getNextStartedActivity();
    // While that entry stands, the same request skips the app and answers "browser", and no
    // activity start is recorded.
    assertEquals("browser", mode(call("openBeside", beside)));
    assertEquals(null, shadowOf(page.activity).getNextStartedActivity());
  }

  @Test
  public void installedAppsKeepsValidLaunchablePackages() throws Exception {
    install("com.example.notes");
    // Only valid, launchable packages are kept, in request order and without merging duplicates,
    // so com.example.notes appears twice while the malformed name and the absent package drop out.
    JSONObject answer = call("installedApps",
        "{\"packages\":[\"com.example.notes\",\"not a package\",\"com.example.absent\",\"com.example.notes\"]}");
    assertEquals("[\"com.example.notes\",\"com.example.notes\"]",
        answer.getJSONObject("data").getJSONArray("installed").toString());
    // A non-string entry such as 7 makes the whole call invalid rather than being skipped.
    assertEquals("invalid", code(call("installedApps", "{\"packages\":[\"com.example.notes\",7]}")));
  }

  @Test
  public void backPressesReachThePageOnlyWhileEnabled() throws Exception {
    String backs = page.listen("Ixtavio", "back");
    // While back is enabled, a back press becomes one "back" event and the activity stays open.
    call("setBackEnabled", "{\"enabled\":true}");
    page.activity.getOnBackPressedDispatcher().onBackPressed();
    assertEquals(1, page.answers(backs).size());
    assertFalse(page.activity.isFinishing());

    // Omitting enabled turns it off, so the press is not sent and the activity finishes.
    call("setBackEnabled", "{}");
    page.activity.getOnBackPressedDispatcher().onBackPressed();
    assertEquals(1, page.answers(backs).size());
    assertTrue(page.activity.isFinishing());
  }

  @Test
  public void setBackgroundColoursWindowAndWebView() throws Exception {
    // Hex digits are accepted in either case; "#1e5aA8" becomes the opaque colour 0xFF1E5AA8 on
    // both the window background and the WebView.
    assertTrue(call("setBackground", "{\"color\":\"#1e5aA8\"}").getBoolean("success"));
    int blue = 0xFF1E5AA8;
    assertEquals(blue, ((ColorDrawable) page.activity.getWindow().getDecorView().getBackground()).getColor());
    assertEquals(blue, shadowOf(page.webView).getBackgroundColor());
    // Three digits, eight digits with alpha, no leading # and colour names are all refused; the
    // bad value labels a failing case.
    for (String bad : new String[] {"#FFF", "#FF1E5AA8", "1E5AA8", "red"}) {
      assertEquals(bad, "invalid", code(call("setBackground", "{\"color\":\"" + bad + "\"}")));
    }
  }

  @Test
  public void pushIsNotReadyWithoutAGoogleAppId() throws Exception {
    // In this test build pushReady answers ready false.
    assertFalse(call("pushReady", "{}").getJSONObject("data").getBoolean("ready"));
  }

  @Test
  public void googleSignInGivesATokenForTheClientAndNonce() throws Exception {
    // The server client id is trimmed before use, so " web.example " yields a token for
    // web.example with nonce n-1.
    JSONObject data = call("googleSignIn", "{\"serverClientId\":\" web.example \",\"nonce\":\"n-1\"}").getJSONObject("data");
    assertEquals(ShadowCredentialManager.idToken("web.example", "n-1"), data.getString("idToken"));
    // A blank client id falls back to the placeholder id below, and with no nonce given the token
    // carries none.
    data = call("googleSignIn", "{\"serverClientId\":\" \"}").getJSONObject("data");
    assertEquals(ShadowCredentialManager.idToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", null),
        data.getString("idToken"));
  }

  @Test
  public void googleSignInErrorsMapToCodes() throws Exception {
    // Each row is the exception type, its message and the expected code; only an unknown error
    // with that console message maps to config, while other unknown errors map to failed.
    String[][] cases = {
      {GetCredentialException.TYPE_USER_CANCELED, "closed", "cancelled"},
      {GetCredentialException.TYPE_NO_CREDENTIAL, "none", "unavailable"},
      {GetCredentialException.TYPE_UNKNOWN, "[28444] Developer console is not set up correctly.", "config"},
      {GetCredentialException.TYPE_UNKNOWN, "network down", "failed"},
    };
    for (String[] c : cases) {
      ShadowCredentialManager.refusal = new GetCredentialException(c[0], c[1]);
      // The message labels the assertion, so a failing row can be told apart from the others.
      assertEquals(c[1], c[2], code(call("googleSignIn", "{}")));
    }
  }
}
