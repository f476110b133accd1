/*
 * Drives the login screen: it checks the mobile number and password typed in, asks the shared
 * OnBoardingViewModel to log in or to reset a password, and reacts to the results the view model
 * publishes through two LiveData streams. Each stream moves through StatusCode values: START shows
 * a blocking progress dialog, and SUCCESS, ERROR or NETWORK_ERROR dismiss it. After a successful
 * login, a paid member's profile fields are saved through Pref and MainActivity opens; an unpaid
 * member is sent to PaymentActivity with the member data as JSON. Each observer clears its
 * LiveData after handling a value, so a result is acted on once.
 */
package com.solbetor.android.onboarding.view.fragments

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.domenationaluser.android.utils.Pref
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.solbetor.android.R
import com.solbetor.android.home.view.MainActivity
import com.solbetor.android.onboarding.viewmodel.OnBoardingViewModel
import com.solbetor.android.payment.view.PaymentActivity
import com.solbetor.android.utils.StatusCode
import com.solbetor.android.utils.Utils

class Login : Fragment() {

    /**
     * Created anew in showProgressDialog on every START; it stays uninitialised until the first
     * request starts, which dismissDialog tolerates.
     */
    private lateinit var progressDialog: ProgressDialog
    /**
     * Scoped to this fragment in onAttach, so it outlives view re-creation and keeps results
     * produced while the view is gone.
     */
    private lateinit var onBoardingViewModel: OnBoardingViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Obtained in onAttach, before onViewCreated, so the click handlers and observers
        // registered there can use it.
        onBoardingViewModel = ViewModelProviders.of(this).get(OnBoardingViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The login request runs only through doLogin, which validates the input before the view
        // model is called.
        requireView().findViewById<Button>(R.id.loginButton).setOnClickListener {
            doLogin()
        }

        // Both observers are registered before any button can send a request, so START and the
        // result of the first call are seen.
        observeLogin()
        observeForgetPassword()

        requireView().findViewById<TextView>(R.id.txt_sign_up).setOnClickListener {
            findNavController().navigate(R.id.action_login_to_signUpFirstFragment)
        }
        requireView().findViewById<TextView>(R.id.forgotPasswordText).setOnClickListener {
            // Throws at once if the fragment is no longer attached, rather than building a dialog
            // without a context.
            val bottomSheetDialog = BottomSheetDialog(context ?: throw NullPointerException())
            val sheetView =
                layoutInflater.inflate(R.layout.forget_password_layout, null).apply {
                    // Inside apply, findViewById searches the inflated sheet, while getString and
                    // this@Login reach the fragment.
                    findViewById<Button>(R.id.submitButton).setOnClickListener {
                        val mobileNo = findViewById<EditText>(R.id.et_mobile).text.toString()
                        if (Utils.isValidMobile(mobileNo)) {
                            // The reset result comes back through observeForgetPassword, not here,
                            // so the sheet can close straight away.
                            onBoardingViewModel.forgetPassword(mobileNo)
                            bottomSheetDialog.dismiss()
                        } else
                            Utils.showToast(
                                this@Login.context ?: throw NullPointerException(),
                                getString(R.string.enter_valid_mobile)
                            )
                    }
                }
            bottomSheetDialog.setContentView(sheetView)
            bottomSheetDialog.show()
        }
    }

    private fun doLogin() {
        // Both fields are read when the button is pressed, so the values are the ones on screen at
        // that moment.
        val mobileNo = requireView().findViewById<EditText>(R.id.et_mobile).text.toString()
        val password = requireView().findViewById<EditText>(R.id.et_password).text.toString()
        if (Utils.isValidMobile(mobileNo)) {
            // The length is checked after trimming, but the untrimmed password is sent: " abc12 "
            // trims to 5 characters and is rejected, while "abc123 " passes and is sent with its
            // trailing space.
            if (password.trim().length >= 6)
                onBoardingViewModel.login(mobileNo, password)
            else
                Utils.showToast(
                    context ?: throw NullPointerException(),
                    getString(R.string.enter_valid_password)
                )
        } else {
            // An invalid mobile number is reported before the password is checked, so only one
            // toast appears per press.
            Utils.showToast(
                context ?: throw NullPointerException(),
                getString(R.string.enter_valid_mobile)
            )
        }
    }

