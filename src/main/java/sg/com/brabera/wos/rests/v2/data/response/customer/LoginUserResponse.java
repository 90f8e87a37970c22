package sg.com.brabera.wos.rests.v2.data.response.customer;

import sg.com.brabera.wos.rests.v2.data.response.GenericResponse;

/**
 * The answer to a sign-in step that sends a one-time code: the token the code belongs to.
 */
public class LoginUserResponse extends GenericResponse {
	/**
	 * Stays null unless the answer carries it. Read returnCode before using it.
	 */
	private String mfaToken;

	public String getMfaToken() {
		return mfaToken;
	}
}
