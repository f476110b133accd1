/*
 * Loads the saved member's fund requests and lists them. On attach it gets a WalletViewModel
 * scoped to this fragment. On view creation it sets a vertical layout manager, reads member_id
 * from Pref, asks the view model for the requests, and then observes fundRequestResponseLiveData.
 * Each response either shows its msg as a toast or, on success with status "1", installs a new
 * adapter. The observer then resets the LiveData to null so that a response is handled only once.
 */
package com.solbetor.android.wallet.view.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.domenationaluser.android.utils.Pref
import com.solbetor.android.R
import com.solbetor.android.utils.StatusCode
import com.solbetor.android.utils.Utils
import com.solbetor.android.wallet.model.FundResonseModel
import com.solbetor.android.wallet.view.adapters.MemberFundRequestRecyclerAdapter
import com.solbetor.android.wallet.viewmodel.WalletViewModel

class MonthlyWithdrawalFragment : Fragment() {
    private lateinit var walletViewModel: WalletViewModel
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // of(this) scopes the view model to this page, so it does not share an instance with
        // WalletFragment or the other tab.
        walletViewModel = ViewModelProviders.of(this).get(WalletViewModel::class.java)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_monthly_withdrawal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.memberFunRequestList).layoutManager = LinearLayoutManager(
            context!!, RecyclerView.VERTICAL,false)
        val memberId = Pref.getString(context!!,"member_id","")
        // memberId!! throws a NullPointerException if Pref returns null.
        walletViewModel.getMemberFundRequestList(memberId!!)
        // Observing after the request still catches a fast reply, because LiveData hands its
        // latest value to an observer once it becomes active.
        observeFundRequestResponse()
    }

    private fun observeFundRequestResponse() {
        // The owner is the fragment, not its view, so removing earlier observers first stops a
        // rebuilt view from collecting a second observer that would handle each response twice.
        walletViewModel.fundRequestResponseLiveData.removeObservers(this)
        walletViewModel.fundRequestResponseLiveData.observe(this, object : Observer<FundResonseModel?>{
            override fun onChanged(fundResonseModel: FundResonseModel?) {
                // A null response gives a null statusCode and falls into the empty else branch.
                when (fundResonseModel?.statusCode) {
                    StatusCode.ERROR -> {
                        Utils.showToast(context!!,fundResonseModel.msg)
                    }
                    StatusCode.SUCCESS -> {
                        // Status "1" marks a usable list; any other status shows the server's msg
                        // instead.
                        if (fundResonseModel.status == "1"){
                            val fundList = fundResonseModel.fundData
                            // fundList!! throws if a status "1" reply carries no list.
                            requireView().findViewById<RecyclerView>(R.id.memberFunRequestList).adapter = MemberFundRequestRecyclerAdapter(context!!,fundList!!)
                        }else{
                            Utils.showToast(context!!,fundResonseModel.msg)
                        }
                    }
                    else -> {
                    }
                }
                // Setting null fires onChanged once more with null. That call goes to else, finds
                // the value already null and stops, so it does not loop.
                if (walletViewModel.fundRequestResponseLiveData.value != null) {
                    walletViewModel.fundRequestResponseLiveData.value = null
                }
            }

        })
    }
}
