package sg.com.brabera.wos.rests.v2.data.response.customer;

import sg.com.brabera.wos.rests.v2.data.response.GenericResponse;

/**
 * The answer to a one-time code: the customer's tokens.
 */
public class LoginMFAResponse extends GenericResponse {
	/**
	 * Both stay null unless the answer carries them. Read returnCode before using them.
	 */
	private String accessToken;
	private String refreshToken;

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}
}
