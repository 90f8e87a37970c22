package sg.com.brabera.mcdonalds.util;

/**
 * Names of the settings, markets and codes the app shares with its configuration and server.
 */
public final class ConfigKeys {

    /** Setting names, as they stand in the settings file. */
    public enum Key {
        /**
         * Looked up by name(), so each constant must match its settings file key exactly; renaming
         * one breaks its lookup.
         */
        customer_server_url,
        market_id,
        notification_verification_enabled,
        phoneNo_length_min, phoneNo_length_min_m4d, phoneNo_length_max, phoneNo_length_max_m4d,
        phoneNo_validPattern, phoneNo_validPattern_m4d, phoneNo_suffix_validPattern,
        password_length_min, password_length_max, password_uppercase_min, password_lowercase_min, password_digit_min,
        sso_tnc_market_update_enabled,
        enable_profiling_loyalty_consent,
        default_profiling_loyalty_consent_value,
        plexure_consent_key_tandc,
        mobile_sso_enabled,
        data_protection_enabled,
        global_alignment_enabled,
        pdpa_enabled,
        google_tag_manager_enabled,
        content_group_tracking_enabled,
        m4d_android_user_gdpr_enabled,
        gdpr_option_personal_data_usage_id, gdpr_option_receive_offer_id, gdpr_option_show_adveritisement_id,
        sso_profile_change_time
    }

    public enum FieldRequirement {REQUIRED, OPTIONAL}

    /** An enum whose constants carry the id the configuration uses for them. */
    public interface Identified {
        int getId();
    }

    public enum Market implements Identified {
        /**
         * Ids are the values of setting market_id; changing one changes which market a configured
         * id means.
         */
        SINGAPORE(1, "SG"), MALAYSIA(2, "MY"), KOREA(3, "KR"), TAIWAN(4, "TW"), CYPRUS(5, "CY"), JAPAN(6, "JP"),
        RIYADH(7, "SA"), BAHRAIN(8, "BH"), SOUTH_AFRICA(9, "ZA"), EGYPT(10, "EG"), LEBANON(11, "LB");

        private final int id;
        private final String countryCode;

        Market(int id, String countryCode) {
            this.id = id;
            this.countryCode = countryCode;
        }

        public int getId() {
            return id;
        }

        public String getCountryCode() {
            return countryCode;
        }
    }

    /** Error codes of the customer server. */
    public enum ErrorCode {
        /**
         * The server's own codes, apart from ERROR_CONNECTION (-1), which the app sets itself.
         */
        ERROR_USER_AUTH_FAILED(-1006), CUSTOMER_ERROR_BLOCKED(-1041);

        private final int code;

        ErrorCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum ConsentType {PDPA_CONSENT}

    /** Audit types of the customer's content revisions (Korea's consents). */
    public enum AuditType {
        TERMS_AND_CONDITIONS, PERSONAL_DATA_USE, PERSONAL_DATA_USE_OPT, PERSONAL_DATA_OUTSOURCING,
        PERSONAL_DATA_THIRD_PARTY, PERSONAL_DATA_THIRD_PARTY_OPT, PERSONAL_DATA_OVERSEAS_OPT,
        AGE_FOURTEEN_ABOVE, RECEIVE_OFFERS
    }

    private ConfigKeys() {
    }

    /** The constant with that id, or null when the id is null or unknown. */
    public static <T extends Identified> T lookupEnum(Class<T> type, Integer id) {
        if (id == null) {
            return null;
        }
        for (T constant : type.getEnumConstants()) {
            // The first match wins, so with two constants sharing an id the later is never
            // returned.
            if (constant.getId() == id) {
                return constant;
            }
        }
        return null;
    }

    /** The same lookup with the id as text. */
    public static <T extends Identified> T getEnum(Class<T> type, String id) {
        // " 12 " and "-3" pass while "1.0" or "abc" give null; a digit string beyond int range
        // passes and throws NumberFormatException.
        if (id == null || !id.trim().matches("-?\\d+")) {
            return null;
        }
        return lookupEnum(type, Integer.valueOf(id.trim()));
    }
}
