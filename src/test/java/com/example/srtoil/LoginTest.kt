/*
 * Covers the start screen reached through the manifest's launcher intent and the two ways from it
 * into MainActivity with a ROLE extra. A customer leaves at once and sees no admin controls. An
 * admin must first reveal the ID and password fields, and only the matching pair opens the
 * catalogue with the add and delete buttons visible.
 */
package com.example.srtoil

import android.view.View
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {
    private fun launch(): LoginActivity {
        // Resolves what the launcher would start and checks that it is LoginActivity, so the tests
        // also cover the manifest entry.
        val launcher = RuntimeEnvironment.getApplication().packageManager.getLaunchIntentForPackage("com.example.srtoil")!!
        assertEquals(LoginActivity::class.java.name, launcher.component!!.className)
        return Robolectric.buildActivity(LoginActivity::class.java, launcher).setup().get()
    }

    @Test
    fun launcherOpensLoginWithAdminFieldsHidden() {
        val login = launch()
        assertEquals(View.VISIBLE, login.find<Button>(R.id.btnCustomer).visibility)
        assertEquals(View.GONE, login.find<EditText>(R.id.etAdminId).visibility)
        assertEquals(View.GONE, login.find<Button>(R.id.btnAdminLogin).visibility)
    }

    @Test
    fun customerSeesNoAdminButtons() {
        put(gearOil)
        val login = launch()
        login.find<Button>(R.id.btnCustomer).performClick()
        // The login screen finishes on leaving, and next() picks up the MainActivity it started.
        assertTrue(login.isFinishing)
        val main = next(login, MainActivity::class.java)
        assertEquals("CUSTOMER", main.intent.getStringExtra("ROLE"))
        assertEquals(View.GONE, main.find<Button>(R.id.btnAdd).visibility)
        assertEquals(View.GONE, rows(main.find(R.id.listView)).single().find<View>(R.id.btnDelete).visibility)
    }

    @Test
    fun adminLogsInOnlyWithTheRightIdAndPassword() {
        put(gearOil)
        val login = launch()
        login.find<Button>(R.id.btnShowAdminFields).performClick()
        // Revealing the fields hides the button that revealed them.
        assertEquals(View.GONE, login.find<Button>(R.id.btnShowAdminFields).visibility)
        assertEquals(View.VISIBLE, login.find<EditText>(R.id.etAdminPassword).visibility)
        login.find<EditText>(R.id.etAdminId).setText("superuser")
        login.find<EditText>(R.id.etAdminPassword).setText("wrong")
        login.find<Button>(R.id.btnAdminLogin).performClick()
        assertEquals("Invalid ID or Password", ShadowToast.getTextOfLatestToast())
        // A wrong password shows a toast and starts nothing.
        assertEquals(null, shadowOf(login).nextStartedActivity)

        // Only the password changes here; with the matching pair, the admin catalogue opens.
        login.find<EditText>(R.id.etAdminPassword).setText("superuser")
        login.find<Button>(R.id.btnAdminLogin).performClick()
        val main = next(login, MainActivity::class.java)
        assertEquals("ADMIN", main.intent.getStringExtra("ROLE"))
        assertEquals(View.VISIBLE, main.find<Button>(R.id.btnAdd).visibility)
        assertEquals(View.VISIBLE, rows(main.find(R.id.listView)).single().find<View>(R.id.btnDelete).visibility)
    }
}
