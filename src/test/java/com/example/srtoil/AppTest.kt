/*
 * Shared base for the screen tests: each test starts from a fresh in-process database, writes
 * products through the reference the app reads, and drives activities under Robolectric. Database
 * listeners hear through messages posted to the main looper, so after writes or clicks idle() must
 * run before views or values are read. main() opens the catalogue with a role, and next() replays
 * the intent that a screen started.
 */
package com.example.srtoil

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Runs the app's screens under Robolectric, with products where the app takes them from. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * A getter, so each use asks getInstance again and, after newProcess, gets the new empty tree
     * rather than one kept from an earlier test.
     */
    val products: DatabaseReference
        get() = FirebaseDatabase.getInstance("https://example-default-rtdb.firebasedatabase.example").getReference("products")

    val gearOil = Product(name = "Gear Max 90", brand = "Castrol", mrp = "1500", sellPrice = "1234.5", description = "EP gear oil",
        category = "Automotive Lubricants", subCategory = "Gear Oil")
    val petrolOil = Product(name = "Power Petrol 4T", brand = "Shell", mrp = "450", sellPrice = "450", description = "Bike oil",
        category = "Automotive Lubricants", subCategory = "Engine Oil - Petrol")
    val hydraulicOil = Product(name = "Hydro 68", brand = "Servo", mrp = "", sellPrice = "99", description = "Press oil",
        category = "Industrial Lubricants", subCategory = "Hydraulic Oil")

    /** Each test starts with an empty database, as a new process would. */
    @Before
    fun newProcess() {
        // Empties the private instances map of FirebaseDatabase by reflection. The map lasts as
        // long as the class, so without this, data and listeners would carry from one test into
        // the next.
        FirebaseDatabase::class.java.getDeclaredField("instances").apply { isAccessible = true }.get(null).let { (it as MutableMap<*, *>).clear() }
    }

    fun put(vararg items: Product) {
        for (item in items) {
            // newKey raises each key above the last, and the tree keeps its keys sorted, so
            // products read back in the order they were put.
            val ref = products.push()
            // firebaseId holds the product's own key, which later tests use to find its path.
            ref.setValue(item.copy(firebaseId = ref.key))
        }
    }

    fun <T> read(ref: DatabaseReference, type: Class<T>): T? {
        var value: T? = null
        ref.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                value = snapshot.getValue(type)
            }

            override fun onCancelled(error: DatabaseError) {}
        })
        // The value is set only when idle() runs the posted delivery; a path with nothing under it
        // gives null.
        idle()
        return value
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun main(role: String): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, android.content.Intent().putExtra("ROLE", role)).setup().get()

    /** The screen that [from] started, opened as the system would. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Each row is a fresh view from getView with no view to reuse. It is not part of the list, so
     * it keeps the data it was built with and must be fetched again after a change.
     */
    fun rows(list: ListView): List<View> = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }

    fun <T : View> View.find(id: Int): T = findViewById(id)

    fun text(row: View, id: Int) = row.find<android.widget.TextView>(id).text.toString()

    fun names(activity: MainActivity) = rows(activity.find(R.id.listView)).map { text(it, R.id.tvName) }

    fun <T : View> Activity.find(id: Int): T = findViewById(id)

    /** Taps entry [item] of the dialog that is showing. */
    fun choose(item: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val list = dialog.listView
        // Matches the entry's text exactly; first throws if no entry matches.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == item }
        list.performItemClick(null, position, position.toLong())
        idle()
    }
}
