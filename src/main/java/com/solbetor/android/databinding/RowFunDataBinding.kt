/*
 * Fills one withdrawal row: assigning funData writes the request's amount, status and date into
 * the row's three text views, in that order.
 */
package com.solbetor.android.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.solbetor.android.R
import com.solbetor.android.wallet.model.FundData

/** The binding that data binding generates for row_fun_data: setting funData fills the row. */
class RowFunDataBinding(root: View) : ViewDataBinding(root) {
    /**
     * Views are looked up again on every assignment, and a null value leaves all three texts
     * empty.
     */
    var funData: FundData? = null
        set(value) {
            field = value
            root.findViewById<TextView>(R.id.requestAmountText).text = value?.request_amount
            root.findViewById<TextView>(R.id.requestStatusText).text = value?.request_status
            root.findViewById<TextView>(R.id.requestDateText).text = value?.request_date
        }
}
