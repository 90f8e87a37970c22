/*
 * Robolectric tests that fix the messages FieldValidator returns for names, phone numbers, e-mail
 * addresses, passwords and user names. Within a test, loadSettings switches the market or policy
 * values, and each result is compared either with a resource string resolved by text or with the
 * shared success value. Because validator is a getter, each check calls getInstance again, so
 * checks made after a loadSettings call run against whatever instance it returns under the new
 * settings.
 */
package sg.com.brabera.mcdonalds.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sg.com.brabera.mcdonalds.R
import sg.com.brabera.mcdonalds.loadSettings
import sg.com.brabera.mcdonalds.util.ConfigKeys.FieldRequirement.OPTIONAL
import sg.com.brabera.mcdonalds.util.ConfigKeys.FieldRequirement.REQUIRED
import sg.com.brabera.mcdonalds.util.ConfigKeys.Market

/** The validator as the app's start sets it up (settings file: Singapore, phone 8 digits [689]...). */
@RunWith(RobolectricTestRunner::class)
class FieldValidatorTest {

    private val validator get() = FieldValidator.getInstance()
    /**
     * Value a check returns when the input passes; assertEquals compares it with each result just
     * as it compares the message strings.
     */
    private val ok = FieldValidator.successResult

    /**
     * Resolves a string resource with its format arguments through the Robolectric application, so
     * each expected message follows the resource text: text(min_length, 6) yields the message with
     * the limit 6 filled in.
     */
    private fun text(id: Int, vararg args: Any) = RuntimeEnvironment.getApplication().getString(id, *args)

    @Test
    fun requiredAndNameFieldsGiveTheMarketsMessage() {
        // Under the default market, a value of only spaces counts as missing for REQUIRED, and
        // every field expects the one generic required message; with OPTIONAL, empty input passes.
        assertEquals(text(R.string.text_this_field_is_required), validator.validateRequiredField(" ", REQUIRED))
        assertEquals(text(R.string.text_this_field_is_required), validator.validateFirstName("", REQUIRED))
        assertEquals(text(R.string.text_this_field_is_required), validator.validateMandatory(" ", REQUIRED))
        assertEquals(ok, validator.validateRequiredField("", OPTIONAL))
        assertEquals(ok, validator.validateLastName("", OPTIONAL))

        // After switching to Riyadh, the name fields expect their own required messages, while a
        // real name such as "Ann" still passes.
        loadSettings("market_id" to Market.RIYADH.id)
        assertEquals(text(R.string.text_this_field_is_required_first_name), validator.validateFirstName(" ", REQUIRED))
        assertEquals(text(R.string.text_this_field_is_required_last_name), validator.validateLastName("", REQUIRED))
        assertEquals(ok, validator.validateFirstName("Ann", REQUIRED))
    }

    @Test
    fun blankPhoneGivesTheMarketsMessage() {
        // Expected message for a blank required phone number in each market; Singapore keeps the
        // generic required message.
        val expected = mapOf(
            Market.MALAYSIA to R.string.guest_order_no_otp_mobile_required,
            Market.KOREA to R.string.text_edit_phone,
            Market.SOUTH_AFRICA to R.string.text_this_field_is_required_mobile_number,
            Market.SINGAPORE to R.string.text_this_field_is_required
        )
        for ((market, message) in expected) {
            loadSettings("market_id" to market.id)
            // market.name is the assertion message, so a failure shows which market gave the wrong
            // text.
            assertEquals(market.name, text(message), validator.validatePhoneNumber(" ", REQUIRED))
        }
        assertEquals(ok, validator.validatePhoneNumber("", OPTIONAL))
    }

    @Test
    fun phoneLengthTakesTheM4dSettingsFirstButNotInMalaysia() {
        // Limits of 6 and 7 with an empty pattern leave only the length rule: "12345" has 5
        // digits, below 6, so the min message carries 6; "12345678" has 8, above 7, so the max
        // message carries 7; "1234567" at exactly 7 passes.
        loadSettings("phoneNo_length_min_m4d" to 6, "phoneNo_length_max_m4d" to 7, "phoneNo_validPattern" to "")
        assertEquals(text(R.string.text_defaultPhoneNumber_policy_min_length, 6), validator.validatePhoneNumber("12345", REQUIRED))
        assertEquals(text(R.string.text_defaultPhoneNumber_policy_max_length, 7), validator.validatePhoneNumber("12345678", REQUIRED))
        assertEquals(ok, validator.validatePhoneNumber("1234567", REQUIRED))

        // In Malaysia the test expects even the one-digit "1" to pass, so no length rule rejects
        // it there.
        loadSettings("market_id" to Market.MALAYSIA.id, "phoneNo_validPattern" to "")
        assertEquals(ok, validator.validatePhoneNumber("1", REQUIRED))
    }

