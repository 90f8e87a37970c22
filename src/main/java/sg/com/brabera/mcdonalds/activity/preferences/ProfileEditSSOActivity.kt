package sg.com.brabera.mcdonalds.activity.preferences

import android.app.Activity

/**
 * Where the customer edits the profile (title from the manifest).
 */
class ProfileEditSSOActivity : Activity()
