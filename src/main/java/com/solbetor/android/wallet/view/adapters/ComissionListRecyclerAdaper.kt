/*
 * Shows a list of ComissionData rows in a RecyclerView through data binding. onCreateViewHolder
 * inflates row_comission_data into a RowComissionDataBinding, and onBindViewHolder passes the item
 * at that position to the holder. The holder sets the item as the binding's variable, and the
 * layout's own expressions then fill the row. The list is fixed for the adapter's life.
 */
package com.solbetor.android.wallet.view.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.solbetor.android.R
import com.solbetor.android.databinding.RowComissionDataBinding
import com.solbetor.android.wallet.model.ComissionData

/**
 * The list is never swapped out here; ReferalEarningFragment builds a new adapter for each
 * successful response instead of updating this one.
 */
class ComissionListRecyclerAdaper(val context: Context,private val comissionList: List<ComissionData>) : RecyclerView.Adapter<ComissionListRecyclerAdaper.ComissionListRecyclerViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ComissionListRecyclerViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself, while parent still lets
        // the row's layout params resolve against the list.
        val binding = DataBindingUtil.inflate<RowComissionDataBinding>(LayoutInflater.from(parent.context),R.layout.row_comission_data, parent,false)
        return ComissionListRecyclerViewHolder(binding)
    }

    override fun getItemCount() = comissionList.size

    override fun onBindViewHolder(holder: ComissionListRecyclerViewHolder, position: Int) {
        holder.bindData(comissionList[position])
    }

    inner class ComissionListRecyclerViewHolder(private val binding: RowComissionDataBinding) : RecyclerView.ViewHolder(binding.root){
        fun bindData(comissionData: ComissionData){
            // Setting the variable schedules a rebind, so a recycled row only swaps its data and
            // keeps its inflated views.
            binding.comissionData = comissionData
        }
    }
}
