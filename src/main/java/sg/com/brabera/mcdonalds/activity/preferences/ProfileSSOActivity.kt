/*
 * Shows the signed-in customer's profile as form fields, with per-market masking, phone prefixing
 * and consent checkboxes, and routes the user to the edit screen or back out. On each resume it
 * asks ConsentViewModel for consent data and, when flagged, asks ProfileViewModel for the profile.
 * Both observers end in populateProfileFields, which reads the customer from UserSession rather
 * than from the emitted resource. The Korea consent panel keeps two flags, allConsentsChecked and
 * consentsChecked, in step with the "check all" and group checkboxes, and its click handlers
 * update boxes and flags together. With global alignment enabled, leaving the screen goes through
 * Navigator; otherwise the activity simply finishes.
 */
package sg.com.brabera.mcdonalds.activity.preferences

import android.app.ActionBar
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.InputFilter
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.tagmanager.DataLayer
import com.google.android.gms.tagmanager.TagManager
import common.state.Resource
import sg.com.brabera.mcdonalds.R
import sg.com.brabera.mcdonalds.activity.home.MoreMenuActivity
import sg.com.brabera.mcdonalds.activity.privacy.PdpaFragment
import sg.com.brabera.mcdonalds.activity.privacy.ViewStaticPdpaPageActivity
import sg.com.brabera.mcdonalds.app.BaseActivity
import sg.com.brabera.mcdonalds.app.Navigator
import sg.com.brabera.mcdonalds.config.AppConfig
import sg.com.brabera.mcdonalds.core.UserSession
import sg.com.brabera.mcdonalds.service.ServiceException
import sg.com.brabera.mcdonalds.session.SessionManager
import sg.com.brabera.mcdonalds.util.Analytics
import sg.com.brabera.mcdonalds.util.AppLogger
import sg.com.brabera.mcdonalds.util.CheckBoxCustomFont
import sg.com.brabera.mcdonalds.util.ConfigKeys
import sg.com.brabera.mcdonalds.util.DialogHelper
import sg.com.brabera.mcdonalds.util.EditTextCustomFont
import sg.com.brabera.mcdonalds.util.PreferenceHelper
import sg.com.brabera.mcdonalds.util.StringUtils
import sg.com.brabera.mcdonalds.util.TextViewCustomFont
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo
import sg.com.brabera.wos.rests.v2.data.response.customer.ConsentResultResponse

/**
 * Overrides BaseActivity's onCreated and onResumed hooks. The layout and view models are set up in
 * onCreated, so no view lookup or observer may run before it.
 */
class ProfileSSOActivity : BaseActivity() {

    /**
     * Phone number as stored on the customer record. The PDPA fragment is given this number when
     * the number read back from the field is empty.
     */
    private var savedPhoneNumber: String? = null
    /**
     * Phone number read back from the contact field, with the Cyprus prefix put back in front for
     * that market; handed to the PDPA fragment.
     */
    private var currentPhoneNumber: String? = null
    /**
     * Read from config in onCreated. When true, each population fills the PDPA fragment,
     * re-attaches the phone watcher and then hides the PDPA views.
     */
    private var pdpaEnabled: Boolean = false
    /**
     * Mirrors the Korea "check all" box. toggleAllConsents flips it, a load with all nine
     * recognised revisions sets it, and any handler whose box gets unticked clears it.
     */
    private var allConsentsChecked = false
    /**
     * Mirrors the Korea personal-data group box. onConsentGroupClicked flips this flag instead of
     * reading the box, so every path that ticks or unticks the group box must also set the flag.
     */
    private var consentsChecked = false
    /**
     * Watcher currently attached to the contact field, kept so the next population can detach it
     * before adding a new one.
     */
    private var phoneNumberWatcher: PhoneNumberTextWatcher? = null
    /**
     * Email consent from the last consent response. When true, populateProfileFields ticks the
     * email promotions box after resetting it.
     */
    private var emailConsent: Boolean = false
    /**
     * SMS consent from the last consent response, applied to the SMS promotions box the same way
     * as the email flag.
     */
    private var smsConsent: Boolean = false

    /**
     * Indicates whether or not the Actionbar back button should reroute
     * the user to other parts of the application, or allow them to
     * go back as per normal.
     */
    private var globalAlignmentEnabled: Boolean = false

    /**
     * Holds a reference to the active progress dialog,
     * displayed over the screen when an asynchronous
     * task/call is active.
     */
    private lateinit var progressDialog: ProgressDialog

    /**
     * Holds a reference to the [ProfileViewModel] that dictates
     * profile related-logic, as well as guiding the behaviour of this
     * activity.
     */
    private lateinit var profileViewModel: ProfileViewModel

    /**
     * Supplies consent data. Its state is observed in observeConsentState, and onResumed reloads
     * it on every resume.
     */
    private lateinit var consentViewModel: ConsentViewModel

    /**
     * Starts true so the first resume loads the profile. onResumed clears it after one use and
     * onUpdateProfileClicked sets it again, so the profile reloads only on the first resume and on
     * the resume after the edit screen.
     */
    private var shouldRefresh: Boolean = true

    /**
     * Does nothing unless GDPR is enabled in config. Otherwise it shows the Cyprus opt-in panel,
     * hides both promotions boxes, and sets each of the three opt-in boxes from the customer
     * opt-in whose id matches that box's configured id. A null opt-in list, a null configured id
     * or an opt-in with no matching id leaves the boxes unchanged.
     */
    private fun applyGdprOptins(customerInfo: CustomerInfo) {
        // GDPR OPTINS
        if (AppConfig.getBoolean(ConfigKeys.Key.m4d_android_user_gdpr_enabled)) {
            findViewById<LinearLayout>(R.id.registerPage2CY).visibility = View.VISIBLE
            findViewById<CheckBoxCustomFont>(R.id.receivePromotions_email_checkbox).visibility = View.GONE
            findViewById<CheckBoxCustomFont>(R.id.receivePromotions_sms_checkbox).visibility = View.GONE
            val personalizedData = findViewById<CheckBox>(R.id.register_edit_personal)
            val personalizedOffer = findViewById<CheckBox>(R.id.register_edit_receivePromotional)
            val personalizedAdv = findViewById<CheckBox>(R.id.register_edit_personalized)
            val optionPersonalizedData = AppConfig.getInteger(ConfigKeys.Key.gdpr_option_personal_data_usage_id)
            val optionPersonalizedOffer = AppConfig.getInteger(ConfigKeys.Key.gdpr_option_receive_offer_id)
            val optionPersonalizedAdv = AppConfig.getInteger(ConfigKeys.Key.gdpr_option_show_adveritisement_id)
            val customerOptins = customerInfo.customerOptin
            // The else-if chain gives each opt-in to at most one box. If two configured ids are
            // equal, only the earlier branch receives the value.
            customerOptins?.forEach { optin ->
                if(optionPersonalizedData != null && optin.optinId == optionPersonalizedData){
                    personalizedData.isChecked = optin.isOptedin
                }else if(optionPersonalizedOffer != null && optin.optinId == optionPersonalizedOffer){
                    personalizedOffer.isChecked = optin.isOptedin
                }else if(optionPersonalizedAdv != null && optin.optinId == optionPersonalizedAdv){
                    personalizedAdv.isChecked = optin.isOptedin
                }
            }
        }
    }

