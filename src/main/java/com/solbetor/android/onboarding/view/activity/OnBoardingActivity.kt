/*
 * Shows the onboarding layout; its navigation host holds the login and sign-up fragments, which do
 * the work.
 */
package com.solbetor.android.onboarding.view.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.solbetor.android.R

/** The launcher: hosts login and the two sign-up steps of the onboarding graph. */
class OnBoardingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_boarding)
    }
}
