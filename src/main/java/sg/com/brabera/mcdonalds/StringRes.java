package sg.com.brabera.mcdonalds;

/**
 * The string resource ids the validators read, each the R.string id of the same name.
 */
public final class StringRes {

    public static final int guest_order_no_otp_mobile_required = R.string.guest_order_no_otp_mobile_required;
    public static final int text_defaultPhoneNumber_invalid = R.string.text_defaultPhoneNumber_invalid;
    public static final int text_defaultPhoneNumber_policy_max_length = R.string.text_defaultPhoneNumber_policy_max_length;
    public static final int text_defaultPhoneNumber_policy_min_length = R.string.text_defaultPhoneNumber_policy_min_length;
    public static final int text_edit_email = R.string.text_edit_email;
    public static final int text_edit_phone = R.string.text_edit_phone;
    public static final int text_emailAddress_invalid = R.string.text_emailAddress_invalid;
    public static final int text_password_error_password_empty = R.string.text_password_error_password_empty;
    public static final int text_password_password_policy_digits = R.string.text_password_password_policy_digits;
    public static final int text_password_password_policy_lowercase = R.string.text_password_password_policy_lowercase;
    public static final int text_password_password_policy_lowercase_numeric = R.string.text_password_password_policy_lowercase_numeric;
    public static final int text_password_password_policy_lowercase_uppercae = R.string.text_password_password_policy_lowercase_uppercae;
    public static final int text_password_password_policy_max_length = R.string.text_password_password_policy_max_length;
    public static final int text_password_password_policy_min_length = R.string.text_password_password_policy_min_length;
    public static final int text_password_password_policy_uppercae_numeric = R.string.text_password_password_policy_uppercae_numeric;
    public static final int text_password_password_policy_uppercase = R.string.text_password_password_policy_uppercase;
    public static final int text_this_field_is_required = R.string.text_this_field_is_required;
    public static final int text_this_field_is_required_first_name = R.string.text_this_field_is_required_first_name;
    public static final int text_this_field_is_required_last_name = R.string.text_this_field_is_required_last_name;
    public static final int text_this_field_is_required_mobile_number = R.string.text_this_field_is_required_mobile_number;
    public static final int text_username_match_phone_format = R.string.text_username_match_phone_format;
    public static final int text_username_min_length = R.string.text_username_min_length;
    public static final int text_username_not_alphanumeric = R.string.text_username_not_alphanumeric;

    private StringRes() {
    }
}
