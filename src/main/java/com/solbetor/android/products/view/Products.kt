/*
 * Shows the first product from a fetched list, lets the user pick a quantity of at least one and
 * pays the unit price times the quantity through the checkout library. Product data fills the
 * views and sets `price` and `product`. The pay button opens checkout, and the payment callbacks
 * in turn ask the view model to record the purchase. Two LiveData observers drive a shared
 * progress dialog and clear each handled value, so a later re-observe does not replay it.
 */
package com.solbetor.android.products.view

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.domenationaluser.android.utils.Pref
import com.solbetor.android.R
import com.solbetor.android.home.view.MainActivity
import com.solbetor.android.products.model.ProductData
import com.solbetor.android.products.model.ProductListResponseModel
import com.solbetor.android.products.viewmodel.ProductViewModel
import com.solbetor.android.utils.StatusCode
import com.solbetor.android.utils.Utils
import com.razorpay.Checkout
import com.razorpay.PaymentResultListener
import org.json.JSONObject

/**
 * Receives checkout results through PaymentResultListener; `count` and `price` are shared by the
 * buttons, the pay total and the purchase request.
 */
class Products : Fragment(), PaymentResultListener {

    private lateinit var productViewModel: ProductViewModel
    private lateinit var progressDialog: ProgressDialog
    private lateinit var productLists: List<ProductData>
    private lateinit var product: ProductData
    var count = 1
    /**
     * Kept as the server's string and parsed with toFloat wherever a total is needed; until the
     * list loads it stays "0", so the button reads "Pay 0.0".
     */
    private var price = "0"
    private lateinit var mainActivity: MainActivity

    override fun onPaymentError(code: Int, response: String?) {
        Utils.showToast(context!!, response!!)
    }

    /**
     * Recomputes the amount from the current `price` and `count`, so with price "250" and count 3
     * the purchase is recorded as "750.0", and it uses the product taken when the list loaded.
     */
    override fun onPaymentSuccess(paymentId: String?) {
        val memberId = Pref.getString(context!!, "member_id", "")
        val amount = price.toFloat() * count
        productViewModel.purchaseProduct(memberId!!, product.product_id, count.toString(), "1", amount.toString())
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        productViewModel = ViewModelProviders.of(this).get(ProductViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_products, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the host is not MainActivity; the activity is later handed to
        // checkout.
        mainActivity = activity as MainActivity

        // The fetch starts before observing, but LiveData gives its latest value to a new
        // observer, so a result that is already set is still seen.
        productViewModel.getProductLists()
        observeProductLists()
        observePurchaseProduct()

        // Draws the starting count and total before any product data arrives.
        updateCount()

        requireView().findViewById<ImageButton>(R.id.increaseCount).setOnClickListener {
            count++
            updateCount()
        }

        requireView().findViewById<ImageButton>(R.id.decreaseCount).setOnClickListener {
            // Keeps the quantity at one or more; a tap at 1 changes nothing.
            if (count > 1) {
                count--
                updateCount()
            }
        }

        requireView().findViewById<Button>(R.id.payButton).setOnClickListener {
            val totalAmount = price.toFloat() * count
            startPayment(totalAmount.toString())
        }
    }

    private fun updateCount() {
        requireView().findViewById<TextView>(R.id.countText).text = count.toString()
        val totalAmount = price.toFloat() * count
        // Shows the float product, so price "99.5" with count 2 reads "Pay 199.0".
        requireView().findViewById<Button>(R.id.payButton).text = "Pay $totalAmount"
    }

    private fun startPayment(packagePrice: String) {
        val co = Checkout()

        try {
            val options = JSONObject()
            options.put("name", "MLM") 
            options.put("description", "Package Payment")
            options.put("image", "https://s3.amazonaws.com/rzp-mobile/images/rzp.png")
            options.put("currency", "INR")
            
            val amount = packagePrice.toFloat()
            // The amount is sent in the smallest currency unit, so "199.0" becomes 19900.0.
            options.put("amount", amount * 100) 

            val prefill = JSONObject()
            val email = Pref.getString(context!!, "email", "")
            val mobileNo = Pref.getString(context!!, "mobile_no", "")
            prefill.put("email", email)
            prefill.put("contact", mobileNo)

            options.put("prefill", prefill)
            // Opening or building the options can throw, and the catch below reports that as a
            // toast.
            co.open(mainActivity, options)
        } catch (e: Exception) {
            Toast.makeText(context, "Error in payment: " + e.message, Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    private fun observeProductLists() {
        // Dropping earlier observers first stops a second view creation from adding a duplicate
        // handler on the same owner.
        productViewModel.productListsResponseLiveData.removeObservers(this)
        productViewModel.productListsResponseLiveData.observe(this, Observer<ProductListResponseModel> {
            // Null values, including the one this observer sets below, carry no status and are
            // skipped.
            it?.statusCode?.let { status ->
                when (status) {
                    StatusCode.START -> {
                        showProgressDialog()
                    }
                    StatusCode.SUCCESS -> {
                        dismissDialog()
                        if (it.status == "1") {
                            // Only the first entry is used; an empty list leaves the views and the
                            // "0" price unchanged.
                            productLists = it.pinData!!
                            if (productLists.isNotEmpty()) {
                                product = productLists[0]
                                price = product.product_price
                                
                                requireView().findViewById<TextView>(R.id.productNameText).text = product.product_name
                                requireView().findViewById<TextView>(R.id.productPriceText).text = "Rs. ${product.product_price}"
                                requireView().findViewById<TextView>(R.id.productDescriptionText).text = product.product_description
                                
                                Glide.with(context!!)
                                    .load(product.product_img)
                                    .into(requireView().findViewById<ImageView>(R.id.productImage))
                                
                                // Redraws the pay text now that `price` holds the real unit price.
                                updateCount()
                            }
                        }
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
            }
            // Clearing the value after handling means a new observer is not sent this response
            // again; the null this fires is ignored by the check above.
            if (productViewModel.productListsResponseLiveData.value != null) {
                productViewModel.productListsResponseLiveData.value = null
            }
        })
    }

    private fun observePurchaseProduct() {
        productViewModel.purchaseProductResponseLiveData.removeObservers(this)
        productViewModel.purchaseProductResponseLiveData.observe(this, Observer<ProductListResponseModel> {
            it?.statusCode?.let { status ->
                when (status) {
                    StatusCode.START -> {
                        showProgressDialog()
                    }
                    StatusCode.SUCCESS -> {
                        dismissDialog()
                        Utils.showToast(context!!, it.msg)
                        // Leaves the screen only when the body status is "1"; otherwise the
                        // message toast is the only feedback.
                        if (it.status == "1") {
                            findNavController().navigateUp()
                        }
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
            }
            if (productViewModel.purchaseProductResponseLiveData.value != null) {
                productViewModel.purchaseProductResponseLiveData.value = null
            }
        })
    }

    private fun showProgressDialog() {
        // Each call builds a new dialog and replaces the reference, so dismissDialog reaches only
        // the most recent one.
        progressDialog = ProgressDialog(context, R.style.MyGravity)
        progressDialog.isIndeterminate = true
        progressDialog.setCancelable(false)
        progressDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        progressDialog.show()
    }

    private fun dismissDialog() {
        // Before any dialog has been shown the lateinit field is unset, so reading it throws; the
        // catch absorbs that, for example when onDestroy runs first.
        try {
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        // Dismisses a dialog that may still be showing before the fragment goes away.
        dismissDialog()
        super.onDestroy()
    }
}
