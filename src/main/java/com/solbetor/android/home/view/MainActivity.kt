/*
 * Hosts the signed-in screens in a navigation host switched by a bottom navigation bar, and passes
 * Razorpay's payment answers on to whichever fragment in that host listens for them. The activity
 * keeps no state; the listening fragment is looked up when each answer arrives.
 */
package com.solbetor.android.home.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.razorpay.PaymentResultListener
import com.solbetor.android.R

/** The main screen: wallet and products, reached through the bottom navigation. */
class MainActivity : AppCompatActivity(), PaymentResultListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val navHost = supportFragmentManager.findFragmentById(R.id.mainNavHost) as NavHostFragment
        // Selecting a menu item navigates to the destination with the same id, so menu and graph
        // ids must match, as R.id.products and R.id.walletFragment do.
        NavigationUI.setupWithNavController(findViewById<BottomNavigationView>(R.id.bottomNavigation), navHost.navController)
    }

    // Checkout.open is handed this activity, so Razorpay answers here; the answer goes on to the
    // screen that started the payment.
    private fun paymentScreen() = supportFragmentManager.findFragmentById(R.id.mainNavHost)
        ?.childFragmentManager?.fragments?.filterIsInstance<PaymentResultListener>()?.firstOrNull()

    /**
     * When no fragment in the host implements the listener, the answer is dropped.
     */
    override fun onPaymentSuccess(paymentId: String?) {
        paymentScreen()?.onPaymentSuccess(paymentId)
    }

    override fun onPaymentError(code: Int, response: String?) {
        paymentScreen()?.onPaymentError(code, response)
    }
}
