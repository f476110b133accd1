/*
 * Models the commission list answer; the wallet's referral tab shows each entry as one row.
 */
package com.solbetor.android.wallet.model

import com.solbetor.android.network.BaseResponseModel

class ComissionRecponseModel(val comissionData: List<ComissionData>? = null) : BaseResponseModel()

/** One referral earning: the member whose joining paid it, the amount and the date. */
class ComissionData(val from_member_name: String = "", val comission_amount: String = "", val created_date: String = "")
