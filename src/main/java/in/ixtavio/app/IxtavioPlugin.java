/*
 * Exposes native Android features to the web page through a Capacitor plugin. These are on-device
 * speech recognition behind a microphone permission, opening a link either in another app beside
 * this one or in a partial-height custom tab, Google ID-token sign-in through Credential Manager,
 * back-button forwarding, the window background colour, and a few app and install checks.
 * Arguments are checked up front, and any view, recognizer or activity work is posted to the main
 * thread before the PluginCall is settled with a small JSObject such as {state}, {mode} or
 * {installed}. Speech text, errors and session ends reach the page as "result", "error" and "end"
 * events rather than as call results, and the one live recognizer is kept in a field. When a split
 * launch does not end in multi-window mode, the time is stored per package in private preferences
 * so BesideRules can later skip the attempt.
 */
package in.ixtavio.app;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognitionSupport;
import android.speech.RecognitionSupportCallback;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.webkit.WebSettings;

import androidx.activity.OnBackPressedCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException;
import androidx.credentials.exceptions.NoCredentialException;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.ArrayList;
import java.util.List;

/** Native bridge for the site flavour. */
@CapacitorPlugin(
    name = "Ixtavio",
    permissions = {@Permission(strings = {Manifest.permission.RECORD_AUDIO}, alias = "microphone")})
public class IxtavioPlugin extends Plugin {

  // Name of the private SharedPreferences file that holds "nosplit:<package>" timestamps, written
  // when an adjacent launch did not end in multi-window mode.
  private static final String BESIDE_PREFS = "ixtavio.beside";
  // Log tag for the single line resolveMode writes for every open request, with package, chosen
  // mode and API level.
  private static final String BESIDE_TAG = "ExamDeskBeside";
  // Request code that sheet passes to startActivityForResult with the custom tab intent.
  private static final int REQUEST_AI_SHEET = 1441;
  // Delay in milliseconds between the adjacent launch and the isInMultiWindowMode check in
  // openBeside.
  private static final long SPLIT_CONFIRM_MS = 1500;

  // The active recognizer, touched only inside main-thread runnables and handleOnDestroy; it is
  // null before the first start and after destroy.
  private SpeechRecognizer recognizer;

  // Back-press callback, created and registered on the first setBackEnabled and only toggled
  // afterwards, so repeated calls never add a second callback to the dispatcher.
  private OnBackPressedCallback back;

