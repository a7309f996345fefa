/*
 * Returns a stored file's content as Base64 inside a JSON reply, after checking an encrypted token
 * sent with the request. doPost parses the multipart fields idFile, idUser and token, and decrypt
 * derives an AES key and IV from the file id and the user id. The token is accepted only if its
 * JSON names the same file and user and is at most one hour old. An idFile of 0 is answered as a
 * test request without reading anything. Every path ends by writing one JSON object with a code
 * and text, including failures, which are mapped to 400 or 500 codes in the body.
 */
package com.ib.indexui.fileupload;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ib.system.ActiveUser;
import com.ib.system.db.JPA;
import com.ib.system.db.dao.FilesDAO;
import com.ib.system.db.dto.Files;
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

/**
 *  чете файл от база данни
 *
 */
public class ReadFilesServlet extends HttpServlet {

	private static final long serialVersionUID = -5328906306926161953L;

	static final Logger LOGGER = LoggerFactory.getLogger(ReadFilesServlet.class);

	/**
	 * Passphrase from which decrypt derives the AES key; a token can be read only if it was
	 * encrypted with a key derived from this same passphrase.
	 */
	private static final String TOKEN_KEY_TEXT = "<TOKEN_PASSPHRASE>";
	
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Defaults to -1 when no idUser field is sent, and that value still goes into the IV and
		// the token check.
		Integer idUser = -1;
		Integer idFile = null;
	    Long timeCreated=null;
		StringBuilder log = new StringBuilder();
		String token=null;

		try {
			List<FileItem> items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request);

				for (FileItem item : items) {

					try {
						// A field whose value does not parse as an integer is logged and skipped,
						// so the variable keeps its earlier value.
						if (item.getFieldName() != null && item.getFieldName().equals("idFile")) {
							idFile = Integer.valueOf(item.getString());
						} else if (item.getFieldName() != null && item.getFieldName().equals("idUser")) {
							idUser = Integer.valueOf(item.getString());
						} else if (item.getFieldName() != null && item.getFieldName().equals("token")) {
							token = item.getString();
							
						}
					} catch (NumberFormatException e) {
						LOGGER.info("NumberFormatException UploadScannerSignServletNew");
					}
				}
				
