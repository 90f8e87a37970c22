/*
 * Runs a screen where the user enters a verification code and then finishes signing in. On submit,
 * the code is checked locally and, when SSO is enabled, exchanged on an IO coroutine for access
 * and refresh tokens, which are stored encrypted; resend requests follow the same pattern and
 * store a fresh MFA token. After a token exchange, and if a config flag allows it, the consent
 * record is fetched through the view model, which may open a terms dialog. That dialog's links
 * open market-specific pages, and its buttons either send the accepted consent keys or log out.
 * Resend and submit coroutines share one job slot, so starting one cancels the other, and
 * destroying the activity cancels both.
 */
package sg.com.brabera.mcdonalds.activity.customer

import android.app.ActionBar
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import io.arch.api.common.data.model.Resource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import java.util.ArrayList
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import sg.com.brabera.mcdonalds.R
import sg.com.brabera.mcdonalds.activity.privacy.ViewStaticPdpaPageActivity
import sg.com.brabera.mcdonalds.app.BaseActivity
import sg.com.brabera.mcdonalds.app.Navigator
import sg.com.brabera.mcdonalds.config.AppConfig
import sg.com.brabera.mcdonalds.service.ServiceException
import sg.com.brabera.mcdonalds.session.SessionManager
import sg.com.brabera.mcdonalds.viewmodel.VerificationViewModel
import sg.com.brabera.mcdonalds.util.ButtonCustomFont
import sg.com.brabera.mcdonalds.util.CheckBoxCustomFont
import sg.com.brabera.mcdonalds.util.ConfigKeys
import sg.com.brabera.mcdonalds.util.ConfigKeys.Key.default_profiling_loyalty_consent_value
import sg.com.brabera.mcdonalds.util.ConfigKeys.Key.enable_profiling_loyalty_consent
import sg.com.brabera.mcdonalds.util.ConfigKeys.Key.market_id
import sg.com.brabera.mcdonalds.util.ConfigKeys.Key.plexure_consent_key_tandc
import sg.com.brabera.mcdonalds.util.ConfigKeys.Key.sso_tnc_market_update_enabled
import sg.com.brabera.mcdonalds.util.DialogHelper
import sg.com.brabera.mcdonalds.util.EditTextCustomFont
import sg.com.brabera.mcdonalds.util.FieldValidator
import sg.com.brabera.mcdonalds.util.PreferenceHelper
import sg.com.brabera.mcdonalds.util.StringUtils
import sg.com.brabera.mcdonalds.util.TextViewCustomFont
import sg.com.brabera.wos.rests.v2.data.response.GenericResponse
import sg.com.brabera.wos.rests.v2.data.response.customer.ConsentResultResponse
import sg.com.brabera.wos.rests.v2.data.response.customer.LoginMFAResponse
import sg.com.brabera.wos.rests.v2.data.response.customer.LoginUserResponse

/**
 * Acts as its own coroutine scope on the main thread, so launched coroutines can update views
 * directly and move only their network calls onto IO.
 */
class VerificationActivity : BaseActivity(), CoroutineScope {

    private lateinit var username: String
    private lateinit var progressDialog: ProgressDialog
    private lateinit var viewModel: VerificationViewModel
    /**
     * These observers are created once in initObservers so each observe call reuses the same
     * instance; they are lateinit, so no observe call may run before onCreateContent finishes.
     */
    private lateinit var consentObserver: Observer<Resource<ConsentResultResponse?>>
    private lateinit var updateConsentObserver: Observer<Resource<GenericResponse?>>
    private lateinit var logoutObserver: Observer<Resource<GenericResponse?>>
    /**
     * Holds whichever resend or code-submit coroutine was started last; cancelResendJob clears it
     * before a new one is launched, so at most one of these requests runs at a time.
     */
    private var resendJob: Job? = null


