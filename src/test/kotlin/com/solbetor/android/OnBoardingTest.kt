/*
 * Walks the onboarding flow against the backend: the launcher's login form and where a paid
 * member, an unpaid member, bad input and an unreachable server lead, the forgotten-password
 * sheet, both sign-up steps with rotation and photo upload, and paying the package through
 * Checkout. Helpers reach sign-up step one with a filled form, and step two after the reference
 * check.
 */
package com.solbetor.android

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import androidx.appcompat.app.AppCompatActivity
import com.domenationaluser.android.utils.Pref
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.razorpay.Checkout
import com.solbetor.android.home.view.MainActivity
import com.solbetor.android.network.ApiClient
import com.solbetor.android.onboarding.model.MemberData
import com.solbetor.android.onboarding.view.activity.OnBoardingActivity
import com.solbetor.android.payment.view.PaymentActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

class OnBoardingTest : AppTest() {
    /**
     * The onboarding navigation host, whose controller tells which fragment is showing.
     */
    private fun navHost(activity: Activity) =
        (activity as AppCompatActivity).supportFragmentManager.findFragmentById(R.id.onBoardingNavHost) as NavHostFragment

    /** From the login screen to sign-up step 1, with every field filled. */
    private fun fillStepOne(activity: Activity, referenceId: String) {
        // The sign-up link opens step one, which is filled here without being submitted; the
        // reference id is the only value callers vary.
        activity.click(R.id.txt_sign_up)
        mapOf(
            R.id.et_name to "Meena Shah", R.id.et_email to "meena@example.com", R.id.et_mobile to "9000000001",
            R.id.et_password to "secret3", R.id.et_address to "7 Hill Road", R.id.et_city to "Indore",
            R.id.et_state to "Madhya Pradesh", R.id.et_reference_id to referenceId
        ).forEach { (id, text) -> activity.type(id, text) }
    }

    private fun toSecondStep(activity: Activity) {
        fillStepOne(activity, "SOL1001")
        activity.click(R.id.nextButton)
        // Step two opens only after the reference check answers, hence the wait.
        waitUntil { navHost(activity).navController.currentDestination?.id == R.id.signUpSecondFragment }
    }

    @Test
    fun launcherShowsLoginForm() {
        val activity = launch()
        assertEquals(OnBoardingActivity::class.java, activity.javaClass)
        assertEquals("Login", activity.findViewById<Button>(R.id.loginButton).text.toString())
    }

    @Test
    fun paidMemberIsStoredAndOpensMainScreen() {
        val next = logIn("9876543210", "secret1")
        // A paid member goes to the main screen, and the record's fields are stored under their
        // own names.
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals("1001", Pref.getString(app, "member_id", ""))
        assertEquals("2500", Pref.getString(app, "package_price", ""))
        assertEquals("1500", Pref.getString(app, "wallet_balance", ""))
    }

    @Test
    fun unpaidMemberGoesToPaymentWithRecord() {
        val next = logIn("9123456780", "secret2")
        // An unpaid member goes to payment with the whole record as JSON under member_name, and
        // nothing is stored, so member_id reads as the default.
        assertEquals(PaymentActivity::class.java.name, next.component!!.className)
        val member = Gson().fromJson(next.getStringExtra("member_name"), MemberData::class.java)
        assertEquals("1002", member.member_id)
        assertEquals("Asha Verma", member.upline_name)
        assertEquals("", Pref.getString(app, "member_id", ""))
    }

