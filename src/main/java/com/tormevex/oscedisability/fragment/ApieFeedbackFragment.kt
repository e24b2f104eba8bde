/*
 * Shows a package's two discounted feedback prices as a radio choice in a dialog fragment and
 * writes the choice into the package's userSelectedDscPrice. The package travels in the arguments
 * bundle that newInstance sets.
 */
package com.tormevex.oscedisability.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.fragment.app.DialogFragment

import com.example.apielib.model.ApiePackageInfo
import com.tormevex.oscedisability.R

/** Feedback of a package, standard or express, at their discounted prices; standard preselected. */
class ApieFeedbackFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Throws if the fragment was made without arguments, so create it through newInstance.
        val apiePackageInfo = requireArguments().getSerializable(ARG_PACKAGE) as ApiePackageInfo
        val view = inflater.inflate(R.layout.dialog_apie_feedback, container, false)
        view.findViewById<RadioButton>(R.id.rbStandard).text = "Standard £${apiePackageInfo.standardDscPrice}"
        view.findViewById<RadioButton>(R.id.rbExpress).text = "Express £${apiePackageInfo.expressDscPrice}"
        val rgFeedback = view.findViewById<RadioGroup>(R.id.rgFeedback)
        // Checked before the listener is set, so the preselection writes nothing.
        // userSelectedDscPrice keeps whatever it held until the user changes the choice.
        rgFeedback.check(R.id.rbStandard)
        // Express stores expressDscPrice and any other id stores standardDscPrice, so returning to
        // standard restores the standard price.
        rgFeedback.setOnCheckedChangeListener { _, checkedId ->
            apiePackageInfo.userSelectedDscPrice =
                    if (checkedId == R.id.rbExpress) apiePackageInfo.expressDscPrice else apiePackageInfo.standardDscPrice
        }
        return view
    }

    companion object {
        private const val ARG_PACKAGE = "apiePackageInfo"

        fun newInstance(apiePackageInfo: ApiePackageInfo) = ApieFeedbackFragment().apply {
            arguments = Bundle().apply { putSerializable(ARG_PACKAGE, apiePackageInfo) }
        }
    }
}
