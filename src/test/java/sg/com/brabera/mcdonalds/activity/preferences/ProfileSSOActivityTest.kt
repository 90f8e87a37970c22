/*
 * Exercises ProfileSSOActivity for a customer signed in on a fresh CustomerServerStub. The Before
 * step seeds the customer's name and number and stores a live auth token. open applies settings,
 * clears the session and waits until the first name field is filled. It keeps the controller so a
 * test can pause and resume the screen later. Tests change the customer or the market settings
 * before opening, then check field texts, box states, visibilities, started intents or the Tag
 * Manager data layer.
 */
package sg.com.brabera.mcdonalds.activity.preferences

import android.app.ActionBar
import android.app.Activity
import android.content.Intent
import android.text.InputFilter
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import com.google.android.gms.tagmanager.TagManager
import customerserver.CustomerServerStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import sg.com.brabera.mcdonalds.R
import sg.com.brabera.mcdonalds.activity.home.MoreMenuActivity
import sg.com.brabera.mcdonalds.activity.privacy.ViewStaticPdpaPageActivity
import sg.com.brabera.mcdonalds.app.Navigator
import sg.com.brabera.mcdonalds.loadSettings
import sg.com.brabera.mcdonalds.session.SessionManager
import sg.com.brabera.mcdonalds.util.ConfigKeys.AuditType
import sg.com.brabera.mcdonalds.util.ConfigKeys.Market
import sg.com.brabera.mcdonalds.util.PreferenceHelper
import sg.com.brabera.mcdonalds.util.PreferenceHelper.Pref
import sg.com.brabera.mcdonalds.waitUntil

