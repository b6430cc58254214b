/*
 * Checks on the real application context that adding the same product id again raises the quantity
 * of the first cart row and keeps its first name and price, while another id gets its own row.
 */
package com.example.srtoil

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseHelperTest {
    @Test
    fun repeatAddsShareOneCartRowWithTheFirstNameAndPrice() {
        val db = DatabaseHelper(RuntimeEnvironment.getApplication())
        db.addToCart(7, "Gear Max 90", 1234.5)
        db.addToCart(7, "Renamed", 1.0)
        db.addToCart(8, "Hydro 68", 99.0)
        val (gear, hydraulic) = db.getCartItems()
        assertEquals(CartItem(gear.id, 7, "Gear Max 90", 1234.5, 2), gear)
        assertEquals(1, hydraulic.quantity)
    }
}
