// Stand-in for Razorpay's checkout SDK, a billing service that can't be had here. No payment is ever
// taken: open answers the activity with onPaymentError (unpaid), unless a test's own call to
// setPaidForTest has made it answer with onPaymentSuccess.
package com.razorpay

import android.app.Activity
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.util.UUID

class Checkout {
    fun open(activity: Activity, options: JSONObject) {
        val listener = activity as PaymentResultListener
        // Answers on the main looper without any checkout screen, where Razorpay's open shows its
        // payment UI.
        Handler(Looper.getMainLooper()).post {
            if (paid) listener.onPaymentSuccess("pay_" + UUID.randomUUID().toString().replace("-", "").take(14))
            else listener.onPaymentError(PAYMENT_CANCELED, "Payment of ${options.opt("amount")} not completed: no payment service here")
        }
    }

    companion object {
        const val PAYMENT_CANCELED = 0
        private var paid = false

        /** For tests only: makes every later payment succeed (true) or stay unpaid (false). */
        fun setPaidForTest(value: Boolean) {
            paid = value
        }
    }
}
