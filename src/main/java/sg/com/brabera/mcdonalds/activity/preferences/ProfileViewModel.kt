package sg.com.brabera.mcdonalds.activity.preferences

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import common.state.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sg.com.brabera.mcdonalds.core.UserSession
import sg.com.brabera.mcdonalds.service.CustomerService
import sg.com.brabera.mcdonalds.service.ServiceException

/**
 * Loads the signed-in customer's profile into the user session.
 */
class ProfileViewModel : ViewModel() {

    private val profileState = MutableLiveData<Resource>()

    fun getProfileState(): LiveData<Resource> = profileState

    fun loadProfile() = loadInto(profileState) {
        // This runs on the IO thread before success is posted, so observers find the customer
        // already in the session.
        CustomerService.getProfile().also { UserSession.getInstance().setCustomerInfo(it) }
    }
}

/** Posts loading, then runs the call off the main thread and posts its data or error. */
internal fun ViewModel.loadInto(target: MutableLiveData<Resource>, call: () -> Any) {
    // Set synchronously with value, so loadInto must be called on the main thread.
    target.value = Resource.loading()
    viewModelScope.launch {
        target.value = try {
            Resource.success(withContext(Dispatchers.IO) { call() })
        } catch (e: ServiceException) {
            Resource.error(e)
        }
    }
}
