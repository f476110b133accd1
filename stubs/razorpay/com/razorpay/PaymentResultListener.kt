// Stand-in for Razorpay's checkout SDK, a billing service that can't be had here: the callback that
// the activity handed to Checkout.open implements.
package com.razorpay

interface PaymentResultListener {
    fun onPaymentSuccess(paymentId: String?)

    fun onPaymentError(code: Int, response: String?)
}