    /**
     * Parent job for every coroutine launched from this activity; cancelling it stops any pending
     * resend or submit.
     */
    private val job = Job()
    /**
     * Launched coroutines run on the main dispatcher, and each child job is attached to the shared
     * parent job.
     */
    override val coroutineContext: CoroutineContext get() = job + Dispatchers.Main

    /**
     * Read from the launching intent; it gates the token exchange on submit and decides how the up
     * button leaves the screen.
     */
    private var ssoEnabled = false

    /**
     * Built from the same parent job, so cancelling this scope in onDestroy also cancels the
     * coroutines started by launch.
     */
    private val scope = CoroutineScope(coroutineContext)

    /**
     * Shows progress while the consent fetch loads, toasts service errors, and on data either
     * finishes with success or opens the terms dialog.
     */
    private fun handleConsentResult(resource: Resource<ConsentResultResponse?>) {
        if (resource.isLoading && !isFinishing) {
            progressDialog.show()
        }
        resource.error?.let { error ->
            // stop progress
            dismissProgressDialog(progressDialog)
            if (error is ServiceException) {
                // show the error to the screen
                Toast.makeText(this, StringUtils.getErrorMessage(error), Toast.LENGTH_LONG).show()
            }
        }
        resource.data?.let { data ->
            // stop progress
            dismissProgressDialog(progressDialog)
            // Worked cases: terms_consent true finishes with success; terms_consent false with a
            // non-null profiling value shows the dialog without loyalty options; all three fields
            // null shows the dialog with loyalty options only if the config enables them.
            data.consentInfo.apply {
                // Terms were accepted before, or loyalty and profiling were already offered
                if (terms_consent == true
                    || profiling != null
                    || loyalty != null
                ) {
                    if (terms_consent == true) {
                        finishWithSuccess()
                    } else {
                        // Profiling or loyalty is already recorded here, so only the terms are
                        // offered again.
                        showTncDialog(showLoyaltyOptions = false)
                    }
                } else {
                    // No consent recorded yet, so show the TnCs with the configured loyalty options
                    showTncDialog(showLoyaltyOptions = AppConfig.getBoolean(enable_profiling_loyalty_consent))
                }
            }
        }
    }

    /**
     * The dialog is already closed when this runs, so a service error leaves the user on the code
     * screen with a toast, while any data response ends the activity with success.
     */
    private fun handleUpdateConsentResult(resource: Resource<GenericResponse?>) {
        if (resource.isLoading && !isFinishing) {
            progressDialog.show()
        }
        resource.error?.let { error ->
            // stop progress
            dismissProgressDialog(progressDialog)
            if (error is ServiceException) {
                // show the error to the screen
                Toast.makeText(this, StringUtils.getErrorMessage(error), Toast.LENGTH_LONG).show()
            }
        }
        resource.data?.let { data ->
            // stop progress
            dismissProgressDialog(progressDialog)
            if (data.returnCode == 1) {
                finishWithSuccess()
            } else {
                finishWithSuccess()
            }
        }
    }

