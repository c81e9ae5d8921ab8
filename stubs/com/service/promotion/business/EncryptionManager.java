package com.service.promotion.business;

/**
 * Stand-in for the promotion SDK's (com.service.promotion) reply decoder. It decodes nothing: the
 * replacement server in stubs/ answers with the JSON text itself, which is handed back as it is.
 */
public class EncryptionManager {

	public static String getJson(String reply) {
		return reply;
	}
}
