package com.skplanet.dodo;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for T store's plugin answer: a body of JSON text.
 */
public class IapResponse {
	private final byte[] content;

	IapResponse(String content) {
		this.content = content.getBytes(StandardCharsets.UTF_8);
	}

	public int getContentLength() {
		return content.length;
	}

	public String getContentToString() {
		return new String(content, StandardCharsets.UTF_8);
	}
}
