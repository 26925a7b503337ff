package com.dalviren.opencalculator

import android.os.Looper
import android.view.View
import com.dalviren.opencalculator.activities.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Lets the work the activity started on Dispatchers.Default come back and run on the main looper.
 */
fun settle() {
    repeat(15) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/**
 * Clicks the keys of these ids in turn, as a person types, and waits for the displays.
 */
fun MainActivity.press(vararg keys: Int) {
    for (key in keys) {
        findViewById<View>(key).performClick()
        settle()
    }
}
