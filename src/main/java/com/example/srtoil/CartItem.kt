/*
 * Holds one cart row: its product, unit price and current quantity.
 */
package com.example.srtoil

data class CartItem(
    val id: Int,
    val productId: Int,
    val name: String,
    val price: Double,
    var quantity: Int
)
