/*
 * Loads the member's commissions and withdrawal requests through ApiClient.enqueue, one LiveData
 * each, for the wallet's two tabs.
 */
package com.solbetor.android.wallet.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.solbetor.android.network.ApiClient
import com.solbetor.android.wallet.model.ComissionRecponseModel
import com.solbetor.android.wallet.model.FundResonseModel

class WalletViewModel : ViewModel() {
    val getComissionResponseLiveData = MutableLiveData<ComissionRecponseModel>()
    val fundRequestResponseLiveData = MutableLiveData<FundResonseModel>()

    fun getComissionData(memberId: String) = ApiClient.enqueue(
        ApiClient.api.getComissionData(memberId), getComissionResponseLiveData, ComissionRecponseModel::class.java
    )

    /**
     * In the tests an emptied table still gives an answer with a server message, which the wallet
     * shows as a toast.
     */
    fun getMemberFundRequestList(memberId: String) = ApiClient.enqueue(
        ApiClient.api.getMemberFundRequestList(memberId), fundRequestResponseLiveData, FundResonseModel::class.java
    )
}