				// тестова заявка
				if (idFile != null && idFile == 0) {
					log.append("{ \"code\": \"200\",  \"text\": \"Тест заявката е приета.\" }");
					LOGGER.debug("Тест заявката е приета.");

				} else if (idFile != null) {
					
					// запис на данните от файл
					try {
						// декриптираме
						String salt=idFile.toString();
						int len=salt.length();
						//ако трябва да добавим допълнителни символи
						if (len<8) {
							// The salt is the file id padded to at least 8 characters with the
							// digits 1, 2, and so on. For example, idFile 123 has length 3, so
							// 12345 is appended, giving 12312345; ids of 8 or more digits are used
							// unchanged.
							for (int i=1; i<=8-len; i++) {
								salt=salt+""+i;
							}
						}
						// The IV input is the user id followed by a fixed suffix, so both the file
						// id (through the salt) and the user id (through the IV) enter the
						// decryption.
						String decodeToken=decrypt(token, salt.getBytes(), idUser+"<IV_SECRET>");
						
						//обект получен от json 
						Token tokenObj=new ObjectMapper().readValue(decodeToken, Token.class);
						
						//проверка на обекта
						if (tokenObj == null || !tokenObj.getIdObj().equals(idFile.toString())
								|| !tokenObj.getCreated().equals(idUser.toString())) {
							throw new Exception();
						}
						
					   // fiLength carries the token's creation time in epoch milliseconds, as the
					   // subtraction from new Date().getTime() below shows.
					   timeCreated=tokenObj.getFiLength();
						
						//проверяваме дали от създаването на токена не е минало повече от 1 час 
						long timeNow = new Date().getTime();
						long diff=timeNow-timeCreated;
						
						// 60*60*1000 = 3,600,000 ms; a token created 3,600,001 ms ago is rejected
						// and reaches the outer 400 reply.
						if (diff>(60*60*1000)) {
							throw new Exception();
						}
						
						try {
							FilesDAO fdao = new FilesDAO(ActiveUser.of(idUser));
							
							// If findById returns null, getContent throws and the catch below
							// answers 500.
							Files file = fdao.findById(idFile);
							
							String data = Base64.encodeBytes(file.getContent());
							
							//премахваме нови линии
							data=data.replace("\n", " ");
														
							log.append("{ \"code\": \"200\",  \"text\": \"файлът е изчетен успешно!\" , \"data\":  \""+data+"\" }");
							
							LOGGER.debug("файлът е изчетен успешно!");
							System.out.println(idFile+ " файлът е изчетен успешно!");
						} catch (Exception e) {
							// Failures while reading roll back and produce a 500 body; the finally
							// block closes the connection in either case.
							JPA.getUtil().rollback();
							LOGGER.error("грешка при  изчитане на файла:", e);
							log.append("{ \"code\": \"500\",  \"text\": \"Грешка при  изчитане на файла!\" }");	
						} finally {
							JPA.getUtil().closeConnection();
						}
						
					} catch (Exception e) {
						throw e;
					}
				} else {
					LOGGER.error("грешка при събиране на данните за изчитане на файла:");
					log.append("{ \"code\": \"400\",  \"text\": \"Невалидни параметри ,липсва  идентификатор  на файла !\" }");
				}
				
			
		} catch (NumberFormatException e) {
			LOGGER.error("грешка при събиране на данните за изчитане на файла NumberFormatException : ", e);
			log.append("{ \"code\": \"400\",  \"text\": \"Невалидни параметри ,липсва идентификатор или потребител на файла !\" }");
		}catch (Exception e) {
			LOGGER.error("грешка при събиране на данните за изчитане на файла:", e);
			log.append("{ \"code\": \"400\",  \"text\": \"Невалидни параметри Exception !\" }");	
		}

		// The reply is written even after errors, always as UTF-8 JSON and without setting an HTTP
		// status; error codes appear only inside the body.
		response.setContentType("application/json");
	    response.setCharacterEncoding("UTF-8");
	    Writer w = response.getWriter();
	    w.write(log.toString());
	    w.close();
		
	}
	
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// GET returns only a fixed text reply and reads no parameters.
		response.setCharacterEncoding("UTF-8");
		Writer w = response.getWriter();
		w.write("Hello read file");
		w.close();
	}
	
	/**
	 * декриптира token
	 * @param token
	 * @param salt
	 * @param ivValue
	 * @return
	 * @throws Exception
	 */
	private String decrypt(String token, byte[] salt,String ivValue) throws Exception {
		try {
			// The IV is the first 16 bytes of the 20-byte SHA-1 digest of ivValue's UTF-8 bytes,
			// matching the AES block size.
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.reset();
			digest.update(ivValue.getBytes("utf8"));
			byte[] iv = Arrays.copyOfRange(digest.digest(), 0, 16);
			IvParameterSpec ivspec = new IvParameterSpec(iv);
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			// PBKDF2 with 2048 iterations stretches the passphrase and salt into 256 bits, which
			// are used directly as the AES key.
			KeySpec spec = new PBEKeySpec(TOKEN_KEY_TEXT.toCharArray(), salt, 2048, 256);
			SecretKey tmp = factory.generateSecret(spec);
			SecretKeySpec secretKey = new SecretKeySpec(tmp.getEncoded(), "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
			cipher.init(Cipher.DECRYPT_MODE, secretKey, ivspec);
			// The token is Base64 text; the decrypted bytes become a String in the platform
			// default charset.
			return new String(cipher.doFinal(Base64.decode(token)));
		} catch (Exception e) {
			throw e;
		}
	}
}
