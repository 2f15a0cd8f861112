/*
 * Runs a Razorpay checkout for the page. pay builds the options JSON from the call, stores the
 * call as pending and starts the checkout activity for result. When that activity returns, paid
 * passes the result to Checkout.handleActivityResult, which reports through this class's success,
 * error or external-wallet listener. Each listener claims the pending call through settle and
 * resolves or rejects it, so only one payment can be open at a time.
 */
package in.ixtavio.app;

import android.content.Intent;

import androidx.activity.result.ActivityResult;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.razorpay.Checkout;
import com.razorpay.CheckoutActivity;
import com.razorpay.ExternalWalletListener;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import org.json.JSONObject;

/** Razorpay checkout bridge. */
@CapacitorPlugin(name = "IxtavioPay")
public class PayPlugin extends Plugin implements PaymentResultWithDataListener, ExternalWalletListener {

  /**
   * The one open payment call; set in pay and paid, and cleared by settle or a failed launch.
   */
  private PluginCall pending;

  @ActivityCallback
  private void paid(PluginCall call, ActivityResult result) {
    // Set from the returned call so the listeners that handleActivityResult invokes have a call to
    // settle.
    pending = call;
    Checkout.handleActivityResult(getActivity(), 62442, result.getResultCode(), result.getData(), this, this);
    // No callback at all means the sheet was dismissed without paying.
    if (pending != null) {
      settle().reject("cancelled", "cancelled");
    }
  }

  /** Takes the pending call, leaving none. */
  private PluginCall settle() {
    PluginCall call = pending;
    pending = null;
    return call;
  }

  @PluginMethod
  public void pay(PluginCall call) {
    String orderId = call.getString("orderId");
    String keyId = call.getString("keyId");
    Integer amount = call.getInt("amount");
    // Amount must be a positive integer; zero, a negative value or a missing value rejects with
    // "invalid".
    if (orderId == null || keyId == null || amount == null || amount <= 0) {
      call.reject("orderId, keyId and amount are required", "invalid");
      return;
    }
    if (pending != null) {
      call.reject("a payment is already open", "busy");
      return;
    }
    try {
      JSONObject options = new JSONObject();
      options.put("key", keyId);
      options.put("order_id", orderId);
      options.put("amount", amount);
      // Currency defaults to "INR"; prefill is always sent, and it is empty when neither email nor
      // contact is given.
      options.put("currency", call.getString("currency", "INR"));
      options.put("name", call.getString("name", "ExamDesk"));
      if (call.getString("description") != null) options.put("description", call.getString("description"));
      JSONObject prefill = new JSONObject();
      if (call.getString("email") != null) prefill.put("email", call.getString("email"));
      if (call.getString("contact") != null) prefill.put("contact", call.getString("contact"));
      options.put("prefill", prefill);
      if (call.getString("color") != null) {
        options.put("theme", new JSONObject().put("color", call.getString("color")));
      }
      Intent intent = new Intent(getActivity(), CheckoutActivity.class);
      intent.putExtra("OPTIONS", options.toString());
      intent.putExtra("FRAMEWORK", "capacitor");
      // Set before launching, so a second pay that arrives meanwhile is rejected as "busy".
      pending = call;
      startActivityForResult(call, intent, "paid");
    } catch (Exception e) {
      // Cleared on failure, so a failed launch does not block later payments.
      pending = null;
      call.reject(String.valueOf(e.getMessage()), "failed");
    }
  }

  @Override
  public void onPaymentSuccess(String razorpayPaymentId, PaymentData data) {
    PluginCall call = settle();
    // A null call means the payment was already settled, so later callbacks are ignored.
    if (call == null) return;
    JSObject out = new JSObject();
    out.put("orderId", data.getOrderId());
    out.put("paymentId", data.getPaymentId());
    out.put("signature", data.getSignature());
    call.resolve(out);
  }

  @Override
  public void onPaymentError(int code, String description, PaymentData data) {
    PluginCall call = settle();
    if (call == null) return;
    String kind =
        switch (code) {
          // Error code 0 maps to "cancelled", 2 to "unavailable", and every other code to
          // "failed".
          case 0 -> "cancelled";
          case 2 -> "unavailable";
          default -> "failed";
        };
    call.reject(String.valueOf(description), kind);
  }

  @Override
  public void onExternalWalletSelected(String walletName, PaymentData data) {
    PluginCall call = settle();
    // Choosing an external wallet ends this payment as "failed", with the wallet name in the
    // message.
    if (call != null) call.reject("external wallet " + walletName, "failed");
  }
}
