package sg.com.brabera.mcdonalds.activity.customer

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import sg.com.brabera.mcdonalds.R

/**
 * Tells the customer that the account is locked (title from the manifest).
 */
class AccountLockedActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A plain TextView is the whole content, so no layout file is inflated.
        setContentView(TextView(this).apply { setText(R.string.account_locked_message) })
    }
}