    /**
     * Builds a dialog that cannot be cancelled, so the user must either accept the terms or sign
     * out. Its texts and links depend on the configured market.
     */
    private fun showTncDialog(showLoyaltyOptions: Boolean) {
        val tncDialog = Dialog(this, android.R.style.Theme_Dialog)
        tncDialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        tncDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        tncDialog.setCancelable(false)
        tncDialog.setContentView(R.layout.custom_dialog_tnc)

        val description = tncDialog.findViewById<TextViewCustomFont>(R.id.tv_description_tnc)
        val termsConditionView = tncDialog.findViewById<TextViewCustomFont>(R.id.tv_Terms_Condition)
        val tncAccept = tncDialog.findViewById<CheckBoxCustomFont>(R.id.cb_tnc_accept)
        val loyaltyLayout = tncDialog.findViewById<LinearLayout>(R.id.ll_loyalty_checkbox)
        val loyaltyCheck = tncDialog.findViewById<CheckBoxCustomFont>(R.id.cb_loyalty_accept)
        val loyaltyConditions = tncDialog.findViewById<TextViewCustomFont>(R.id.tv_loyalty_Condition)
        val btnProceed = tncDialog.findViewById<ButtonCustomFont>(R.id.btn_proceed_updated_tnc)
        val signMeOut = tncDialog.findViewById<TextViewCustomFont>(R.id.tv_sign_me_out)

        // When loyalty options are shown, their checkbox starts at the configured default value.
        if (showLoyaltyOptions) {
            loyaltyLayout.visibility = View.VISIBLE
            loyaltyCheck.isChecked = AppConfig.getBoolean(default_profiling_loyalty_consent_value)
        } else {
            loyaltyLayout.visibility = View.GONE
        }

        btnProceed.setOnClickListener {
            tncDialog.dismiss()
            // The observer is attached before the request is sent. Tapping again passes the same
            // observer and owner, and LiveData keeps a single registration for that pair.
            viewModel.updateConsentResult().observe(this, updateConsentObserver)
            // Example: with the T&C key configured and the loyalty box shown and checked, the list
            // holds that key, "profiling" and "loyalty"; with no key configured and loyalty
            // hidden, the list is empty.
            val agreePlexureTandC = ArrayList<String>()
            AppConfig.getOptionalString(plexure_consent_key_tandc)?.let {
                agreePlexureTandC.add(it)
            }
            if (showLoyaltyOptions && loyaltyCheck.isChecked) {
                // Privacy profiling + loyalty
                agreePlexureTandC.add("profiling")
                agreePlexureTandC.add("loyalty")
            }
            viewModel.updateConsent(agreePlexureTandC)
        }

        tncAccept.text = ""

        // Signing out closes the dialog and runs logout; handleLogoutResult clears the tokens and
        // goes to login on success.
        signMeOut.setOnClickListener {
            tncDialog.dismiss()
            viewModel.logoutResult().observe(this, logoutObserver)
            viewModel.logout()
        }

        // The market comes from the market_id config value and selects which texts and link
        // targets are used below.
        val market = ConfigKeys.getEnum(
            ConfigKeys.Market::class.java,
            AppConfig.getString(market_id)
        )

        // Example: a market named SINGAPORE becomes "singapore" and then "Singapore", and that
        // name is placed into the description text.
        var sentenceCaseName = market.name.lowercase()
        sentenceCaseName =
            sentenceCaseName.replaceFirstChar { char ->
                if (char.isLowerCase()) char.titlecase(
                    Locale.getDefault()
                ) else char.toString()
            }

        if (market == ConfigKeys.Market.TAIWAN) {
            description.text = getString(R.string.description_tnc)
        } else {
            description.text = getString(R.string.description_tnc_updated, sentenceCaseName)
        }

        // Each market links the privacy phrase inside the description to its own page; Taiwan
        // matches a different phrase because its description text is different.
        if (market == ConfigKeys.Market.SINGAPORE) {
            setLinkedText(
                description,
                Pair(
                    resources.getString(R.string.description_tnc_privacy_policy_text),
                    View.OnClickListener { openSingaporePrivacyPolicy(it) })
            )
        } else if (market == ConfigKeys.Market.CYPRUS) {
            setLinkedText(
                description,
                Pair(
                    resources.getString(R.string.description_tnc_privacy_policy_text),
                    View.OnClickListener { openCyprusPrivacyPolicy(it) })
            )
        } else if (market == ConfigKeys.Market.TAIWAN) {
            setLinkedText(
                description,
                Pair(
                    resources.getString(R.string.privacy_policy_static_text),
                    View.OnClickListener { openTaiwanPrivacyPolicy(it) })
            )
        } else {
            setLinkedText(
                description,
                Pair(
                    resources.getString(R.string.description_tnc_privacy_policy_text),
                    View.OnClickListener { openDefaultPrivacyPolicy(it) })
            )
        }

        // Singapore sets the text first and then adds three links in three calls. Each call copies
        // the spans already on the text, so earlier links remain clickable.
        if (market == ConfigKeys.Market.SINGAPORE) {
            termsConditionView.text = resources.getString(R.string.text_agree_tou)
            setLinkedText(
                termsConditionView,
                Pair(
                    resources.getString(R.string.text_static_page_tnc),
                    View.OnClickListener { openSingaporeTermsPage(it) })
            )
            setLinkedText(
                termsConditionView,
                Pair(
                    resources.getString(R.string.description_tnc_privacy_policy_text),
                    View.OnClickListener { openSingaporePrivacyInfo(it) })
            )
            setLinkedText(
                termsConditionView,
                Pair(
                    resources.getString(R.string.pdpa_consent_text),
                    View.OnClickListener { openPdpaConsentPage(it) })
            )
        } else if (market == ConfigKeys.Market.CYPRUS) {
            // Cyprus and the fallback branch keep the terms text from the layout, so the linked
            // phrases must appear there in the order given.
            setLinkedText(
                termsConditionView,
                Pair(
                    resources.getString(R.string.text_static_page_tnc),
                    View.OnClickListener { openCyprusTermsPage(it) }),
                Pair(
                    resources.getString(R.string.text_security_policy),
                    View.OnClickListener { openCyprusSecurityPolicy(it) })
            )
        } else if (market == ConfigKeys.Market.TAIWAN) {
            termsConditionView.text = resources.getString(R.string.text_agree_tou)
            setLinkedText(
                termsConditionView,
                Pair(
                    resources.getString(R.string.text_static_page_tnc),
                    View.OnClickListener { openTaiwanTermsPage(it) }),
                Pair(
                    resources.getString(R.string.text_statement_collection),
                    View.OnClickListener { openTaiwanStatementCollection(it) })
            )
            // The Taiwan loyalty text gets its own link, whether or not the loyalty row is
            // visible.
            setLinkedText(
                loyaltyConditions,
                Pair(
                    resources.getString(R.string.text_loyalty_program),
                    View.OnClickListener { openTaiwanLoyaltyProgram(it) })
            )
        } else {
            setLinkedText(
                termsConditionView,
                Pair(
                    resources.getString(R.string.text_agree_tou_terms_text_sso_reg),
                    View.OnClickListener { openDefaultTermsPage(it) })
            )
        }

        // Proceed is enabled only while the acceptance box is checked.
        tncAccept.setOnCheckedChangeListener { buttonView, isChecked ->
            setButtonEnabledOnCheck(btnProceed, buttonView, isChecked)
        }

        tncDialog.show()
    }

