package in.ixtavio.app;

/** Pure rules for Google sign-in. */
final class SignInRules {
  private SignInRules() {}

  /** The call's id wins when it is not blank; otherwise the build's id is used. */
  static String clientId(String fromCall, String fromBuild) {
    if (fromCall != null && !fromCall.trim().isEmpty()) return fromCall.trim();
    return fromBuild;
  }

  /** The code the page gets: a failure whose message mentions 28444 or the
   *  Developer console is reported as a configuration error. */
  static String code(String kind, String message) {
    if ("cancelled".equals(kind)) return kind;
    boolean permanent = message != null && (message.contains("28444") || message.contains("Developer console"));
    return permanent ? "config" : kind;
  }
}
