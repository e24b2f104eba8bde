/*
 * Receives a row's package object, with its current type and price, on buy or feedback taps.
 */
package com.tormevex.oscedisability.adapter

import com.example.apielib.model.ApiePackageInfo

interface OnApieItemInteractionListener {

    fun onApieItemBuyClicked(apiePackageInfo: ApiePackageInfo)

    fun onApieItemFeedbackClicked(apiePackageInfo: ApiePackageInfo)
}
