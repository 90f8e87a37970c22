package sg.com.brabera.mcdonalds.app;

import android.app.Activity;
import android.content.Intent;

import sg.com.brabera.mcdonalds.activity.home.MoreMenuActivity;
import sg.com.brabera.mcdonalds.activity.privacy.ViewStaticPdpaPageActivity;
import sg.com.brabera.mcdonalds.config.AppConfig;

/**
 * Moves between the app's screens.
 */
public final class Navigator {

    /** The result a screen gives when it goes back with the customer's e-mail or phone missing. */
    public static final int RESULT_MISSING_CONTACT = Activity.RESULT_FIRST_USER + 1;

    private Navigator() {
    }

    /** Opens the configured static page with that code; an unknown code opens nothing. */
    public static void openPage(Activity activity, int pageCode) {
        for (AppConfig.Page page : AppConfig.getInstance().getPages()) {
            if (page.getPageCode() == pageCode) {
                Intent intent = new Intent(activity, ViewStaticPdpaPageActivity.class);
                intent.putExtra("Url", page.getUrl());
                intent.putExtra("AuditHeader", page.getDescription());
                activity.startActivity(intent);
                // Only the first page with the code opens; later pages sharing it are never
                // reached.
                return;
            }
        }
    }

    /** Opens the signed-out entry of the app on a cleared task. */
    public static void openLogin(Activity activity) {
        Intent intent = new Intent(activity, MoreMenuActivity.class);
        // Clearing the task drops every screen behind, so going back from the signed-out entry
        // leaves the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void goBack(Activity activity) {
        activity.finish();
    }

    /** Goes back telling the caller that the customer's contact details are missing. */
    public static void goBackWithMissingContact(Activity activity) {
        // RESULT_FIRST_USER + 1, so the result cannot clash with RESULT_OK or RESULT_CANCELED.
        activity.setResult(RESULT_MISSING_CONTACT);
        activity.finish();
    }
}
