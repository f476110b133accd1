/*
 * Models the withdrawal request list answer; the wallet's second tab shows each entry as one row.
 */
package com.solbetor.android.wallet.model

import com.solbetor.android.network.BaseResponseModel

class FundResonseModel(val fundData: List<FundData>? = null) : BaseResponseModel()

/** One monthly withdrawal request: its amount, its state and the date it was made. */
class FundData(val request_amount: String = "", val request_status: String = "", val request_date: String = "")
