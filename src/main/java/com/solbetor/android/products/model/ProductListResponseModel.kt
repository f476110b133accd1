/*
 * Holds the product list under pinData; purchases answer with this model too.
 */
package com.solbetor.android.products.model

import com.solbetor.android.network.BaseResponseModel

class ProductListResponseModel(val pinData: List<ProductData>? = null) : BaseResponseModel()
