// Stand-in for Razorpay's checkout SDK, which no registry here serves: only the members PayPlugin
// calls. It takes no payment; a paid result reaches it only from code among the tests.
package com.razorpay;

import android.app.Activity;
import android.content.Intent;

/** Reads the checkout activity's result and hands it to the listeners. */
public class Checkout {
  /** Extras of the result Intent. */
  static final String PAYMENT_ID = "razorpay_payment_id";
  static final String ORDER_ID = "razorpay_order_id";
  static final String SIGNATURE = "razorpay_signature";
  static final String ERROR_CODE = "error_code";
  static final String ERROR_DESCRIPTION = "error_description";
  static final String EXTERNAL_WALLET = "external_wallet";

  /** The error code of a checkout that ended without paying. */
  public static final int PAYMENT_CANCELED = 0;

  /** A result with no data makes no callback. */
  public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
      PaymentResultWithDataListener listener, ExternalWalletListener walletListener) {
    if (data == null) return;
    PaymentData payment = new PaymentData(
        data.getStringExtra(ORDER_ID), data.getStringExtra(PAYMENT_ID), data.getStringExtra(SIGNATURE));
    if (data.hasExtra(EXTERNAL_WALLET)) {
      walletListener.onExternalWalletSelected(data.getStringExtra(EXTERNAL_WALLET), payment);
    } else if (resultCode == Activity.RESULT_OK && payment.getPaymentId() != null) {
      listener.onPaymentSuccess(payment.getPaymentId(), payment);
    } else {
      listener.onPaymentError(
          data.getIntExtra(ERROR_CODE, PAYMENT_CANCELED), data.getStringExtra(ERROR_DESCRIPTION), payment);
    }
  }
}
