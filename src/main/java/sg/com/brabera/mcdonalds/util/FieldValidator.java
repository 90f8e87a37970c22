/*
 * Checks user-entered form values (phone number, email, first and last name, password, username
 * and generic required fields) and returns either the shared successResult marker or a localized
 * error message read from the Android Context. One instance is kept in a static field: initialize
 * builds it from a Context, and getInstance returns it, or null if initialize has not run yet.
 * Every rule is read at call time from MarketSettings' country code, the configured market id or
 * AppConfig and RegexRegistry values, so a change in configuration takes effect without building a
 * new instance. validateUsername reuses validatePhoneNumber, and most required-field checks
 * delegate to checkRequired.
 */
package sg.com.brabera.mcdonalds.util;

import android.content.Context;

import java.util.regex.Pattern;

import sg.com.brabera.mcdonalds.R;
import sg.com.brabera.mcdonalds.app.MarketSettings;
import sg.com.brabera.mcdonalds.config.AppConfig;

public class FieldValidator {
    /**
     * Marker returned on a pass; any other returned string is the error text to show. Callers
     * compare with equals, as validateUsername does.
     */
    public static String successResult = "SUCCESS";
    /**
     * Used only to resolve string resources; setContext swaps it without creating a new instance.
     */
    private Context context;

    /**
     * Replaced on every initialize call; getInstance returns whatever was stored last.
     */
    private static FieldValidator instance;

    private FieldValidator(Context context) {
        this.context = context;
    }

    public static FieldValidator initialize(Context context){
        instance = new FieldValidator(context);
        return instance;
    }

    public static FieldValidator getInstance(){
        return instance;
    }

    /**
     * Read on each call, so validateUsername follows the current config value.
     */
    private boolean isNotificationVerificationEnabled(){
        return AppConfig.getBoolean(ConfigKeys.Key.notification_verification_enabled);
    }

    public void setContext(Context context){
        this.context = context;
    }

    /**
     * Only REQUIRED runs the blank check; any other requirement passes at once. value must be
     * non-null, because trim is called on it.
     */
    public String validateRequiredField(String value, ConfigKeys.FieldRequirement required) {
        if(required.equals(ConfigKeys.FieldRequirement.REQUIRED)){
            return checkRequired(value);
        }
        return successResult;
    }

    /**
     * Blankness is judged on the trimmed value, but the length and pattern checks use the raw
     * value, so surrounding spaces count toward length: "  12345678" has length 10.
     */
    public String validatePhoneNumber(String value, ConfigKeys.FieldRequirement required) {
        if (required == ConfigKeys.FieldRequirement.REQUIRED) {
            if (value.trim().isEmpty()) {

                // The message for a blank number depends on the market. SA, BH, ZA and EG all get
                // the mobile-number-specific text, MY and KR get their own strings, and the rest
                // get the generic required text.
                if (MarketSettings.getInstance().getCountryCode().equalsIgnoreCase("MY")) {
                    return context.getString(R.string.guest_order_no_otp_mobile_required);

                }
                else if (MarketSettings.getInstance().getCountryCode().equalsIgnoreCase("KR")) {
                    return context.getString(R.string.text_edit_phone);

                }  else if (MarketSettings.getInstance().getCountryCode().equalsIgnoreCase("SA")) {
                    return context.getString(R.string.text_this_field_is_required_mobile_number);

                }  else if (MarketSettings.getInstance().getCountryCode().equalsIgnoreCase("BH") || MarketSettings.getInstance().getCountryCode().equalsIgnoreCase("ZA")) {
                    return context.getString(R.string.text_this_field_is_required_mobile_number);

                }else if (MarketSettings.getInstance().getCountryCode().equalsIgnoreCase("EG")) {
                    return context.getString(R.string.text_this_field_is_required_mobile_number);

                } else {
                    return context.getString(R.string.text_this_field_is_required);
                }
            }
            else {
                // Each limit prefers the m4d key when it has a value and falls back to the general
                // key otherwise. If both are null, that bound is skipped below.
                Integer phoneLengthMin = AppConfig.getInteger(AppConfig.getInteger(ConfigKeys.Key.phoneNo_length_min_m4d) != null ? ConfigKeys.Key.phoneNo_length_min_m4d : ConfigKeys.Key.phoneNo_length_min);
                Integer phoneLengthMax = AppConfig.getInteger(AppConfig.getInteger(ConfigKeys.Key.phoneNo_length_max_m4d) != null ? ConfigKeys.Key.phoneNo_length_max_m4d : ConfigKeys.Key.phoneNo_length_max);
                String phoneSuffixPattern = AppConfig.getString(ConfigKeys.Key.phoneNo_suffix_validPattern);
                String phonePattern = AppConfig.getString(AppConfig.getString(ConfigKeys.Key.phoneNo_validPattern_m4d) != null ? ConfigKeys.Key.phoneNo_validPattern_m4d : ConfigKeys.Key.phoneNo_validPattern);

                // Malaysian phone number ignore length check
                if (!"MY".equalsIgnoreCase(MarketSettings.getInstance().getCountryCode())) {
                    // Example: with a minimum of 8, "1234567" (length 7) returns the min-length
                    // text formatted with 8.
                    if (phoneLengthMin != null && value.length() < phoneLengthMin) {
                        return String.format(context.getString(R.string.text_defaultPhoneNumber_policy_min_length), phoneLengthMin);
                    }
                    if (phoneLengthMax != null && value.length() > phoneLengthMax) {
                        return String.format(context.getString(R.string.text_defaultPhoneNumber_policy_max_length), phoneLengthMax);
                    }
                }

                // A suffix mismatch is only logged and does not fail validation. find matches
                // anywhere in the value unless the pattern itself is anchored.
                if ((phoneSuffixPattern != null) && !phoneSuffixPattern.trim().isEmpty() && !Pattern.compile(phoneSuffixPattern).matcher(value).find()) {
                    AppLogger.debug(FieldValidator.class, "DEBUG: Phone Number Suffix pattern is invalid: " + phoneSuffixPattern);
                }

                // A null or blank pattern skips this check. Because find is used, a pattern
                // without ^ and $ only needs to match some substring of the number.
                if ((phonePattern != null) && !phonePattern.trim().isEmpty()
                        && !Pattern.compile(phonePattern).matcher(value).find()) {
                    AppLogger.debug(FieldValidator.class, "DEBUG: Phone Number pattern is invalid: " + phonePattern);
                    return context.getString(R.string.text_defaultPhoneNumber_invalid);
                }

            }
        }
        return successResult;
    }