    private fun observeLogin() {
        // Registering again with the same owner would add a second observer and handle each result
        // twice, so any earlier one is removed first.
        onBoardingViewModel.loginResponseLiveData.removeObservers(this)
        onBoardingViewModel.loginResponseLiveData.observe(
            this,
            Observer { loginResponseModel ->
                loginResponseModel?.statusCode?.let {
                    when (it) {
                        StatusCode.START -> {
                            showProgressDialog()
                        }
                        // The progress dialog is closed before any branch, because navigation may
                        // follow and leave the screen.
                        StatusCode.SUCCESS -> {
                            dismissDialog()
                            // The request can finish with SUCCESS while the server still refuses
                            // the login; status "1" alone marks an accepted one.
                            if (loginResponseModel.status == "1") {
                                // When status is "1", member data is asserted present; a null here
                                // throws.
                                val loginResponse = loginResponseModel.memberData!!
                                // Only payment_status "1" counts as paid; any other value, null
                                // included, takes the payment path.
                                if (loginResponse.payment_status == "1") {

                                    // Every profile field of the paid member is stored through
                                    // Pref under a fixed string key; screens that read these keys
                                    // rely on the exact spelling.
                                    Pref.setString(
                                        context ?: throw NullPointerException(),
                                        "member_id",
                                        loginResponse.member_id
                                    )
                                    Pref.setString(
                                        context ?: throw NullPointerException(),
                                        "package_id",
                                        loginResponse.package_id
                                    )
                                    Pref.setString(
                                        context ?: throw NullPointerException(),
                                        "package_price",
                                        loginResponse.package_price
                                    )
                                    Pref.setString(
                                        context ?: throw NullPointerException(),
                                        "upline_member_id",
                                        loginResponse.upline_member_id
                                    )
                                    Pref.setString(
                                        context ?: throw NullPointerException(),
                                        "wallet_balance",
                                        loginResponse.wallet_balance
                                    )
                                    Pref.setString(
                                        context ?: throw NullPointerException(),
                                        "member_img",
                                        loginResponse.member_img
                                    )
                                    Pref.setString(
                                        context ?: throw NullPointerException(),
                                        "member_name",
                                        loginResponse.member_name
                                    )
                                    Pref.setString(
                                        context ?: throw NullPointerException(),
                                        "email",
                                        loginResponse.email
                                    )
                                    Pref.setString(
                                        context ?: throw NullPointerException(),
                                        "mobile_no",
                                        loginResponse.mobile_no
                                    )
                                    Pref.setString(
                                        context ?: throw NullPointerException(),
                                        "upline_name",
                                        loginResponse.upline_name
                                    )
                                    Pref.setString(
                                        context ?: throw NullPointerException(),
                                        "upline_email",
                                        loginResponse.upline_email
                                    )
                                    Pref.setString(
                                        context ?: throw NullPointerException(),
                                        "upline_mobile",
                                        loginResponse.upline_mobile
                                    )
                                    Pref.setString(
                                        context ?: throw NullPointerException(),
                                        "upline_img",
                                        loginResponse.upline_img
                                    )
                                    Pref.setString(
                                        context ?: throw NullPointerException(),
                                        "city",
                                        loginResponse.city
                                    )
                                    Pref.setString(
                                        context ?: throw NullPointerException(),
                                        "state",
                                        loginResponse.state
                                    )
                                    Pref.setString(
                                        context ?: throw NullPointerException(),
                                        "address",
                                        loginResponse.address
                                    )
                                    Pref.setString(
                                        context ?: throw NullPointerException(),
                                        "pancard_no",
                                        loginResponse.pancard_no
                                    )
                                    Pref.setString(
                                        context ?: throw NullPointerException(),
                                        "aadhaar_no",
                                        loginResponse.aadhaar_no
                                    )
                                    Pref.setString(
                                        context ?: throw NullPointerException(),
                                        "bank_account_no",
                                        loginResponse.bank_account_no
                                    )
                                    Pref.setString(
                                        context ?: throw NullPointerException(),
                                        "ifsc_code",
                                        loginResponse.ifsc_code
                                    )
                                    Pref.setString(
                                        context ?: throw NullPointerException(),
                                        "account_holder_name",
                                        loginResponse.account_holder_name
                                    )
                                    Pref.setString(
                                        context ?: throw NullPointerException(),
                                        "payment_type",
                                        loginResponse.payment_type
                                    )
                                    Pref.setString(
                                        context ?: throw NullPointerException(),
                                        "payment_no",
                                        loginResponse.payment_no
                                    )
                                    Pref.setString(
                                        context ?: throw NullPointerException(),
                                        "payment_status",
                                        loginResponse.payment_status
                                    )
                                    Pref.setString(
                                        context ?: throw NullPointerException(),
                                        "payment_amount",
                                        loginResponse.payment_amount
                                    )

                                    // Called only after all fields are stored, so the next screen
                                    // can read them.
                                    navigateToMain()
                                } else {
                                    // An unpaid member's data is not stored through Pref; it is
                                    // handed over as one JSON string instead.
                                    val gsonData = Gson().toJson(loginResponse)
                                    navigateToPayment(gsonData)

                                }
                                // member_name passes through toString, so a missing name shows the
                                // text "null".
                                Utils.showToast(
                                    context ?: throw NullPointerException(),
                                    loginResponseModel.memberData?.member_name.toString()
                                )
                            }
                            // This toast is outside the status check, so the server message is
                            // shown for accepted and refused logins alike; after an accepted one
                            // it follows the name toast.
                            Utils.showToast(
                                context ?: throw NullPointerException(),
                                loginResponseModel.msg
                            )

                        }

                        // A network failure only closes the dialog and shows no message.
                        StatusCode.NETWORK_ERROR -> {
                            dismissDialog()
                        }
                        StatusCode.ERROR -> {
                            dismissDialog()
                            Utils.showToast(
                                context ?: throw NullPointerException(),
                                loginResponseModel.msg
                            )
                        }
                        else -> {
                        }
                    }
                }
                // LiveData hands its latest value to every new observer, so without this reset a
                // re-created view would replay the last login and navigate again. Writing null
                // calls this observer once more; the null is skipped above and this check stops a
                // further write.
                if (onBoardingViewModel.loginResponseLiveData.value != null) {
                    onBoardingViewModel.loginResponseLiveData.value = null
                }
            })
    }

