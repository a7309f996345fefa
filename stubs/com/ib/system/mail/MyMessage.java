/* Stand-in for the maker's framework class com.ib.system.mail.MyMessage (not available here). */
package com.ib.system.mail;

import java.util.Date;
import java.util.List;

/** Едно прочетено съобщение от пощенска папка (вж. {@link Mailer}). */
public class MyMessage {

	private final String messUID;
	private final int messageNom;
	private final String status;
	private final Date sendDate;
	private final Date receivedDate;
	private final String from;
	private final String subject;
	private final List<String> attachements;

	public MyMessage(String messUID, int messageNom, String status, Date sendDate, Date receivedDate, String from, String subject, List<String> attachements) {
		this.messUID = messUID;
		this.messageNom = messageNom;
		this.status = status;
		this.sendDate = sendDate;
		this.receivedDate = receivedDate;
		this.from = from;
		this.subject = subject;
		this.attachements = attachements;
	}

	public String getMessUID() {
		return messUID;
	}

	public int getMessageNom() {
		return messageNom;
	}

	/** "NEW" или "SEEN" (прочетено). */
	public String getStatus() {
		return status;
	}

	public Date getSendDate() {
		return sendDate;
	}

	public Date getReceivedDate() {
		return receivedDate;
	}

	public String getFrom() {
		return from;
	}

	public String getSubject() {
		return subject;
	}

	public boolean isHaveAttachments() {
		return !attachements.isEmpty();
	}

	/** Имената на прикачените файлове. */
	public List<String> getAttachements() {
		return attachements;
	}
}