    /**
     * Makes the disclaimer text open the privacy policy page. This runs on every population, so
     * the listener is replaced each time rather than added twice.
     */
    private fun bindDisclaimerLink() {
        val disclaimerLink = findViewById<TextView>(R.id.my_profile_disclaimer_message)
        disclaimerLink.setOnClickListener { view -> openPrivacyPolicyPage(this@ProfileSSOActivity, view) }
    }

    /**
     * Finds the first configured page whose description contains the localized privacy-policy
     * text, matched case-sensitively, and opens it by its page code. If no page matches, the click
     * does nothing.
     */
    private fun openPrivacyPolicyPage(
        profileView: ProfileSSOActivity,
        disclaimerLink: View
    ) {
        val pages = AppConfig.getInstance().pages
        val privacyRes = profileView.resources.getString(R.string.description_tnc_privacy_policy_text)
        pages
            .firstOrNull { it.description.contains(privacyRes, false) }
            ?.let {
                Navigator.openPage(profileView, it.pageCode)
            }
    }

    /**
     * Builds the Korea consent panel: shows it, renders the link labels with a mandatory marker,
     * and attaches listeners that open each consent document or update the checkbox state. The
     * caller runs this on every Korea population, so texts and listeners are reset each time and
     * the ticked states are applied afterwards.
     */
    private fun setupConsentLinks() {
        findViewById<LinearLayout>(R.id.page2forkorea).visibility = View.VISIBLE
        val tncLink = findViewById<TextView>(R.id.register_agree_tnc_link)
        // Each mandatory label is HTML that Html.fromHtml turns into styled text: the link text
        // underlined in the link colour, then a space and the mandatory symbol in bold in the
        // error colour.
        tncLink.text = Html.fromHtml(
            "<u><font color=" + resources.getColor(R.color.text_link) + ">" + resources.getString(R.string.text_agree_tnp_tnc_link) +
                    "</font></u> <b><font color=" + resources.getColor(R.color.advance_order_maintainance_error_colour) + ">" + resources.getString(R.string.text_agree_tnp_mandatory_simbol) + "</font></b>"
        )
        val profileView = this@ProfileSSOActivity
        tncLink.setOnClickListener { consent ->  openTncLink(profileView,consent) }
        val personalDataLink = findViewById<TextView>(R.id.register_agree_constent_personal_data_link)
        personalDataLink.text = Html.fromHtml(
            "<u><font color=" + resources.getColor(R.color.text_link) + ">" + resources.getString(R.string.text_agree_tnp_constent_personal_data_link) +
                    "</font></u> <b><font color=" + resources.getColor(R.color.advance_order_maintainance_error_colour) + ">" + resources.getString(R.string.text_agree_tnp_mandatory_simbol) + "</font></b>"
        )
        personalDataLink.setOnClickListener { consent ->  openPersonalDataLink(profileView, consent) }
        // The optional personal-data, data-handling, optional third-party and overseas labels keep
        // their layout text; only a click listener is added.
        findViewById<TextView>(R.id.register_agree_constent_personal_data_link2)
            .setOnClickListener { openPersonalDataOptionalLink(profileView, it) }
        findViewById<TextView>(R.id.register_agree_constent_personal_data_handling_link)
            .setOnClickListener { openDataHandlingLink(profileView, it) }

        val thirdPartyLink = findViewById<TextView>(R.id.register_agree_constent_personal_data_3rd_party_link)
        thirdPartyLink.text = Html.fromHtml(
            "<u><font color=" + resources.getColor(R.color.text_link) + ">" + resources.getString(R.string.text_agree_tnp_constent_personal_data_3rd_party_link) +
                    "</font></u> <b><font color=" + resources.getColor(R.color.advance_order_maintainance_error_colour) + ">" + resources.getString(R.string.text_agree_tnp_mandatory_simbol) + "</font></b>"
        )
        thirdPartyLink.setOnClickListener { consent -> openThirdPartyLink(profileView, consent) }
        findViewById<TextView>(R.id.register_agree_constent_personal_data_3rd_party_link2)
            .setOnClickListener { openThirdPartyOptionalLink(profileView, it) }
        findViewById<TextView>(R.id.register_agree_constent_personal_data_oversea_link)
            .setOnClickListener { openOverseasLink(profileView, it) }
        // The minimum-age text gets the mandatory marker but is drawn in black instead of link
        // styling, and gets no click listener.
        findViewById<TextView>(R.id.register_minage_text).text = Html.fromHtml(
            "<font color=" + resources.getColor(R.color.black) + ">" + resources.getString(R.string.text_min_age) +
                    "</font> <b><font color=" + resources.getColor(R.color.advance_order_maintainance_error_colour) + ">" + resources.getString(R.string.text_agree_tnp_mandatory_simbol) + "</font></b>"
        )
        // Legend line that explains the mandatory symbol. Both the symbol and the explanation are
        // drawn in the error colour.
        findViewById<TextView>(R.id.register_mandatory_text).text = Html.fromHtml(
            "<b><font color=" + resources.getColor(R.color.advance_order_maintainance_error_colour) + ">" +
                    resources.getString(R.string.text_agree_tnp_mandatory_simbol) + " </font></b><font color=" + resources.getColor(R.color.advance_order_maintainance_error_colour) + ">" +
                    resources.getString(R.string.text_agree_tnp_mandatory_text) + "</font>"
        )

        // The "check all" box flips both flags and sets all eleven boxes through
        // toggleAllConsents.
        val cbAll = findViewById<CheckBox>(R.id.register_checkalltnp)
        cbAll.setOnClickListener { view -> toggleAllConsents(profileView,view) }

        val cbConstent = findViewById<CheckBox>(R.id.register_agree_constent)
        // The group box ticks or unticks itself together with the six personal-data boxes.
        cbConstent.setOnClickListener { view -> onConsentGroupClicked(profileView,cbConstent,cbAll,view) }

        val cbTnc = findViewById<CheckBox>(R.id.register_agree_tnc)
        // Terms, minimum age and promotions are outside the group, so unticking one of them clears
        // only the "check all" box.
        cbTnc.setOnClickListener { view -> onAgreeTncClicked(cbTnc, cbAll,profileView,view) }

        // Personal data consent (mandatory)
        val cbPersonalData = findViewById<CheckBox>(R.id.register_agree_constent_personal_data)
        // Each personal-data child, mandatory or optional, clears both parent boxes and both flags
        // when it is unticked. Ticking a child never re-ticks either parent.
        cbPersonalData.setOnClickListener { view ->  onPersonalDataClicked(cbPersonalData, cbAll, cbConstent,profileView,view) }

        // Personal data consent (optional)
        val cbPersonalDataOpt = findViewById<CheckBox>(R.id.register_agree_constent_personal_data2)
        cbPersonalDataOpt.setOnClickListener { view ->  onPersonalDataOptClicked(cbPersonalDataOpt,cbAll,cbConstent,profileView,view) }

        // Personal data handling
        val cbDataHandling = findViewById<CheckBox>(R.id.register_agree_constent_personal_data_handling)
        cbDataHandling.setOnClickListener { view ->  onDataHandlingClicked(cbDataHandling,cbAll,cbConstent,profileView,view) }

        // Third party provisions (mandatory)
        val cbThirdParty = findViewById<CheckBox>(R.id.register_agree_constent_personal_data_3rd_party)
        cbThirdParty.setOnClickListener { view ->  onThirdPartyClicked(cbThirdParty,cbAll,cbConstent,profileView,view) }

        // Third party provisions (optional)
        val cbThirdPartyOpt = findViewById<CheckBox>(R.id.register_agree_constent_personal_data_3rd_party2)
        cbThirdPartyOpt.setOnClickListener { view ->  onThirdPartyOptClicked(cbThirdPartyOpt,cbAll,cbConstent,profileView,view) }

        // Overseas transfer (optional)
        val cbOverseas = findViewById<CheckBox>(R.id.register_agree_constent_personal_data_oversea)
        cbOverseas.setOnClickListener { view ->  onOverseasClicked(cbOverseas,cbAll,cbConstent,profileView,view) }

        // Minimum age
        val cbMinAge = findViewById<CheckBox>(R.id.register_minage)
        cbMinAge.setOnClickListener { view -> onMinAgeClicked(cbMinAge,cbAll,profileView,view) }

        // Promotions
        val cbPromotions = findViewById<CheckBox>(R.id.register_receivePromotions)
        cbPromotions.setOnClickListener { view ->  onReceivePromotionsClicked(cbPromotions,cbAll,profileView,view) }

        // The two buttons swap visibility so only one of them shows at a time, and each one shows
        // or hides the details panel.
        val expandImage = findViewById<ImageButton>(R.id.reusable_korea_constent_imagebutton_expand)
        val collapseImage = findViewById<ImageButton>(R.id.reusable_korea_constent_imagebutton_collapse)
        expandImage.setOnClickListener { view ->  expandConsentDetails(profileView,expandImage,collapseImage,view) }
        collapseImage.setOnClickListener { view ->  collapseConsentDetails(profileView,expandImage, collapseImage,view) }
    }