    /**
     * Has no requirement argument, so a blank value always fails here. Korea is detected from the
     * configured market id, not from the country code used by the phone and name checks.
     */
    public String validateEmailAddress(String value) {
        if (value.trim().isEmpty()) {
                boolean isKorea = ConfigKeys.lookupEnum(ConfigKeys.Market.class, AppConfig.getInteger(ConfigKeys.Key.market_id)) == ConfigKeys.Market.KOREA;

               if (isKorea) {
                   return context.getString(R.string.text_edit_email);
               }else{
                   return context.getString(R.string.text_this_field_is_required);
               }

                }
        else {

            // The email regex is fetched and compiled on every call; find lets an unanchored
            // pattern pass on a partial match.
            if (!Pattern.compile(RegexRegistry.getRegex(RegexRegistry.RegexKey.regex_email)).matcher(value).find()) {
                return context.getString(R.string.text_emailAddress_invalid);
            }
        }
        return successResult;
    }

    /**
     * When the field is not REQUIRED, even a non-empty, malformed address returns success, because
     * the format check lives inside validateEmailAddress.
     */
    public String validateEmail(String value, ConfigKeys.FieldRequirement required) {
        if(required.equals(ConfigKeys.FieldRequirement.REQUIRED)){
            return validateEmailAddress(value);
        }
        return successResult;
    }

    /**
     * SA, BH, ZA and EG get the first-name-specific message for a blank value; every other market
     * gets the generic required message.
     */
    public String validateFirstName(String value, ConfigKeys.FieldRequirement required) {
        if (required == ConfigKeys.FieldRequirement.REQUIRED) {

            if (MarketSettings.getInstance().getCountryCode().equalsIgnoreCase("SA")) {
                return  checkFirstName(value);

            }else if (MarketSettings.getInstance().getCountryCode().equalsIgnoreCase("BH") || MarketSettings.getInstance().getCountryCode().equalsIgnoreCase("ZA")) {
                return  checkFirstName(value);

            }else if (MarketSettings.getInstance().getCountryCode().equalsIgnoreCase("EG")) {
                return  checkFirstName(value);

            } else {
            return checkRequired(value);
            }
        }
        return successResult;
    }

    /**
     * Applies the blank check on its own, regardless of any requirement setting.
     */
    public String checkFirstName(String value){
        if (value.trim().isEmpty()) {
            return context.getString(R.string.text_this_field_is_required_first_name);
        }
        return successResult;
    }

    public String checkRequired(String value) {
        if (value.trim().isEmpty()) {
            return context.getString(R.string.text_this_field_is_required);
        }
        return successResult;
    }

