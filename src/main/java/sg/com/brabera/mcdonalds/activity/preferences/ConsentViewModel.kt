/*
 * Holds the consent load's state for a screen to observe: loadConsent posts loading, then the
 * server's ConsentResultResponse or its ServiceException, through loadInto.
 */
package sg.com.brabera.mcdonalds.activity.preferences

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import common.state.Resource
import sg.com.brabera.mcdonalds.service.CustomerService

/**
 * Loads the signed-in customer's consent.
 */
class ConsentViewModel : ViewModel() {

    private val consentState = MutableLiveData<Resource>()

    fun getConsentState(): LiveData<Resource> = consentState

    fun loadConsent() = loadInto(consentState) { CustomerService.getConsent() }
}
