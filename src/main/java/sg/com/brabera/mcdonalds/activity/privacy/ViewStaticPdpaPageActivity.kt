package sg.com.brabera.mcdonalds.activity.privacy

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView

/**
 * Shows the page at extra "Url" under the title in extra "AuditHeader". With no "Url", it shows the
 * page the app ships for extra "AuditType".
 */
class ViewStaticPdpaPageActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("AuditHeader")
        val page = WebView(this)
        setContentView(page)
        val url = intent.getStringExtra("Url").orEmpty()
        // AuditType is lowercased to name the asset, e.g. TERMS_AND_CONDITIONS loads
        // pages/terms_and_conditions.html.
        page.loadUrl(url.ifEmpty {
            "file:///android_asset/pages/" + intent.getStringExtra("AuditType").orEmpty().lowercase() + ".html"
        })
    }
}
