/*
 * Accepts a multipart upload of a scanned PDF, checks it against an encrypted token and stores it
 * against a business object. doPost collects the form fields. It then derives an AES IV seed from
 * the prefix of the filename field and a PBKDF2 salt from the idObj field, and decrypts the token
 * with decrypt. The decrypted JSON token must match the object id and file length, be under an
 * hour old, and name the same user as the session. An object id of 0 only returns a test
 * acknowledgement; any other id is saved through FilesDAO inside a transaction. Every outcome,
 * including failures, is written as a JSON body with a code and text rather than as an HTTP error
 * status.
 */
package com.ib.indexui.fileupload;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ib.system.ActiveUser;
import com.ib.system.BaseUserData;
import com.ib.system.db.JPA;
import com.ib.system.db.dao.FilesDAO;
import com.ib.system.db.dto.Files;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.utils.Base64;

import java.io.IOException;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.spec.KeySpec;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadScannerServletIB extends HttpServlet {

	private static final long serialVersionUID = -5328906306926161953L;
	static final Logger LOGGER = LoggerFactory.getLogger(UploadScannerServletIB.class);
	/**
	 * Passphrase fed to PBKDF2 in decrypt; it must equal the one used when the token was
	 * encrypted, otherwise decryption fails and the upload is rejected.
	 */
	private static final String SIGNER_KEY_TEXT = "CHANGE_ME_SIGNER_PASSPHRASE";
	

	public UploadScannerServletIB() {
		super();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void doPost(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
		// An explicit client charset is kept; UTF-8 is only the default when none was declared.
		String encoding = request.getCharacterEncoding();
		if (encoding == null)
			request.setCharacterEncoding("UTF-8");
	
		Integer idObject = null;
		Integer codeObject = null;
		// Stays -1 when no userId field is sent.
		Integer idUser = -1;
		String fileName = null;
		byte[] imageData = null;
		Integer signedPdf = null;
	
		StringBuilder log = new StringBuilder();
		
		String token = null;
		String salt = null;
		try {
			// The whole multipart body is parsed up front; fields are matched by name, unknown
			// names are ignored and a repeated name keeps its last value.
			List<FileItem> items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request);

			for (FileItem item : items) {
				// A non-numeric codeObj or userId throws NumberFormatException, which ends in the
				// 400 handler at the bottom.
				if (item.getFieldName() != null && item.getFieldName().equals("codeObj"))
					codeObject = Integer.valueOf(item.getString());

				else if (item.getFieldName() != null && item.getFieldName().equals("idObj"))
					salt = item.getString();

				else if (item.getFieldName() != null && item.getFieldName().equals("userId"))
					idUser = Integer.valueOf(item.getString());

				else if (item.getFieldName() != null && item.getFieldName().equals("filename"))
					fileName = new String(item.get(), "UTF-8");

				else if (item.getFieldName() != null && item.getFieldName().equals("fileContent"))
					imageData = item.get();

				else if (item.getFieldName() != null && item.getFieldName().equals("signed")) {
					// Any value other than "Y", including an empty one, stores 2; an absent signed
					// field leaves signedPdf null.
					if (item.getString().equals("Y"))
						signedPdf = 1;
					else
						signedPdf = 2;
				} else if (item.getFieldName() != null && item.getFieldName().equals("token")) {
					token = item.getString();				
				}		
				
			}

			// The bare Exception falls through to the generic 400 response.
			if (salt == null || salt.trim().isEmpty() || token == null || token.trim().isEmpty()
					 ) {
				throw new Exception();
			}
			
			String[] splSalt = salt.split("-");
			// Only the part before the first "-" is the numeric id, e.g. "15-3" gives 15; a
			// non-numeric prefix yields a 400.
			idObject = Integer.valueOf(splSalt[0]);
			String completeSalt = salt;
			// Pads short salts with ascending digits: "15-3" (length 4) becomes "15-31234"; salts
			// of 8 or more characters are used unchanged.
			int len = completeSalt.length();
			if (len < 8) {
				for (int i = 1; i <= 8 - len; i++) {
					completeSalt += "" + i;
				}
			}

			// file name is "<iv value>=-=<real file name>"
			String[] spl = fileName.split("=-=");
			// A filename with no "=-=" separator is rejected. For "abc=-=scan.pdf", "abc" seeds
			// the IV and "scan.pdf" is stored; any text after a second separator is dropped.
			String ivValue = "";
			if (spl.length == 1) {
				throw new Exception();
			} else {
				ivValue = spl[0];
				fileName = spl[1];
			}
			

			// A wrong key, IV or padding makes decrypt throw, which ends as a 400.
			String decodeToken = decrypt(token, completeSalt.getBytes(), ivValue);
			
			if (decodeToken == null || decodeToken.isEmpty())
				throw new Exception();
			
			
			// The token's idObj is compared with the raw idObj field, not the padded salt, and
			// fiLength must equal the uploaded byte count.
			Token tokenObj = new ObjectMapper().readValue(decodeToken, Token.class);
			int fileLength = imageData.length;
			if(!tokenObj.getIdObj().equals(salt) || fileLength != tokenObj.getFiLength().intValue())
				throw new Exception();
			// token older than 1 hour, or a user other than the signed-in one: the file is not saved
			HttpSession session = request.getSession(false);
			BaseUserData userData = session == null ? null : (BaseUserData) session.getAttribute("userData");
			// created must be ISO-8601 text accepted by Instant.parse. The session is only looked
			// up, never created, so a request without session user data is refused.
			if (Instant.parse(tokenObj.getCreated()).plusSeconds(60 * 60).isBefore(Instant.now()) || userData == null
					|| !idUser.equals(userData.getUserId()))
				throw new Exception();
			

			// The test path still passes every token check above but writes nothing.
			if (idObject != null && idObject == 0) {
				log.append("{ \"code\": \"200\",  \"text\": \"Тест заявката е приета.\" }");
				LOGGER.debug("Тест заявката е приета.");
			} else {

				if (imageData != null && fileName != null && codeObject != null && idObject != null) {

					try {
						
						Files scannedFile = new Files();
						scannedFile.setContent(imageData);
						// The content type is always recorded as PDF, whatever the bytes are.
						scannedFile.setContentType("application/pdf");
						scannedFile.setFilename(fileName);
						scannedFile.setSigned(signedPdf);
						
						// Copies into effectively final locals so the lambda can capture them.
						Integer idObj = idObject;
						Integer codeObj = codeObject;

						final FilesDAO fdao = new FilesDAO(ActiveUser.of(idUser));
						// Both DbErrorException and any other failure inside the transaction
						// produce the same 500 reply.
						JPA.getUtil().runInTransaction(() -> fdao.saveFileObject(scannedFile, idObj, codeObj));
						log.append("{ \"code\": \"200\",  \"text\": \"Записа e успешен!\" }");
						LOGGER.debug("Записа e успешен!");

					} catch (DbErrorException e) {
						LOGGER.error("грешка при запис на сканиран документ !", e);
						log.append("{ \"code\": \"500\",  \"text\": \"Грешка при запис в базата данни!\" }");
					} catch (Exception e) {
						LOGGER.error("грешка при запис на сканиран документ !", e);
						log.append("{ \"code\": \"500\",  \"text\": \"Грешка при запис в базата данни!\" }");
					}

				} else {
					LOGGER.error(
							"грешка при събиране на данните при запис на сканиран документ липсва име на файл или съдържание:");
					log.append(
							"{ \"code\": \"400\",  \"text\": \"Невалидни параметри ,липсва име на файл или съдържание или идентификатор или код на обект !\" }");
				}
			}
		} catch (NumberFormatException e) {
			LOGGER.error("грешка при събиране на данните при запис на сканиран документ NumberFormatException : ", e);
			log.append(
					"{ \"code\": \"400\",  \"text\": \"Невалидни параметри ,липсва идентификатор или код на обект !\" }");
		} catch (Exception e) {
			LOGGER.error("грешка при събиране на данните при запис на сканиран документ Exception : ", e);
			log.append("{ \"code\": \"400\",  \"text\": \"Невалидни параметри Exception !\" }");
		}

		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		final Writer writer = response.getWriter();
		writer.write(log.toString());
		writer.close();
	}// doPost

	@Override
	protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {

		// Plain liveness reply; no content type is set.
		response.setCharacterEncoding("UTF-8");
		final Writer writer = response.getWriter();
		writer.write("Hello ");
		writer.close();
	}// doGet


	
	/**
	 * The IV is the first 16 of the 20 SHA-1 bytes of the UTF-8 IV seed. The key is 256 bits of
	 * PBKDF2-HMAC-SHA1 over the passphrase and salt with 2048 iterations, used as AES in CBC mode
	 * with PKCS5 padding on the Base64-decoded token. Plaintext bytes are turned into text with
	 * the platform default charset.
	 */
	private String decrypt(String token, byte[] salt, String ivValue) throws Exception {
		try {
			
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.reset();			
			digest.update(ivValue.getBytes("utf8"));			
			byte[] iv = Arrays.copyOfRange(digest.digest(), 0, 16);					
			IvParameterSpec ivspec = new IvParameterSpec(iv);
						
		    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		    // passphrase
		    KeySpec pwdSpec = new PBEKeySpec(SIGNER_KEY_TEXT.toCharArray(), salt, 2048, 256);
		    SecretKey secret = factory.generateSecret(pwdSpec);
		    //Convert to AES key
		    SecretKeySpec secretKey = new SecretKeySpec(secret.getEncoded(), "AES");
		    
		    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
		    cipher.init(Cipher.DECRYPT_MODE, secretKey, ivspec);
				        
			return new String(cipher.doFinal(Base64.decode(token)));
		} catch (Exception e) {
			throw e;
		}

	}

}
