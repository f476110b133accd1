/*
 * Lets a member whose package is unpaid pay it through Razorpay Checkout and records the payment.
 * The member arrives as JSON in the intent; Pay opens Checkout with the package price, Razorpay
 * answers through onPaymentSuccess or onPaymentError, and a success posts the payment id to the
 * server, whose status 1 closes the screen.
 */
package com.solbetor.android.payment.view

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.razorpay.Checkout
import com.razorpay.PaymentResultListener
import com.solbetor.android.R
import com.solbetor.android.onboarding.model.MemberData
import com.solbetor.android.onboarding.viewmodel.OnBoardingViewModel
import com.solbetor.android.utils.StatusCode
import com.solbetor.android.utils.Utils
import org.json.JSONObject

/** A member who has not paid the package yet pays it here, then logs in again. */
class PaymentActivity : AppCompatActivity(), PaymentResultListener {
    private lateinit var onBoardingViewModel: OnBoardingViewModel
    private lateinit var member: MemberData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        onBoardingViewModel = ViewModelProviders.of(this).get(OnBoardingViewModel::class.java)
        // Login hands over the whole member record as JSON under this key.
        member = Gson().fromJson(intent.getStringExtra("member_name"), MemberData::class.java)
        findViewById<TextView>(R.id.memberNameText).text = member.member_name
        // The price shows as stored, such as Rs. 1000 for package_price 1000.
        findViewById<TextView>(R.id.packagePriceText).text = getString(R.string.rs) + " " + member.package_price
        findViewById<Button>(R.id.payButton).setOnClickListener { startPayment() }
        // START and a network error show nothing; only a server answer or an HTTP error gives a
        // toast.
        onBoardingViewModel.paymentResponseLiveData.observe(this, Observer {
            when (it?.statusCode) {
                StatusCode.SUCCESS -> {
                    Utils.showToast(this, it.msg)
                    // Any status other than 1 keeps the screen open with the server's message, so
                    // Pay can be pressed again.
                    if (it.status == "1") finish()
                }
                StatusCode.ERROR -> Utils.showToast(this, it.msg)
                else -> {
                }
            }
        })
    }

    private fun startPayment() {
        val options = JSONObject()
        options.put("name", "MLM")
        options.put("description", "Package Payment")
        options.put("currency", "INR")
        // Checkout takes the amount in hundredths of a rupee: package_price 1000 becomes 100000.0.
        // A price that is not a number throws NumberFormatException here.
        options.put("amount", member.package_price.toFloat() * 100)
        options.put("prefill", JSONObject().put("email", member.email).put("contact", member.mobile_no))
        Checkout().open(this, options)
    }

    override fun onPaymentSuccess(paymentId: String?) {
        // package_price is sent as the paid amount; a missing payment id goes as an empty string.
        onBoardingViewModel.memberPayment(member.member_id, paymentId ?: "", member.package_price)
    }

    override fun onPaymentError(code: Int, response: String?) {
        Utils.showToast(this, response)
    }
}
