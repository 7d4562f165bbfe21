/*
 * Writes a SamUser as one string of six pipe-separated fields and rebuilds a read-only SamUser
 * from such a string.
 */
package com.alravik.news.local.contentaccess;

import com.alravik.android.content.news.contentaccess.entities.SamUser;

import java.util.Set;

class SamUserImplSerializing implements SamUser {

	private String email, firstName, lastName, userId, licenseType;

	private Set<String> markets;
	
	private boolean marketAccess;
	
	/**
	 * Null fields are written as the text null and read back as that text, and a pipe inside a
	 * field shifts every later field when read. The field order must match deserialize.
	 */
	static String serialize(SamUser samUser) {
		return
					samUser.getEmail() + "|"
					+ samUser.getFirstName() + "|"
					+ samUser.getLastName() + "|"
					+ samUser.getUserId() + "|"
					+ samUser.hasMarketAccess() + "|"
					+ samUser.getLicenseType()
				;
	}

	static SamUser deserialize(String serializedSamUser) {
		if (serializedSamUser == null) {
			return null;
		}
		SamUserImplSerializing samUser = new SamUserImplSerializing();
		// split with -1 so trailing separators do not get lost
		String[] tokens = serializedSamUser.split("\\|", -1);
		// Returns null for a null or short string and ignores tokens past the sixth. Example:
		// mail|Ann|Lee|42|true|basic gives six tokens with market access true. The markets field
		// is never filled, and getStatus always returns 0.
		if (tokens.length < 6) {
			return null;
		}
		samUser.email = tokens[0];
		samUser.firstName = tokens[1];
		samUser.lastName = tokens[2];
		samUser.userId = tokens[3];
		samUser.marketAccess = Boolean.parseBoolean(tokens[4]);
		samUser.licenseType = tokens[5];
		return samUser;
		
	}

	private SamUserImplSerializing() {}

	@Override
	public int getStatus() {
		return 0;
	}

	@Override
	public String getEmail() {
		return this.email;
	}

	@Override
	public String getFirstName() {
		return this.firstName;
	}

	@Override
	public String getLastName() {
		return this.lastName;
	}

	@Override
	public String getUserId() {
		return this.userId;
	}

	@Override
	public boolean hasMarketAccess() {
		return this.marketAccess;
	}

	@Override
	public String getLicenseType() {
		return this.licenseType;
	}

}
