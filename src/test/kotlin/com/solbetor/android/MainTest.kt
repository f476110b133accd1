/*
 * Checks the signed-in screens against the backend: each test logs in as the paid member and opens
 * the main screen, then exercises the wallet tabs, moving to products, server messages and errors,
 * and buying a product through Checkout.
 */
package com.solbetor.android

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.razorpay.Checkout
import com.solbetor.android.home.view.MainActivity
import com.solbetor.android.network.ApiClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class MainTest : AppTest() {
    /**
     * This account is the paid one, so login opens MainActivity and stores a wallet balance of
     * 1500.
     */
    private fun mainScreen() = start(logIn("9876543210", "secret1"))

    private fun Activity.destination() = ((this as AppCompatActivity).supportFragmentManager
        .findFragmentById(R.id.mainNavHost) as NavHostFragment).navController.currentDestination!!.id

    private fun Activity.openProducts() {
        findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.products
        idle()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Reads the first row's children as text views in layout order; callers wait for the list to
     * have a child first.
     */
    private fun RecyclerView.rowTexts(): List<String> {
        val row = getChildAt(0) as android.view.ViewGroup
        return (0 until row.childCount).map { (row.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun mainScreenOpensOnWalletAndReachesProducts() {
        val main = mainScreen()
        assertEquals(MainActivity::class.java, main.javaClass)
        assertEquals(R.id.walletFragment, main.destination())
        main.openProducts()
        assertEquals(R.id.products, main.destination())
    }

    @Test
    fun walletShowsStoredBalanceAndTwoTabs() {
        val main = mainScreen()
        assertEquals("Rs. 1500", main.text(R.id.walletAmountText))
        val tabs = main.findViewById<TabLayout>(R.id.homeTabLayout)
        assertEquals(listOf("Referral Earning", "Monthly Withdrawal"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
    }

    @Test
    fun referralEarningsListTheMembersCommissions() {
        val main = mainScreen()
        val list = main.findViewById<RecyclerView>(R.id.referalRecycler)
        // The list fills only after the commission answer arrives, so this waits for the single
        // row the backend holds.
        waitUntil { list.childCount == 1 }
        assertEquals(listOf("Ravi Kumar", "100", "2026-11-02"), list.rowTexts())
        main.openProducts()
        // Leaving the wallet and coming back rebuilds its view, so the new list must load its row
        // again.
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.walletFragment
        idle()
        val again = main.findViewById<RecyclerView>(R.id.referalRecycler)
        waitUntil { again.childCount == 1 }
    }

    @Test
    fun monthlyWithdrawalsListTheMembersRequests() {
        val main = mainScreen()
        // Switches to the withdrawal tab, whose list then shows the one request the backend holds.
        main.findViewById<ViewPager>(R.id.homeViewPager).currentItem = 1
        val list = main.findViewById<RecyclerView>(R.id.memberFunRequestList)
        waitUntil { list.childCount == 1 }
        assertEquals(listOf("500", "Paid", "2026-11-30"), list.rowTexts())
    }

    @Test
    fun walletShowsServerMessagesAndErrors() {
        // Emptied tables make the backend answer with messages, which the wallet shows as toasts.
        backend.table("commissions").clear()
        backend.table("fund_requests").clear()
        val main = mainScreen()
        waitUntil { ShadowToast.showedToast("No referral earnings yet") && ShadowToast.showedToast("No withdrawal requests yet") }
        // Appending a path makes ApiClient build a new service; the backend answers the product
        // list call with 404, shown through the ERROR message from ApiClient.
        ApiClient.baseUrl += "missing/"
        main.openProducts()
        waitUntil { ShadowToast.showedToast("Server error 404 Client Error") }
    }

    @Test
    fun productIsPaidThroughCheckoutAndRecorded() {
        val main = mainScreen()
        main.openProducts()
        waitUntil { main.text(R.id.productNameText) == "Herbal Tea" }
        assertEquals("Rs. 1000", main.text(R.id.productPriceText))
        assertEquals("Green tea with tulsi, 100 bags", main.text(R.id.productDescriptionText))
        waitUntil { main.findViewById<ImageView>(R.id.productImage).drawable != null }
        // Raising the count to 2 doubles the price: 2 x 1000 gives Pay 2000.0, a float as the
        // button shows it.
        main.click(R.id.increaseCount)
        assertEquals("2", main.text(R.id.countText))
        assertEquals("Pay 2000.0", main.findViewById<Button>(R.id.payButton).text.toString())
        main.click(R.id.payButton)
        // With Checkout set to fail nothing reaches the server, so no purchase is recorded.
        waitUntil { toast()?.contains("not completed") == true }
        assertTrue(backend.purchases.isEmpty())
        Checkout.setPaidForTest(true)
        main.click(R.id.payButton)
        // A paid purchase ends back on the wallet with a toast naming count, product and total.
        waitUntil { main.destination() == R.id.walletFragment }
        assertEquals("Purchased 2 x Herbal Tea for Rs. 2000.0", toast())
        // The stored purchase carries the member id from login and the string values sent,
        // including amount 2000.0.
        assertEquals(listOf("1001", "11", "2", "2000.0"), backend.purchases[0].let { listOf(it["member_id"], it["product_id"], it["quantity"], it["amount"]) })
    }

    @Test
    fun quantityStaysAtLeastOne() {
        val main = mainScreen()
        main.openProducts()
        waitUntil { main.text(R.id.productNameText) == "Herbal Tea" }
        // Lowering from 1 keeps the count at 1 and the price at 1000.0.
        main.click(R.id.decreaseCount)
        assertEquals("1", main.text(R.id.countText))
        assertEquals("Pay 1000.0", main.findViewById<Button>(R.id.payButton).text.toString())
    }
}
