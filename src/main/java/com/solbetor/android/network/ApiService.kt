/*
 * Declares the backend's endpoints as Retrofit calls, each answering with a model derived from
 * BaseResponseModel so ApiClient.enqueue can run it. Form-encoded posts send their parameters as
 * named form fields, and every value goes as a string.
 */
package com.solbetor.android.network

import com.solbetor.android.onboarding.model.LoginResponseModel
import com.solbetor.android.onboarding.model.PackageResponseModel
import com.solbetor.android.products.model.ProductListResponseModel
import com.solbetor.android.wallet.model.ComissionRecponseModel
import com.solbetor.android.wallet.model.FundResonseModel
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

interface ApiService {
    @FormUrlEncoded
    @POST("login")
    fun login(@Field("mobile_no") mobileNo: String, @Field("password") password: String): Call<LoginResponseModel>

    @FormUrlEncoded
    @POST("forget_password")
    fun forgetPassword(@Field("mobile_no") mobileNo: String): Call<LoginResponseModel>

    @FormUrlEncoded
    @POST("check_package")
    fun checkPackage(@Field("reference_id") referenceId: String): Call<PackageResponseModel>

    @Multipart
    @POST("member_register")
    fun memberRegister(
        @PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part memberImg: MultipartBody.Part
    ): Call<PackageResponseModel>

    /**
     * Records a package payment under the payment id that Razorpay returned to PaymentActivity.
     */
    @FormUrlEncoded
    @POST("member_payment")
    fun memberPayment(
        @Field("member_id") memberId: String,
        @Field("payment_no") paymentNo: String,
        @Field("payment_amount") amount: String
    ): Call<LoginResponseModel>

    /**
     * Takes no parameters; the products come back under pinData.
     */
    @GET("product_list")
    fun getProductLists(): Call<ProductListResponseModel>

    /**
     * Answers with the product-list model; the purchase test checks member_id, product_id,
     * quantity and amount as the server stored them, such as quantity 2 and amount 2000.0.
     */
    @FormUrlEncoded
    @POST("purchase_product")
    fun purchaseProduct(
        @Field("member_id") memberId: String,
        @Field("product_id") productId: String,
        @Field("quantity") quantity: String,
        @Field("status") status: String,
        @Field("amount") amount: String
    ): Call<ProductListResponseModel>

    @FormUrlEncoded
    @POST("comission_list")
    fun getComissionData(@Field("member_id") memberId: String): Call<ComissionRecponseModel>

    @FormUrlEncoded
    @POST("fund_request_list")
    fun getMemberFundRequestList(@Field("member_id") memberId: String): Call<FundResonseModel>
}
