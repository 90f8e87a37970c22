/*
 * A GenericResponse with a ConsentInfo added, the answer type of the consent read.
 */
package sg.com.brabera.wos.rests.v2.data.response.customer;

import sg.com.brabera.wos.rests.v2.data.response.GenericResponse;

public class ConsentResultResponse extends GenericResponse {
	private ConsentInfo consentInfo;

	public ConsentInfo getConsentInfo() {
		return consentInfo;
	}
}
