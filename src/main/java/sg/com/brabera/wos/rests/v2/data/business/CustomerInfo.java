/*
 * Holds a customer profile from the customer server, with nested types for GDPR opt-ins, PDPA
 * choices and accepted consent documents. Every field is private and only read through getters;
 * nothing in these classes assigns them after construction.
 */
package sg.com.brabera.wos.rests.v2.data.business;

import java.util.List;

/**
 * The customer's profile as the customer server gives it.
 */
public class CustomerInfo {

	/** One GDPR opt-in of the customer. */
	public static class CustomerOptin {
		private int optinId;
		private boolean isOptedin;

		public int getOptinId() {
			return optinId;
		}

		public boolean isOptedin() {
			return isOptedin;
		}
	}

	/** The customer's PDPA choices. */
	public static class PrivacyInfo {
		private boolean pdpaAuthorization;
		private boolean pdpaVoice;
		private boolean pdpaSMS;

		public boolean isPdpaAuthorization() {
			return pdpaAuthorization;
		}

		public boolean isPdpaVoice() {
			return pdpaVoice;
		}

		public boolean isPdpaSMS() {
			return pdpaSMS;
		}
	}

	/** A consent document the customer accepted, by its audit type. */
	public static class ContentRevision {
		private String auditType;

		public String getAuditType() {
			return auditType;
		}
	}

	/**
	 * These four start as empty strings, so once the constructor has run they read as "" rather
	 * than null.
	 */
	private String firstName = "";
	private String lastName = "";
	private String defaultPhoneNumber = "";
	private String emailAddress = "";
	private boolean receivePromotions;
	/**
	 * This list, privacyInfo and contentRevisions have no initializer, so they stay null until
	 * something assigns them.
	 */
	private List<CustomerOptin> customerOptin;
	private PrivacyInfo privacyInfo;
	private List<ContentRevision> contentRevisions;

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getDefaultPhoneNumber() {
		return defaultPhoneNumber;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public boolean getReceivePromotions() {
		return receivePromotions;
	}

	public List<CustomerOptin> getCustomerOptin() {
		return customerOptin;
	}

	public PrivacyInfo getPrivacyInfo() {
		return privacyInfo;
	}

	public List<ContentRevision> getContentRevisions() {
		return contentRevisions;
	}
}
