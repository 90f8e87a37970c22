/*
 * Runs the verification screen's three customer-server calls, reading consent, updating consent
 * and logging out, and publishes each call's progress in its own LiveData. Each public trigger
 * passes its CustomerService call to load. load sets a loading Resource at once, then a success or
 * error Resource when the call returns. The screen observes each result through the read-only
 * getter that matches its trigger.
 */
package sg.com.brabera.mcdonalds.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.arch.api.common.data.model.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sg.com.brabera.mcdonalds.service.CustomerService
import sg.com.brabera.mcdonalds.service.ServiceException
import sg.com.brabera.wos.rests.v2.data.response.GenericResponse
import sg.com.brabera.wos.rests.v2.data.response.customer.ConsentResultResponse

/**
 * The verification screen's server calls after sign-in: consent read and update, and logout.
 */
class VerificationViewModel : ViewModel() {

    private val consent = MutableLiveData<Resource<ConsentResultResponse?>>()
    private val updateConsent = MutableLiveData<Resource<GenericResponse?>>()
    private val logout = MutableLiveData<Resource<GenericResponse?>>()

    fun consentResult(): LiveData<Resource<ConsentResultResponse?>> = consent

    fun fetchConsent() = load(consent) { CustomerService.getConsent() }

    fun updateConsentResult(): LiveData<Resource<GenericResponse?>> = updateConsent

    fun updateConsent(consents: ArrayList<String>) = load(updateConsent) { CustomerService.updateConsent(consents) }

    fun logoutResult(): LiveData<Resource<GenericResponse?>> = logout

    fun logout() = load(logout) { CustomerService.logout() }

    /** Posts loading, then runs the call off the main thread and posts its data or error. */
    private fun <T> load(target: MutableLiveData<Resource<T?>>, call: () -> T) {
        // Set synchronously, so load must be called on the main thread; observers see loading
        // before the call starts.
        target.value = Resource.loading()
        viewModelScope.launch {
            target.value = try {
                // Only the call itself runs on the IO dispatcher; the result is assigned back on
                // viewModelScope's main dispatcher.
                Resource.success(withContext(Dispatchers.IO) { call() })
            } catch (e: ServiceException) {
                // A ServiceException becomes an error Resource carrying it; other exception types
                // are not caught here.
                Resource.error(e)
            }
        }
    }
}
