package sg.com.brabera.mcdonalds.activity.home

import android.app.Activity

/**
 * The app's more menu, its entry when signed out (title from the manifest).
 */
class MoreMenuActivity : Activity()
