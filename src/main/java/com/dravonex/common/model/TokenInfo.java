package com.dravonex.common.model;

/** A stored Weibo access token and when it expires (milliseconds since the epoch). */
public class TokenInfo {
	private final String token;
	private final long expiresTime;

	public TokenInfo(String token, long expiresTime) {
		this.token = token;
		this.expiresTime = expiresTime;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}
}