    /**
     * Opens the optional personal-data document. It uses the optional URL but the same header
     * string as the mandatory personal-data link.
     */
    private fun openPersonalDataOptionalLink(
        profileView: ProfileSSOActivity,
        view: View?
    ) {
        profileView.openStaticPdpaPage(
            "KoreaConsent",
            profileView.resources.getString(R.string.text_agree_tnp_constent_personal_data_link_url_optional),
            profileView.resources.getString(R.string.text_agree_tnp_constent_personal_data_link)
        )
    }

    /**
     * Opens the data-handling document under the KoreaConsent audit type, with its own URL and
     * header strings.
     */
    private fun openDataHandlingLink(
        profileView: ProfileSSOActivity,
        view: View?
    ) {
        profileView.openStaticPdpaPage(
            "KoreaConsent",
            profileView.resources.getString(R.string.text_agree_tnp_constent_personal_data_handling_link_url),
            profileView.resources.getString(R.string.text_agree_tnp_constent_personal_data_handling_link)
        )
    }

    /**
     * Opens the mandatory third-party document with its URL and header strings.
     */
    private fun openThirdPartyLink(
        profileView: ProfileSSOActivity,
        consent: View?
    ) {
        profileView.openStaticPdpaPage(
            "KoreaConsent",
            profileView.resources.getString(R.string.text_agree_tnp_constent_personal_data_3rd_party_link_url),
            profileView.resources.getString(R.string.text_agree_tnp_constent_personal_data_3rd_party_link)
        )
    }

    /**
     * Opens the optional third-party document. It uses the optional URL with the mandatory
     * third-party header.
     */
    private fun openThirdPartyOptionalLink(
        profileView: ProfileSSOActivity,
        view: View?
    ) {
        profileView.openStaticPdpaPage(
            "KoreaConsent",
            profileView.resources.getString(R.string.text_agree_tnp_constent_personal_data_3rd_party_link_url_optional),
            profileView.resources.getString(R.string.text_agree_tnp_constent_personal_data_3rd_party_link)
        )
    }

    /**
     * Opens the overseas-transfer document with its URL and header strings.
     */
    private fun openOverseasLink(
        profileView: ProfileSSOActivity,
        view: View?
    ) {
        profileView.openStaticPdpaPage(
            "KoreaConsent",
            profileView.resources.getString(R.string.text_agree_tnp_constent_personal_data_oversea_link_url),
            profileView.resources.getString(R.string.text_agree_tnp_constent_personal_data_oversea_link)
        )
    }

    /**
     * The flag, not the box's own state, decides the new value. This is why every handler that
     * clears the "check all" box also clears allConsentsChecked. Both flags always end up equal
     * here.
     */
    private fun toggleAllConsents(
        profileView: ProfileSSOActivity,
        cbAll: View?
    ) {
        if (profileView.allConsentsChecked) {
            profileView.allConsentsChecked = false
            profileView.consentsChecked = false
        } else {
            profileView.allConsentsChecked = true
            profileView.consentsChecked = true
        }
        profileView.setAllConsentCheckboxes(profileView.allConsentsChecked)
    }

    private fun onConsentGroupClicked(
        profileView: ProfileSSOActivity,
        cbConstent: CheckBox,
        cbAll: CheckBox,
        consent: View?
    ) {

        // The group flag is toggled rather than read from the checkbox. It relies on
        // consentsChecked being kept in step by the load logic and the child handlers below.
        profileView.consentsChecked = !profileView.consentsChecked
        // If the click leaves the group box unticked, the "check all" box and flag are cleared
        // too. Ticking the group never re-ticks "check all".
        if (!cbConstent.isChecked) {
            cbAll.isChecked = false
            profileView.allConsentsChecked = false
        }
        // The six children then follow the flag, and the group box is set once more to the same
        // value.
        profileView.setConsentCheckboxes(profileView.consentsChecked)
    }

    /**
     * Unticking terms breaks only "check all". The group is unaffected because this box is not one
     * of its six.
     */
    private fun onAgreeTncClicked(
        cbTnc: CheckBox,
        cbAll: CheckBox,
        profileView: ProfileSSOActivity,
        cbTncView: View?
    ) {

        if (!cbTnc.isChecked) {
            cbAll.isChecked = false
            profileView.allConsentsChecked = false
        }
    }

    /**
     * Example: with everything ticked, unticking this box leaves both parents unticked and both
     * flags false, so a later click on either parent ticks everything again.
     */
    private fun onPersonalDataClicked(
        cbPersonalData: CheckBox,
        cbAll: CheckBox,
        cbConstent: CheckBox,
        profileView: ProfileSSOActivity,
        cbPersonalDataView: View?
    ) {

        if (!cbPersonalData.isChecked) {
            cbAll.isChecked = false
            cbConstent.isChecked = false
            profileView.allConsentsChecked = false
            profileView.consentsChecked = false
        }
    }

    /**
     * Applies the same rule as onPersonalDataClicked to the optional personal-data box.
     */
    private fun onPersonalDataOptClicked(
        cbPersonalDataOpt: CheckBox,
        cbAll: CheckBox,
        cbConstent: CheckBox,
        profileView: ProfileSSOActivity,
        cbPersonalDataOptView: View?
    )
    {
        if (!cbPersonalDataOpt.isChecked) {
            cbAll.isChecked = false
            cbConstent.isChecked = false
            profileView.allConsentsChecked = false
            profileView.consentsChecked = false
        }
    }

    /**
     * Applies the same rule as onPersonalDataClicked to the data-handling box.
     */
    private fun onDataHandlingClicked(
        cbDataHandling: CheckBox,
        cbAll: CheckBox,
        cbConstent: CheckBox,
        profileView: ProfileSSOActivity,
        cbDataHandlingView : View?
    ) {

        if (!cbDataHandling.isChecked) {
            cbAll.isChecked = false
            cbConstent.isChecked = false
            profileView.allConsentsChecked = false
            profileView.consentsChecked = false
        }
    }