    /**
     * These openers ignore the clicked view and look up the page whose configured description
     * contains the given title; the Singapore privacy policy and privacy info links use the same
     * title.
     */
    private fun openSingaporePrivacyPolicy(view: View) {
        openStaticPage(getString(R.string.privacy_info_static_text))
    }

    private fun openSingaporeTermsPage(view: View) {
        openStaticPage(getString(R.string.text_reusable_terms_and_conditions_title))
    }

    private fun openSingaporePrivacyInfo(view: View) {
        openStaticPage(getString(R.string.privacy_info_static_text))
    }

    /**
     * Opens the PDPA page with an empty URL, passing the consent type name and the header text.
     */
    private fun openPdpaConsentPage(view: View) {
        openStaticPdpaPage(
            ConfigKeys.ConsentType.PDPA_CONSENT.name,
            "",
            getString(R.string.pdpa_consent_text)
        )
    }

    private fun openCyprusPrivacyPolicy(view: View) {
        openStaticPage(getString(R.string.privacy_policy_static_text))
    }

    private fun openCyprusTermsPage(view: View) {
        openStaticPage(getString(R.string.tnc_static_text))
    }

    private fun openCyprusSecurityPolicy(view: View) {
        openStaticPage(getString(R.string.privacy_policy_static_text))
    }

    /**
     * The Taiwan openers pass fixed page codes to the navigator instead of looking pages up by
     * description.
     */
    private fun openTaiwanPrivacyPolicy(view: View) {
        Navigator.openPage(this, 2)
    }

