/*
 * Tests how Gson reads ConsentInfo from the server's JSON and how Services refuses null flags in
 * its constructor and its loyalty setter.
 */
package sg.com.brabera.wos

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import sg.com.brabera.wos.rests.v2.data.business.Services
import sg.com.brabera.wos.rests.v2.data.response.customer.ConsentInfo

class DataTest {

    @Test
    fun consentInfoIsReadFromTheServersJson() {
        // JSON keys fill fields of the same names; loyalty, absent from the JSON, stays null.
        val info = Gson().fromJson("""{"email_consent":true,"sms_consent":false,"terms_consent":true}""", ConsentInfo::class.java)
        assertEquals(true, info.email_consent)
        assertEquals(false, info.sms_consent)
        assertEquals(true, info.terms_consent)
        assertNull(info.loyalty)
    }

    @Test
    fun servicesRefusesANullFlag() {
        // A null second argument must throw NullPointerException naming sms_consent; a refused
        // setLoyalty(null) leaves loyalty at its constructed "n".
        val error = assertThrows(NullPointerException::class.java) { Services("y", null, "y", "y") }
        assertTrue(error.message!!.contains("sms_consent"))

        val services = Services("y", "n", "y", "n")
        assertThrows(NullPointerException::class.java) { services.setLoyalty(null) }
        assertEquals("n", services.loyalty)
    }
}