    /**
     * Applies the same rule as onPersonalDataClicked to the mandatory third-party box.
     */
    private fun onThirdPartyClicked(
        cbThirdParty: CheckBox,
        cbAll: CheckBox,
        cbConstent: CheckBox,
        profileView: ProfileSSOActivity,
        cbThirdPartyView: View?
    ) {

        if (!cbThirdParty.isChecked) {
            cbAll.isChecked = false
            cbConstent.isChecked = false
            profileView.allConsentsChecked = false
            profileView.consentsChecked = false
        }
    }

    /**
     * Applies the same rule as onPersonalDataClicked to the optional third-party box.
     */
    private fun onThirdPartyOptClicked(
        cbThirdPartyOpt: CheckBox,
        cbAll: CheckBox,
        cbConstent: CheckBox,
        profileView: ProfileSSOActivity,
        cbThirdPartyOptView: View?
    ) {

        if (!cbThirdPartyOpt.isChecked) {
            cbAll.isChecked = false
            cbConstent.isChecked = false
            profileView.allConsentsChecked = false
            profileView.consentsChecked = false
        }
    }

    /**
     * Marks the profile for reload on the next resume, then opens the edit screen, so edits show
     * up on return.
     */
    private fun onUpdateProfileClicked(profileView: ProfileSSOActivity, updateProfileView: View?) {
        profileView.shouldRefresh = true
        profileView.openProfileEdit()
    }

    /**
     * Applies the same rule as onPersonalDataClicked to the overseas-transfer box.
     */
    private fun onOverseasClicked(
        cbOverseas: CheckBox,
        cbAll: CheckBox,
        cbConstent: CheckBox,
        profileView: ProfileSSOActivity,
        cbOverseasView: View?
    ) {

        if (!cbOverseas.isChecked) {
            cbAll.isChecked = false
            cbConstent.isChecked = false
            profileView.allConsentsChecked = false
            profileView.consentsChecked = false
        }
    }


    /**
     * Hides both PDPA layouts. It runs after the PDPA fragment has been filled, so the fragment
     * holds its values while its views are hidden.
     */
    private fun hidePdpaViews() {
        val pdpa = findViewById<LinearLayout>(R.id.my_profile_pdpa)
        val pdpaConsent = findViewById<LinearLayout>(R.id.my_profile_pdpa_consent)
        pdpa.visibility = View.GONE
        pdpaConsent.visibility = View.GONE
    }

    /**
     * Minimum age is outside the group, so unticking it clears only "check all".
     */
    private fun onMinAgeClicked(
        cbMinAge: CheckBox,
        cbAll: CheckBox,
        profileView: ProfileSSOActivity,
        cbMinAgeView: View?
    ) {

        if (!cbMinAge.isChecked) {
            cbAll.isChecked = false
            profileView.allConsentsChecked = false
        }
    }

    /**
     * Promotions is outside the group, so unticking it clears only "check all".
     */
    private fun onReceivePromotionsClicked(
        cbPromotions: CheckBox,
        cbAll: CheckBox,
        profileView: ProfileSSOActivity,
        cbPromotionsView: View?
    ) {

        if (!cbPromotions.isChecked) {
            cbAll.isChecked = false
            profileView.allConsentsChecked = false
        }
    }

    /**
     * Shows the details panel and swaps the expand button for the collapse one.
     */
    private fun expandConsentDetails(
        profileView: ProfileSSOActivity,
        expandImage: ImageButton,
        collapseImage: ImageButton,
        view: View?
    ) {

        profileView.findViewById<LinearLayout>(R.id.hideorshowconstentdetails).visibility = View.VISIBLE
        expandImage.visibility = View.GONE
        collapseImage.visibility = View.VISIBLE
    }

    /**
     * Hides the details panel and swaps the collapse button back for the expand one.
     */
    private fun collapseConsentDetails(
        profileView: ProfileSSOActivity,
        expandImage: ImageButton,
        collapseImage: ImageButton,
        collapseImageView: View?
    ) {

        profileView.findViewById<LinearLayout>(R.id.hideorshowconstentdetails).visibility = View.GONE
        expandImage.visibility = View.VISIBLE
        collapseImage.visibility = View.GONE
    }

    /**
     * Opens the terms document through openStaticPdpaPage, with the KoreaConsent audit type and
     * the terms URL and header strings.
     */
    private fun openTncLink(
        profileView: ProfileSSOActivity,
        view: View?
    ) {

        profileView.openStaticPdpaPage(
            "KoreaConsent",
            profileView.resources.getString(R.string.text_agree_tnp_tnc_link_url),
            profileView.resources.getString(R.string.text_agree_tnp_tnc_link)
        )
    }

    /**
     * Opens the mandatory personal-data document with its URL and header strings.
     */
    private fun openPersonalDataLink(
        profileView: ProfileSSOActivity,
        view: View?
    ) {

        profileView.openStaticPdpaPage(
            "KoreaConsent",
            profileView.resources.getString(R.string.text_agree_tnp_constent_personal_data_link_url),
            profileView.resources.getString(R.string.text_agree_tnp_constent_personal_data_link)
        )
    }

    /**
     * Read once when the activity instance is constructed, before onCreated runs. A later config
     * change is not seen until the activity is recreated.
     */
    private val mobileSsoEnabled = AppConfig.getBoolean(ConfigKeys.Key.mobile_sso_enabled)

    /**
     * Opens the Edit Profile activity.
     */
    private fun openProfileEdit() {
        startActivity(Intent(this@ProfileSSOActivity, ProfileEditSSOActivity::class.java))
    }

