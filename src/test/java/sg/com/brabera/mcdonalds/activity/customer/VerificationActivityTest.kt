/*
 * Exercises VerificationActivity, the one-time-code screen, against a CustomerServerStub started
 * fresh for each test with one customer. open stores the username and a new MFA token as
 * preferences, then launches the screen with the e-mail, SSO and login extras. submit fills in the
 * code and clicks the button. Server calls finish off the main thread, so tests wait with
 * waitUntil for a visible result: finishing, a started activity, a toast or an error text. The
 * terms dialog is off by default, and only the tests that need it turn it on.
 */
package sg.com.brabera.mcdonalds.activity.customer

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import customerserver.CustomerServerStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import sg.com.brabera.mcdonalds.R
import sg.com.brabera.mcdonalds.activity.home.MoreMenuActivity
import sg.com.brabera.mcdonalds.activity.privacy.ViewStaticPdpaPageActivity
import sg.com.brabera.mcdonalds.loadSettings
import sg.com.brabera.mcdonalds.util.ConfigKeys.Market
import sg.com.brabera.mcdonalds.util.PreferenceHelper
import sg.com.brabera.mcdonalds.util.PreferenceHelper.Pref
import sg.com.brabera.mcdonalds.waitUntil

/** The verification screen against the customer-server stand-in, as the sign-in flow opens it. */
@RunWith(RobolectricTestRunner::class)
class VerificationActivityTest {

