package sg.com.brabera.wos.rests.v2.data.response;

/**
 * The part every answer of the customer server has: 1 when the call succeeded.
 */
public class GenericResponse {
	/**
	 * Stays 0 when the answer lacks the field, so a missing code never reads as success.
	 */
	private int returnCode;

	public int getReturnCode() {
		return returnCode;
	}
}
