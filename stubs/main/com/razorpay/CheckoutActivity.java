// Stand-in for Razorpay's checkout screen (see Checkout): there is no payment service here, so it
// answers every checkout as not paid.
package com.razorpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CheckoutActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setResult(RESULT_CANCELED, new Intent()
        .putExtra(Checkout.ERROR_CODE, Checkout.PAYMENT_CANCELED)
        .putExtra(Checkout.ERROR_DESCRIPTION, "no payment service"));
    finish();
  }
}