    /**
     * Connects the profile resource to the progress dialog and the fields. Loading shows the
     * dialog unless the activity is finishing. An error dismisses the dialog and, for a
     * ServiceException, either signs the user out or shows a toast. Data dismisses the dialog and
     * repopulates. A resource with both an error and data takes both paths, except on auth
     * failure, which returns first.
     */
    private fun observeProfileState(){
        val profileView = this@ProfileSSOActivity


        /*
         * Observe state changes of the profile data
         */
        profileViewModel.getProfileState().observe(profileView) { resource ->

            if (resource.isLoading() && !profileView.isFinishing) {
                profileView.progressDialog.show()
            }

            // If an error was thrown...
            resource.getError()?.also { error ->

                profileView.dismissProgressDialog(profileView.progressDialog)

                // Errors other than ServiceException only dismiss the dialog, with no message.
                if (error is ServiceException) {

                    when {
                        // On auth failure the stored auth token is blanked and the session is
                        // cleared. MoreMenuActivity then starts with CLEAR_TOP and NEW_TASK and
                        // this activity finishes. The return skips the data branch, so
                        // populateProfileFields does not run against the cleared session.
                        error.errorCode == ConfigKeys.ErrorCode.ERROR_USER_AUTH_FAILED.code -> {
                            PreferenceHelper.setEncryptedStringPreference(PreferenceHelper.Pref.authToken,"")
                            SessionManager.getInstance().clearSession()
                            val intent = Intent(profileView, MoreMenuActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            profileView.startActivity(intent)
                            profileView.finish()
                            return@observe
                        }
                        else -> {
                            // Any other service error is shown as a long toast with the text from
                            // StringUtils.getErrorMessage.
                            Toast.makeText(
                                profileView.baseContext,
                                StringUtils.getErrorMessage(error),
                                Toast.LENGTH_LONG
                            ).show()
                        }

                    }
                }
            }

            // Update UI when Customer is received.
            resource.getData<CustomerInfo>()?.also {
                // The emitted CustomerInfo only signals arrival; populateProfileFields reads the
                // customer from UserSession.
                profileView.dismissProgressDialog(profileView.progressDialog)
                populateProfileFields()
            }
        }
    }

    /**
     * Populates the fields on the activity using the current
     * [CustomerInfo] of the user session.
     */
    private fun populateProfileFields() {

        // Runs after every profile load and every consent load. Each step here therefore
        // overwrites texts, visibility, filters and listeners instead of adding to them.
        val customerInfo = UserSession.getInstance().getCustomerInfo()

        // With data protection on, the first name keeps its first and last characters, and the
        // middle becomes one star per character, capped at five. For example, "Jonathan" (middle
        // "onatha", 6 characters) becomes "J*****n", "Anna" becomes "A**a", "Al" becomes "A*", and
        // a one-character name is shown unchanged.
        if (AppConfig.getBoolean(ConfigKeys.Key.data_protection_enabled)){
            var firstNameMasked = ""
            if (customerInfo.firstName.length > 1) {
                var nameMiddle = customerInfo.firstName.substring(1, customerInfo.firstName.length - 1)
                if (nameMiddle.length >= 5) {
                    firstNameMasked = customerInfo.firstName[0] + "*****" + customerInfo.firstName.substring(customerInfo.firstName.length - 1)
                    findViewById<EditTextCustomFont>(R.id.my_profile_edit_firstName_editField).setText(firstNameMasked)
                } else if (nameMiddle.length >= 4) {
                    firstNameMasked = customerInfo.firstName[0] + "****" + customerInfo.firstName.substring(customerInfo.firstName.length - 1)
                    findViewById<EditTextCustomFont>(R.id.my_profile_edit_firstName_editField).setText(firstNameMasked)
                } else if (nameMiddle.length >= 3) {
                    firstNameMasked = customerInfo.firstName[0] + "***" + customerInfo.firstName.substring(customerInfo.firstName.length - 1)
                    findViewById<EditTextCustomFont>(R.id.my_profile_edit_firstName_editField).setText(firstNameMasked)
                } else if (nameMiddle.length >= 2) {
                    firstNameMasked = customerInfo.firstName[0] + "**" + customerInfo.firstName.substring(customerInfo.firstName.length - 1)
                    findViewById<EditTextCustomFont>(R.id.my_profile_edit_firstName_editField).setText(firstNameMasked)
                } else if (nameMiddle.length >= 1) {
                    firstNameMasked = customerInfo.firstName[0] + "*" + customerInfo.firstName.substring(customerInfo.firstName.length - 1)
                    findViewById<EditTextCustomFont>(R.id.my_profile_edit_firstName_editField).setText(firstNameMasked)
                } else if (nameMiddle.isEmpty()) {
                    if (customerInfo.firstName.length == 2) {
                        firstNameMasked = customerInfo.firstName[0] + "*"
                        findViewById<EditTextCustomFont>(R.id.my_profile_edit_firstName_editField).setText(firstNameMasked)
                    } else {
                        firstNameMasked = customerInfo.firstName
                        findViewById<EditTextCustomFont>(R.id.my_profile_edit_firstName_editField).setText(firstNameMasked)
                    }
                }
            } else {
                firstNameMasked = customerInfo.firstName
                findViewById<EditTextCustomFont>(R.id.my_profile_edit_firstName_editField).setText(firstNameMasked)

            }
        } else{
            findViewById<EditTextCustomFont>(R.id.my_profile_edit_firstName_editField).setText(customerInfo.firstName)
        }

        // The last name uses the same masking rule as the first name; for example, "Lee" becomes
        // "L*e".
        if (AppConfig.getBoolean(ConfigKeys.Key.data_protection_enabled)){
            var lastNameMasked = ""
            if (customerInfo.lastName.length > 1) {
                var nameMiddle = customerInfo.lastName.substring(1, customerInfo.lastName.length - 1)
                if (nameMiddle.length >= 5) {
                    lastNameMasked = customerInfo.lastName[0] + "*****" + customerInfo.lastName.substring(customerInfo.lastName.length - 1)
                    findViewById<EditTextCustomFont>(R.id.my_profile_edit_LastName_editField).setText(lastNameMasked)
                } else if (nameMiddle.length >= 4) {
                    lastNameMasked = customerInfo.lastName[0] + "****" + customerInfo.lastName.substring(customerInfo.lastName.length - 1)
                    findViewById<EditTextCustomFont>(R.id.my_profile_edit_LastName_editField).setText(lastNameMasked)
                } else if (nameMiddle.length >= 3) {
                    lastNameMasked = customerInfo.lastName[0] + "***" + customerInfo.lastName.substring(customerInfo.lastName.length - 1)
                    findViewById<EditTextCustomFont>(R.id.my_profile_edit_LastName_editField).setText(lastNameMasked)
                } else if (nameMiddle.length >= 2) {
                    lastNameMasked = customerInfo.lastName[0] + "**" + customerInfo.lastName.substring(customerInfo.lastName.length - 1)
                    findViewById<EditTextCustomFont>(R.id.my_profile_edit_LastName_editField).setText(lastNameMasked)
                } else if (nameMiddle.length >= 1) {
                    lastNameMasked = customerInfo.lastName[0] + "*" + customerInfo.lastName.substring(customerInfo.lastName.length - 1)
                    findViewById<EditTextCustomFont>(R.id.my_profile_edit_LastName_editField).setText(lastNameMasked)
                } else if (nameMiddle.isEmpty()) {
                    if (customerInfo.lastName.length == 2) {
                        lastNameMasked = customerInfo.lastName[0] + "*"
                        findViewById<EditTextCustomFont>(R.id.my_profile_edit_LastName_editField).setText(lastNameMasked)
                    } else {
                        lastNameMasked = customerInfo.lastName
                        findViewById<EditTextCustomFont>(R.id.my_profile_edit_LastName_editField).setText(lastNameMasked)
                    }
                }
            } else {
                lastNameMasked = customerInfo.lastName
                findViewById<EditTextCustomFont>(R.id.my_profile_edit_LastName_editField).setText(lastNameMasked)
            }
        } else{
            findViewById<EditTextCustomFont>(R.id.my_profile_edit_LastName_editField).setText(customerInfo.lastName)
        }


        // The maximum phone length comes from the m4d key when that key is set, otherwise from the
        // general key. The length filters below need one of the two to be present.
        val phoneLength: Int? = if(AppConfig.getInteger(ConfigKeys.Key.phoneNo_length_max_m4d)!=null) {
            AppConfig.getInteger(
                ConfigKeys.Key.phoneNo_length_max_m4d
            )
        }
        else {
            AppConfig.getInteger(
                ConfigKeys.Key.phoneNo_length_max
            )
        }

        val marketId = AppConfig.getInteger(
            ConfigKeys.Key.market_id
        )
        // Markets other than Cyprus, and a missing market id, show the stored number in full and
        // cap input at the maximum length.
        if (marketId == null || ConfigKeys.Market.CYPRUS.getId() != marketId) {
            findViewById<EditTextCustomFont>(R.id.my_profile_edit_contactNumber_editField).setText(customerInfo.defaultPhoneNumber)
            findViewById<EditTextCustomFont>(R.id.my_profile_edit_contactNumber_editField).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(phoneLength!!))
        }
        else {
            // For Cyprus, a stored number that starts with 00357 is shown without those five
            // digits, the cap is lowered by five, and the field draws the prefix itself. For
            // example, 0035799123456 with a maximum of 13 shows 99123456 and allows 8 digits. A
            // number without the prefix is not written, so the field keeps its previous text.
            if(customerInfo.defaultPhoneNumber.startsWith("00357")) {
                findViewById<EditTextCustomFont>(R.id.my_profile_edit_contactNumber_editField).setText(customerInfo.defaultPhoneNumber.substring(5))
            }
            findViewById<EditTextCustomFont>(R.id.my_profile_edit_contactNumber_editField).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(phoneLength!! -5))
            findViewById<EditTextCustomFont>(R.id.my_profile_edit_contactNumber_editField).setPrefix("00357")
            findViewById<EditTextCustomFont>(R.id.my_profile_edit_contactNumber_editField).setPrefixVisible(true)
        }

