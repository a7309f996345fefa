/*
 * Starts a GreenMail IMAP server on a free local port and delivers three messages to one mailbox,
 * the last with an attached file. It then reads the mailbox back through LazyDataModelMailList,
 * checking the row count, newest-first paging and the sender column. The class doesn't extend
 * WebTestBase and needs no running application.
 */
package com.ib.indexui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ib.indexui.pagination.LazyDataModelMailList;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.ServerSocket;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.Test;

/** Списък на съобщенията в пощенска папка: брой и страници от най-новото, през IMAP сървър на тази машина. */
class MailListIT {

	@Test
	void folderIsCountedAndPagedNewestFirst() throws Exception {
		int port;
		// Binding port 0 lets the operating system pick a free port. The socket is closed when the
		// try ends, so GreenMail can bind the same port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		GreenMail server = new GreenMail(new ServerSetup(port, "localhost", ServerSetup.PROTOCOL_IMAP));
		server.start();
		try {
			// The login and password given here must equal the user.name and user.password
			// properties passed to the model below.
			GreenMailUser user = server.setUser("ivan@localhost", "ivan", "secret");
			Session session = Session.getInstance(new Properties());
			// Messages are delivered in the order Първо, Второ, Трето, and the model is expected
			// to list the last one delivered first.
			for (String subject : new String[] { "Първо", "Второ", "Трето" }) {
				MimeMessage m = new MimeMessage(session);
				m.setFrom(new InternetAddress("petar@localhost", "Петър Петров", "UTF-8"));
				m.setSubject(subject, "UTF-8");
				// Only Трето becomes a multipart message with a text part and an attachment part.
				// Column 7 must read 1 for it and 0 for the other two.
				if (subject.equals("Трето")) {
					MimeBodyPart text = new MimeBodyPart();
					text.setText("Текст");
					MimeBodyPart file = new MimeBodyPart();
					file.setText("съдържание");
					file.setFileName("doc.txt");
					file.setDisposition(MimeBodyPart.ATTACHMENT);
					m.setContent(new MimeMultipart(text, file));
				} else {
					m.setText("Текст");
				}
				// saveChanges updates the message headers before the message is handed to the
				// mailbox.
				m.saveChanges();
				user.deliver(m);
			}

			Properties props = new Properties();
			props.setProperty("mail.store.protocol", "imap");
			props.setProperty("mail.imap.host", "localhost");
			props.setProperty("mail.imap.port", String.valueOf(port));
			props.setProperty("user.name", "ivan");
			props.setProperty("user.password", "secret");
			// The model gets the host, port and credentials only through these properties, and
			// "INBOX" names the folder to read.
			LazyDataModelMailList model = new LazyDataModelMailList(props, "INBOX");

			assertEquals(3, model.getRowCount());
			// A page of size 2 from offset 0 holds Трето and Второ. Offset 2 leaves only Първо, so
			// the last page is short.
			assertEquals(List.of("Трето 1", "Второ 0"), rows(model.load(0, 2, null, null)));
			assertEquals(List.of("Първо 0"), rows(model.load(2, 2, null, null)));
			// Column 5 must hold the sender as the personal name followed by the address in angle
			// brackets.
			assertEquals("Петър Петров <petar@localhost>", model.load(0, 1, null, null).get(0)[5]);
		} finally {
			server.stop();
		}
	}

	/**
	 * Joins columns 6 and 7 with a space; for example the subject "Трето" with 1 becomes "Трето
	 * 1".
	 */
	private static List<String> rows(List<Object[]> rows) {
		return rows.stream().map(r -> r[6] + " " + r[7]).collect(Collectors.toList());
	}
}