    private fun openTaiwanTermsPage(view: View) {
        Navigator.openPage(this, 3)
    }

    private fun openTaiwanStatementCollection(view: View) {
        Navigator.openPage(this, 7)
    }

    private fun openTaiwanLoyaltyProgram(view: View) {
        Navigator.openPage(this, 8)
    }

    private fun openDefaultPrivacyPolicy(view: View) {
        openStaticPage(getString(R.string.privacy_policy_static_page_text))
    }

    private fun openDefaultTermsPage(view: View) {
        openStaticPage(getString(R.string.text_static_page_tnc))
    }

    /**
     * Only isChecked is used; the target view's enabled state follows the checkbox.
     */
    private fun setButtonEnabledOnCheck(
        view: View,
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        view.isEnabled = isChecked
    }

    /**
     * Both resend handlers run the same resendCode; the login and non-login layouts each show only
     * one of the two buttons.
     */
    private fun onSubmitClick(view: View) {
        activateClick(view)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onResendCodeClick(view: View) {
        resendCode()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onResendLoginCodeClick(view: View) {
        resendCode()
    }

    /**
     * On a logout with returnCode 1, the stored auth and MFA tokens are blanked, the session is
     * cleared, and the login screen opens; any other return code only closes the progress dialog.
     */
    private fun handleLogoutResult(resource: Resource<GenericResponse?>) {
        if (resource.isLoading && !isFinishing) {
            progressDialog.show()
        }
        resource.error?.let { error ->
            // stop progress
            dismissProgressDialog(progressDialog)
            if (error is ServiceException) {
                // show the error to the screen
                Toast.makeText(this, StringUtils.getErrorMessage(error), Toast.LENGTH_LONG).show()
            }
        }
        resource.data?.let { data ->
            // stop progress
            dismissProgressDialog(progressDialog)
            if (data.returnCode == 1) {
                PreferenceHelper.setEncryptedStringPreference(
                    PreferenceHelper.Pref.authToken,
                    ""
                )
                PreferenceHelper.setEncryptedStringPreference(
                    PreferenceHelper.Pref.mfaToken,
                    ""
                )
                SessionManager.getInstance().clearSession()
                Navigator.openLogin(this)
                Toast.makeText(
                    this,
                    getString(R.string.log_out_successful),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Clears the error state, then cancels any running submit or resend before starting a new
     * resend, so a late response from the cancelled request cannot overwrite state.
     */
    fun resendCode() {
        findViewById<TextViewCustomFont>(R.id.tv_code_error).visibility = View.GONE
        applyNormalCodeStyle()
        cancelResendJob()
        resendJob = launch {
            callResendCode()
        }
    }

    /**
     * Starts the PDPA page with request code 2 and passes its data as intent extras.
     */
    fun openStaticPdpaPage(auditType: String, url: String, auditHeader: String) {
        val intent = Intent(this, ViewStaticPdpaPageActivity::class.java)
        intent.putExtra("AuditType", auditType)
        intent.putExtra("Url", url)
        intent.putExtra("AuditHeader", auditHeader)
        startActivityForResult(intent, 2)
    }

    /**
     * setTextAppearance(int) needs API 23; older devices use the form that takes a Context.
     */
    fun applyNormalCodeStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById<EditTextCustomFont>(R.id.verification_code).setTextAppearance(R.style.McdEditFieldBlack)
        } else {
            findViewById<EditTextCustomFont>(R.id.verification_code).setTextAppearance(
                this,
                R.style.McdEditFieldBlack
            )
        }
    }

    /**
     * Same version split as applyNormalCodeStyle, but it applies the error style to the code
     * field.
     */
    fun applyErrorCodeStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById<EditTextCustomFont>(R.id.verification_code).setTextAppearance(R.style.McdEditFieldError)
        } else {
            findViewById<EditTextCustomFont>(R.id.verification_code).setTextAppearance(
                this,
                R.style.McdEditFieldError
            )
        }
    }

    fun openAccountLockedScreen() {
        val intent = Intent(this, AccountLockedActivity::class.java)
        startActivity(intent)
    }

    /**
     * Reads the intent flags, wires the input listeners, and only at the end creates the progress
     * dialog, view model and observers. No request can start before this method returns.
     */
    override fun onCreateContent(savedInstanceState: Bundle?) {

        setContentView(R.layout.activity_verification)

        val market = ConfigKeys.getEnum(
            ConfigKeys.Market::class.java,
            AppConfig.getString(market_id)
        )

        // is_sso_enabled defaults to false, and in that case submit validates the code without
        // requesting a token.
        ssoEnabled = intent.getBooleanExtra("is_sso_enabled", false)

        // In the login flow the title changes, with a separate title for Taiwan, and the
        // login-specific resend button replaces the regular one.
        if (intent.getBooleanExtra("is_login", false)) {

            if (market == ConfigKeys.Market.TAIWAN) {
                setTitle(R.string.title_activation_title)
            } else {
                setTitle(R.string.title_sign_in)
            }

            findViewById<View>(R.id.resend_code_login).visibility = View.VISIBLE
            findViewById<View>(R.id.resend_code).visibility = View.GONE
        }

        // Shows the up arrow while clearing every display option, which hides the home icon.
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayOptions(
            0,
            ActionBar.DISPLAY_SHOW_HOME
        )

        username = PreferenceHelper.getEncryptedStringPreference(PreferenceHelper.Pref.username)

        username = intent?.getStringExtra("activate_email").toString()
        val tvEmail = findViewById<TextViewCustomFont>(R.id.tv_email)
        tvEmail.text = username

        // Focusing the field or editing its text hides the inline error and restores the normal
        // style, so an old error never stays visible while the user types.
        findViewById<EditTextCustomFont>(R.id.verification_code)
            .onFocusChangeListener = View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
            if (hasFocus) {
                findViewById<TextViewCustomFont>(R.id.tv_code_error).visibility = View.GONE
                applyNormalCodeStyle()
            }
        }

        findViewById<EditTextCustomFont>(R.id.verification_code).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    findViewById<TextViewCustomFont>(R.id.tv_code_error).visibility = View.GONE
                    applyNormalCodeStyle()
                }
            }
        )

        findViewById<View>(R.id.verification_btn_submit).setOnClickListener { view: View ->
            onSubmitClick(view)
        }

        findViewById<View>(R.id.resend_code).setOnClickListener { view: View ->
            onResendCodeClick(view)
        }

        findViewById<View>(R.id.resend_code_login).setOnClickListener { view: View ->
            onResendLoginCodeClick(view)
        }

        // The progress dialog is shared by the three LiveData handlers, and each of them dismisses
        // it once a result or error arrives.
        progressDialog = DialogHelper.getInstance().getDialog(this)
        viewModel = ViewModelProvider(this).get(VerificationViewModel::class.java)
        initObservers()
    }

    /**
     * Shows a blocking dialog, requests the MFA token on IO, and handles the result on the main
     * thread. supervisorScope keeps a failed request from cancelling the scope, so the failure
     * reaches await and is caught below.
     */
    suspend fun callMfaToken(otpText: String) = supervisorScope {
        val loadingDialog = DialogHelper.createProgressDialog(
            this@VerificationActivity,
            getString(R.string.progress_load_default_title),
            getString(R.string.progress_load_default_message),
            false,
            false
        )
        loadingDialog.show()
        val job = async(Dispatchers.IO) {
            requestMfaToken(otpText, this@VerificationActivity)
        }

        try {
            val response: LoginMFAResponse = job.await()
            loadingDialog.dismiss()

            val authToken: String? = response.accessToken
            // The refresh token is stored only when an access token came back.
            if (authToken != null) {
                PreferenceHelper.setEncryptedStringPreference(
                    PreferenceHelper.Pref.authToken,
                    authToken
                )
                PreferenceHelper.setEncryptedStringPreference(
                    PreferenceHelper.Pref.refreshToken,
                    response.refreshToken
                )
            }
            // This will come from Config
            if (AppConfig.getBoolean(sso_tnc_market_update_enabled)) {
                // When consent checking is on, finishing is left to handleConsentResult instead of
                // happening here.
                viewModel.consentResult().observe(this@VerificationActivity, consentObserver)
                viewModel.fetchConsent()
            } else {
                finishWithSuccess()
            }
        } catch (e: ServiceException) {
            loadingDialog.dismiss()

            // A blocked account opens the lock screen; any other ServiceException shows the
            // invalid-code error inline. Exceptions of other types pass on after the finally
            // block.
            if (e.errorCode == ConfigKeys.ErrorCode.CUSTOMER_ERROR_BLOCKED.code) {
                openAccountLockedScreen()
            } else {
                findViewById<TextViewCustomFont>(R.id.tv_code_error).text =
                    getString(R.string.error_invalid_otp)
                findViewById<TextViewCustomFont>(R.id.tv_code_error).visibility =
                    View.VISIBLE
                applyErrorCodeStyle()
            }
        } finally {
            // Runs on success, failure and cancellation, so the loading dialog is also dismissed
            // when the wait is cancelled or another exception is thrown. After await() finishes
            // the job is already complete, so cancelling it only matters when the wait itself was
            // cancelled.
            loadingDialog.dismiss()
            job.cancelAndJoin()
        }
    }

    /**
     * Follows the same pattern as callMfaToken: blocking dialog, request on IO, result on main,
     * with service errors shown as toasts or the lock screen.
     */
    suspend fun callResendCode() = supervisorScope {
        val loadingDialog = DialogHelper.createProgressDialog(
            this@VerificationActivity,
            getString(R.string.progress_load_default_title),
            getString(R.string.progress_load_default_message),
            false,
            false
        )
        loadingDialog.show()
        val job = async(Dispatchers.IO) {
            requestResendCode()
        }

        try {
            val response: LoginUserResponse = job.await()

            // The new MFA token replaces the stored one, so later code submissions use the latest
            // token.
            PreferenceHelper.setEncryptedStringPreference(
                PreferenceHelper.Pref.mfaToken,
                response.mfaToken
            )
            loadingDialog.dismiss()
            Toast.makeText(
                this@VerificationActivity,
                getString(R.string.activate_resend_activation_code_successful),
                Toast.LENGTH_LONG
            ).show()
        } catch (e: ServiceException) {
            loadingDialog.dismiss()
            if (e.errorCode == ConfigKeys.ErrorCode.CUSTOMER_ERROR_BLOCKED.code) {
                openAccountLockedScreen()
            } else {
                Toast.makeText(
                    this@VerificationActivity,
                    StringUtils.getErrorMessage(e),
                    Toast.LENGTH_LONG
                ).show()
            }
        } finally {
            // Dismissing a second time has no effect on a dialog that is already closed; this call
            // also covers cancellation and exceptions that were not caught.
            loadingDialog.dismiss()
            job.cancelAndJoin()
        }
    }

    /**
     * Skips the dismiss when the activity is finishing or no dialog is given.
     */
    fun dismissProgressDialog(dialog: ProgressDialog?) {
        if (!this.isFinishing && dialog != null) {
            DialogHelper.getInstance().dismissDialog(dialog)
        }
    }

    /**
     * Cancelling a null job does nothing, so this can be called before any request has started.
     */
    fun cancelResendJob() {
        resendJob?.cancel()
        resendJob = null
    }

    /**
     * Clears the old error, validates the code, and shows a message chosen by whether the input is
     * blank. The token is requested only for SSO flows with a non-empty code.
     */
    @Suppress("UNUSED_PARAMETER")
    fun activateClick(view: View) {
        findViewById<TextViewCustomFont>(R.id.tv_code_error).visibility = View.GONE
        applyNormalCodeStyle()
        var valid = true
        val code = findViewById<EditTextCustomFont>(R.id.verification_code).text.toString()

        val result = FieldValidator.getInstance().checkRequired(code)

        if (result != FieldValidator.successResult) {
            valid = false
            findViewById<EditTextCustomFont>(R.id.verification_code).setError(result)
            // Example: "   " trims to empty and gets the enter-code prompt; any other rejected
            // input gets the invalid-code message.
            if (code.trim { it <= ' ' }.isEmpty()) {
                findViewById<TextViewCustomFont>(R.id.tv_code_error).text =
                    getString(R.string.otp_text_body_2)
            } else {
                findViewById<TextViewCustomFont>(R.id.tv_code_error).text =
                    getString(R.string.error_invalid_otp)
            }
            findViewById<TextViewCustomFont>(R.id.tv_code_error).visibility = View.VISIBLE
            applyErrorCodeStyle()
        }

        if (valid) {
            beforeSubmit()
            if (ssoEnabled && !TextUtils.isEmpty(code)) {
                cancelResendJob()
                resendJob = launch {
                    callMfaToken(code)
                }
            }
        }
    }

    /**
     * Back always reports RESULT_CANCELED to the caller.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    /**
     * The submit menu item is forced visible here and again in onPrepareOptionsMenu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.verification, menu)
        val menuItem = menu.findItem(R.id.submit)
        menuItem?.isVisible = true
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroyContent() {
    }

    /**
     * Cancelling the scope cancels the shared parent job, which stops any in-flight resend or
     * submit coroutine.
     */
    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    /**
     * The submit item runs the same validation as the on-screen button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {
            R.id.submit -> {
                activateClick(findViewById<ButtonCustomFont>(R.id.verification_btn_submit))
                true
            }

            // Up reports RESULT_CANCELED; non-SSO flows go back through the navigator, while SSO
            // flows just finish.
            android.R.id.home -> {
                setResult(Activity.RESULT_CANCELED)
                if (!ssoEnabled) {
                    Navigator.goBack(this)
                } else {
                    finish()
                }
                return true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.let {
            val menuItem = it.findItem(R.id.submit)
            menuItem?.isVisible = true
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Turns each given phrase in the text into a clickable link. Each search starts one position
     * after the previous match, so the phrases must appear in the order they are passed.
     */
    fun setLinkedText(textView: TextView, vararg links: Pair<String, View.OnClickListener>) {
        val spannableString = SpannableString(textView.text)
        var startIndexOfLink = -1
        for (link in links) {
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // The listener receives the text view rather than the span's widget.
                    link.second.onClick(textView)
                }
            }
            // Example: in "Read Terms and Privacy", "Terms" is found at 5 and spans 5 to 10, then
            // "Privacy" is searched for from 6 and spans 15 to 22.
            startIndexOfLink = textView.text.toString().indexOf(link.first, startIndexOfLink + 1)
            spannableString.setSpan(
                clickableSpan,
                startIndexOfLink,
                startIndexOfLink + link.first.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // Without LinkMovementMethod, the spans would be drawn but would not react to taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.setText(spannableString, TextView.BufferType.SPANNABLE)
    }

    /**
     * Reports RESULT_OK with an empty intent and closes the screen.
     */
    fun finishWithSuccess() {
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    /**
     * Opens the first configured page whose description contains the given text; if no page
     * matches, nothing happens.
     */
    fun openStaticPage(pageContent: String) {
        val pagesResponses = AppConfig.getInstance().pages
        pagesResponses
            .firstOrNull { p -> p.description.contains(pageContent) }
            ?.let {
                Navigator.openPage(
                    this,
                    it.pageCode
                )
            }
    }

    /**
     * Method references route each LiveData result into its matching handler on the main thread.
     */
    fun initObservers() {
        consentObserver = Observer(::handleConsentResult)
        updateConsentObserver = Observer(::handleUpdateConsentResult)
        logoutObserver = Observer(::handleLogoutResult)
    }
}
