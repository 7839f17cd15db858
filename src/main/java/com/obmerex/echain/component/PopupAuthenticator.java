package com.obmerex.echain.component;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Gives the mail session the account that MailComponent was configured with.
 */
public class PopupAuthenticator extends Authenticator {
	private String username;
	private String password;

	public PopupAuthenticator(String username, String password) {
		this.username = username;
		this.password = password;
	}

	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(username, password);
	}
}