    private fun observeForgetPassword() {
        // Removed first for the same reason as the login observer: one observer per owner.
        onBoardingViewModel.forgetPasswordResponseLiveData.removeObservers(this)
        onBoardingViewModel.forgetPasswordResponseLiveData.observe(
            this,
            Observer { loginResponseModel ->
                loginResponseModel?.statusCode?.let {
                    when (it) {
                        StatusCode.START -> {
                            showProgressDialog()
                        }
                        StatusCode.SUCCESS -> {
                            dismissDialog()
                            // Status "1" brings a dialog that must be closed with its button; it
                            // cannot be dismissed by tapping outside.
                            if (loginResponseModel.status == "1") {
                                AlertDialog.Builder(context ?: throw NullPointerException())
                                    .setMessage(loginResponseModel.msg)
                                    .setPositiveButton("ok") { dialog, _ ->
                                        dialog.dismiss()
                                    }
                                    .setCancelable(false)
                                    .show()
                                // The name toast appears only when the response carries member
                                // data with a name.
                                loginResponseModel.memberData?.member_name?.let {
                                    Utils.showToast(context ?: throw NullPointerException(), it)
                                }
                            }
                            // Outside the status check, so the server message is also toasted
                            // after a successful reset, on top of the dialog.
                            Utils.showToast(
                                context ?: throw NullPointerException(),
                                loginResponseModel.msg
                            )

                        }

                        StatusCode.NETWORK_ERROR -> {
                            dismissDialog()
                        }
                        // Errors close the dialog and toast the server message; NETWORK_ERROR
                        // above shows nothing.
                        StatusCode.ERROR -> {
                            dismissDialog()
                            Utils.showToast(
                                context ?: throw NullPointerException(),
                                loginResponseModel.msg
                            )
                        }
                        else -> {
                        }
                    }
                }
                // Cleared after each handled value so a re-created view does not show the reset
                // result again; the null write is ignored on the second pass.
                if (onBoardingViewModel.forgetPasswordResponseLiveData.value != null) {
                    onBoardingViewModel.forgetPasswordResponseLiveData.value = null
                }
            })
    }

    private fun navigateToMain() {
        // Started from the fragment's context; a detached fragment throws before anything opens.
        val intent = Intent(context ?: throw NullPointerException(), MainActivity::class.java)
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left)
        // The host activity is finished so that Back from the main screen does not lead to login.
        activity?.finish()
    }

    private fun navigateToPayment(login: String) {
        val intent = Intent(context ?: throw NullPointerException(), PaymentActivity::class.java)
        // The JSON of the whole member object goes under the key "member_name", so PaymentActivity
        // must read it under that key.
        intent.putExtra("member_name", login)
        startActivity(intent)
        // The host activity is kept, unlike in navigateToMain, so Back from payment returns to
        // this screen.
        activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left)

    }

    private fun showProgressDialog() {
        // Every START builds a new dialog and overwrites the field; dismissDialog reaches only the
        // latest one.
        progressDialog = ProgressDialog(context, R.style.MyGravity)
        progressDialog.isIndeterminate = true
        // It cannot be cancelled by the user, so only a result branch or onDestroy closes it.
        progressDialog.setCancelable(false)
        // The window background is cleared so that only the indicator drawn by the style shows.
        progressDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        progressDialog.show()
    }

    private fun dismissDialog() {
        // The dialog is uninitialised when no request has started; reading it then throws, and the
        // catch absorbs that as well as failures from dismissing a dialog whose window is gone.
        try {
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        // Closed before the fragment is destroyed so a dialog still open for an unfinished request
        // does not stay on the activity's window.
        dismissDialog()
        super.onDestroy()
    }
}