        // currentPhoneNumber is read back from the field, so for Cyprus the prefix is added again
        // to form the full number.
        savedPhoneNumber = customerInfo.defaultPhoneNumber
        currentPhoneNumber = if(marketId == null || ConfigKeys.Market.CYPRUS.getId() != marketId) {
            findViewById<EditTextCustomFont>(R.id.my_profile_edit_contactNumber_editField).text.toString()
        }
        else{
            "00357"+findViewById<EditTextCustomFont>(R.id.my_profile_edit_contactNumber_editField).text
        }
        if (AppConfig.getBoolean(ConfigKeys.Key.data_protection_enabled)){
        try{
            val emailSplitArray = customerInfo.emailAddress.split("@")
            val domainParts = emailSplitArray[1].split(".")
            val lastPartIndex = domainParts.size - 1
            val emailSuffix = "."+domainParts[lastPartIndex]
            val suffixStart = emailSplitArray[1].indexOf(emailSuffix)
            val domainBody = emailSplitArray[1].substring(0,suffixStart)
            val emailLocalPart = customerInfo.emailAddress.substring(0,customerInfo.emailAddress.indexOf("@")+1)
            var emailMasked = ""
            if (domainBody.length >= 5) {
                emailMasked = emailLocalPart+"*****"+domainBody.substring(5)+emailSuffix
                findViewById<EditTextCustomFont>(R.id.my_profile_edit_email_editField).setText(emailMasked)
            } else if (domainBody.length >= 4) {
                emailMasked = emailLocalPart+"****"+domainBody.substring(4)+emailSuffix
                findViewById<EditTextCustomFont>(R.id.my_profile_edit_email_editField).setText(emailMasked)
            } else if (domainBody.length >= 3) {
                emailMasked = emailLocalPart+"***"+domainBody.substring(3)+emailSuffix
                findViewById<EditTextCustomFont>(R.id.my_profile_edit_email_editField).setText(emailMasked)
            } else if (domainBody.length >= 2) {
                emailMasked = emailLocalPart+"**"+domainBody.substring(2)+emailSuffix
                findViewById<EditTextCustomFont>(R.id.my_profile_edit_email_editField).setText(emailMasked)
            } else if (domainBody.length >= 1) {
                emailMasked = emailLocalPart+"*"+domainBody.substring(1)+emailSuffix
                findViewById<EditTextCustomFont>(R.id.my_profile_edit_email_editField).setText(emailMasked)
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
        
    }else {
            findViewById<EditTextCustomFont>(R.id.my_profile_edit_email_editField).setText(customerInfo.emailAddress)
        }
        
        // The disclaimer listener is bound again on each population, replacing the previous one.
        bindDisclaimerLink()
        findViewById<CheckBoxCustomFont>(R.id.receivePromotions_email_checkbox).isChecked = customerInfo.receivePromotions
        findViewById<CheckBoxCustomFont>(R.id.receivePromotions_sms_checkbox).isChecked= customerInfo.receivePromotions

        // Both consent flags are still false here until the first consent response arrives.
        AppLogger.info(this::class.java, "mEmailConsent = $emailConsent")
        AppLogger.info(this::class.java, "mSMSConsent = $smsConsent")
        findViewById<CheckBoxCustomFont>(R.id.receivePromotions_email_checkbox).visibility = View.GONE
        findViewById<CheckBoxCustomFont>(R.id.receivePromotions_sms_checkbox).visibility = View.GONE

        // RIYADH
        // In Riyadh and Malaysia, the hidden minimum-age box is pre-checked. In every other market
        // it is hidden without being checked.
        if (marketId != null && ConfigKeys.Market.RIYADH.getId() == marketId) {

            findViewById<CheckBoxCustomFont>(R.id.agree_text_min_age_checkbox).visibility = View.GONE
            findViewById<CheckBoxCustomFont>(R.id.agree_text_min_age_checkbox).isChecked = true
            findViewById<TextViewCustomFont>(R.id.profile_min_age_text).visibility = View.GONE
        } else {
            // MALAYSIA
            if (marketId != null && ConfigKeys.Market.MALAYSIA.getId() == marketId) {
                findViewById<CheckBoxCustomFont>(R.id.agree_text_min_age_checkbox).visibility = View.GONE
                findViewById<CheckBoxCustomFont>(R.id.agree_text_min_age_checkbox).isChecked = true
                findViewById<TextViewCustomFont>(R.id.profile_min_age_text).visibility = View.GONE
            } else {
                findViewById<CheckBoxCustomFont>(R.id.agree_text_min_age_checkbox).visibility = View.GONE
                findViewById<TextViewCustomFont>(R.id.profile_min_age_text).visibility = View.GONE
            }
        }

        // With mobile SSO the email and SMS boxes stay hidden. Otherwise they are shown and reset
        // to unticked, so only the consent flags below can tick them.
        if (mobileSsoEnabled) {
            findViewById<CheckBoxCustomFont>(R.id.receivePromotions_email_checkbox).visibility = View.GONE
            findViewById<CheckBoxCustomFont>(R.id.receivePromotions_sms_checkbox).visibility = View.GONE
        } else {
            findViewById<CheckBoxCustomFont>(R.id.receivePromotions_email_checkbox).isChecked = false
            findViewById<CheckBoxCustomFont>(R.id.receivePromotions_email_checkbox).visibility =  View.VISIBLE
            findViewById<CheckBoxCustomFont>(R.id.receivePromotions_sms_checkbox).isChecked = false
            findViewById<CheckBoxCustomFont>(R.id.receivePromotions_sms_checkbox).visibility = View.VISIBLE
        }
        if (emailConsent) {
            findViewById<CheckBoxCustomFont>(R.id.receivePromotions_email_checkbox).isChecked = true
        }
        if (smsConsent) {
            findViewById<CheckBoxCustomFont>(R.id.receivePromotions_sms_checkbox).isChecked = true
        }
        // The market checks below compare this Market value by identity with the enum constants.
        val enumMarket = ConfigKeys.lookupEnum(ConfigKeys.Market::class.java, marketId)

        // CYPRUS
        if (enumMarket === ConfigKeys.Market.CYPRUS) {
            applyGdprOptins(customerInfo)
        }
        // KOREA
        if (enumMarket === ConfigKeys.Market.KOREA) {
            findViewById<CheckBoxCustomFont>(R.id.receivePromotions_email_checkbox).visibility = View.GONE
            findViewById<CheckBoxCustomFont>(R.id.receivePromotions_sms_checkbox).visibility = View.GONE
            setupConsentLinks()
            val contentRevisions = customerInfo.getContentRevisions()
            var cbcount = 0
            var cbconstentcount = 0
            if (contentRevisions != null) {
                for (cr in contentRevisions) {
                    if (cr.auditType == ConfigKeys.AuditType.TERMS_AND_CONDITIONS.toString()) {
                        findViewById<CheckBox>(R.id.register_agree_tnc).isChecked = true
                    } else if (cr.auditType == ConfigKeys.AuditType.PERSONAL_DATA_USE.toString()) {
                        findViewById<CheckBox>(R.id.register_agree_constent_personal_data).isChecked = true
                        cbconstentcount++
                    } else if (cr.auditType == ConfigKeys.AuditType.PERSONAL_DATA_USE_OPT.toString()) {
                        findViewById<CheckBox>(R.id.register_agree_constent_personal_data2).isChecked = true
                        cbconstentcount++
                    } else if (cr.auditType == ConfigKeys.AuditType.PERSONAL_DATA_OUTSOURCING.toString()) {
                        findViewById<CheckBox>(R.id.register_agree_constent_personal_data_handling).isChecked = true
                        cbconstentcount++
                    } else if (cr.auditType == ConfigKeys.AuditType.PERSONAL_DATA_THIRD_PARTY.toString()) {
                        findViewById<CheckBox>(R.id.register_agree_constent_personal_data_3rd_party).isChecked = true
                        cbconstentcount++
                    } else if (cr.auditType == ConfigKeys.AuditType.PERSONAL_DATA_THIRD_PARTY_OPT.toString()) {
                        findViewById<CheckBox>(R.id.register_agree_constent_personal_data_3rd_party2).isChecked = true
                        cbconstentcount++
                    } else if (cr.auditType == ConfigKeys.AuditType.PERSONAL_DATA_OVERSEAS_OPT.toString()) {
                        findViewById<CheckBox>(R.id.register_agree_constent_personal_data_oversea).isChecked = true
                        cbconstentcount++
                    } else if (cr.auditType == ConfigKeys.AuditType.AGE_FOURTEEN_ABOVE.toString()) {
                        findViewById<CheckBox>(R.id.register_minage).isChecked = true
                    } else if (cr.auditType == ConfigKeys.AuditType.RECEIVE_OFFERS.toString()) {
                        findViewById<CheckBox>(R.id.register_receivePromotions).isChecked = true
                    } else {
                        // Unrecognised audit types are skipped and add to neither count.
                        continue
                    }
                    cbcount++
                }
                // The group checkbox is ticked only when all six personal-data consents were
                // found. All nine recognised types tick the "check all" box. Duplicate revisions
                // of the same type also count toward these totals. The flags that the toggles
                // flip are kept in step with the boxes ticked here.
                if (cbconstentcount == 6) {
                    findViewById<CheckBox>(R.id.register_agree_constent).isChecked = true
                    consentsChecked = true
                }
                if (cbcount == 9) {
                    findViewById<CheckBox>(R.id.register_checkalltnp).isChecked = true
                    allConsentsChecked = true
                }
                AppLogger.debug(this::class.java, "counttotal cb = $cbcount")
                AppLogger.debug(this::class.java, "counttotal cbconstent = $cbconstentcount")
            }
        }else if(enumMarket === ConfigKeys.Market.MALAYSIA) {
            findViewById<CheckBoxCustomFont>(R.id.receivePromotions_sms_checkbox).isChecked = false
            findViewById<CheckBoxCustomFont>(R.id.receivePromotions_sms_checkbox).visibility = View.GONE
        }

        // The PDPA fragment gets the current phone number, or the stored number when the field
        // read back empty. When the customer has privacy info, it also gets the authorization,
        // voice and SMS flags.
        if(pdpaEnabled) {
            val fragmentManager = this.supportFragmentManager
            val pdpaFragment = fragmentManager.findFragmentById(R.id.my_profile_pdpa_fragment) as PdpaFragment

            if (currentPhoneNumber == "") {
                currentPhoneNumber = savedPhoneNumber
            }

            pdpaFragment.setPhoneNumber(currentPhoneNumber)

            val privacyInfo = customerInfo.privacyInfo

            if (privacyInfo != null) {
                pdpaFragment.setPdpaAuthorization(privacyInfo.isPdpaAuthorization())
                pdpaFragment.setPdpaVoice(privacyInfo.isPdpaVoice())
                pdpaFragment.setPdpaSms(privacyInfo.isPdpaSMS())
            }

            AppLogger.debug(this::class.java, "[DEBUG] mEnablePdpa mCurrentPhoneNumber= $currentPhoneNumber")

            // The fields are populated after every profile load and every consent load, so the
            // watcher of the previous population is removed before a new one is registered.
            findViewById<EditTextCustomFont>(R.id.my_profile_edit_contactNumber_editField).apply {
                removeTextChangedListener(phoneNumberWatcher)
                phoneNumberWatcher = PhoneNumberTextWatcher(pdpaFragment)
                addTextChangedListener(phoneNumberWatcher)
            }

            // The PDPA views are hidden even though the fragment and the watcher have just been
            // set up.
            hidePdpaViews()
        }
        // Japan aligns the first-name field to the start and gives it a top margin of 5;
        // setMargins takes pixels.
        if (enumMarket === ConfigKeys.Market.JAPAN) {
            val param = findViewById<EditTextCustomFont>(R.id.my_profile_edit_firstName_editField).layoutParams as LinearLayout.LayoutParams
            param.setMargins(0, 5, 0, 0)
            findViewById<EditTextCustomFont>(R.id.my_profile_edit_firstName_editField).layoutParams = param
            findViewById<EditTextCustomFont>(R.id.my_profile_edit_firstName_editField).gravity = Gravity.START
            findViewById<EditTextCustomFont>(R.id.my_profile_edit_firstName_editField).textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        }
    }

    /**
     * Starts ViewStaticPdpaPageActivity with the audit type, URL and header as extras under the
     * keys AuditType, Url and AuditHeader. The intent is built on the application context but
     * started from this activity, so the page opens in the current task.
     */
    private fun openStaticPdpaPage(customAuditTypeID: String, url: String, auditHeader: String)
    {
        val intent = Intent(applicationContext, ViewStaticPdpaPageActivity::class.java)

        intent.putExtra("AuditType", customAuditTypeID)
        intent.putExtra("Url", url)
        intent.putExtra("AuditHeader", auditHeader)

        this.startActivity(intent)
    }

    /**
     * Every consent emission is passed to handleConsentResponse.
     */
    private fun observeConsentState(){
        val profileView = this@ProfileSSOActivity

        consentViewModel.getConsentState().observe(profileView) { resource -> handleConsentResponse(profileView, resource) }
    }

    /**
     * Emissions without ConsentResultResponse data are ignored, which leaves the previous flags in
     * place. Otherwise it stores the email and SMS flags and repopulates, which is how they reach
     * the promotions boxes.
     */
    private fun handleConsentResponse(
        profileView: ProfileSSOActivity,
        resource: Resource
    ) {

        val consentResultResponse = resource.getData<ConsentResultResponse>()

        consentResultResponse?.apply {
            profileView.emailConsent = consentInfo.email_consent
            profileView.smsConsent = consentInfo.sms_consent

            populateProfileFields()
        }
    }

    /**
     * Sets up the view models, the action bar and the
     * profile screen.
     */
    @Suppress("UNUSED_PARAMETER")
    override fun onCreated(savedInstanceState: Bundle?) {

        // The layout must be set before any view lookup, including the lookups the observers
        // trigger.
        setContentView(R.layout.activity_profile_sso)

        // Both view models come from the activity-scoped ViewModelProvider, so they outlast
        // configuration changes. The observers are attached here, before onResumed triggers the
        // first loads.
        profileViewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)

        consentViewModel = ViewModelProvider(this).get(ConsentViewModel::class.java)

        // The dialog must exist before the profile observer can emit, since that observer shows
        // and dismisses it.
        progressDialog = DialogHelper.getInstance().getDialog(this)

        observeProfileState()
        observeConsentState()


        globalAlignmentEnabled = AppConfig.getBoolean(
            ConfigKeys.Key.global_alignment_enabled
        )
        pdpaEnabled = AppConfig.getBoolean(
            ConfigKeys.Key.pdpa_enabled
        )

        // Send the page visit event to Google Tag Manager
        if (AppConfig.getBoolean(ConfigKeys.Key.google_tag_manager_enabled)
            && !Analytics.getInstance().isContentGroupTrackingEnabled()
        ) {
            val tagManager = TagManager.getInstance(this)

            val dataLayer = tagManager.dataLayer
            dataLayer.pushEvent(
                "openScreen", DataLayer.mapOf(
                    "customerType", SessionManager.getInstance().getCustomerType(),
                    "loginStatus", SessionManager.getInstance().getLoginStatus(),
                    "screenName", "ProfileSSOScreen"
                )
            )
        }

        /*Show Android back arrow on the title bar */
        this.actionBar!!.setDisplayHomeAsUpEnabled(true)

        /*Set the Title of the actionbar*/
        val title = getString(R.string.title_activity_profile)

        this.actionBar!!.title = StringUtils.formatTitle(title)
        // With DISPLAY_SHOW_HOME as the mask and 0 as the value, only the show-home flag is
        // cleared, and the up arrow enabled above stays on.
        this.actionBar!!.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME)
        val updateProfileLink = findViewById<TextViewCustomFont>(R.id.update_profile_link_text)

