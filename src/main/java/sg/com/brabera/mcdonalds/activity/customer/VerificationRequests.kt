package sg.com.brabera.mcdonalds.activity.customer

import android.content.Context
import sg.com.brabera.mcdonalds.service.CustomerService
import sg.com.brabera.mcdonalds.util.PreferenceHelper
import sg.com.brabera.wos.rests.v2.data.response.customer.LoginMFAResponse
import sg.com.brabera.wos.rests.v2.data.response.customer.LoginUserResponse

/*
 * The verification screen's sign-in calls, for the stored MFA token. They block: call them off the
 * main thread. A server error is thrown as ServiceException.
 */

@Suppress("UNUSED_PARAMETER")
fun requestMfaToken(otp: String, context: Context): LoginMFAResponse =
    CustomerService.loginMfa(PreferenceHelper.getEncryptedStringPreference(PreferenceHelper.Pref.mfaToken), otp)

/**
 * Nothing here stores the new MFA token the answer holds; until it is stored, requestMfaToken
 * still sends the old one.
 */
fun requestResendCode(): LoginUserResponse =
    CustomerService.resendCode(PreferenceHelper.getEncryptedStringPreference(PreferenceHelper.Pref.mfaToken))
