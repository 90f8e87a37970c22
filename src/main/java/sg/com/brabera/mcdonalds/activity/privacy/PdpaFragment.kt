/*
 * Keeps the phone number and three choices in fields; each setter stores its value and redraws,
 * and onViewCreated redraws too, so values set before the view exists still appear.
 */
package sg.com.brabera.mcdonalds.activity.privacy

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import sg.com.brabera.mcdonalds.R

/**
 * The customer's PDPA choices for a phone number: authorization, voice calls and SMS.
 */
class PdpaFragment : Fragment(R.layout.fragment_pdpa) {

    private var number: String? = null
    private var authorization = false
    private var voice = false
    private var sms = false

    fun setPhoneNumber(phoneNumber: String?) {
        number = phoneNumber
        show()
    }

    fun setPdpaAuthorization(pdpaAuthorization: Boolean) {
        authorization = pdpaAuthorization
        show()
    }

    fun setPdpaVoice(pdpaVoice: Boolean) {
        voice = pdpaVoice
        show()
    }

    fun setPdpaSms(pdpaSms: Boolean) {
        sms = pdpaSms
        show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        show()
    }

    private fun show() {
        // Before the view exists, or after it is destroyed, there is nothing to draw, so the call
        // returns and the fields keep their values for the next redraw.
        val root = view ?: return
        // A null number shows as empty text.
        root.findViewById<TextView>(R.id.pdpa_phone_number).text = number
        root.findViewById<CheckBox>(R.id.pdpa_authorization).isChecked = authorization
        root.findViewById<CheckBox>(R.id.pdpa_voice).isChecked = voice
        root.findViewById<CheckBox>(R.id.pdpa_sms).isChecked = sms
    }
}
