/*
 * Drives the IxtavioPay plugin's pay method through Page, captures the checkout activity it starts
 * for a result, and hands a result back through the shadow activity. Tests check the options the
 * checkout receives, the rule of one payment at a time, order validation, and how result codes and
 * extras turn into answers or error codes.
 */
package in.ixtavio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.razorpay.CheckoutActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PayPluginTest {
  /**
   * Left without its closing brace so each test can add fields; pay appends them and then the
   * brace.
   */
  private static final String ORDER = "{\"orderId\":\"order_1\",\"keyId\":\"rzp_test\",\"amount\":49900";

  private Page page;

  @Before
  public void start() {
    page = Page.start();
  }

  /** Starts a payment; returns its callback id and the checkout Intent it opened. */
  private Object[] pay(String more) throws Exception {
    // send, not call: the answer only arrives once a result is handed back, so the call is left
    // pending.
    String id = page.send("IxtavioPay", "pay", ORDER + more + "}");
    ShadowActivity activity = shadowOf(page.activity);
    // The checkout is started on the main thread after the call is handled, so the app runs until
    // the start is recorded.
    page.until(() -> activity.peekNextStartedActivityForResult() != null);
    // The callback id and the checkout Intent are returned together for finish to use.
    return new Object[] {id, activity.getNextStartedActivityForResult().intent};
  }

  /** Hands the checkout's result back to the app as the system would. */
  private JSONObject finish(Object[] payment, int resultCode, Intent data) {
    // The result is matched to the Intent that was started, so the plugin's result handling runs
    // as it would after a real checkout.
    shadowOf(page.activity).receiveResult((Intent) payment[1], resultCode, data);
    return page.answer((String) payment[0]);
  }

  private static String code(JSONObject answer) throws Exception {
    assertFalse(answer.getBoolean("success"));
    return answer.getJSONObject("error").getString("code");
  }

  @Test
  public void aPaidCheckoutResolvesWithThePayment() throws Exception {
    Object[] payment = pay("");
    // RESULT_OK with payment id, order id and signature extras resolves with them as paymentId,
    // orderId and signature.
    JSONObject answer = finish(payment, Activity.RESULT_OK, new Intent()
        .putExtra("razorpay_payment_id", "pay_1")
        .putExtra("razorpay_order_id", "order_1")
        .putExtra("razorpay_signature", "sig"));
    JSONObject data = answer.getJSONObject("data");
    assertEquals("order_1", data.getString("orderId"));
    assertEquals("pay_1", data.getString("paymentId"));
    assertEquals("sig", data.getString("signature"));
  }

  @Test
  public void checkoutOpensWithTheOrderAndStaysPending() throws Exception {
    Object[] payment = pay(",\"description\":\"Mock test\",\"email\":\"a@example.com\",\"contact\":\"99999\",\"color\":\"#1E5AA8\"");
    Intent checkout = (Intent) payment[1];
    assertEquals(CheckoutActivity.class.getName(), checkout.getComponent().getClassName());
    assertEquals("capacitor", checkout.getStringExtra("FRAMEWORK"));
    // The order and optional fields travel as JSON in the OPTIONS extra: keyId as key, orderId as
    // order_id, email and contact under prefill, and color under theme, with currency INR and a
    // fixed name added.
    JSONObject options = new JSONObject(checkout.getStringExtra("OPTIONS"));
    assertEquals("rzp_test", options.getString("key"));
    assertEquals("order_1", options.getString("order_id"));
    assertEquals(49900, options.getInt("amount"));
    assertEquals("INR", options.getString("currency"));
    assertEquals("ExamDesk", options.getString("name"));
    assertEquals("Mock test", options.getString("description"));
    assertEquals("a@example.com", options.getJSONObject("prefill").getString("email"));
    assertEquals("99999", options.getJSONObject("prefill").getString("contact"));
    assertEquals("#1E5AA8", options.getJSONObject("theme").getString("color"));

    // A second pay while the first is open is refused as busy, and the first still has no answer.
    assertEquals("busy", code(page.call("IxtavioPay", "pay", ORDER + "}")));
    assertTrue(page.answers((String) payment[0]).isEmpty());
  }

  @Test
  public void incompleteOrdersAreRefused() throws Exception {
    // A missing orderId, keyId or amount, or an amount of 0, is invalid; the bad order labels a
    // failing case.
    for (String bad : new String[] {"{\"keyId\":\"k\",\"amount\":1}", "{\"orderId\":\"o\",\"amount\":1}",
        "{\"orderId\":\"o\",\"keyId\":\"k\"}", "{\"orderId\":\"o\",\"keyId\":\"k\",\"amount\":0}"}) {
      assertEquals(bad, "invalid", code(page.call("IxtavioPay", "pay", bad)));
    }
  }

  @Test
  public void theStandInsUnpaidAnswerCancelsAndANewPaymentIsAccepted() throws Exception {
    Object[] payment = pay("");
    // A CheckoutActivity created from the launched Intent sets its own result, and handing that
    // back gives cancelled.
    Activity checkout = Robolectric.buildActivity(CheckoutActivity.class, (Intent) payment[1]).create().get();
    assertEquals("cancelled", code(finish(payment, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent())));

    // A plain cancel with no data also gives cancelled, and each new pay is accepted once the
    // previous one has ended.
    assertEquals("cancelled", code(finish(pay(""), Activity.RESULT_CANCELED, null)));
  }

  @Test
  public void errorsAndWalletsMapToCodes() throws Exception {
    // Each pair is an error_code extra and the code it should produce.
    Object[][] cases = {{0, "cancelled"}, {2, "unavailable"}, {5, "failed"}};
    for (Object[] c : cases) {
      Intent error = new Intent().putExtra("error_code", (int) c[0]).putExtra("error_description", "declined");
      assertEquals(c[1], code(finish(pay(""), Activity.RESULT_CANCELED, error)));
    }
    // RESULT_OK carrying an external wallet instead of a payment fails, with a message that names
    // the wallet.
    JSONObject wallet = finish(pay(""), Activity.RESULT_OK, new Intent().putExtra("external_wallet", "paytm"));
    assertEquals("failed", code(wallet));
    assertEquals("external wallet paytm", wallet.getJSONObject("error").getString("message"));
  }
}