        updateProfileLink.setOnClickListener {  view -> onUpdateProfileClicked(this@ProfileSSOActivity, view) }

        val marketId = AppConfig.getInteger(
            ConfigKeys.Key.market_id
        )
        val profileUpdateTime = AppConfig
            .getString(ConfigKeys.Key.sso_profile_change_time)

        // For South Africa and Lebanon, the hours note shows the configured change time. A missing
        // or blank value, or the literal text "null", falls back to the one-hour text.
        if (marketId != null && ConfigKeys.Market.SOUTH_AFRICA.getId() == marketId
            || marketId != null && ConfigKeys.Market.LEBANON.getId() == marketId) {
            if (profileUpdateTime != "null" && !profileUpdateTime.isNullOrBlank() && profileUpdateTime.isNotEmpty()) {
                findViewById<TextViewCustomFont>(R.id.txt_hours).text = getString(R.string.str_profile_hours_za, profileUpdateTime)
            } else {
                findViewById<TextViewCustomFont>(R.id.txt_hours).text = getString(R.string.str_profile_one_hour_za)
            }
        }
    }

    /**
     * Consent is reloaded on every resume, but the profile only when shouldRefresh is set. Both
     * results repopulate the screen through their observers, so one resume can populate the fields
     * twice.
     */
    override fun onResumed() {

        consentViewModel.loadConsent()

        if (shouldRefresh) {
            profileViewModel.loadProfile()
        }

        shouldRefresh = false

        // Tracking here is the opposite case of the one in onCreated: the content group is pushed
        // only when content-group tracking is on.
        if (AppConfig.getBoolean(ConfigKeys.Key.google_tag_manager_enabled)
            && Analytics.getInstance().isContentGroupTrackingEnabled()
        ) {
            Analytics.getInstance().pushContentGroup("My Profile")
        }
    }

    /**
     * Dismisses the given [ProgressDialog], as long
     * as it is non-null and the activity is
     * still active.
     */
    fun dismissProgressDialog(progressDialog: ProgressDialog?) {

        if (!isFinishing && progressDialog != null) {
            DialogHelper.getInstance().dismissDialog(progressDialog)
        }
    }

    /**
     * With global alignment on, Navigator handles leaving the screen. It uses
     * goBackWithMissingContact when the session customer has no email or no phone number, and
     * goBack otherwise. With global alignment off, the activity just finishes.
     */
    override fun onBackPressed() {

        if (this.globalAlignmentEnabled) {

            val currentCustomerInfo = UserSession.getInstance().getCustomerInfo()

            if (StringUtils.isEmpty(currentCustomerInfo.emailAddress)) {

                Navigator.goBackWithMissingContact(this)
            } else if (StringUtils.isEmpty(currentCustomerInfo.defaultPhoneNumber)) {

                Navigator.goBackWithMissingContact(this)
            } else {
                Navigator.goBack(this)
            }
        } else {
            finish()
        }
    }

    /**
     * Handles the action bar up arrow with the same routing as onBackPressed and consumes the
     * event. All other items go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {

            android.R.id.home -> {

                if (this.globalAlignmentEnabled) {

                    val currentCustomerInfo = UserSession.getInstance().getCustomerInfo()

                    if (StringUtils.isEmpty(currentCustomerInfo.emailAddress)) {

                        Navigator.goBackWithMissingContact(this)
                    } else if (StringUtils.isEmpty(currentCustomerInfo.defaultPhoneNumber)) {

                        Navigator.goBackWithMissingContact(this)
                    } else {
                        Navigator.goBack(this)
                    }
                } else {
                    finish()
                }

                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Sets all eleven Korea consent boxes, including the "check all" and group boxes, to one
     * value. The flags are not touched here, so callers keep them in step.
     */
    fun setAllConsentCheckboxes(value: Boolean) {
        findViewById<CheckBox>(R.id.register_checkalltnp).isChecked = value
        findViewById<CheckBox>(R.id.register_agree_tnc).isChecked = value
        findViewById<CheckBox>(R.id.register_agree_constent).isChecked = value
        findViewById<CheckBox>(R.id.register_agree_constent_personal_data).isChecked = value
        findViewById<CheckBox>(R.id.register_agree_constent_personal_data2).isChecked = value
        findViewById<CheckBox>(R.id.register_agree_constent_personal_data_handling).isChecked = value
        findViewById<CheckBox>(R.id.register_agree_constent_personal_data_3rd_party).isChecked = value
        findViewById<CheckBox>(R.id.register_agree_constent_personal_data_3rd_party2).isChecked = value
        findViewById<CheckBox>(R.id.register_agree_constent_personal_data_oversea).isChecked = value
        findViewById<CheckBox>(R.id.register_minage).isChecked = value
        findViewById<CheckBox>(R.id.register_receivePromotions).isChecked = value
    }

    /**
     * Sets the group box and its six personal-data children. Terms, minimum age, promotions and
     * "check all" are left unchanged.
     */
    fun setConsentCheckboxes(value: Boolean) {
        findViewById<CheckBox>(R.id.register_agree_constent).isChecked = value
        findViewById<CheckBox>(R.id.register_agree_constent_personal_data).isChecked = value
        findViewById<CheckBox>(R.id.register_agree_constent_personal_data2).isChecked = value
        findViewById<CheckBox>(R.id.register_agree_constent_personal_data_handling).isChecked = value
        findViewById<CheckBox>(R.id.register_agree_constent_personal_data_3rd_party).isChecked = value
        findViewById<CheckBox>(R.id.register_agree_constent_personal_data_3rd_party2).isChecked = value
        findViewById<CheckBox>(R.id.register_agree_constent_personal_data_oversea).isChecked = value
    }
}
