package in.ixtavio.app;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

/** Pure rules for opening another app beside this one. */
final class BesideRules {
  private BesideRules() {}

  /** How long a recorded split failure keeps later requests off the split path. */
  static final long NOSPLIT_WINDOW_MS = 24L * 60 * 60 * 1000;

  private static final Pattern PACKAGE =
      Pattern.compile("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)+");

  /** An absolute http or https URL with a host. */
  static boolean validUrl(String url) {
    if (url == null) return false;
    try {
      URI uri = new URI(url);
      String scheme = uri.getScheme();
      return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
          && uri.getHost() != null;
    } catch (URISyntaxException e) {
      return false;
    }
  }

  /** An Android package name: at least two dot-separated identifier segments. */
  static boolean validPackage(String pkg) {
    return pkg != null && PACKAGE.matcher(pkg).matches();
  }

  /** Launching adjacent needs API 24. */
  static boolean canSplit(int sdk, String manufacturer) {
    return sdk >= 24;
  }

  /** A recorded split failure counts while it is recent and newer than this app's last update. */
  static boolean nosplitActive(long recordedAt, long now, long updated) {
    return recordedAt != 0 && recordedAt > updated && now - recordedAt < NOSPLIT_WINDOW_MS;
  }
}
