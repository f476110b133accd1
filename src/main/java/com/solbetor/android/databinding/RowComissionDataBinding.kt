/*
 * Fills one commission row: assigning comissionData writes the paying member's name, the amount
 * and the date into the row's three text views, in that order.
 */
package com.solbetor.android.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.solbetor.android.R
import com.solbetor.android.wallet.model.ComissionData

/** The binding that data binding generates for row_comission_data: setting comissionData fills the row. */
class RowComissionDataBinding(root: View) : ViewDataBinding(root) {
    /**
     * A null value leaves all three texts empty, because each is read through ?. and a null text
     * shows as empty.
     */
    var comissionData: ComissionData? = null
        set(value) {
            field = value
            root.findViewById<TextView>(R.id.fromMemberText).text = value?.from_member_name
            root.findViewById<TextView>(R.id.comissionAmountText).text = value?.comission_amount
            root.findViewById<TextView>(R.id.comissionDateText).text = value?.created_date
        }
}
