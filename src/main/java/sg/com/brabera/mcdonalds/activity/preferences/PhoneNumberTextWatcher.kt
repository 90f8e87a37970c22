/*
 * Forwards the field's text to PdpaFragment after every edit, so the fragment's shown number
 * follows what is typed; the other two callbacks do nothing.
 */
package sg.com.brabera.mcdonalds.activity.preferences

import android.text.Editable
import android.text.TextWatcher
import sg.com.brabera.mcdonalds.activity.privacy.PdpaFragment

/**
 * Hands each typed phone number to the PDPA fragment.
 */
class PhoneNumberTextWatcher(private val pdpaFragment: PdpaFragment) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // A null Editable passes null through as the number.
        pdpaFragment.setPhoneNumber(s?.toString())
    }
}
