/*
 * main runs show as a JUnit test; show launches an activity through AppTest, prints its class and
 * ApiClient.baseUrl, then walks the content view tree depth first, printing each visible view that
 * has a resource name or is a TextView.
 */
package com.solbetor.android

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solbetor.android.network.ApiClient
import org.junit.Test
import org.junit.runner.JUnitCore
import kotlin.system.exitProcess

/**
 * The start, not a test: runs the backend replacement, launches the launcher activity under
 * Robolectric as a device would, and prints the ids and texts of the views that the screen shows.
 */
class Start : AppTest() {
    @Test
    fun show() {
        val activity = launch()
        println("${activity.javaClass.simpleName}, backend replacement at ${ApiClient.baseUrl}")
        print(activity.findViewById(android.R.id.content))
    }

    private fun print(view: View) {
        // A view that is invisible or gone hides its whole subtree, so the walk stops here.
        if (view.visibility != View.VISIBLE) return
        // NO_ID (-1) is skipped, and an id with no resource entry makes getResourceEntryName
        // throw, which runCatching turns into null.
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.let { "\"${it.text}\"" + if (it.hint != null) " (hint \"${it.hint}\")" else "" }
        if (id != null || text != null) println("${view.javaClass.simpleName} #${id.orEmpty()} ${text.orEmpty()}")
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it)) }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Retrofit hands its answers to the main looper only on Android's VM.
            System.setProperty("java.vm.name", "Dalvik")
            val result = JUnitCore.runClasses(Start::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            // exitProcess ends the JVM whatever threads remain, with 0 only when every test
            // passed.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
