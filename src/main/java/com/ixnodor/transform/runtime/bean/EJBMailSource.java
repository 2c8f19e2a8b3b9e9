package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.mail.SMTPHelper;

import javax.mail.Session;

/**
 * Package-private SMTPHelper initialised with a given mail Session.
 */
class EJBMailSource extends SMTPHelper {
	/**
	 * Initialises the SMTPHelper from the given Session.
	 */
	EJBMailSource(Session session) {
		super.init(session);
	}
}
