/*
 * Accepts the signed version of an already stored file and overwrites that file's content. doPost
 * reads the file id, user id, file bytes and an encrypted token. It decrypts the token using a
 * salt built from the file id and an IV seed built from the user id. The token's idObj must equal
 * the file id and its created field the user id, and its fiLength field is read as a creation time
 * in epoch milliseconds that must be under an hour old. A file id of 0 returns only a test
 * acknowledgement, before any token is examined. Other ids are updated in an explicitly begun and
 * committed JPA transaction, and each result goes back as a JSON body with a code and text.
 */
package com.ib.indexui.fileupload;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ib.system.ActiveUser;
import com.ib.system.db.JPA;
import com.ib.system.db.dao.FilesDAO;
import com.ib.system.utils.Base64;

import java.io.IOException;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.spec.KeySpec;
import java.util.Arrays;
import java.util.Date;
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

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadSignedFilesServlet extends HttpServlet {

	private static final long serialVersionUID = -5328906306926161953L;
	static final Logger LOGGER = LoggerFactory.getLogger(UploadSignedFilesServlet.class);
	private static final String SIGNER_KEY_TEXT = "CHANGE_ME_SIGNER_PASSPHRASE";
	



	

	public UploadSignedFilesServlet() {
		super();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void doPost(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {

		Integer idUser = -1;
		Integer idFile = null;
		String signData = null;
		byte[] imageData = null;
		StringBuilder log = new StringBuilder();
		String token = null;
		try {
			List<FileItem> items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request);

			for (FileItem item : items) {
				// A malformed idFile or idUser is only logged; the field keeps its earlier value
				// and the remaining items are still read.
				try {
					if (item.getFieldName() != null && item.getFieldName().equals("signData"))
						signData = item.getString();
					else if (item.getFieldName() != null && item.getFieldName().equals("idFile"))
						idFile = Integer.valueOf(item.getString());
					else if (item.getFieldName() != null && item.getFieldName().equals("idUser"))
						idUser = Integer.valueOf(item.getString());
					else if (item.getFieldName() != null && item.getFieldName().equals("imagedata")) {
						imageData = item.get();

					} else if (item.getFieldName() != null && item.getFieldName().equals("token")) {
						token = item.getString();						
					}
					
				} catch (NumberFormatException e) {
					LOGGER.info("NumberFormatException UploadScannerSignServletNew");
				}
			}

			if (idFile != null && idFile == 0) {
				log.append("{ \"code\": \"200\",  \"text\": \"Тест заявката е приета.\" }");
				LOGGER.debug("Тест заявката е приета.");
			} else {

				if (imageData != null) {
					
					// Pads the id to at least 8 characters with ascending digits, e.g. 42 becomes
					// "42123456".
					String salt = idFile.toString();
					int len = salt.length();
					if (len < 8) {
						for (int i = 1; i <= 8 - len; i++) {
							salt += "" + i;
						}
					}
					
					// The IV seed combines the user id with a fixed suffix, so one token is tied
					// to both the file and the user.
					String decodeToken = decrypt(token, salt.getBytes(), idUser+"barbaqni46barbaqni46");
					Token tokenObj = new ObjectMapper().readValue(decodeToken, Token.class);
					if(tokenObj == null || !tokenObj.getIdObj().equals(idFile.toString()) || !tokenObj.getCreated().equals(idUser.toString())  )
						throw new Exception();
					// For example, with created 1,000,000 ms and now 4,600,001 ms the diff is
					// 3,600,001, above 3,600,000, so the token is rejected; exactly one hour still
					// passes.
					long timeCreated = tokenObj.getFiLength();
					long timeNow = (new Date()).getTime();
					long diff = timeNow - timeCreated;
					///// token older than 1 hour, do not override file 
					if(diff > 60 * 60 * 1000)
						throw new Exception();
					
					
		
					try {
						// begin, update and commit run in that order; rollback runs on any
						// failure, and the connection is closed in finally on both paths.
						JPA.getUtil().begin();
						final FilesDAO fdao = new FilesDAO(ActiveUser.of(idUser));
						fdao.updateFileContent(idFile, imageData, 1);
						JPA.getUtil().commit();
						LOGGER.debug("Записа e успешен!");
						log.append("{ \"code\": \"200\",  \"text\": \"Записа e успешен!\" }");
					} catch (Exception e) {
						JPA.getUtil().rollback();
						LOGGER.error("грешка при запис на подписан документ :", e);
						log.append("{ \"code\": \"500\",  \"text\": \"Грешка при запис на подписан документ!\" }");
					} finally {
						JPA.getUtil().closeConnection();
					}

				} else {
					LOGGER.error(
							"грешка при събиране на данните при запис на подписан документ липсва съдържанието на файла:");
					log.append(
							"{ \"code\": \"400\",  \"text\": \"Невалидни параметри ,липсва  съдържание  на файла !\" }");
				}
			}
		} catch (NumberFormatException e) {
			LOGGER.error("грешка при събиране на данните при запис на сканиран документ NumberFormatException : ", e);
			log.append(
					"{ \"code\": \"400\",  \"text\": \"Невалидни параметри ,липсва идентификатор или потребител на файла !\" }");
		} catch (Exception e) {
			LOGGER.error("грешка при събиране на данните при запис на подписан документ:", e);
			log.append("{ \"code\": \"400\",  \"text\": \"Невалидни параметри Exception !\" }");
		}

		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		final Writer writer = response.getWriter();
		writer.write(log.toString());
		writer.close();
	}

	@Override
	protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws IOException {

		response.setCharacterEncoding("UTF-8");
		final Writer writer = response.getWriter();
		writer.write("Hello sign");
		writer.close();
	}

	
	
	/**
	 * Same derivation as the scanner upload: SHA-1 of the seed cut to 16 bytes for the IV, then
	 * PBKDF2-HMAC-SHA1 with 2048 iterations for a 256-bit AES/CBC key. Any failure propagates to
	 * the caller as a 400.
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
