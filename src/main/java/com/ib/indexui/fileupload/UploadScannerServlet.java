/*
 * Stores files posted by a scanner client into the database, linked to the object given by idObj
 * and codeObject. doPost first requires an existing session whose userData user id equals the
 * idUser parameter, and answers 401 otherwise. It then parses the multipart body and saves each
 * file part through FilesDAO, acting as that user, while form fields in the body are ignored.
 */
package com.ib.indexui.fileupload;

import com.ib.system.ActiveUser;
import com.ib.system.BaseUserData;
import com.ib.system.db.JPA;
import com.ib.system.db.dao.FilesDAO;
import com.ib.system.db.dto.Files;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * сервлет за качване на файлове от скенер
 *
 */
public class UploadScannerServlet extends HttpServlet {

	private static final long serialVersionUID = -5328906306926161953L;

	static final Logger LOGGER = LoggerFactory.getLogger(UploadScannerServlet.class);
	
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		// These three parameters must be present integers: Integer.valueOf throws
		// NumberFormatException for a missing or non-numeric value, before any other check, and
		// that exception leaves doPost unhandled.
		Integer idUser = Integer.valueOf(request.getParameter("idUser"));
		Integer idObj = Integer.valueOf(request.getParameter("idObj"));
		Integer codeObject = Integer.valueOf(request.getParameter("codeObject"));

		// файлът се записва само от влезлия потребител, от неговото име
		HttpSession session = request.getSession(false);
		BaseUserData userData = session == null ? null : (BaseUserData) session.getAttribute("userData");
		if (userData == null || !idUser.equals(userData.getUserId())) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}

		// The body is read only when the query string is non-blank; otherwise the request ends
		// with an empty reply and nothing is saved.
		if (request.getQueryString() != null && !request.getQueryString().trim().isEmpty()) {
			try {
				List<FileItem> items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request);
				for (FileItem item : items) {

					if (!item.isFormField()) {
						// FilenameUtils.getName drops any directory part sent by the client; for
						// example, C:\scans\a.pdf becomes a.pdf.
						String fileName = FilenameUtils.getName(item.getName());
						String contentType = item.getContentType();

						// add file
						final Files scannedFile = new Files();
						scannedFile.setFilename(fileName);
						scannedFile.setContentType(contentType);
						scannedFile.setContent(item.get());

						final FilesDAO dao = new FilesDAO(ActiveUser.of(idUser));
						// Each file is saved in its own transaction, so if a later part fails, the
						// files saved before it stay stored.
						JPA.getUtil().runInTransaction(() -> dao.saveFileObject(scannedFile, idObj, codeObject));

					}
				}
			} catch (Exception e) {
				LOGGER.error(
						"грешка при събиране на данните при запис на сканиран документ:" + idObj + " / кодОбект:" + codeObject,
						e);
				// Failures are logged with the object ids and rethrown to the container as
				// IOException.
				throw new IOException(e);
			}
		}
	}
}
