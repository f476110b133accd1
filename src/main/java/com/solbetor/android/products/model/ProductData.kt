/*
 * One product as the product list returns it; a price missing from the answer reads as "0".
 */
package com.solbetor.android.products.model

class ProductData(
    val product_id: String = "",
    val product_name: String = "",
    val product_price: String = "0",
    val product_description: String = "",
    val product_img: String = ""
)