    private val email = "ann@example.com"
    private lateinit var server: CustomerServerStub
    /**
     * A getter, so each use asks the server for the customer again rather than holding one
     * reference.
     */
    private val customer get() = server.customer(email)
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = CustomerServerStub.start()
        server.addCustomer(email)
        settings()
    }

    @After
    fun stopServer() = server.stop()

    /**
     * The terms dialog stays off unless the changes turn it on; later pairs replace earlier keys
     * in loadSettings.
     */
    private fun settings(vararg changes: Pair<String, Any?>) =
        loadSettings("customer_server_url" to server.baseUrl(), "sso_tnc_market_update_enabled" to false, *changes)

    private fun open(login: Boolean = true, sso: Boolean = true): VerificationActivity {
        PreferenceHelper.setEncryptedStringPreference(Pref.username, email)
        // Each open takes a new MFA token from the server's beginLogin, as the earlier sign-in
        // step would have stored it.
        PreferenceHelper.setEncryptedStringPreference(Pref.mfaToken, server.beginLogin(email))
        val intent = Intent(app, VerificationActivity::class.java)
            .putExtra("activate_email", email).putExtra("is_sso_enabled", sso).putExtra("is_login", login)
        return Robolectric.buildActivity(VerificationActivity::class.java, intent).setup().get()
    }

    private fun VerificationActivity.submit(code: String) {
        findViewById<EditText>(R.id.verification_code).setText(code)
        findViewById<View>(R.id.verification_btn_submit).performClick()
    }

    private fun VerificationActivity.codeError() = findViewById<TextView>(R.id.tv_code_error)

    /**
     * Robolectric removes the intent it returns, so the next call gives the following start or
     * null.
     */
    private fun VerificationActivity.nextStarted(): Intent? = shadowOf(this).nextStartedActivity

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** Signs in with the right code and waits for the terms dialog. */
    private fun termsDialog(vararg changes: Pair<String, Any?>): Pair<VerificationActivity, Dialog> {
        // Turns the dialog on here; extra changes such as a market come after it and win.
        settings("sso_tnc_market_update_enabled" to true, *changes)
        val activity = open()
        activity.submit(server.currentCode(email))
        // The code check finishes off the main thread, so this waits until a dialog holding the
        // proceed button is shown.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_proceed_updated_tnc) != null }
        return activity to ShadowDialog.getLatestDialog()
    }

    @Test
    fun opensWithTheEmailAndTheSignInTitle() {
        val login = open()
        assertEquals(email, login.findViewById<TextView>(R.id.tv_email).text.toString())
        assertEquals(app.getString(R.string.title_sign_in), login.title)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.resend_code_login).visibility)
        assertEquals(View.GONE, login.findViewById<View>(R.id.resend_code).visibility)

        val activation = open(login = false)
        assertEquals(View.VISIBLE, activation.findViewById<View>(R.id.resend_code).visibility)

        // The Taiwan market switches to the activation title even though the screen is opened for
        // login.
        settings("market_id" to Market.TAIWAN.id)
        assertEquals(app.getString(R.string.title_activation_title), open().title)
    }

    @Test
    fun rightCodeStoresTheTokensAndFinishesOk() {
        val activity = open()
        activity.submit(server.currentCode(email))
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(server.isTokenActive(PreferenceHelper.getEncryptedStringPreference(Pref.authToken)))
        assertTrue(PreferenceHelper.getEncryptedStringPreference(Pref.refreshToken).isNotEmpty())
    }

    @Test
    fun menuSubmitWithABlankCodeShowsItsError() {
        val activity = open()
        // A PopupMenu supplies a real Menu for the options menu to be created into, so the submit
        // item can be selected directly.
        val menu = PopupMenu(activity, null).menu
        activity.onCreateOptionsMenu(menu)
        activity.onOptionsItemSelected(menu.findItem(R.id.submit))
        assertEquals(View.VISIBLE, activity.codeError().visibility)
        assertEquals(app.getString(R.string.otp_text_body_2), activity.codeError().text.toString())
        // No failed try is counted, so the blank code is rejected before any server call.
        assertEquals(0, customer.failedTries)
    }

    @Test
    fun wrongCodeShowsTheInvalidCodeError() {
        val activity = open()
        activity.submit("x" + server.currentCode(email))
        waitUntil { activity.codeError().visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.error_invalid_otp), activity.codeError().text.toString())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun blockedAccountOpensAccountLockedOnSubmitAndOnResend() {
        val activity = open()
        // Blocking after opening means only the submit and resend calls meet the block.
        customer.blocked = true
        activity.submit(server.currentCode(email))
        waitUntil { activity.nextStarted()?.component?.className == AccountLockedActivity::class.java.name }

        // The first start was already taken by nextStarted, so this wait passes only when the
        // resend opens AccountLockedActivity again.
        activity.findViewById<View>(R.id.resend_code_login).performClick()
        waitUntil { activity.nextStarted()?.component?.className == AccountLockedActivity::class.java.name }
    }

    @Test
    fun resendStoresTheNewMfaTokenAndConfirms() {
        val activity = open()
        val oldToken = PreferenceHelper.getEncryptedStringPreference(Pref.mfaToken)
        activity.findViewById<View>(R.id.resend_code_login).performClick()
        waitUntil { toast() == app.getString(R.string.activate_resend_activation_code_successful) }
        // Resend replaces the stored MFA token, and a submit with the new current code still
        // succeeds.
        assertNotEquals(oldToken, PreferenceHelper.getEncryptedStringPreference(Pref.mfaToken))

        activity.submit(server.currentCode(email))
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun resendErrorIsToasted() {
        val activity = open()
        // An MFA token the server does not know makes the resend fail. performClick fires even
        // though this link is GONE on a login screen.
        PreferenceHelper.setEncryptedStringPreference(Pref.mfaToken, "unknown")
        activity.findViewById<View>(R.id.resend_code).performClick()
        waitUntil { toast() != null }
        assertNotEquals(app.getString(R.string.activate_resend_activation_code_successful), toast())
    }

    @Test
    fun termsAlreadyAcceptedFinishesOk() {
        settings("sso_tnc_market_update_enabled" to true)
        customer.termsConsent = true
        val activity = open()
        activity.submit(server.currentCode(email))
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun termsDialogOffersLoyaltyOnlyWhenNoConsentIsRecorded() {
        val (_, dialog) = termsDialog()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.ll_loyalty_checkbox).visibility)
        dialog.dismiss()

        // Setting profiling, even to false, records a consent, and the loyalty row is then hidden.
        customer.profiling = false
        val (_, again) = termsDialog()
        assertEquals(View.GONE, again.findViewById<View>(R.id.ll_loyalty_checkbox).visibility)
    }

    @Test
    fun proceedSendsTheTickedConsentsAndFinishesOk() {
        val (activity, dialog) = termsDialog()
        val proceed = dialog.findViewById<View>(R.id.btn_proceed_updated_tnc)
        // Proceed starts disabled and is enabled by ticking the terms box; the loyalty box is
        // optional.
        assertFalse(proceed.isEnabled)
        dialog.findViewById<View>(R.id.cb_tnc_accept).performClick()
        assertTrue(proceed.isEnabled)
        dialog.findViewById<View>(R.id.cb_loyalty_accept).performClick()
        proceed.performClick()
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(customer.termsConsent)
        assertEquals(true, customer.profiling)
        assertEquals(true, customer.loyalty)
    }

    /** The links of the view, in text order. */
    private fun links(view: TextView): List<ClickableSpan> {
        val text = view.text as Spanned
        // Sorted by start offset so the list follows the text rather than the order the spans were
        // added.
        return text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
    }

    /** Clicks each link of the view, in text order, and gives the titles of the pages they open. */
    private fun VerificationActivity.linkTitles(view: TextView): List<String?> = links(view).map {
        it.onClick(view)
        // Each click starts a page whose title travels in the AuditHeader extra; nextStarted
        // removes that start, so the next click's page is read next.
        nextStarted()!!.getStringExtra("AuditHeader")
    }

    @Test
    fun eachMarketsLinksOpenTheirPages() {
        // For each market, the link titles across the three text views in order. Singapore and
        // Cyprus repeat a title, so both order and duplicates count.
        val expected = mapOf(
            Market.SINGAPORE to listOf("Privacy Information", "Terms and Conditions", "Privacy Information", "PDPA Consent"),
            Market.CYPRUS to listOf("Privacy Policy", "Terms of Use", "Privacy Policy"),
            Market.TAIWAN to listOf("Privacy Policy", "Terms and Conditions", "Statement of Collection", "Loyalty Program"),
            Market.KOREA to listOf("Privacy Statement", "Terms and Conditions")
        )
        for ((market, titles) in expected) {
            val (activity, dialog) = termsDialog("market_id" to market.id)
            // A view whose text has no spans gives no titles, so a market can have fewer links
            // than views.
            val links = listOf(R.id.tv_description_tnc, R.id.tv_Terms_Condition, R.id.tv_loyalty_Condition)
                .flatMap { id -> dialog.findViewById<TextView>(id).let { if (it.text is Spanned) activity.linkTitles(it) else emptyList() } }
            assertEquals(market.name, titles, links)
            dialog.dismiss()
        }
    }

    @Test
    fun singaporesPdpaConsentLinkShowsTheShippedPage() {
        val (activity, dialog) = termsDialog("market_id" to Market.SINGAPORE.id)
        val view = dialog.findViewById<TextView>(R.id.tv_Terms_Condition)
        links(view).last().onClick(view)
        // The page is built from the started intent, then its WebView's last URL is mapped back to
        // an asset file so its HTML can be read.
        val page = Robolectric.buildActivity(ViewStaticPdpaPageActivity::class.java, activity.nextStarted()).setup().get()
        val url = shadowOf(page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView).lastLoadedUrl
        val html = app.assets.open(url.removePrefix("file:///android_asset/")).bufferedReader().readText()
        assertTrue(url, html.contains("<h1>PDPA Consent</h1>"))
    }

    @Test
    fun signMeOutEndsTheSessionAndOpensLogin() {
        val (activity, dialog) = termsDialog()
        val token = PreferenceHelper.getEncryptedStringPreference(Pref.authToken)
        dialog.findViewById<View>(R.id.tv_sign_me_out).performClick()
        waitUntil { activity.nextStarted()?.component?.className == MoreMenuActivity::class.java.name }
        assertFalse(server.isTokenActive(token))
        // Both stored tokens are cleared to empty strings, and the logged-out toast is shown.
        assertEquals("", PreferenceHelper.getEncryptedStringPreference(Pref.authToken))
        assertEquals("", PreferenceHelper.getEncryptedStringPreference(Pref.mfaToken))
        assertEquals(app.getString(R.string.log_out_successful), toast())
    }

    @Test
    fun backAndUpCancel() {
        val back = open()
        // Back and the up item each finish with RESULT_CANCELED; up is tried on a non-SSO screen.
        back.onBackPressed()
        assertTrue(back.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).resultCode)

        val up = open(sso = false)
        // A menu item with the id android.R.id.home is what the action bar's up arrow delivers.
        up.onOptionsItemSelected(PopupMenu(up, null).menu.add(0, android.R.id.home, 0, ""))
        assertTrue(up.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(up).resultCode)
    }
}
