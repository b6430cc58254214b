/*
 * Opens whatever activity the manifest names for the launcher, using the launcher's intent, and
 * saves a PNG of its window. Native graphics mode makes drawing produce real pixels. The file path
 * is relative to the working directory and is printed in full at the end.
 */
package com.example.srtoil

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The README's start command, not a test: opens the manifest's launcher activity as the launcher does and saves its screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val launcher = RuntimeEnvironment.getApplication().packageManager.getLaunchIntentForPackage("com.example.srtoil")!!
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(launcher.component!!.className) as Class<Activity>
        val view = Robolectric.buildActivity(screen, launcher).setup().get().window.decorView
        // The bitmap takes the decor view's size as laid out by setup().
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/start.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("The start screen is saved in ${file.absolutePath}")
    }
}
