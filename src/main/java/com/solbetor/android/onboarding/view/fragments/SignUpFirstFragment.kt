/*
 * Collects a sign-up form, validates it field by field, and asks the onboarding view model to
 * check a package by reference id before moving to the next sign-up screen. The button listener
 * stores the form values in fields, and a LiveData observer later reads them back to build the
 * navigation bundle. The observer shows a progress dialog on START and dismisses it on every later
 * status. Form values survive recreation through the saved-state bundle under the "form" key, and
 * the observer resets the LiveData to null after handling each response.
 */
package com.solbetor.android.onboarding.view.fragments

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.solbetor.android.R
import com.solbetor.android.onboarding.viewmodel.OnBoardingViewModel
import com.solbetor.android.utils.StatusCode
import com.solbetor.android.utils.Utils

class SignUpFirstFragment : Fragment() {
    private lateinit var onBoardingViewModel: OnBoardingViewModel
    private lateinit var progressDialog: ProgressDialog

    /**
     * These are assigned in the next-button listener, kept in the saved state when the fragment is
     * recreated, and read again when a package response arrives.
     */
    private lateinit var name: String
    private lateinit var mobile: String
    private lateinit var email: String
    private lateinit var address: String
    private lateinit var password: String
    private lateinit var state: String
    private lateinit var city: String

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Scoped to this fragment, so the view model and its LiveData live only as long as this
        // fragment does.
        onBoardingViewModel = ViewModelProviders.of(this).get(OnBoardingViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Array order is name, email, mobile, password, address, city, state, and it must match
        // the order written in onSaveInstanceState.
        savedInstanceState?.getStringArray("form")?.let {
            name = it[0]; email = it[1]; mobile = it[2]; password = it[3]; address = it[4]; city = it[5]; state = it[6]
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // All seven fields are assigned together, either in the button listener or when restoring,
        // so checking name alone tells whether the rest are set.
        if (::name.isInitialized)
            outState.putStringArray("form", arrayOf(name, email, mobile, password, address, city, state))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sign_up_first, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observePackageResponse()
        // Fields are assigned before validation, so even an invalid attempt overwrites the stored
        // values.
        requireView().findViewById<Button>(R.id.nextButton).setOnClickListener {
            name = requireView().findViewById<EditText>(R.id.et_name).text.toString()
            email = requireView().findViewById<EditText>(R.id.et_email).text.toString()
            mobile = requireView().findViewById<EditText>(R.id.et_mobile).text.toString()
            password = requireView().findViewById<EditText>(R.id.et_password).text.toString()
            address = requireView().findViewById<EditText>(R.id.et_address).text.toString()
            city = requireView().findViewById<EditText>(R.id.et_city).text.toString()
            state = requireView().findViewById<EditText>(R.id.et_state).text.toString()
            // The reference id stays local; the bundle later takes reference_id from the response
            // instead.
            var refrenceId = requireView().findViewById<EditText>(R.id.et_reference_id).text.toString()
            // Checks run in a fixed order, and only the first failure shows its toast. For
            // example, a non-empty name with a bad email shows enter_valid_email and skips the
            // mobile check. checkPackage runs only when all eight checks pass.
            if (name.isNullOrEmpty().not()) {
                if (Utils.isValidEmail(email)) {
                    if (Utils.isValidMobile(mobile)) {
                        if (Utils.isValidPassword(password)) {
                            if (address.isNullOrEmpty().not()) {
                                if (city.isNullOrEmpty().not()) {
                                    if (state.isNullOrEmpty().not()) {
                                        if (refrenceId.isNullOrEmpty().not()) {
                                            onBoardingViewModel.checkPackage(refrenceId)
                                        } else {
                                            Utils.showToast(context!!, getString(R.string.enter_valid_refernce))
                                        }
                                    } else {
                                        Utils.showToast(context!!, getString(R.string.enter_state))
                                    }
                                } else {
                                    Utils.showToast(context!!, getString(R.string.enter_city))
                                }
                            } else {
                                Utils.showToast(context!!, getString(R.string.enter_address))
                            }
                        } else {
                            Utils.showToast(context!!, getString(R.string.passwod_should_be_greter_than_six))
                        }
                    } else {
                        Utils.showToast(context!!, getString(R.string.enter_valid_mobile))
                    }
                } else {
                    Utils.showToast(context!!, getString(R.string.enter_valid_email))
                }
            } else {
                Utils.showToast(context!!, getString(R.string.name_should_not_empty))
            }
        }
    }

    private fun observePackageResponse() {

        // Removing earlier observers first keeps repeated onViewCreated calls from stacking
        // duplicate observers on the same LiveData.
        onBoardingViewModel.packageResponseLiveData.removeObservers(this)
        onBoardingViewModel.packageResponseLiveData.observe(this, Observer {
            // A null value, such as the one written below, matches no case and falls through to
            // the empty else branch.
            when (it?.statusCode) {
                StatusCode.START -> {
                    showProgressDialog()
                }
                StatusCode.SUCCESS -> {
                    dismissDialog()
                    // Only status "1" navigates. The message toast below is shown for every
                    // SUCCESS response, including after navigation.
                    if (it.status == "1") {
                        val packageModel = it.packageData!!
                        val bundle = Bundle()
                        bundle.putString("member_name",name)
                        bundle.putString("refrense_id",packageModel.reference_id)
                        bundle.putString("package_id", packageModel.package_id)
                        bundle.putString("email", email)
                        bundle.putString("mobile_no", mobile)
                        bundle.putString("city", city)
                        bundle.putString("state", state)
                        bundle.putString("address", address)
                        bundle.putString("password", password)
                        // The bundle carries the stored form values together with the package and
                        // reference ids from the response.
                        findNavController().navigate(
                            R.id.action_signUpFirstFragment_to_signUpSecondFragment,bundle
                        )
                    }
                    Utils.showToast(context!!, it.msg)
                }
                StatusCode.ERROR -> {
                    dismissDialog()
                    Utils.showToast(context!!, it.msg)
                }
                StatusCode.NETWORK_ERROR -> {
                    dismissDialog()
                }
                else -> {
                }
            }
            // Setting null re-invokes this observer with null, which does nothing. The null check
            // stops that second call from writing again. Clearing the value keeps a handled
            // response from being delivered again when observation restarts.
            if (onBoardingViewModel.packageResponseLiveData.value != null) {
                onBoardingViewModel.packageResponseLiveData.value = null
            }

        })
    }


    private fun showProgressDialog() {
        // A new dialog is created on each START, and the field keeps only the latest one.
        progressDialog = ProgressDialog(context, R.style.MyGravity)
        progressDialog.isIndeterminate = true
        progressDialog.setCancelable(false)
        progressDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        progressDialog.show()
    }

    private fun dismissDialog() {
        // If no dialog was ever shown, reading the lateinit field throws, and that exception is
        // caught here.
        try {
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        // Dismisses any dialog still showing before the fragment goes away.
        dismissDialog()
        super.onDestroy()
    }
}
