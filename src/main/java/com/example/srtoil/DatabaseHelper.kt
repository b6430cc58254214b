/*
 * Keeps the app's product catalogue and shopping cart in one local SQLite database, version 6,
 * with a products table and a cart table. Products are written by insertProduct and read back as
 * Product objects by getAllProducts and getProductById. Cart rows are keyed by productId and read
 * back as CartItem objects. Each method takes its own readable or writable handle from the helper,
 * so callers only need to construct it with a Context.
 */
package com.example.srtoil

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, "ProductDB", null, 6) {
    override fun onCreate(db: SQLiteDatabase) {
        // Prices in products are stored as TEXT, so mrp and sellPrice reach callers as raw
        // strings, while the cart table stores price as REAL.
        db.execSQL("CREATE TABLE products(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, brand TEXT, mrp TEXT, sellPrice TEXT, description TEXT, imagePath TEXT, category TEXT, subCategory TEXT, firebaseId TEXT)")
        db.execSQL("CREATE TABLE cart(id INTEGER PRIMARY KEY AUTOINCREMENT, productId INTEGER, name TEXT, price REAL, quantity INTEGER)")
    }
    
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any install older than version 6 loses all product and cart rows, since both tables are
        // dropped and rebuilt empty rather than migrated. For example, an upgrade from 5 to 6
        // starts with empty tables.
        if (oldVersion < 6) {
            db.execSQL("DROP TABLE IF EXISTS products")
            db.execSQL("DROP TABLE IF EXISTS cart")
            onCreate(db)
        }
    }

    /**
     * imagePath and firebaseId may be null and are stored as SQL NULL. id is left out so that
     * AUTOINCREMENT assigns it.
     */
    fun insertProduct(name: String, brand: String, mrp: String, sellPrice: String, desc: String, imagePath: String?, category: String, subCategory: String, firebaseId: String? = null) {
        val db = this.writableDatabase
        val values = ContentValues().apply {
            put("name", name)
            put("brand", brand)
            put("mrp", mrp)
            put("sellPrice", sellPrice)
            put("description", desc)
            put("imagePath", imagePath)
            put("category", category)
            put("subCategory", subCategory)
            put("firebaseId", firebaseId)
        }
        db.insert("products", null, values)
    }

    fun getAllProducts(): List<Product> {
        val list = mutableListOf<Product>()
        val db = this.readableDatabase
        val cursor = db.rawQuery("SELECT * FROM products", null)
        while (cursor.moveToNext()) {
            // Columns are looked up by name, so this mapping survives a reordering of the table's
            // columns but throws if a column is renamed.
            list.add(Product(
                cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                cursor.getString(cursor.getColumnIndexOrThrow("name")),
                cursor.getString(cursor.getColumnIndexOrThrow("brand")),
                cursor.getString(cursor.getColumnIndexOrThrow("mrp")),
                cursor.getString(cursor.getColumnIndexOrThrow("sellPrice")),
                cursor.getString(cursor.getColumnIndexOrThrow("description")),
                cursor.getString(cursor.getColumnIndexOrThrow("imagePath")),
                cursor.getString(cursor.getColumnIndexOrThrow("category")),
                cursor.getString(cursor.getColumnIndexOrThrow("subCategory")),
                cursor.getString(cursor.getColumnIndexOrThrow("firebaseId"))
            ))
        }
        cursor.close()
        return list
    }

    fun deleteProduct(id: Int) {
        val db = this.writableDatabase
        db.delete("products", "id=?", arrayOf(id.toString()))
        db.close()
    }

    fun addToCart(productId: Int, name: String, price: Double) {
        val db = this.writableDatabase
        // Keeps one cart row per product. An existing row for this productId is looked up first,
        // so a repeat add raises its quantity instead of inserting a duplicate.
        val cursor = db.rawQuery("SELECT * FROM cart WHERE productId=?", arrayOf(productId.toString()))
        if (cursor.moveToFirst()) {
            val currentQty = cursor.getInt(cursor.getColumnIndexOrThrow("quantity"))
            // On this path the name and price arguments are ignored and only quantity changes; for
            // example, a stored 2 becomes 3.
            val values = ContentValues().apply { put("quantity", currentQty + 1) }
            db.update("cart", values, "productId=?", arrayOf(productId.toString()))
        } else {
            val values = ContentValues().apply {
                put("productId", productId)
                put("name", name)
                put("price", price)
                put("quantity", 1)
            }
            db.insert("cart", null, values)
        }
        cursor.close()
        db.close()
    }

    fun getCartItems(): List<CartItem> {
        val list = mutableListOf<CartItem>()
        val db = this.readableDatabase
        val cursor = db.rawQuery("SELECT * FROM cart", null)
        while (cursor.moveToNext()) {
            // Unlike the product readers, these columns are read by position. That relies on the
            // cart table order id, productId, name, price, quantity, and reordering those columns
            // would mix up the fields.
            list.add(CartItem(
                cursor.getInt(0),
                cursor.getInt(1),
                cursor.getString(2),
                cursor.getDouble(3),
                cursor.getInt(4)
            ))
        }
        cursor.close()
        return list
    }

    fun updateCartQuantity(cartId: Int, quantity: Int) {
        val db = this.writableDatabase
        // A quantity of zero or below deletes the row instead of storing it, so decrementing an
        // item from 1 to 0 takes it out of the cart.
        if (quantity <= 0) {
            db.delete("cart", "id=?", arrayOf(cartId.toString()))
        } else {
            val values = ContentValues().apply { put("quantity", quantity) }
            db.update("cart", values, "id=?", arrayOf(cartId.toString()))
        }
    }

    fun clearCart() {
        val db = this.writableDatabase
        db.delete("cart", null, null)
    }

    fun getProductById(id: Int): Product? {
        val db = this.readableDatabase
        val cursor = db.rawQuery("SELECT * FROM products WHERE id=?", arrayOf(id.toString()))
        var product: Product? = null
        // Returns null when no row has this id. Because id is the primary key, at most one row can
        // match.
        if (cursor.moveToFirst()) {
            product = Product(
                cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                cursor.getString(cursor.getColumnIndexOrThrow("name")),
                cursor.getString(cursor.getColumnIndexOrThrow("brand")),
                cursor.getString(cursor.getColumnIndexOrThrow("mrp")),
                cursor.getString(cursor.getColumnIndexOrThrow("sellPrice")),
                cursor.getString(cursor.getColumnIndexOrThrow("description")),
                cursor.getString(cursor.getColumnIndexOrThrow("imagePath")),
                cursor.getString(cursor.getColumnIndexOrThrow("category")),
                cursor.getString(cursor.getColumnIndexOrThrow("subCategory")),
                cursor.getString(cursor.getColumnIndexOrThrow("firebaseId"))
            )
        }
        cursor.close()
        return product
    }
    
    fun clearProducts() {
        val db = this.writableDatabase
        db.delete("products", null, null)
    }
}
