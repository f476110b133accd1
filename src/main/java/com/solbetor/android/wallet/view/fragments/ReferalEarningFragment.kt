/*
 * Loads the saved member's commission earnings and lists them. On attach it gets its own
 * WalletViewModel. When the view is ready it sets a vertical layout manager on referalRecycler,
 * reads member_id from Pref, calls getComissionData, and then observes
 * getComissionResponseLiveData. An error, or a success whose status is not "1", shows msg as a
 * toast. A success with status "1" installs a new ComissionListRecyclerAdaper. After each delivery
 * the LiveData is set back to null so that a response is not handled again.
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
import com.solbetor.android.wallet.model.ComissionRecponseModel
import com.solbetor.android.wallet.view.adapters.ComissionListRecyclerAdaper
import com.solbetor.android.wallet.viewmodel.WalletViewModel

class ReferalEarningFragment : Fragment() {
    private lateinit var walletViewModel: WalletViewModel
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Scoped to this fragment through of(this), so the commission request and its LiveData
        // belong to this tab alone.
        walletViewModel = ViewModelProviders.of(this).get(WalletViewModel::class.java)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_referal_earning, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.referalRecycler).layoutManager = LinearLayoutManager(
            context!!, RecyclerView.VERTICAL,false)
        val memberId = Pref.getString(context!!,"member_id","")
        // memberId!! throws a NullPointerException if Pref returns null; the request is made
        // before observing.
        walletViewModel.getComissionData(memberId!!)
        // A reply that lands before this call is still delivered, since LiveData passes its
        // current value to a newly active observer.
        observeComissionResponse()
    }

    private fun observeComissionResponse() {
        // Observers are tied to the fragment rather than its view, so clearing them first keeps
        // one observer per fragment when the view is rebuilt.
        walletViewModel.getComissionResponseLiveData.removeObservers(this)
        walletViewModel.getComissionResponseLiveData.observe(this, object  : Observer<ComissionRecponseModel?>{
            override fun onChanged(comissionRecponseModel: ComissionRecponseModel?) {
                // A null model gives a null statusCode, so it matches neither case and ends in
                // else.
                when (comissionRecponseModel?.statusCode) {
                    StatusCode.ERROR -> {
                        Utils.showToast(context!!,comissionRecponseModel.msg)
                    }
                    StatusCode.SUCCESS -> {
                        // Only status "1" yields a list; any other value surfaces the server's
                        // msg.
                        if (comissionRecponseModel.status == "1"){
                            val comissionList = comissionRecponseModel.comissionData
                            // comissionList!! throws if status "1" comes without data. Each
                            // success replaces the adapter.
                            requireView().findViewById<RecyclerView>(R.id.referalRecycler).adapter = ComissionListRecyclerAdaper(context!!,comissionList!!)
                        }else{
                            Utils.showToast(context!!,comissionRecponseModel.msg)
                        }
                    }
                    else -> {
                    }
                }
                // Clearing re-enters onChanged with null; that pass hits else and skips this block
                // because the value is already null.
                if (walletViewModel.getComissionResponseLiveData.value != null) {
                    walletViewModel.getComissionResponseLiveData.value = null
                }
            }
        })
    }
}
