/*
 * Gives the onboarding and payment screens one method per backend call, each handing the Call to
 * ApiClient.enqueue with its own LiveData. Screens observe those LiveData objects; because the
 * view model outlives a rotation, an answer arriving after the activity is recreated still reaches
 * the new screen.
 */
package com.solbetor.android.onboarding.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.solbetor.android.network.ApiClient
import com.solbetor.android.onboarding.model.LoginResponseModel
import com.solbetor.android.onboarding.model.PackageResponseModel
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File

class OnBoardingViewModel : ViewModel() {
    /**
     * One LiveData per call kind, so an answer to one request never reaches the observer of
     * another; each holds START and then the final answer.
     */
    val loginResponseLiveData = MutableLiveData<LoginResponseModel>()
    val forgetPasswordResponseLiveData = MutableLiveData<LoginResponseModel>()
    val packageResponseLiveData = MutableLiveData<PackageResponseModel>()
    val registerResponseLiveData = MutableLiveData<PackageResponseModel>()
    val paymentResponseLiveData = MutableLiveData<LoginResponseModel>()

    fun login(mobileNo: String, password: String) = ApiClient.enqueue(
        ApiClient.api.login(mobileNo, password), loginResponseLiveData, LoginResponseModel::class.java
    )

    fun forgetPassword(mobileNo: String) = ApiClient.enqueue(
        ApiClient.api.forgetPassword(mobileNo), forgetPasswordResponseLiveData, LoginResponseModel::class.java
    )

    fun checkPackage(referenceId: String) = ApiClient.enqueue(
        ApiClient.api.checkPackage(referenceId), packageResponseLiveData, PackageResponseModel::class.java
    )

    /** Uploads the sign-up form, field by field, with the photo at path as member_img. */
    fun memberRegister(
        referenceId: String, packageId: String, name: String, mobile: String, email: String,
        password: String, city: String, state: String, address: String, pancard: String,
        aadhaar: String, account: String, ifsc: String, holderName: String, bankName: String, path: String
    ) {
        // Keys are the server's form field names; every value, the password included, goes as a
        // plain form-data text part.
        val fields = mapOf(
            "reference_id" to referenceId, "package_id" to packageId, "member_name" to name,
            "mobile_no" to mobile, "email" to email, "password" to password, "city" to city,
            "state" to state, "address" to address, "pancard_no" to pancard, "aadhaar_no" to aadhaar,
            "bank_account_no" to account, "ifsc_code" to ifsc, "account_holder_name" to holderName,
            "bank_name" to bankName
        ).mapValues { it.value.toRequestBody(MultipartBody.FORM) }
        // The file is read when the request body is written, so the path, such as one from
        // ImageFilePath.getPath, must still exist then.
        val photo = File(path)
        val photoPart = MultipartBody.Part.createFormData(
            "member_img", photo.name, photo.asRequestBody("image/*".toMediaType())
        )
        ApiClient.enqueue(
            ApiClient.api.memberRegister(fields, photoPart), registerResponseLiveData, PackageResponseModel::class.java
        )
    }

    fun memberPayment(memberId: String, paymentNo: String, amount: String) = ApiClient.enqueue(
        ApiClient.api.memberPayment(memberId, paymentNo, amount), paymentResponseLiveData, LoginResponseModel::class.java
    )
}