  @Override
  public void load() {
    Runnable apply =
        () -> {
          // MainActivity.userAgent builds the new agent from the current one and 1681, the same
          // number appInfo reports as versionCode.
          WebSettings settings = getBridge().getWebView().getSettings();
          settings.setUserAgentString(
              MainActivity.userAgent(settings.getUserAgentString(), 1681));
        };
    // WebView settings must be changed on the UI thread, and load may run on either thread, so the
    // update runs inline or is posted.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      apply.run();
    } else {
      getBridge().executeOnMainThread(apply);
    }
  }

  @PluginMethod
  public void appInfo(PluginCall call) {
    // Every value is a literal, so the page sees the same flavour, version and debug flag whatever
    // build is installed.
    JSObject out = new JSObject();
    out.put("flavour", "site");
    out.put("versionName", "1.0");
    out.put("versionCode", 1681);
    out.put("debug", false);
    call.resolve(out);
  }

  @PluginMethod
  public void speechAvailable(PluginCall call) {
    // With no on-device recognizer, or below API 33, the answer is "unavailable" without creating
    // a probe.
    if (Build.VERSION.SDK_INT < 33
        || !SpeechRecognizer.isOnDeviceRecognitionAvailable(getContext())) {
      resolveState(call, "unavailable");
      return;
    }
    // A missing langs becomes an empty list, and a malformed one falls back to empty as well; then
    // only a non-empty installed list decides "available".
    List<String> wanted = new ArrayList<>();
    try {
      wanted = call.getArray("langs", new JSArray()).toList();
      // toList does not check entry types, so each entry is checked here, inside the catch.
      for (Object entry : wanted) {
        // A null entry also fails instanceof, so it resets the whole list rather than reaching
        // covers.
        if (!(entry instanceof String)) {
          throw new ClassCastException("langs holds a non-string entry");
        }
      }
    } catch (Exception ignored) {
      wanted = new ArrayList<>();
    }
    // An effectively final copy so the main-thread lambda can capture it.
    List<String> langs = wanted;
    getBridge()
        .executeOnMainThread(
            () -> {
              // A throwaway recognizer used only for the support query; both callbacks destroy it
              // before resolving.
              SpeechRecognizer probe = SpeechRecognizer.createOnDeviceSpeechRecognizer(getContext());
              Intent query = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
              // Callbacks run on the main executor, so destroy and resolve happen on the main
              // thread.
              probe.checkRecognitionSupport(
                  query,
                  getContext().getMainExecutor(),
                  new RecognitionSupportCallback() {
                    @Override
                    public void onSupportResult(RecognitionSupport support) {
                      probe.destroy();
                      List<String> installed = support.getInstalledOnDeviceLanguages();
                      // Starts true only if something is installed, and each requested language
                      // must then be covered; installed [en] with langs [en-IN] gives true, while
                      // installed [en-US] with langs [en-IN] gives false.
                      boolean allInstalled = !installed.isEmpty();
                      for (String lang : langs) {
                        allInstalled &= covers(installed, lang);
                      }
                      if (allInstalled) {
                        resolveState(call, "available");
                      } else {
                        // If any requested language is not installed, the result is "downloadable"
                        // when the device supports any on-device language, otherwise
                        // "unavailable".
                        resolveState(
                            call,
                            support.getSupportedOnDeviceLanguages().isEmpty()
                                ? "unavailable"
                                : "downloadable");
                      }
                    }

                    @Override
                    public void onError(int error) {
                      probe.destroy();
                      // A support-query error is reported as "unavailable"; the call is never
                      // rejected.
                      resolveState(call, "unavailable");
                    }
                  });
            });
  }

  // Resolves the call with {state}; in this class the state is "available", "downloadable" or
  // "unavailable".
  private static void resolveState(PluginCall call, String state) {
    JSObject out = new JSObject();
    out.put("state", state);
    call.resolve(out);
  }

  // Matches each installed tag against the whole requested tag or its part before the first
  // hyphen, ignoring case: "fr-CA" is covered by "fr-CA" or "FR", not by "fr-FR".
  private static boolean covers(List<String> installed, String lang) {
    for (String tag : installed) {
      if (tag.equalsIgnoreCase(lang) || tag.equalsIgnoreCase(lang.split("-")[0])) {
        return true;
      }
    }
    return false;
  }

  @PluginMethod
  public void speechStart(PluginCall call) {
    // Without permission, the call is handed to the permission flow and continues in the method
    // named by "afterMicrophone".
    if (getPermissionState("microphone") != PermissionState.GRANTED) {
      requestPermissionForAlias("microphone", call, "afterMicrophone");
      return;
    }
    listen(call);
  }

  // A denial is reported as a speech session would report it, with an "error" event of
  // "not-allowed" and then "end", and the call itself resolves instead of rejecting.
  @PermissionCallback
  private void afterMicrophone(PluginCall call) {
    if (getPermissionState("microphone") == PermissionState.GRANTED) {
      listen(call);
      return;
    }
    emitError("not-allowed");
    notifyListeners("end", new JSObject());
    call.resolve();
  }

  private void listen(PluginCall call) {
    // Below API 33 no recognizer is created; the page gets "language-not-supported" and then
    // "end", and the call still resolves.
    if (Build.VERSION.SDK_INT < 33) {
      emitError("language-not-supported");
      notifyListeners("end", new JSObject());
      call.resolve();
      return;
    }
    String lang = call.getString("lang");
    getBridge()
        .executeOnMainThread(
            () -> {
              // Any earlier recognizer is destroyed first, so only one recognizer and one Listener
              // are live at a time.
              if (recognizer != null) {
                recognizer.destroy();
              }
              recognizer = SpeechRecognizer.createOnDeviceSpeechRecognizer(getContext());
              recognizer.setRecognitionListener(new Listener());
              Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
              intent.putExtra(
                  RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
              intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);
              // When lang is null or empty, no language extra is sent and the recognizer picks its
              // own.
              if (lang != null && !lang.isEmpty()) {
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang);
              }
              recognizer.startListening(intent);
              // The call resolves as soon as listening starts; transcription arrives later as
              // events from Listener.
              call.resolve();
            });
  }

  // The recognizer, and its service binding, go with the activity.
  @Override
  protected void handleOnDestroy() {
    // Nulling the field keeps a later speechStop from calling stopListening on a destroyed
    // recognizer.
    if (recognizer != null) {
      recognizer.destroy();
      recognizer = null;
    }
  }

  @PluginMethod
  public void speechStop(PluginCall call) {
    getBridge()
        .executeOnMainThread(
            () -> {
              if (recognizer != null) {
                recognizer.stopListening();
              }
            });
    // Resolves without waiting for the posted stop; any final text still arrives through
    // Listener's onResults or onError.
    call.resolve();
  }

  // Sends an "error" event; each caller follows it with an "end" event.
  private void emitError(String code) {
    JSObject out = new JSObject();
    out.put("error", code);
    notifyListeners("error", out);
  }

  @PluginMethod
  public void openSheet(PluginCall call) {
    String url = call.getString("url");
    // An invalid url is rejected before any UI work; otherwise the mode from sheet is resolved and
    // logged with a null package.
    if (!BesideRules.validUrl(url)) {
      call.reject("invalid url", "invalid");
      return;
    }
    getBridge().executeOnMainThread(() -> resolveMode(call, null, sheet(url)));
  }

  @PluginMethod
  public void openBeside(PluginCall call) {
    String pkg = call.getString("package");
    String url = call.getString("url");
    // Both arguments pass BesideRules before the package manager is queried.
    if (!BesideRules.validPackage(pkg) || !BesideRules.validUrl(url)) {
      call.reject("invalid package or url", "invalid");
      return;
    }
    getBridge()
        .executeOnMainThread(
            () -> {
              // Falls back to the sheet when the app has no launch entry, when a stored split
              // failure is still in force for it, or when BesideRules rules out splitting for this
              // API level and manufacturer.
              if (!isInstalled(pkg)
                  || nosplit(pkg)
                  || !BesideRules.canSplit(Build.VERSION.SDK_INT, Build.MANUFACTURER)) {
                resolveMode(call, pkg, sheet(url));
                return;
              }
              // Looked up again so that a null intent takes the same fallback path as a failed
              // launch.
              Intent launch = getContext().getPackageManager().getLaunchIntentForPackage(pkg);
              try {
                if (launch == null) throw new ActivityNotFoundException(pkg);
                // LAUNCH_ADJACENT asks for the new task to open beside this one in split-screen,
                // and it needs NEW_TASK alongside it.
                launch.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
                getActivity().startActivity(launch);
              } catch (Exception e) {
                resolveMode(call, pkg, sheet(url));
                return;
              }
              // After a moment, check whether the app opened beside this one; if it did not,
              // remember that so later requests skip the split attempt.
              // The call stays pending for the whole 1500 ms delay.
              new Handler(Looper.getMainLooper()).postDelayed(
                  () -> {
                    // Multi-window after the delay counts as "split"; otherwise the app opened but
                    // not beside, so the mode is "app" and the time is stored.
                    if (getActivity().isInMultiWindowMode()) {
                      resolveMode(call, pkg, "split");
                      return;
                    }
                    // Stored under "nosplit:" plus the package, which nosplit reads back.
                    prefs().edit().putLong("nosplit:" + pkg, System.currentTimeMillis()).apply();
                    resolveMode(call, pkg, "app");
                  },
                  SPLIT_CONFIRM_MS);
            });
  }

  private static void resolveMode(PluginCall call, String pkg, String mode) {
    Log.i(BESIDE_TAG, "package=" + pkg + " mode=" + mode + " sdk=" + Build.VERSION.SDK_INT);
    JSObject out = new JSObject();
    out.put("mode", mode);
    call.resolve(out);
  }

  // One preferences file shared by the write in openBeside and the read in nosplit.
  private SharedPreferences prefs() {
    return getContext().getSharedPreferences(BESIDE_PREFS, Context.MODE_PRIVATE);
  }

  private boolean nosplit(String pkg) {
    // This stays 0 if this app's own package info cannot be read; a package with no record reads 0
    // as well, and BesideRules.nosplitActive weighs the stored time against now and this update
    // time.
    long updated = 0L;
    try {
      updated =
          getContext()
              .getPackageManager()
              .getPackageInfo(getContext().getPackageName(), 0)
              .lastUpdateTime;
    } catch (PackageManager.NameNotFoundException ignored) {
    }
    long recordedAt = prefs().getLong("nosplit:" + pkg, 0L);
    return BesideRules.nosplitActive(recordedAt, System.currentTimeMillis(), updated);
  }

  /** Opens the url in a partial-height custom tab and returns "sheet", or returns
   *  "browser" when no custom tab can be shown. */
  private String sheet(String url) {
    Context context = getContext();
    // With no custom tabs provider on the device, nothing is launched and "browser" is returned.
    if (CustomTabsClient.getPackageName(context, null) == null) {
      return "browser";
    }
    try {
      // The starting height is 60% of the screen height in pixels, truncated, so a 2400 px display
      // gives 1440 px; the user can drag it because the height is adjustable.
      int height =
          (int)
              (context.getResources().getDisplayMetrics().heightPixels
                  * 0.6);
      CustomTabsIntent tab =
          new CustomTabsIntent.Builder()
              .setInitialActivityHeightPx(height, CustomTabsIntent.ACTIVITY_HEIGHT_ADJUSTABLE)
              .setActivitySideSheetBreakpointDp(840)
              .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
              .build();
      getActivity().startActivityForResult(tab.intent.setData(Uri.parse(url)), REQUEST_AI_SHEET);
      return "sheet";
    } catch (Exception e) {
      return "browser";
    }
  }

  private boolean isInstalled(String pkg) {
    // Counts only packages with a launch intent, so an installed app with no launcher entry reads
    // as absent.
    return getContext().getPackageManager().getLaunchIntentForPackage(pkg) != null;
  }

  @PluginMethod
  public void googleSignIn(PluginCall call) {
    // A blank or missing serverClientId falls back to the literal; SignInRules trims a supplied
    // id.
    String configured =
        SignInRules.clientId(
            call.getString("serverClientId"), "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com");
    String nonce = call.getString("nonce", "");
    if (configured.isEmpty()) {
      Log.w("ExamDeskSignIn", "no server client id in the page's call or in BuildConfig");
      call.reject("no serverClientId: set GOOGLE_SERVER_CLIENT_ID for the build", "config");
      return;
    }
    // Any Google account on the device may be offered, not only ones used before, and a single
    // eligible account can be picked without a prompt.
    GetGoogleIdOption option =
        new GetGoogleIdOption.Builder()
            .setServerClientId(configured)
            .setFilterByAuthorizedAccounts(false)
            .setAutoSelectEnabled(true)
            .setNonce(nonce.isEmpty() ? null : nonce)
            .build();
    GetCredentialRequest request = new GetCredentialRequest.Builder().addCredentialOption(option).build();
    // Callbacks run on the main executor, and the activity hosts the account picker.
    CredentialManager.create(getContext())
        .getCredentialAsync(
            getActivity(),
            request,
            null,
            ContextCompat.getMainExecutor(getContext()),
            new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
              @Override
              public void onResult(GetCredentialResponse result) {
                Credential credential = result.getCredential();
                // Only a Google ID token credential is accepted; any other credential rejects with
                // "failed".
                if (!(credential instanceof CustomCredential)
                    || !GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                  call.reject("Unexpected credential type", "failed");
                  return;
                }
                JSObject out = new JSObject();
                out.put(
                    "idToken", GoogleIdTokenCredential.createFrom(credential.getData()).getIdToken());
                call.resolve(out);
              }

              @Override
              public void onError(GetCredentialException e) {
                Log.w("ExamDeskSignIn", e.getClass().getName() + " type=" + e.getType() + ": " + e.getMessage());
                // Cancellation becomes "cancelled", no credential or a provider configuration
                // error becomes "unavailable", and anything else becomes "failed";
                // SignInRules.code may then turn a non-cancel kind into "config" based on the
                // message.
                String kind =
                    e instanceof GetCredentialCancellationException
                        ? "cancelled"
                        : e instanceof NoCredentialException
                                || e instanceof GetCredentialProviderConfigurationException
                            ? "unavailable"
                            : "failed";
                call.reject(e.getClass().getSimpleName() + ": " + e.getMessage(), SignInRules.code(kind, e.getMessage()));
              }
            });
  }

  @PluginMethod
  public void pushReady(PluginCall call) {
    // Ready only means a string resource named google_app_id exists in this package; getIdentifier
    // returns 0 when it does not, and the value itself is never read.
    int resId =
        getContext().getResources().getIdentifier("google_app_id", "string", getContext().getPackageName());
    JSObject out = new JSObject();
    out.put("ready", resId != 0);
    call.resolve(out);
  }

  @PluginMethod
  public void setBackEnabled(PluginCall call) {
    // A missing or null enabled counts as false.
    boolean enabled = Boolean.TRUE.equals(call.getBoolean("enabled", Boolean.FALSE));
    // The dispatcher and its callbacks are used on the UI thread.
    getActivity().runOnUiThread(() -> {
      if (back == null) {
        back =
            new OnBackPressedCallback(false) {
              @Override
              public void handleOnBackPressed() {
                // While enabled, back presses stop here and reach the page as a "back" event; when
                // disabled, the dispatcher falls through to its default handling.
                notifyListeners("back", new JSObject());
              }
            };
        // Registered with the activity as lifecycle owner, so the dispatcher drops it when that
        // lifecycle is destroyed.
        getActivity().getOnBackPressedDispatcher().addCallback(getActivity(), back);
      }
      back.setEnabled(enabled);
      call.resolve();
    });
  }

  @PluginMethod
  public void setBackground(PluginCall call) {
    String hex = call.getString("color", "");
    // Only #RRGGBB is accepted, so parseColor cannot throw here: "#1a2b3c" passes, while "#abc",
    // an alpha form or the empty default is rejected.
    if (hex == null || !hex.matches("#[0-9a-fA-F]{6}")) {
      call.reject("invalid", "invalid");
      return;
    }
    int color = android.graphics.Color.parseColor(hex);
    getActivity().runOnUiThread(() -> {
      // Both the window and the WebView are painted, so the same colour shows behind and around
      // the page.
      getActivity().getWindow().getDecorView().setBackgroundColor(color);
      getBridge().getWebView().setBackgroundColor(color);
      call.resolve();
    });
  }

  @PluginMethod
  public void installedApps(PluginCall call) {
    JSArray list = new JSArray();
    try {
      // A non-string entry throws during the loop's cast and rejects the whole call; entries that
      // fail validPackage or have no launch intent are skipped silently.
      List<String> packages = call.getArray("packages", new JSArray()).toList();
      for (String pkg : packages) {
        if (!BesideRules.validPackage(pkg) || !isInstalled(pkg)) {
          continue;
        }
        // The output keeps the input order and repeats duplicates.
        list.put(pkg);
      }
    } catch (Exception e) {
      call.reject("packages must be strings", "invalid");
      return;
    }
    JSObject out = new JSObject();
    out.put("installed", list);
    call.resolve(out);
  }

  // Turns recognizer callbacks into page events; only final results and errors are forwarded, so
  // partial text, volume and speech-boundary callbacks never reach the page.
  private class Listener implements RecognitionListener {
    @Override
    public void onReadyForSpeech(Bundle params) {}

    @Override
    public void onBeginningOfSpeech() {}

    @Override
    public void onRmsChanged(float rmsdB) {}

    @Override
    public void onBufferReceived(byte[] buffer) {}

    @Override
    public void onEndOfSpeech() {}

    @Override
    public void onPartialResults(Bundle partialResults) {}

    @Override
    public void onEvent(int eventType, Bundle params) {}

    @Override
    public void onResults(Bundle results) {
      ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
      // Only the top hypothesis is sent; with no text the page gets "end" without a "result".
      if (texts != null && !texts.isEmpty()) {
        JSObject out = new JSObject();
        out.put("text", texts.get(0));
        notifyListeners("result", out);
      }
      notifyListeners("end", new JSObject());
    }

    @Override
    public void onError(int error) {
      // Every recognizer error ends the session for the page, with "error" then "end".
      emitError(webErrorCode(error));
      notifyListeners("end", new JSObject());
    }
  }

  // Maps SpeechRecognizer error codes to Web Speech API error names; unlisted codes, such as
  // network or busy errors, become "aborted".
  private static String webErrorCode(int error) {
    return switch (error) {
      case SpeechRecognizer.ERROR_AUDIO -> "audio-capture";
      case SpeechRecognizer.ERROR_CLIENT -> "aborted";
      case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "not-allowed";
      case SpeechRecognizer.ERROR_NO_MATCH, SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> "no-speech";
      case SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED, SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE -> "language-not-supported";
      default -> "aborted";
    };
  }
}
