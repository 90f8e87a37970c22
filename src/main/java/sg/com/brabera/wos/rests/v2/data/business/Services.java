/*
 * Holds four string values for email consent, SMS consent, profiling and loyalty, each kept
 * non-null. The constructor and every setter pass their argument through Kotlin's Intrinsics null
 * check, which throws before the field changes. Getters return the stored string as is, with no
 * conversion or default.
 */
package sg.com.brabera.wos.rests.v2.data.business;

import kotlin.jvm.internal.Intrinsics;

public final class Services {

	/**
	 * None of the four fields can hold null after construction, since each write path checks
	 * first, so reads need no null handling.
	 */
	private String email_consent;
	private String sms_consent;
	private String profiling;
	private String loyalty;

	public Services(String email_consent, String sms_consent, String profiling, String loyalty) {
		// Every argument goes through the null check before any field is assigned, so a rejected
		// argument leaves no field half set.
		Intrinsics.checkNotNullParameter(email_consent, "email_consent");
		Intrinsics.checkNotNullParameter(sms_consent, "sms_consent");
		Intrinsics.checkNotNullParameter(profiling, "profiling");
		Intrinsics.checkNotNullParameter(loyalty, "loyalty");

		this.email_consent = email_consent;
		this.sms_consent = sms_consent;
		this.profiling = profiling;
		this.loyalty = loyalty;
	}

	public final String getEmail_consent() {
		return email_consent;
	}

	public final String getLoyalty() {
		return loyalty;
	}

	public final String getProfiling() {
		return profiling;
	}

	public final String getSms_consent() {
		return sms_consent;
	}

	public final void setEmail_consent(String email_consent) {
		// The "<set-?>" label is the parameter name that a null-check failure reports for any
		// setter here.
		Intrinsics.checkNotNullParameter(email_consent, "<set-?>");
		this.email_consent = email_consent;
	}

	public final void setLoyalty(String loyalty) {
		Intrinsics.checkNotNullParameter(loyalty, "<set-?>");
		this.loyalty = loyalty;
	}

	public final void setProfiling(String profiling) {
		Intrinsics.checkNotNullParameter(profiling, "<set-?>");
		this.profiling = profiling;
	}

	public final void setSms_consent(String sms_consent) {
		Intrinsics.checkNotNullParameter(sms_consent, "<set-?>");
		this.sms_consent = sms_consent;
	}
}