    /**
     * Returns the same empty-password text as the first check in validatePassword.
     */
    public String checkPasswordNotEmpty(String value) {
        if (value.trim().isEmpty()) {
            return context.getString(R.string.text_password_error_password_empty);
        }
        return successResult;
    }

    /**
     * Follows the same market split as validateFirstName, but with the last-name-specific message.
     */
    public String validateLastName(String value, ConfigKeys.FieldRequirement required) {
        if (required == ConfigKeys.FieldRequirement.REQUIRED) {

            if (MarketSettings.getInstance().getCountryCode().equalsIgnoreCase("SA")) {
                return checkLastName(value);

            }else if (MarketSettings.getInstance().getCountryCode().equalsIgnoreCase("BH") || MarketSettings.getInstance().getCountryCode().equalsIgnoreCase("ZA")) {
                return checkLastName(value);

            } else if (MarketSettings.getInstance().getCountryCode().equalsIgnoreCase("EG")) {
                return checkLastName(value);

            }else {
                return checkRequired(value);

            }
        }
        return successResult;
    }

    public String checkLastName(String value) {
            if (value.trim().isEmpty()) {
                return context.getString(R.string.text_this_field_is_required_last_name);
            }
        return successResult;
    }

    /**
     * Behaves the same as validateRequiredField; == and equals give the same result for enum
     * constants.
     */
    public String validateNotEmpty(String value, ConfigKeys.FieldRequirement required) {
        if (required == ConfigKeys.FieldRequirement.REQUIRED) {
            return checkRequired(value);
        }
        return successResult;
    }

    /**
     * Same result as validateNotEmpty for every input.
     */
    public String validateMandatory(String value,ConfigKeys.FieldRequirement required) {
        if (required == ConfigKeys.FieldRequirement.REQUIRED) {
            return checkRequired(value);
        }
        return successResult;
    }

