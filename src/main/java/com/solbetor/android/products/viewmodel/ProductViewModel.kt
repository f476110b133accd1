/*
 * Runs the product list and purchase calls through ApiClient.enqueue, each reporting to its own
 * LiveData, which the products screen observes.
 */
package com.solbetor.android.products.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.solbetor.android.network.ApiClient
import com.solbetor.android.products.model.ProductListResponseModel

class ProductViewModel : ViewModel() {
    val productListsResponseLiveData = MutableLiveData<ProductListResponseModel>()
    val purchaseProductResponseLiveData = MutableLiveData<ProductListResponseModel>()

    fun getProductLists() = ApiClient.enqueue(
        ApiClient.api.getProductLists(), productListsResponseLiveData, ProductListResponseModel::class.java
    )

    /**
     * All values go as strings; the test's purchase of two items at 1000 sends quantity 2 and
     * amount 2000.0.
     */
    fun purchaseProduct(memberId: String, productId: String, quantity: String, status: String, amount: String) =
        ApiClient.enqueue(
            ApiClient.api.purchaseProduct(memberId, productId, quantity, status, amount),
            purchaseProductResponseLiveData, ProductListResponseModel::class.java
        )
}
