/*
 * Models the answer shared by login, forgotten password and package payment; Gson fills the member
 * record by matching JSON keys to the snake_case field names.
 */
package com.solbetor.android.onboarding.model

import com.solbetor.android.network.BaseResponseModel

/**
 * Both classes default every constructor parameter, which gives the no-argument constructors that
 * enqueue and Gson use; keys absent from an answer leave memberData null and member fields empty.
 */
class LoginResponseModel(val memberData: MemberData? = null) : BaseResponseModel()

/** The member record that the server returns on login; Login stores each field under its own name. */
class MemberData(
    val member_id: String = "",
    val package_id: String = "",
    val package_price: String = "",
    val upline_member_id: String = "",
    val wallet_balance: String = "",
    val member_img: String = "",
    val member_name: String = "",
    val email: String = "",
    val mobile_no: String = "",
    val upline_name: String = "",
    val upline_email: String = "",
    val upline_mobile: String = "",
    val upline_img: String = "",
    val city: String = "",
    val state: String = "",
    val address: String = "",
    val pancard_no: String = "",
    val aadhaar_no: String = "",
    val bank_account_no: String = "",
    val ifsc_code: String = "",
    val account_holder_name: String = "",
    val payment_type: String = "",
    val payment_no: String = "",
    val payment_status: String = "",
    val payment_amount: String = ""
)
