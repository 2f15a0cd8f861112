/*
 * Starts the app through Page and checks what its page sees at launch: the appInfo answer for this
 * build and the user agent its WebView is given.
 */
package in.ixtavio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
  @Test
  public void startsAndAnswersAppInfo() throws Exception {
    Page page = Page.start();
    JSONObject answer = page.call("Ixtavio", "appInfo", "{}");
    assertTrue(answer.getBoolean("success"));
    JSONObject data = answer.getJSONObject("data");
    assertEquals("site", data.getString("flavour"));
    assertEquals("1.0", data.getString("versionName"));
    assertEquals(1681, data.getInt("versionCode"));
    assertFalse(data.getBoolean("debug"));
  }

  @Test
  public void loadTagsTheUserAgent() {
    Page page = Page.start();
    // userAgent("", 1681) gives " site/1681", so the check holds whatever base agent the WebView
    // reports, as long as it ends with that suffix.
    assertTrue(page.webView.getSettings().getUserAgentString().endsWith(MainActivity.userAgent("", 1681)));
  }
}
