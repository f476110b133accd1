/*
 * Shows the stored wallet balance above a two-tab pager. onViewCreated reads wallet_balance from
 * Pref and puts the rs string in front of it. setUpViewPager then builds two lists, pages and
 * their titles, and hands them to HomeViewPagerAdapter. Finally the TabLayout is linked to the
 * ViewPager, so it builds its tabs from the pager's adapter. The tabs show referral earnings and
 * monthly withdrawals, and each page loads its own data when its view is created.
 */
package com.solbetor.android.wallet.view.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.domenationaluser.android.utils.Pref
import com.google.android.material.tabs.TabLayout
import com.solbetor.android.R
import com.solbetor.android.wallet.view.adapters.HomeViewPagerAdapter
import com.solbetor.android.wallet.viewmodel.WalletViewModel

class WalletFragment : Fragment() {
    private lateinit var walletViewModel: WalletViewModel
    override fun onAttach(context: Context) {
        super.onAttach(context)
        walletViewModel = ViewModelProviders.of(this).get(WalletViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wallet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read once each time the view is created, so the text changes only when the view is
        // rebuilt.
        val walletBalance = Pref.getString(context!!,"wallet_balance","")
        // If Pref returns null, Kotlin string concatenation shows the word null after the symbol.
        requireView().findViewById<TextView>(R.id.walletAmountText).text = getString(R.string.rs) + " " + walletBalance
        setUpViewPager()
    }

    private fun setUpViewPager() {
        // Pages and titles are added in matching order: index 0 is the referral page and index 1
        // is the withdrawal page.
        val fragmentList = ArrayList<Fragment>()
        val fragmentTitles = ArrayList<String>()

        // Fresh page instances are made on every call; each one gets its own WalletViewModel and
        // starts its request in onViewCreated.
        fragmentList.add(ReferalEarningFragment())
        fragmentList.add(MonthlyWithdrawalFragment())

        fragmentTitles.add("Referral Earning")
        fragmentTitles.add("Monthly Withdrawal")

        // Pages are added through this fragment's child manager, so they leave and come back with
        // its view.
        val adapter = HomeViewPagerAdapter(childFragmentManager, fragmentList, fragmentTitles)
        requireView().findViewById<ViewPager>(R.id.homeViewPager).adapter = adapter

        // Linked after the adapter is set, so the tabs are built from it straight away; the pager
        // is looked up again by id.
        requireView().findViewById<TabLayout>(R.id.homeTabLayout).setupWithViewPager(requireView().findViewById(R.id.homeViewPager))
    }
}
