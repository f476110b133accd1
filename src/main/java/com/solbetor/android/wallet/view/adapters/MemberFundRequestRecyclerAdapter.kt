/*
 * Shows a member's fund requests in a RecyclerView. Each FundData becomes one row_fun_data row
 * through data binding. onCreateViewHolder inflates the binding, and onBindViewHolder gives the
 * item at that position to the holder. The holder assigns it to the binding's funData variable.
 */
package com.solbetor.android.wallet.view.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.solbetor.android.R
import com.solbetor.android.databinding.RowFunDataBinding
import com.solbetor.android.wallet.model.FundData

/**
 * Rows come only from fundList, read by size and index; MonthlyWithdrawalFragment installs a fresh
 * adapter for each new result.
 */
class MemberFundRequestRecyclerAdapter(context: Context,private val fundList: List<FundData>) : RecyclerView.Adapter<MemberFundRequestRecyclerAdapter.MemberFundRequestRecyclerViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberFundRequestRecyclerViewHolder {
        // The parent is passed so layout params resolve, but attachToRoot is false because
        // RecyclerView attaches rows itself.
        val binding = DataBindingUtil.inflate<RowFunDataBinding>(LayoutInflater.from(parent.context),R.layout.row_fun_data,parent, false)
        return MemberFundRequestRecyclerViewHolder(binding)
    }

    override fun getItemCount() = fundList.size

    override fun onBindViewHolder(holder: MemberFundRequestRecyclerViewHolder, position: Int) {
        holder.bindData(fundList[position])
    }

    inner class MemberFundRequestRecyclerViewHolder(private val binding: RowFunDataBinding) : RecyclerView.ViewHolder(binding.root){
        fun bindData(fundData: FundData){
            // A recycled holder keeps its views; only this variable changes, and data binding
            // re-runs the layout's expressions.
            binding.funData = fundData
        }
    }
}
