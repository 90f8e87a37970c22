/*
 * Drives one sign-in from start to finish and prints each screen as an indented text outline. It
 * adds a customer to CustomerServerStub, points the app at that server with loadSettings, and
 * stores the username and an MFA token as the earlier sign-in step would. It then opens the
 * verification screen with the login extras, enters the current code and accepts the terms dialog.
 * Once that screen finishes, it opens the profile screen after its first name is filled. waitUntil
 * pumps the main looper while server calls finish on other threads.
 */
package sg.com.brabera.mcdonalds

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import customerserver.CustomerServerStub
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sg.com.brabera.mcdonalds.activity.customer.VerificationActivity
import sg.com.brabera.mcdonalds.activity.preferences.ProfileSSOActivity
import sg.com.brabera.mcdonalds.util.PreferenceHelper
import sg.com.brabera.mcdonalds.util.PreferenceHelper.Pref

/**
 * The start command (README): runs the app in Robolectric against the customer-server stand-in,
 * opens the screens as the app does and prints what they show. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartScreens {

    /**
     * Prints visible views only, one line each: check boxes as [x] or [ ] with their label, edit
     * fields as [text] then the hint, and other text when not empty. Groups recurse with the same
     * indent, so nesting is flattened. CompoundButton and EditText come before TextView because
     * both are TextView subclasses.
     */
    private fun print(view: View, indent: String = "  ") {
        if (view.visibility != View.VISIBLE) return
        when (view) {
            is CompoundButton -> println("$indent[${if (view.isChecked) "x" else " "}] ${view.text}")
            is EditText -> println("$indent[${view.text}] ${view.hint ?: ""}")
            is TextView -> if (view.text.isNotEmpty()) println("$indent${view.text}")
            is ViewGroup -> for (i in 0 until view.childCount) print(view.getChildAt(i), indent)
        }
    }

    /**
     * Starts from android.R.id.content so only the activity's own layout is printed, not the
     * window decor.
     */
    private fun print(activity: Activity) {
        println("== ${activity.title}")
        print(activity.window.decorView.findViewById<View>(android.R.id.content))
    }

    @Test
    fun start() {
        val server = CustomerServerStub.start()
        val email = "ann@example.com"
        server.addCustomer(email).apply { firstName = "Ann"; lastName = "Lee"; defaultPhoneNumber = "81234567" }
        loadSettings("customer_server_url" to server.baseUrl())
        PreferenceHelper.setEncryptedStringPreference(Pref.username, email)
        PreferenceHelper.setEncryptedStringPreference(Pref.mfaToken, server.beginLogin(email))

        val intent = Intent(RuntimeEnvironment.getApplication(), VerificationActivity::class.java)
            .putExtra("activate_email", email).putExtra("is_sso_enabled", true).putExtra("is_login", true)
        val verification = Robolectric.buildActivity(VerificationActivity::class.java, intent).setup().get()
        print(verification)
        val code = server.currentCode(email)
        println("-- entering the code $code from the e-mail and submitting")
        verification.findViewById<EditText>(R.id.verification_code).setText(code)
        verification.findViewById<View>(R.id.verification_btn_submit).performClick()
        // The submit finishes off the main thread, so this waits until a dialog holding the
        // proceed button exists.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_proceed_updated_tnc) != null }
        println("== terms dialog")
        print(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_description_tnc).rootView)
        // The terms box is ticked first because proceed stays disabled until it is.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cb_tnc_accept).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_proceed_updated_tnc).performClick()
        waitUntil { verification.isFinishing }
        println("-- accepted: verification finished with result ${shadowOf(verification).resultCode} (RESULT_OK is -1)")

        val profile = Robolectric.buildActivity(ProfileSSOActivity::class.java).setup().get()
        waitUntil { profile.findViewById<TextView>(R.id.my_profile_edit_firstName_editField).text.isNotEmpty() }
        print(profile)
        server.stop()
    }
}
