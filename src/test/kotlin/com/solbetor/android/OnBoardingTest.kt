package com.solbetor.android

import org.junit.Assert.assertEquals
import org.junit.Test

class OnBoardingTest : AppTest() {
    @Test
    fun launcherShowsLoginForm() {
        val activity = launch()
        assertEquals("OnBoardingActivity", activity.javaClass.simpleName)
        assertEquals("Login", activity.findViewById<android.widget.Button>(R.id.loginButton).text.toString())
    }
}
