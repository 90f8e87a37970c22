package sg.com.brabera.mcdonalds.activity.privacy

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView

/**
 * Shows the page at extra "Url" under the title in extra "AuditHeader".
 */
class ViewStaticPdpaPageActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("AuditHeader")
        val page = WebView(this)
        setContentView(page)
        page.loadUrl(intent.getStringExtra("Url").orEmpty())
    }
}