/** The profile screen of a signed-in customer, against the customer-server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProfileSSOActivityTest {

    private val email = "ann.lee@example.com"
    private lateinit var server: CustomerServerStub
    /**
     * Kept from signIn so tests can change the customer the server answers with.
     */
    private lateinit var customer: CustomerServerStub.Customer
    /**
     * Set by open so a test can pause and resume the same screen.
     */
    private lateinit var controller: ActivityController<ProfileSSOActivity>
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        server = CustomerServerStub.start()
        customer = server.addCustomer(email).apply { firstName = "Ann"; lastName = "Lee"; defaultPhoneNumber = "81234567" }
        settings()
        // The token comes from the server's signIn, so the profile load succeeds unless a test
        // replaces it.
        PreferenceHelper.setEncryptedStringPreference(Pref.authToken, server.signIn(email))
    }

    @After
    fun stopServer() = server.stop()

    private fun settings(vararg changes: Pair<String, Any?>) =
        loadSettings("customer_server_url" to server.baseUrl(), *changes)

    /** Opens the screen on a fresh session and waits until the profile has filled the fields. */
    private fun open(vararg changes: Pair<String, Any?>): ProfileSSOActivity {
        settings(*changes)
        // Clears session state left by an earlier open in the same test before the screen loads.
        SessionManager.getInstance().clearSession()
        controller = Robolectric.buildActivity(ProfileSSOActivity::class.java).setup()
        val activity = controller.get()
        // The load finishes off the main thread; a filled first name shows the profile has
        // arrived.
        waitUntil { activity.text(R.id.my_profile_edit_firstName_editField).isNotEmpty() }
        return activity
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.box(id: Int) = findViewById<CheckBox>(id)
    private fun Activity.visibility(id: Int) = findViewById<View>(id).visibility
    private fun Activity.nextStarted(): Intent? = shadowOf(this).nextStartedActivity
    /**
     * Tag Manager's data layer, where the screen pushes its analytics values.
     */
    private fun dataLayer() = TagManager.getInstance(app).dataLayer

    @Test
    fun opensWithTitleBackArrowAndTheScreenEvent() {
        val activity = open("google_tag_manager_enabled" to true)
        assertEquals(app.getString(R.string.title_activity_profile), activity.actionBar!!.title.toString())
        // DISPLAY_HOME_AS_UP must be among the set display-option bits, so the up arrow shows.
        assertTrue(activity.actionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        assertEquals("openScreen", dataLayer().get("event"))
        assertEquals("ProfileSSOScreen", dataLayer().get("screenName"))
        assertEquals("logged in", dataLayer().get("loginStatus"))
    }

    @Test
    fun southAfricaAndLebanonShowTheProfileChangeHours() {
        val hours = open("market_id" to Market.SOUTH_AFRICA.id, "sso_profile_change_time" to "24")
        assertEquals(app.getString(R.string.str_profile_hours_za, "24"), hours.text(R.id.txt_hours))
        // Settings are reloaded from the file on each open, so the 24 does not carry over; with
        // the file's own value the one-hour text shows.
        val unset = open("market_id" to Market.LEBANON.id)
        assertEquals(app.getString(R.string.str_profile_one_hour_za), unset.text(R.id.txt_hours))
    }

    @Test
    fun resumeFillsTheFieldsAndConsentBoxes() {
        customer.emailConsent = true
        val activity = open("mobile_sso_enabled" to false)
        // The e-mail box is awaited on its own, after the fields that open already waited for.
        waitUntil { activity.box(R.id.receivePromotions_email_checkbox).isChecked }
        assertEquals("Ann", activity.text(R.id.my_profile_edit_firstName_editField))
        assertEquals("Lee", activity.text(R.id.my_profile_edit_LastName_editField))
        assertEquals(email, activity.text(R.id.my_profile_edit_email_editField))
        assertEquals("81234567", activity.text(R.id.my_profile_edit_contactNumber_editField))
        // With mobile_sso_enabled off the SMS box is shown, unticked because no SMS consent was
        // set.
        assertEquals(View.VISIBLE, activity.visibility(R.id.receivePromotions_sms_checkbox))
        assertFalse(activity.box(R.id.receivePromotions_sms_checkbox).isChecked)
    }

    @Test
    fun dataProtectionMasksNamesAndEmail() {
        customer.firstName = "Alexander"
        customer.lastName = "Jo"
        val activity = open("data_protection_enabled" to true)
        // Names keep their first and last letters with one star per hidden letter: Alexander
        // becomes A, seven stars, r, and the two-letter Jo keeps only J. The e-mail keeps the
        // local part and .com and masks the domain name, leaving le at its end here.
        assertEquals("A*****r", activity.text(R.id.my_profile_edit_firstName_editField))
        assertEquals("J*", activity.text(R.id.my_profile_edit_LastName_editField))
        assertEquals("ann.lee@*****le.com", activity.text(R.id.my_profile_edit_email_editField))

        customer.firstName = "Anna"
        customer.lastName = "L"
        customer.email = "ab@xy.com"
        val short = open("data_protection_enabled" to true)
        // Short cases: Anna keeps A and a around two stars, a one-letter name is unchanged, and
        // the two-letter domain xy becomes two stars.
        assertEquals("A**a", short.text(R.id.my_profile_edit_firstName_editField))
        assertEquals("L", short.text(R.id.my_profile_edit_LastName_editField))
        assertEquals("ab@**.com", short.text(R.id.my_profile_edit_email_editField))
    }

    @Test
    fun cyprusShowsTheNumberAfterItsPrefixWithAShorterLimit() {
        // The stored number starts with 00357. Only the eight digits after it are shown, and with
        // phoneNo_length_max at 13 the field allows 8 characters.
        customer.defaultPhoneNumber = "0035712345678"
        val activity = open("market_id" to Market.CYPRUS.id, "phoneNo_length_max" to 13)
        val phone = activity.findViewById<EditText>(R.id.my_profile_edit_contactNumber_editField)
        assertEquals("12345678", phone.text.toString())
        assertEquals(8, (phone.filters.single() as InputFilter.LengthFilter).max)
        val name = activity.findViewById<EditText>(R.id.my_profile_edit_firstName_editField)
        assertTrue("room for the prefix", phone.compoundPaddingLeft > name.compoundPaddingLeft)
    }

    @Test
    fun cyprusGdprOptInsFollowTheConfiguredIds() {
        // Ids 1, 2 and 7 are opted in; 7 counts only because gdpr_option_show_adveritisement_id is
        // set to it. The Cyprus GDPR page replaces the e-mail promotions box.
        customer.optins[1] = true
        customer.optins[2] = true
        customer.optins[7] = true
        val activity = open("market_id" to Market.CYPRUS.id, "m4d_android_user_gdpr_enabled" to true, "gdpr_option_show_adveritisement_id" to 7)
        assertEquals(View.VISIBLE, activity.visibility(R.id.registerPage2CY))
        assertTrue(activity.box(R.id.register_edit_personal).isChecked)
        assertTrue(activity.box(R.id.register_edit_receivePromotional).isChecked)
        assertTrue(activity.box(R.id.register_edit_personalized).isChecked)
        assertEquals(View.GONE, activity.visibility(R.id.receivePromotions_email_checkbox))
    }

    @Test
    fun minimumAgeBoxIsTickedInRiyadhAndMalaysiaOnly() {
        assertTrue(open("market_id" to Market.RIYADH.id).box(R.id.agree_text_min_age_checkbox).isChecked)
        assertTrue(open("market_id" to Market.MALAYSIA.id).box(R.id.agree_text_min_age_checkbox).isChecked)
        // The market from the settings file as shipped leaves the box unticked.
        assertFalse(open().box(R.id.agree_text_min_age_checkbox).isChecked)
    }

    /**
     * The six Korea personal-data boxes that register_agree_constent ticks and unticks as a group.
     */
    private val personalData = listOf(
        R.id.register_agree_constent_personal_data, R.id.register_agree_constent_personal_data2,
        R.id.register_agree_constent_personal_data_handling, R.id.register_agree_constent_personal_data_3rd_party,
        R.id.register_agree_constent_personal_data_3rd_party2, R.id.register_agree_constent_personal_data_oversea
    )

    @Test
    fun koreaTicksTheConsentsOfTheContentRevisions() {
        // With every AuditType name as a content revision, every Korea box is ticked, including
        // the group and check-all boxes.
        AuditType.values().forEach { customer.contentRevisions.add(it.name) }
        val all = open("market_id" to Market.KOREA.id)
        assertEquals(View.VISIBLE, all.visibility(R.id.page2forkorea))
        (personalData + R.id.register_agree_tnc + R.id.register_minage + R.id.register_receivePromotions)
            .forEach { assertTrue(all.box(it).isChecked) }
        assertTrue(all.box(R.id.register_agree_constent).isChecked)
        assertTrue(all.box(R.id.register_checkalltnp).isChecked)

        // Without the overseas revision, the group and check-all boxes are unticked while the
        // first personal-data box stays ticked.
        customer.contentRevisions.remove(AuditType.PERSONAL_DATA_OVERSEAS_OPT.name)
        val partly = open("market_id" to Market.KOREA.id)
        assertFalse(partly.box(R.id.register_agree_constent).isChecked)
        assertFalse(partly.box(R.id.register_checkalltnp).isChecked)
        assertTrue(partly.box(R.id.register_agree_constent_personal_data).isChecked)
    }

    @Test
    fun koreaBoxesTickedByTheLoadUntickAtOnce() {
        AuditType.values().forEach { customer.contentRevisions.add(it.name) }
        val all = open("market_id" to Market.KOREA.id)
        // One click on check-all clears every box the load ticked.
        all.box(R.id.register_checkalltnp).performClick()
        (personalData + R.id.register_agree_constent + R.id.register_agree_tnc + R.id.register_minage)
            .forEach { assertFalse(all.box(it).isChecked) }

        // With the terms revision removed, a click on the group box alone clears the six
        // personal-data boxes.
        customer.contentRevisions.remove(AuditType.TERMS_AND_CONDITIONS.name)
        val group = open("market_id" to Market.KOREA.id)
        group.box(R.id.register_agree_constent).performClick()
        personalData.forEach { assertFalse(group.box(it).isChecked) }
    }

    @Test
    fun koreaCheckAllGroupAndSingleBoxesActOnEachOther() {
        val activity = open("market_id" to Market.KOREA.id)
        // Starting with nothing ticked, check-all ticks the group, the six boxes and the
        // minimum-age box.
        activity.box(R.id.register_checkalltnp).performClick()
        (personalData + R.id.register_agree_constent + R.id.register_minage).forEach { assertTrue(activity.box(it).isChecked) }

        // Unticking one personal-data box clears both the group box and check-all.
        activity.box(R.id.register_agree_constent_personal_data_handling).performClick()
        assertFalse(activity.box(R.id.register_agree_constent).isChecked)
        assertFalse(activity.box(R.id.register_checkalltnp).isChecked)

        activity.box(R.id.register_agree_constent).performClick()
        personalData.forEach { assertTrue(activity.box(it).isChecked) }

        // Unticking minimum age clears check-all but leaves the group ticked, since that box is
        // outside the group.
        activity.box(R.id.register_minage).performClick()
        assertFalse(activity.box(R.id.register_checkalltnp).isChecked)
        assertTrue(activity.box(R.id.register_agree_constent).isChecked)
    }

    @Test
    fun koreaDetailsExpandAndCollapse() {
        val activity = open("market_id" to Market.KOREA.id)
        // Expand shows the details and hides itself; collapse reverses both.
        activity.findViewById<View>(R.id.reusable_korea_constent_imagebutton_expand).performClick()
        assertEquals(View.VISIBLE, activity.visibility(R.id.hideorshowconstentdetails))
        assertEquals(View.GONE, activity.visibility(R.id.reusable_korea_constent_imagebutton_expand))
        activity.findViewById<View>(R.id.reusable_korea_constent_imagebutton_collapse).performClick()
        assertEquals(View.GONE, activity.visibility(R.id.hideorshowconstentdetails))
        assertEquals(View.VISIBLE, activity.visibility(R.id.reusable_korea_constent_imagebutton_expand))
    }

    @Test
    fun koreaLinksOpenThePdpaPageWithTheirUrls() {
        val activity = open("market_id" to Market.KOREA.id)
        val links = mapOf(
            R.id.register_agree_tnc_link to R.string.text_agree_tnp_tnc_link_url,
            R.id.register_agree_constent_personal_data_link to R.string.text_agree_tnp_constent_personal_data_link_url,
            R.id.register_agree_constent_personal_data_link2 to R.string.text_agree_tnp_constent_personal_data_link_url_optional,
            R.id.register_agree_constent_personal_data_handling_link to R.string.text_agree_tnp_constent_personal_data_handling_link_url,
            R.id.register_agree_constent_personal_data_3rd_party_link to R.string.text_agree_tnp_constent_personal_data_3rd_party_link_url,
            R.id.register_agree_constent_personal_data_3rd_party_link2 to R.string.text_agree_tnp_constent_personal_data_3rd_party_link_url_optional,
            R.id.register_agree_constent_personal_data_oversea_link to R.string.text_agree_tnp_constent_personal_data_oversea_link_url
        )
        // Each link starts ViewStaticPdpaPageActivity with its URL in the Url extra; nextStarted
        // removes each start, so every pass reads its own.
        for ((link, url) in links) {
            activity.findViewById<View>(link).performClick()
            val page = activity.nextStarted()!!
            assertEquals(ViewStaticPdpaPageActivity::class.java.name, page.component!!.className)
            assertEquals(app.getString(url), page.getStringExtra("Url"))
        }
    }

    @Test
    fun pdpaFragmentGetsTheNumberAndFlags() {
        // Authorization and SMS are set and voice is not; the PDPA section also shows the profile
        // number.
        customer.pdpaAuthorization = true
        customer.pdpaSms = true
        val activity = open("pdpa_enabled" to true)
        assertEquals("81234567", activity.text(R.id.pdpa_phone_number))
        assertTrue(activity.box(R.id.pdpa_authorization).isChecked)
        assertFalse(activity.box(R.id.pdpa_voice).isChecked)
        assertTrue(activity.box(R.id.pdpa_sms).isChecked)
        assertEquals(View.GONE, activity.visibility(R.id.my_profile_pdpa))

        // Editing the profile number is copied into the PDPA number at once, without a reload.
        activity.findViewById<EditText>(R.id.my_profile_edit_contactNumber_editField).setText("87654321")
        assertEquals("87654321", activity.text(R.id.pdpa_phone_number))
    }

    @Test
    fun authFailureSignsOutToTheMoreMenu() {
        // The server rejects this token. The screen is built directly rather than through open,
        // because its fields never fill.
        PreferenceHelper.setEncryptedStringPreference(Pref.authToken, "ended")
        settings()
        val activity = Robolectric.buildActivity(ProfileSSOActivity::class.java).setup().get()
        waitUntil { activity.isFinishing }
        val menu = activity.nextStarted()!!
        assertEquals(MoreMenuActivity::class.java.name, menu.component!!.className)
        assertTrue(menu.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertEquals("", PreferenceHelper.getEncryptedStringPreference(Pref.authToken))
    }

    @Test
    fun otherLoadErrorsAreToasted() {
        // With the server stopped, the load fails without an auth rejection, so the screen stays
        // open and only shows a toast.
        server.stop()
        val activity = Robolectric.buildActivity(ProfileSSOActivity::class.java).setup().get()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertFalse(activity.isFinishing)
        assertNull(activity.nextStarted())
    }

    @Test
    fun updateProfileLinkOpensTheEditorAndReloadsOnReturn() {
        val activity = open()
        // Resuming before visiting the editor does not reload: after half a second of looper
        // pumping the server's new name is still not shown.
        controller.pause().resume()
        customer.firstName = "Annie"
        controller.pause().resume()
        val later = System.currentTimeMillis() + 500
        waitUntil { System.currentTimeMillis() > later }
        assertEquals("Ann", activity.text(R.id.my_profile_edit_firstName_editField))

        activity.findViewById<View>(R.id.update_profile_link_text).performClick()
        // After the editor link has been used, the next resume reloads the profile and shows the
        // new name.
        assertEquals(ProfileEditSSOActivity::class.java.name, activity.nextStarted()!!.component!!.className)
        controller.pause().resume()
        waitUntil { activity.text(R.id.my_profile_edit_firstName_editField) == "Annie" }
    }

    @Test
    fun disclaimerOpensThePrivacyPolicyPage() {
        val activity = open()
        activity.findViewById<View>(R.id.my_profile_disclaimer_message).performClick()
        val page = activity.nextStarted()!!
        assertEquals(ViewStaticPdpaPageActivity::class.java.name, page.component!!.className)
        assertEquals(app.getString(R.string.description_tnc_privacy_policy_text), page.getStringExtra("AuditHeader"))
    }

    @Test
    fun backAndUpGoBackByTheContactDetailsWithGlobalAlignment() {
        // With global alignment, a missing phone or e-mail makes back or up return
        // RESULT_MISSING_CONTACT. With both present back cancels, and without the setting back
        // simply finishes.
        customer.defaultPhoneNumber = ""
        val missing = open("global_alignment_enabled" to true)
        missing.onBackPressed()
        assertEquals(Navigator.RESULT_MISSING_CONTACT, shadowOf(missing).resultCode)

        customer.defaultPhoneNumber = "81234567"
        customer.email = ""
        val noEmail = open("global_alignment_enabled" to true)
        noEmail.onOptionsItemSelected(PopupMenu(noEmail, null).menu.add(0, android.R.id.home, 0, ""))
        assertEquals(Navigator.RESULT_MISSING_CONTACT, shadowOf(noEmail).resultCode)

        customer.email = email
        val complete = open("global_alignment_enabled" to true)
        complete.onBackPressed()
        assertTrue(complete.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(complete).resultCode)

        val plain = open()
        plain.onBackPressed()
        assertTrue(plain.isFinishing)
    }

    @Test
    fun contentGroupIsPushedOnResume() {
        // With content group tracking on, the resume pushes a content group and an event but no
        // screenName.
        open("google_tag_manager_enabled" to true, "content_group_tracking_enabled" to true)
        assertEquals("My Profile", dataLayer().get("contentGroup"))
        assertNotNull(dataLayer().get("event"))
        assertNull(dataLayer().get("screenName"))
    }
}