    @Test
    fun loginRefusesBadFieldsAndUnknownMember() {
        val login = launch()
        login.type(R.id.et_mobile, "98765")
        login.click(R.id.loginButton)
        // Five digits fail the ten-digit check before any request is made.
        assertEquals(app.getString(R.string.enter_valid_mobile), toast())
        login.type(R.id.et_mobile, "9876543210")
        login.type(R.id.et_password, "  abc  ")
        login.click(R.id.loginButton)
        assertEquals(app.getString(R.string.enter_valid_password), toast())
        // Both checks refused before any request, so no progress dialog appeared.
        assertNull(ShadowDialog.getLatestDialog())
        login.type(R.id.et_password, "wrong-password")
        login.click(R.id.loginButton)
        // A wrong password reaches the server, whose message is shown while the screen stays on
        // login.
        waitUntil { toast() == "Invalid mobile number or password" }
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun unreachableServerOnlyClosesProgress() {
        val login = launch()
        // Stopping the backend makes the call fail with a network error, which closes the progress
        // dialog and shows nothing else.
        backend.stop()
        login.type(R.id.et_mobile, "9876543210")
        login.type(R.id.et_password, "secret1")
        login.click(R.id.loginButton)
        val progress = ShadowDialog.getLatestDialog() as ProgressDialog
        waitUntil { !progress.isShowing }
        assertNull(toast())
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun forgottenPasswordShowsServerMessage() {
        val login = launch()
        login.click(R.id.forgotPasswordText)
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        sheet.findViewById<EditText>(R.id.et_mobile)!!.setText("9876543210")
        // Submitting closes the sheet at once; the server's message then appears in an alert
        // dialog.
        sheet.window!!.decorView.click(R.id.submitButton)
        assertFalse(sheet.isShowing)
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text
        assertEquals("Your password has been sent to asha@example.com", message.toString())
    }

    @Test
    fun signUpStepOneHandsOnThePackage() {
        val activity = launch()
        toSecondStep(activity)
        // Step two's arguments carry the package the reference belongs to, the reference id and
        // the mobile number from step one.
        val arguments = navHost(activity).childFragmentManager.primaryNavigationFragment!!.requireArguments()
        assertEquals("2", arguments.getString("package_id"))
        assertEquals("SOL1001", arguments.getString("refrense_id"))
        assertEquals("9000000001", arguments.getString("mobile_no"))
    }

    @Test
    fun signUpStepOneKeepsTheFormWhenRotatedDuringTheCheck() {
        val controller = Robolectric.buildActivity(OnBoardingActivity::class.java).setup()
        fillStepOne(controller.get(), "SOL1001")
        controller.get().findViewById<Button>(R.id.nextButton).performClick()
        // Recreating the activity while the check runs must lose neither the answer nor the form:
        // step two still opens with the name typed before.
        val activity = controller.recreate().get()
        waitUntil { navHost(activity).navController.currentDestination?.id == R.id.signUpSecondFragment }
        val arguments = navHost(activity).childFragmentManager.primaryNavigationFragment!!.requireArguments()
        assertEquals("Meena Shah", arguments.getString("member_name"))
    }

    @Test
    fun signUpStepOneRefusesBadEmailAndUnknownReference() {
        val activity = launch()
        fillStepOne(activity, "SOL9999")
        activity.type(R.id.et_email, "meena@")
        activity.click(R.id.nextButton)
        // A bad email is refused locally; with a valid one, an unknown reference id gets the
        // server's message and step one stays open.
        assertEquals(app.getString(R.string.enter_valid_email), toast())
        activity.type(R.id.et_email, "meena@example.com")
        activity.click(R.id.nextButton)
        waitUntil { toast() == "Unknown reference id" }
        assertEquals(R.id.signUpFirstFragment, navHost(activity).navController.currentDestination!!.id)
    }

    @Test
    fun signUpStepTwoRegistersWithGalleryPhoto() {
        val activity = launch()
        toSecondStep(activity)
        activity.click(R.id.signUpButton)
        // Signing up without a photo is refused first.
        assertEquals(app.getString(R.string.add_phtoto), toast())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity.click(R.id.uploadPicture)
        val asked = shadowOf(activity).lastRequestedPermission
        // Camera permission is already granted, so choosing a picture asks for storage permission
        // alone.
        assertArrayEquals(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), asked.requestedPermissions)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0))
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        idle()
        val photo = File(app.cacheDir, "me.png").apply { writeBytes(AppTest::class.java.getResource("/product.png")!!.readBytes()) }
        val pick = shadowOf(activity).nextStartedActivityForResult
        // The picker answers with a file Uri to a PNG in the cache, which ImageFilePath returns as
        // its own path.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        shadowOf(activity).clearNextStartedActivities()
        mapOf(
            R.id.et_aadhar to "999988887777", R.id.et_account_no to "44556677", R.id.et_ifsc to "ICIC0000789",
            R.id.et_holder_name to "Meena Shah", R.id.et_bank_name to "ICICI"
        ).forEach { (id, text) -> activity.type(id, text) }
        activity.click(R.id.signUpButton)
        // A completed registration sends the member back to the launcher to log in.
        assertEquals(OnBoardingActivity::class.java.name, activity.nextStarted().component!!.className)
        val member = backend.members.last()
        assertEquals("9000000001", member["mobile_no"])
        // The new member hangs under member 1001, the owner of reference SOL1001, and starts
        // unpaid.
        assertEquals("1001", member["upline_member_id"])
        assertEquals("0", member["payment_status"])
        // The backend serves the stored photo relative to the base URL, and its bytes match the
        // uploaded file.
        assertArrayEquals(photo.readBytes(), URL(ApiClient.baseUrl + member["member_img"]).readBytes())
    }

    @Test
    fun unpaidMemberPaysOnlyWhenCheckoutSucceeds() {
        // Login as the unpaid member opens payment, which shows the package price from the record.
        val payment = start(logIn("9123456780", "secret2"))
        assertEquals("Rs. 1000", payment.findViewById<TextView>(R.id.packagePriceText).text.toString())
        payment.click(R.id.payButton)
        waitUntil { toast()?.contains("not completed") == true }
        // A failed Checkout leaves the member unpaid.
        assertEquals("0", backend.members[1]["payment_status"])
        Checkout.setPaidForTest(true)
        payment.click(R.id.payButton)
        // After a paid Checkout the server records the payment and answers status 1, and the
        // screen finishes with the server's message.
        waitUntil { payment.isFinishing }
        assertEquals("1", backend.members[1]["payment_status"])
        assertEquals("Payment received, please log in again", toast())
    }
}
