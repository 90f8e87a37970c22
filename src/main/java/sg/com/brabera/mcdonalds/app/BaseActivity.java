package sg.com.brabera.mcdonalds.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

/**
 * The app's screens: each fills in the hooks that its lifecycle calls.
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both hooks run after super.onCreate, in this order, so content exists before onCreated.
        onCreateContent(savedInstanceState);
        onCreated(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumed();
    }

    @Override
    protected void onDestroy() {
        // Subclasses release their content before the platform tears the activity down.
        onDestroyContent();
        super.onDestroy();
    }

    /** Sets up the screen's content, first of the creation hooks. */
    protected void onCreateContent(Bundle savedInstanceState) {
    }

    /** Runs after onCreateContent. */
    protected void onCreated(Bundle savedInstanceState) {
    }

    protected void onResumed() {
    }

    protected void onDestroyContent() {
    }

    /** Hides the keyboard before a form is sent. */
    protected void beforeSubmit() {
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        View focused = getCurrentFocus();
        if (focused != null) {
            InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }
}
