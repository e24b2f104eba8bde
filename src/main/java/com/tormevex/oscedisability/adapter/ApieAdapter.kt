/*
 * Binds ApiePackageInfo rows, each showing a name, a price and a standard/express choice. The
 * choice writes the type and the chosen price back into the package itself. Buy and feedback
 * clicks pass that same package object to the listener, so the listener sees the latest choice.
 * The premium discount is shown beside the price and is not applied to it.
 */
package com.tormevex.oscedisability.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.apielib.model.ApiePackageInfo
import com.tormevex.oscedisability.R

/** APIE package rows: the buyer picks standard or express, then buys or opens the feedback. */
class ApieAdapter(private val listener: OnApieItemInteractionListener, private val premiumDiscount: String) :
        RecyclerView.Adapter<ApieAdapter.ViewHolder>() {

    private var apiePackages: List<ApiePackageInfo> = emptyList()

    fun setApiePackages(apiePackages: List<ApiePackageInfo>) {
        // Replaces the whole list and redraws every row, with no per-item diffing.
        this.apiePackages = apiePackages
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_apie, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val apiePackageInfo = apiePackages[position]
        holder.txtName.text = apiePackageInfo.packageName
        holder.showPrice(apiePackageInfo)
        // Cleared first: on a recycled row, check() below would otherwise fire the old listener
        // and write into the earlier row's package.
        holder.rgType.setOnCheckedChangeListener(null)
        // Any type other than "express", including "", shows standard.
        holder.rgType.check(if (apiePackageInfo.apiePackageType == "express") R.id.rbExpress else R.id.rbStandard)
        holder.rgType.setOnCheckedChangeListener { _, checkedId ->
            val express = checkedId == R.id.rbExpress
            apiePackageInfo.apiePackageType = if (express) "express" else "standard"
            // Stored on the package, so scrolling away and back rebinds with the same choice. For
            // example, choosing express with expressPrice "80" sets userSelectedPrice to "80".
            apiePackageInfo.userSelectedPrice = if (express) apiePackageInfo.expressPrice else apiePackageInfo.standardPrice
            holder.showPrice(apiePackageInfo)
        }
        holder.btnBuy.setOnClickListener { listener.onApieItemBuyClicked(apiePackageInfo) }
        holder.btnFeedback.setOnClickListener { listener.onApieItemFeedbackClicked(apiePackageInfo) }
    }

    override fun getItemCount() = apiePackages.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtName: TextView = itemView.findViewById(R.id.txtName)
        val txtPrice: TextView = itemView.findViewById(R.id.txtPrice)
        val rgType: RadioGroup = itemView.findViewById(R.id.rgType)
        val btnBuy: Button = itemView.findViewById(R.id.btnBuy)
        val btnFeedback: Button = itemView.findViewById(R.id.btnFeedback)

        fun showPrice(apiePackageInfo: ApiePackageInfo) {
            // With userSelectedPrice "50" and premiumDiscount "10" this shows "£50 (premium
            // discount 10%)".
            txtPrice.text = "£${apiePackageInfo.userSelectedPrice} (premium discount $premiumDiscount%)"
        }
    }
}
