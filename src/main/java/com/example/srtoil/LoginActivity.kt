/*
 * Start screen that opens MainActivity as either administrator or customer, passing the choice as
 * the ROLE string extra. The reveal button makes the admin ID, password and login views visible
 * and hides itself. Each path finishes this activity after starting MainActivity, so Back does not
 * return here.
 */
package com.example.srtoil

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        val etAdminId = findViewById<EditText>(R.id.etAdminId)
        val etAdminPassword = findViewById<EditText>(R.id.etAdminPassword)
        val btnAdminLogin = findViewById<Button>(R.id.btnAdminLogin)
        val btnShowAdminFields = findViewById<Button>(R.id.btnShowAdminFields)
        val btnCustomer = findViewById<Button>(R.id.btnCustomer)

        btnShowAdminFields.setOnClickListener {
            it.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click))
            etAdminId.visibility = View.VISIBLE
            etAdminPassword.visibility = View.VISIBLE
            btnAdminLogin.visibility = View.VISIBLE
            // Hiding the reveal button makes this a one-way switch, since nothing in this activity
            // shows it again.
            btnShowAdminFields.visibility = View.GONE
        }

        btnAdminLogin.setOnClickListener {
            it.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click))
            val id = etAdminId.text.toString()
            val password = etAdminPassword.text.toString()

            // The ADMIN role is granted only when both fields exactly equal the fixed literal.
            // Text is compared as typed with no trimming, so a trailing space fails.
            if (id == "superuser" && password == "superuser") {
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("ROLE", "ADMIN")
                startActivity(intent)
                finish()
            } else {
                Toast.makeText(this, "Invalid ID or Password", Toast.LENGTH_SHORT).show()
            }
        }

        btnCustomer.setOnClickListener {
            it.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click))
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("ROLE", "CUSTOMER")
            startActivity(intent)
            finish()
        }
    }
}
