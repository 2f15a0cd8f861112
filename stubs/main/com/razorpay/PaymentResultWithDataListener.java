// Stand-in for Razorpay's payment result listener (see Checkout).
package com.razorpay;

public interface PaymentResultWithDataListener {
  void onPaymentSuccess(String razorpayPaymentId, PaymentData data);

  void onPaymentError(int code, String description, PaymentData data);
}