    @Test
    fun phoneMustMatchThePattern() {
        // With the default pattern, "51234567" is refused for its leading 5, while "81234567", of
        // the same length, passes.
        assertEquals(text(R.string.text_defaultPhoneNumber_invalid), validator.validatePhoneNumber("51234567", REQUIRED))
        assertEquals(ok, validator.validatePhoneNumber("81234567", REQUIRED))
    }

    @Test
    fun emailMustBeGivenAndWellFormed() {
        assertEquals(text(R.string.text_this_field_is_required), validator.validateEmail(" ", REQUIRED))
        assertEquals(text(R.string.text_emailAddress_invalid), validator.validateEmailAddress("ann@example"))
        assertEquals(ok, validator.validateEmail("ann@example.com", REQUIRED))
        assertEquals(ok, validator.validateEmail("", OPTIONAL))

        loadSettings("market_id" to Market.KOREA.id)
        // In Korea an empty address gets the edit-email message instead of the generic one.
        assertEquals(text(R.string.text_edit_email), validator.validateEmailAddress(""))
    }

    @Test
    fun passwordFollowsThePolicy() {
        // Policy of 8 to 20 characters with at least one uppercase letter, lowercase letter and
        // digit: "  " counts as empty; "Ab1" is 3 characters; "Abcdefgh1" three times is 27, over
        // 20; each 8-character case after that lacks exactly one class.
        assertEquals(text(R.string.text_password_error_password_empty), validator.validatePassword("  "))
        assertEquals(text(R.string.text_password_password_policy_min_length, 8), validator.validatePassword("Ab1"))
        assertEquals(text(R.string.text_password_password_policy_max_length, 20), validator.validatePassword("Abcdefgh1".repeat(3)))
        assertEquals(text(R.string.text_password_password_policy_uppercase, 1), validator.validatePassword("abcdefg1"))
        assertEquals(text(R.string.text_password_password_policy_lowercase, 1), validator.validatePassword("ABCDEFG1"))
        assertEquals(text(R.string.text_password_password_policy_digits, 1), validator.validatePassword("Abcdefgh"))
        assertEquals(ok, validator.validatePassword("Abcdefg1"))

        loadSettings("market_id" to Market.MALAYSIA.id)
        // Malaysia expects the same 8-character minimum message.
        assertEquals(text(R.string.text_password_password_policy_min_length, 8), validator.validatePassword("Ab1"))
    }

    @Test
    fun koreaReportsTwoMissingClassesInOneMessage() {
        loadSettings("market_id" to Market.KOREA.id)
        // In Korea, two missing classes share one message with both counts: "abcdefgh" lacks
        // uppercase and digit, "12345678" lacks lowercase and uppercase, "ABCDEFGH" lacks
        // lowercase and digit; "ABCDEFGh" lacks only a digit and gets the single-class message.
        assertEquals(text(R.string.text_password_password_policy_uppercae_numeric, 1, 1), validator.validatePassword("abcdefgh"))
        assertEquals(text(R.string.text_password_password_policy_lowercase_uppercae, 1, 1), validator.validatePassword("12345678"))
        assertEquals(text(R.string.text_password_password_policy_lowercase_numeric, 1, 1), validator.validatePassword("ABCDEFGH"))
        assertEquals(text(R.string.text_password_password_policy_digits, 1), validator.validatePassword("ABCDEFGh"))
    }

    @Test
    fun userNameIsCheckedOnlyWithNotificationVerification() {
        // Without notification verification the user name is not checked at all, so even "8"
        // passes.
        assertEquals(ok, validator.validateUsername("8", REQUIRED))

        loadSettings("notification_verification_enabled" to true)
        // Once enabled, a name shaped like a phone number is refused, "ab" falls below the
        // 3-character minimum, and the underscore in "ann_lee" breaks the letters-and-digits rule.
        assertEquals(text(R.string.text_username_match_phone_format), validator.validateUsername("81234567", REQUIRED))
        assertEquals(text(R.string.text_username_min_length, 3), validator.validateUsername("ab", REQUIRED))
        assertEquals(text(R.string.text_username_not_alphanumeric), validator.validateUsername("ann_lee", REQUIRED))
        assertEquals(ok, validator.validateUsername("annlee", REQUIRED))
    }
}