    /**
     * Rules are checked in a fixed order and the first failure is returned: blank, minimum length,
     * then the market-specific maximum and character-class checks. A null policy value skips its
     * rule. Blankness uses the trimmed value, while lengths count the raw characters.
     */
    public String validatePassword(String password) {

        Integer passwordPolicyMinLength = AppConfig.getInteger(ConfigKeys.Key.password_length_min);

        Integer passwordPolicyMaxLength = AppConfig.getInteger(ConfigKeys.Key.password_length_max);

        Integer passwordPolicyUppercase = AppConfig.getInteger(ConfigKeys.Key.password_uppercase_min);

        Integer passwordPolicyLowerCase = AppConfig.getInteger(ConfigKeys.Key.password_lowercase_min);

        Integer passwordPolicyDigit = AppConfig.getInteger(ConfigKeys.Key.password_digit_min);


        if (password.trim().isEmpty()) {
            return context.getString(R.string.text_password_error_password_empty);
        } else if (passwordPolicyMinLength != null && password.length() < passwordPolicyMinLength) {

            // For Malaysia, getString with arguments already fills in the four config strings
            // (min, max, uppercase, digit), and String.format then runs again on that result with
            // the minimum length.
            boolean isMalaysia = ConfigKeys.lookupEnum(ConfigKeys.Market.class, AppConfig.getInteger(ConfigKeys.Key.market_id)) == ConfigKeys.Market.MALAYSIA;
            if(isMalaysia) {
                String passwordLengthMinKey = AppConfig.getString(ConfigKeys.Key.password_length_min);
                String passwordLengthMaxKey = AppConfig.getString(ConfigKeys.Key.password_length_max);
                String passwordDigitKey = AppConfig.getString(ConfigKeys.Key.password_digit_min);
                String passwordUppercaseKey = AppConfig.getString(ConfigKeys.Key.password_uppercase_min);

                return String.format(context.getString(R.string.text_password_password_policy_min_length, passwordLengthMinKey, passwordLengthMaxKey, passwordUppercaseKey, passwordDigitKey), passwordPolicyMinLength);
            }else{
                return String.format(context.getString(R.string.text_password_password_policy_min_length), passwordPolicyMinLength);
            }
        }

        // Korea checks paired shortfalls first, so one message can name both missing classes.
        // Example: uppercase min 1 and digit min 1 with "abcdefgh" returns the uppercase-numeric
        // text with (1, 1). The uppercase-and-digit pair is checked before the
        // uppercase-and-lowercase pair.
        boolean isKorea = ConfigKeys.lookupEnum(ConfigKeys.Market.class, AppConfig.getInteger(ConfigKeys.Key.market_id)) == ConfigKeys.Market.KOREA;
        if (isKorea) {
            if (passwordPolicyMaxLength != null && password.length() > passwordPolicyMaxLength) {
                return String.format(context.getString(R.string.text_password_password_policy_max_length), passwordPolicyMaxLength);
            } else if (passwordPolicyUppercase != null && StringUtils.countUppercase(password) < passwordPolicyUppercase &&
                    passwordPolicyDigit != null && StringUtils.countDigits(password) < passwordPolicyDigit) {
                return String.format(context.getString(R.string.text_password_password_policy_uppercae_numeric), passwordPolicyUppercase, passwordPolicyDigit);
            } else if (passwordPolicyUppercase != null && StringUtils.countUppercase(password) < passwordPolicyUppercase &&
                    passwordPolicyLowerCase != null && StringUtils.countLowercase(password) < passwordPolicyLowerCase) {
                // This format passes the lowercase minimum before the uppercase minimum, the
                // reverse of the condition's order.
                return String.format(context.getString(R.string.text_password_password_policy_lowercase_uppercae), passwordPolicyLowerCase, passwordPolicyUppercase);
            } else if (passwordPolicyLowerCase != null && StringUtils.countLowercase(password) < passwordPolicyLowerCase &&
                    passwordPolicyDigit != null && StringUtils.countDigits(password) < passwordPolicyDigit) {
                return String.format(context.getString(R.string.text_password_password_policy_lowercase_numeric), passwordPolicyLowerCase, passwordPolicyDigit);
            } else if (passwordPolicyUppercase != null && StringUtils.countUppercase(password) < passwordPolicyUppercase) {
                return String.format(context.getString(R.string.text_password_password_policy_uppercase), passwordPolicyUppercase);
            } else if (passwordPolicyLowerCase != null && StringUtils.countLowercase(password) < passwordPolicyLowerCase) {
                return String.format(context.getString(R.string.text_password_password_policy_lowercase), passwordPolicyLowerCase);
            } else if (passwordPolicyDigit != null && StringUtils.countDigits(password) < passwordPolicyDigit) {
                return String.format(context.getString(R.string.text_password_password_policy_digits), passwordPolicyDigit);
            }
        } else {

            // Other markets report one shortfall at a time: max length, uppercase, lowercase, then
            // digits.
            if (passwordPolicyMaxLength != null && password.length() > passwordPolicyMaxLength) {
                return String.format(context.getString(R.string.text_password_password_policy_max_length), passwordPolicyMaxLength);
            } else if (passwordPolicyUppercase != null && StringUtils.countUppercase(password) < passwordPolicyUppercase) {
                return String.format(context.getString(R.string.text_password_password_policy_uppercase), passwordPolicyUppercase);
            } else if (passwordPolicyLowerCase != null && StringUtils.countLowercase(password) < passwordPolicyLowerCase) {
                return String.format(context.getString(R.string.text_password_password_policy_lowercase), passwordPolicyLowerCase);
            } else if (passwordPolicyDigit != null && StringUtils.countDigits(password) < passwordPolicyDigit) {
                return String.format(context.getString(R.string.text_password_password_policy_digits), passwordPolicyDigit);
            }
        }
        return successResult;
    }

    /**
     * Same result as validateNotEmpty and validateMandatory.
     */
    public String validateRequiredValue(String value, ConfigKeys.FieldRequirement required) {
        if (required == ConfigKeys.FieldRequirement.REQUIRED) {
            return checkRequired(value);
        }
        return successResult;
    }

    /**
     * Checks run only when notification verification is enabled. Otherwise every username passes,
     * including an empty one.
     */
    public String validateUsername(String username, ConfigKeys.FieldRequirement required) {

        int errorCount = 0;
        String errorMessage = "";
            if (isNotificationVerificationEnabled()) {
           // A username that would pass as a phone number is rejected
           if (validatePhoneNumber(username,ConfigKeys.FieldRequirement.REQUIRED).equals(successResult)) {

                        errorMessage = context.getString(R.string.text_username_match_phone_format);
                        errorCount++;

            } else if (username.length() < 3) {
                        errorMessage = String.format(context.getString(R.string.text_username_min_length), 3);
                        errorCount++;
                    } else if (!username.matches("[[a-z][A-Z][0-9]]*")) {
                        errorMessage = context.getString(R.string.text_username_not_alphanumeric);
                        errorCount++;
                    }
                        // The branches above are exclusive, so errorCount is either 0 or 1 and
                        // errorMessage holds at most one message.
                        if (errorCount > 0) {
                            return errorMessage;
                        } else {
                            return successResult;
                        }
        }
        return successResult;
        }
}
