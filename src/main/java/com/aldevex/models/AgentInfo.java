/*
 * Holds an agent's identity, contact, status, account and session fields as a mutable bean with
 * plain getters and setters and no validation. The two constructors seed different defaults. Both
 * set the CSS user, status, username, source and role to "". The no-argument one also sets the
 * agent ID to "0" and the names and email to "". The API token, numeric ID, UUID, search context,
 * session ID and error message stay null until set. toString renders a labelled multi-line summary
 * that ends with the primary value of each MLS contact.
 */
package com.aldevex.models;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <h3>Description of AgentInfo.java</h3>
 * 
 *  Contains agent personal, contact, status, account and session information
 * 
 */
public class AgentInfo extends BaseModel {

	// Personal information
	private String mAgentId;
	private String mFirstName;
	private String mLastName;
	private String mDoingBusinessAsName;
	
	// Contact information 
	private String mEmailAddress;
	private String mCssUser;
	private boolean mCanSendAsSelf;
	/**
	 * Starts as an empty list so toString can iterate it on a freshly built object. getMlsIds
	 * hands out this same list, so a caller that adds to it changes this agent. setMlsIds stores
	 * the given reference, which toString then needs to be non-null.
	 */
	private List<AgentContact> mMlsIds = new ArrayList<>();
	
	// Status information 
	private String mStatus;
	private String mRole;
	private String mSearchContext;
	private String mSource;	
	
	// Account information 
	private String mUsername;
	private String mApiToken;
	private boolean canBeDeleted;
	private int brandedUserCount;
	private String mNumericAgentId;
	private String mUuid;

	// Session info
	private String phpSessionId;
	
	private String mErrorMessage;
	
	/**
	 * Sets only the six given fields plus empty strings for the CSS user, status, username, source
	 * and role. The agent ID is stored as given, so it can be null here, unlike the "0" default of
	 * the no-argument constructor.
	 */
	public AgentInfo(String agentID, String firstName, String lastName,
			String doingBusinessAsName, String emailAddress,
			boolean canSendAsSelf) {
		mAgentId = agentID;
		mFirstName = firstName;
		mLastName = lastName;
		mDoingBusinessAsName = doingBusinessAsName;
		mEmailAddress = emailAddress;
		mCanSendAsSelf = canSendAsSelf;
		
		mCssUser = "";
		mStatus = "";
		mUsername = "";
		mSource = "";
		mRole = "";
	}

	public AgentInfo() {
		mAgentId = "0";
		mFirstName = "";
		mLastName = "";
		mDoingBusinessAsName = "";
		mEmailAddress = "";
		mCanSendAsSelf = false;
		
		mCssUser = "";
		mStatus = "";
		mUsername = "";
		mSource = "";
		mRole = "";
	}
	
	public boolean canBeDeleted() {
		return canBeDeleted;
	}
	public String getAgentID() {
		return mAgentId;
	}
	public String getApiToken() {
		return mApiToken;
	}
	public int getBrandedUserCount() {
		return brandedUserCount;
	}
	/**
	 * Boxes the primitive flag, so this never returns null.
	 */
	public Boolean getCanSendAsSelf() {
		return mCanSendAsSelf;
	}
	public String getCssUser() {
		return mCssUser;
	}
	public String getDoingBusinessAsName() {
		return mDoingBusinessAsName;
	}
	public String getEmailAddress() {
		return mEmailAddress;
	}
	public String getErrorMessage() {
		return mErrorMessage;
	}
	public String getFirstName() {
		return mFirstName;
	}
	public String getLastName() {
		return mLastName;
	}
	public List<AgentContact> getMlsIds() {
		return mMlsIds;
	}
	public String getNumericAgentId() {
		return mNumericAgentId;
	}
	public String getPhpSessionId() {
		return phpSessionId;
	}
	public String getRole() {
		return mRole;
	}
	public String getSearchContext() {
		return mSearchContext;
	}
	public String getSource() {
		return mSource;
	}
	public String getStatus() {
		return mStatus;
	}
	public String getUsername() {
		return mUsername;
	}
	public String getUuid() {
		return mUuid;
	}
	public void setAgentID(String agentID) {
		this.mAgentId = agentID;
	}
	public void setApiToken(String apiToken) {
		this.mApiToken = apiToken;
	}
	public void setBrandedUserCount(int brandedUserCount) {
		this.brandedUserCount = brandedUserCount;
	}
	public void setCanBeDeleted(boolean canBeDeleted) {
		this.canBeDeleted = canBeDeleted;
	}
	/**
	 * Unboxes the argument into a primitive field, so passing null throws a NullPointerException.
	 */
	public void setCanSendAsSelf(Boolean canSendAsSelf) {
		this.mCanSendAsSelf = canSendAsSelf;
	}
	public void setCssUser(String cssUser) {
		this.mCssUser = cssUser;
	}
	public void setDoingBusinessAsName (String doingBusinessAsName) {
		this.mDoingBusinessAsName = doingBusinessAsName;
	}
	public void setEmailAddress(String emailAddress) {
		this.mEmailAddress = emailAddress;
	}
	public void setErrorMessage(String errorMessage) {
		this.mErrorMessage = errorMessage;
	}
	public void setFirstName(String firstName) {
		this.mFirstName = firstName;
	}
	public void setLastName(String lastName) {
		this.mLastName = lastName;
	}
	public void setMlsIds(List<AgentContact> mlsIds) {
		this.mMlsIds = mlsIds;
	}
	public void setNumericAgentId(String numericAgentId) {
		this.mNumericAgentId = numericAgentId;
	}
	public void setPhpSessionId(String phpSessionId) {
		this.phpSessionId = phpSessionId;
	}
	public void setRole(String role) {
		this.mRole = role;
	}
	public void setSearchContext(String searchContext) {
		this.mSearchContext = searchContext;
	}
	public void setSource(String mSource) {
		this.mSource = mSource;
	}
	public void setStatus(String status) {
		this.mStatus = status;
	}
	public void setUsername(String username) {
		this.mUsername = username;
	}
	public void setUuid(String uuid) {
		this.mUuid = uuid;
	}
	
	@Override
	public String toString() {
		// Appends each contact's primary value followed by ", ", so contacts "A1" and "B2" render
		// as "[A1, B2, ]" and an empty list renders as "[]".
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		
		for (AgentContact contact: mMlsIds) 
			builder.append(contact.getPrimaryValue() + ", ");
		
		builder.append("]");
		// Leaves out the API token, session ID, UUID, deletion flag, branded user count and error
		// message.
		return "\nAgentId: " + mAgentId + "\nNumeric Agent Id: " + mNumericAgentId + "\nFirstName: " + mFirstName + 
				"\nLastName: " + mLastName + "\nDoingBusinessAsName: " + mDoingBusinessAsName + 
				"\nEmailAddress: " + mEmailAddress + "\nCanSendAsSelf: " + mCanSendAsSelf + 
				"\nStatus: " + mStatus + "\nCssUser: " + mCssUser + "\nUsername: " + mUsername + 
				"\nSource: " + mSource + "\nRole: " + mRole + "\nSearch Context: " + mSearchContext +
				"\nMlsId: " + builder.toString(); 
	}
}
