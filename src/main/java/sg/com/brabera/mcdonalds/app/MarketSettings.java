package sg.com.brabera.mcdonalds.app;

import sg.com.brabera.mcdonalds.config.AppConfig;
import sg.com.brabera.mcdonalds.util.ConfigKeys;

/**
 * Facts about the market the app is configured for (setting market_id).
 */
public class MarketSettings {

    private static final MarketSettings instance = new MarketSettings();

    public static MarketSettings getInstance() {
        return instance;
    }

    /** The configured market's country code, or "" when no known market is configured. */
    public String getCountryCode() {
        // A missing or unknown market_id gives null here; non-numeric text throws
        // NumberFormatException in getInteger.
        ConfigKeys.Market market = ConfigKeys.lookupEnum(ConfigKeys.Market.class, AppConfig.getInteger(ConfigKeys.Key.market_id));
        return market == null ? "" : market.getCountryCode();
    }
}
