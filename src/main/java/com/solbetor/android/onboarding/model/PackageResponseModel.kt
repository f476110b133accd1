/*
 * Models the reference check and registration answers; packageData names the package that a
 * reference id belongs to.
 */
package com.solbetor.android.onboarding.model

import com.solbetor.android.network.BaseResponseModel

class PackageResponseModel(val packageData: PackageData? = null) : BaseResponseModel()

class PackageData(val reference_id: String = "", val package_id: String = "")
