/* Stand-in for the maker's framework class com.ib.system.mail.Mailer (not available here). */
package com.ib.system.mail;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;

/**
 * Четене на пощенска папка с javax.mail. Хранилището се избира от свойствата така, както ги чете javax.mail
 * (<code>mail.store.protocol</code>, <code>mail.&lt;протокол&gt;.host</code> и <code>.port</code>); папката се
 * отваря само за четене. Без състояние, затова може да стои в сериализуем обект.
 */
public class Mailer implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Съобщенията с номера startMsgNo .. startMsgNo+count-1 (от 1, във възходящ ред; до последното в папката).
	 * withAttachments: дали да се съберат имената на прикачените файлове.
	 */
	public List<MyMessage> read(Properties props, String user, String password, String folder, int startMsgNo, int count, boolean withAttachments) throws MessagingException, IOException {
		return inFolder(props, user, password, folder, f -> {
			List<MyMessage> list = new ArrayList<>();
			int end = Math.min(startMsgNo + count - 1, f.getMessageCount());
			for (Message m : end < startMsgNo ? new Message[0] : f.getMessages(startMsgNo, end)) {
				List<String> attachments = new ArrayList<>();
				if (withAttachments) {
					collectAttachments(m, attachments);
				}
				String[] id = m.getHeader("Message-ID");
				String uid = f instanceof UIDFolder ? String.valueOf(((UIDFolder) f).getUID(m)) : id == null ? null : id[0];
				String from = m.getFrom() == null ? null : MimeUtility.decodeText(InternetAddress.toString(m.getFrom()));
				list.add(new MyMessage(uid, m.getMessageNumber(), m.isSet(Flags.Flag.SEEN) ? "SEEN" : "NEW", m.getSentDate(),
					m.getReceivedDate(), from, m.getSubject(), attachments));
			}
			return list;
		});
	}

	/** Броят на съобщенията в папката. onlyUnread: не се ползва тук (викащият подава false) - брои всички. */
	public int getMessageCount(Properties props, String user, String password, String folder, boolean onlyUnread) throws MessagingException, IOException {
		return inFolder(props, user, password, folder, Folder::getMessageCount);
	}

	private interface FolderReader<R> {
		R read(Folder folder) throws MessagingException, IOException;
	}

	/** Отваря папката само за четене, чете от нея и затваря папката и хранилището. */
	private static <R> R inFolder(Properties props, String user, String password, String folder, FolderReader<R> reader) throws MessagingException, IOException {
		Store store = Session.getInstance(props).getStore();
		store.connect(user, password);
		try {
			Folder f = store.getFolder(folder);
			f.open(Folder.READ_ONLY);
			try {
				return reader.read(f);
			} finally {
				f.close(false);
			}
		} finally {
			store.close();
		}
	}

	private static void collectAttachments(Part part, List<String> names) throws MessagingException, IOException {
		if (part.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) part.getContent();
			for (int i = 0; i < mp.getCount(); i++) {
				collectAttachments(mp.getBodyPart(i), names);
			}
		} else if (Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()) || part.getFileName() != null) {
			names.add(part.getFileName());
		}
	}
}
