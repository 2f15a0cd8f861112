package in.ixtavio.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

/** The app's start: Capacitor's bridge with this app's plugins. */
public class MainActivity extends BridgeActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Plugins are registered before the bridge is built in super.onCreate.
    registerPlugin(IxtavioPlugin.class);
    registerPlugin(PayPlugin.class);
    super.onCreate(savedInstanceState);
  }

  /** The WebView's own user agent with the flavour and version code appended. */
  static String userAgent(String base, int versionCode) {
    return base + " site/" + versionCode;
  }
}
