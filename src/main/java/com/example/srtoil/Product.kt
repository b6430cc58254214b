/*
 * Holds one products table row, with prices kept as strings and a possibly null imagePath and
 * firebaseId.
 */
package com.example.srtoil

data class Product(
    var id: Int = 0,
    var name: String = "",
    var brand: String = "",
    var mrp: String = "",
    var sellPrice: String = "",
    var description: String = "",
    var imagePath: String? = null,
    var category: String = "",
    var subCategory: String = "",
    var firebaseId: String? = null
)
