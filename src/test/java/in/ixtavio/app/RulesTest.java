/*
 * Checks the pure rules in BesideRules and SignInRules with plain JUnit, with no Android runtime:
 * URL and package-name validation, the API level needed for splitting, the time window in which a
 * recorded split failure still counts, and how sign-in picks a client id and maps an error to a
 * code.
 */
package in.ixtavio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RulesTest {
  @Test
  public void urlsMustBeAbsoluteHttpWithAHost() {
    assertTrue(BesideRules.validUrl("https://example.com/a?b=c"));
    assertTrue(BesideRules.validUrl("HTTP://example.com"));
    // Each rejected input fails in its own way: null or empty, no scheme, a relative path, a
    // non-HTTP scheme, an empty host, a space in the host, and a script scheme.
    for (String bad : new String[] {null, "", "example.com", "/a", "ftp://example.com", "https:///a", "https://exa mple.com", "javascript:alert(1)"}) {
      assertFalse(bad, BesideRules.validUrl(bad));
    }
  }

  @Test
  public void packagesAreDottedIdentifiers() {
    assertTrue(BesideRules.validPackage("com.example.notes"));
    assertTrue(BesideRules.validPackage("in.ixtavio_2.app"));
    for (String bad : new String[] {null, "", "notes", "com..notes", "com.example.", ".com.example", "com.1notes", "com.ex-ample", "com/example"}) {
      assertFalse(bad, BesideRules.validPackage(bad));
    }
  }

  @Test
  public void splittingNeedsApi24() {
    assertFalse(BesideRules.canSplit(23, "Google"));
    assertTrue(BesideRules.canSplit(24, "Google"));
  }

  @Test
  public void aSplitFailureCountsWhileRecentAndNewerThanTheUpdate() {
    // Ten windows past zero keeps every "now minus something" timestamp below positive.
    long now = 10 * BesideRules.NOSPLIT_WINDOW_MS;
    assertTrue(BesideRules.nosplitActive(now - 1000, now, 0));
    // A failure time of 0 is treated as "never recorded", not as a very old failure.
    assertFalse("never recorded", BesideRules.nosplitActive(0, now, 0));
    // A failure exactly one window old has already expired, so the window's end is exclusive.
    assertFalse("expired", BesideRules.nosplitActive(now - BesideRules.NOSPLIT_WINDOW_MS, now, 0));
    // An update at now - 500 comes after the failure at now - 1000, which clears it even though
    // the failure is still recent.
    assertFalse("the app was updated since", BesideRules.nosplitActive(now - 1000, now, now - 500));
  }

  @Test
  public void theCallsClientIdWinsUnlessBlank() {
    assertEquals("web", SignInRules.clientId(" web ", "build"));
    assertEquals("build", SignInRules.clientId("  ", "build"));
    assertEquals("build", SignInRules.clientId(null, "build"));
  }

  @Test
  public void developerConsoleFailuresAreConfigErrors() {
    // The "Developer console" text turns a failed or unavailable result into "config", but a
    // cancelled result stays "cancelled" even when its message holds the same number.
    assertEquals("config", SignInRules.code("failed", "[28444] Developer console is not set up"));
    assertEquals("config", SignInRules.code("unavailable", "see the Developer console"));
    assertEquals("cancelled", SignInRules.code("cancelled", "28444"));
    assertEquals("failed", SignInRules.code("failed", null));
  }
}
