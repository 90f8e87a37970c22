/*
 * Carries five consent flags that Gson fills from the JSON keys named in each SerializedName.
 * Fields are boxed Booleans with no null checks, so a key missing from the JSON leaves its getter
 * returning null, and callers must check before unboxing.
 */
package sg.com.brabera.wos.rests.v2.data.response.customer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConsentInfo {
	@Expose
	@SerializedName("email_consent")
	private Boolean email_consent;
	
	@Expose
	@SerializedName("loyalty")
	private Boolean loyalty;
	
	
	@Expose
	@SerializedName("profiling")
	private Boolean profiling;
	@Expose
	@SerializedName("sms_consent")
	private Boolean sms_consent;
	
	/**
	 * Unlike the other four flags, terms_consent has no matching field in the Services type above.
	 */
	@Expose
	@SerializedName("terms_consent")
	private Boolean terms_consent;
	
	public Boolean getEmail_consent() {
		return email_consent;
	}
	public Boolean getLoyalty() {
		return loyalty;
	}
	public Boolean getProfiling() {
		return profiling;
	}
	public Boolean getSms_consent() {
		return sms_consent;
	}
	public Boolean getTerms_consent() {
		return terms_consent;
	}
	public void setEmail_consent(Boolean email_consent) {
		this.email_consent = email_consent;
	}
	public void setLoyalty(Boolean loyalty) {
		this.loyalty = loyalty;
	}
	public void setProfiling(Boolean profiling) {
		this.profiling = profiling;
	}
	public void setSms_consent(Boolean sms_consent) {
		this.sms_consent = sms_consent;
	}
	public void setTerms_consent(Boolean terms_consent) {
		this.terms_consent = terms_consent;
	}
}
