/*
 * Handles user records in ADM_USERS and user login. It checks whether a user id, username or email
 * is already taken, finds users by username, and builds a map of a user's roles from both direct
 * grants and group grants. There are two login validations. The password login runs checks in a
 * fixed order: user type, password (counting failures and possibly blocking), status,
 * failure-counter reset, password age, then loading access rights and marking the user confirmed.
 * Status 2 means active and 3 means blocked, and AuthenticationException codes 1, 2, 3, 4 and 9
 * tell the caller which check failed.
 */
package com.ib.indexui.db.dao;

import com.ib.indexui.db.dto.AdmUser;
import com.ib.system.ActiveUser;
import com.ib.system.BaseSystemData;
import com.ib.system.db.AbstractDAO;
import com.ib.system.db.JPA;
import com.ib.system.db.dto.SystemJournal;
import com.ib.system.exceptions.AuthenticationException;
import com.ib.system.exceptions.BaseException;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.exceptions.RestClientException;
import com.ib.system.rest.SystemRestClient;
import com.ib.system.utils.PasswordUtils;
import com.ib.system.utils.SearchUtils;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdmUserDAO extends AbstractDAO<AdmUser> {

	private static final Logger LOGGER = LoggerFactory.getLogger(AdmUserDAO.class);
	
	public AdmUserDAO(ActiveUser au) {
		super(AdmUser.class, au);
	}

	/**
	 * Stores the already encrypted password, clears the new-password flag, stamps the change and
	 * modification dates, merges, then journals action code 6. The journal is built from the
	 * instance merge returns, so its id and identifying info come from the managed entity. Unlike
	 * the login paths, this method begins no transaction of its own.
	 */
	public void changePassword(AdmUser au, String newPasswordCrypted) throws DbErrorException {
		LOGGER.debug("changePassword userId={}", au.getId());
		au.setPassword(newPasswordCrypted);
		au.setPassLastChange(new Date());
		au.setPassIsNew(false);
		au.setUserLastMod(getUserId());
		au.setDateLastMod(new Date());
		au = merge(au);
		SystemJournal journal = new SystemJournal(au.getCodeMainObject(), au.getId(), au.getIdentInfo());
		journal.setCodeAction(6); // смяна на парола
		journal.setDateAction(new Date());
		journal.setIdUser(getUserId());
		saveAudit(journal);
	}
	
	/**
	 * Sends the user id and encrypted password as a binary post to the system REST endpoint;
	 * nothing is written to the local database here.
	 */
	public void changePasswordRest(Integer userId, String newPasswordCrypted) throws RestClientException {
		SystemRestClient.getInstance().postBinary("system/userChangePassword", new Object[]{userId, newPasswordCrypted});
	}


	/** Проверка дали USER_ID съществува в базата.
	 * @param userId
	 * @return <code>true</code> ако съществува, <code>false</code> ако UserId НЕ СЪЩЕСТВУВА
	 * @throws DbErrorException
	 */
	public boolean checkUserIdExist(Integer userId) throws DbErrorException {
		try {
			// Only the presence of a row matters; any failure, including a query error, is wrapped
			// in DbErrorException.
			Query q = createNativeQuery("SELECT USER_ID FROM ADM_USERS WHERE USER_ID = :userId")
					.setParameter("userId", userId);

			return !q.getResultList().isEmpty();
		} catch (Exception e) {
			throw new DbErrorException(e);
		}
	}

	/** Проверка дали потребителското име вече съществува в базата.
	 * @param username
	 * @param userIdForEdit - ID на потребителя, за да се изключи от проверката - за случая на редакция.
	 * @return <code>true</code> ако ДУБЛИРА/празно, <code>false</code> ако НЕ Е ДУБЛИРАНО
	 * @throws DbErrorException
	 */
	public boolean checkUsernameExist(String username, Integer userIdForEdit) throws DbErrorException {
		// The name is trimmed and upper-cased so it matches UPPER(USERNAME) regardless of case.
		// Null or blank input returns true and is reported as a duplicate, so an empty username
		// fails validation.
		username = SearchUtils.trimToNULL_Upper(username);
		if (username == null) {
			return true; // за да се хванат тези, които не са въведени !
		}
		try {
			StringBuilder sql = new StringBuilder("SELECT USER_ID FROM ADM_USERS WHERE UPPER(USERNAME) = :username");
			// When editing, the user's own row is excluded, so keeping the same name is not a
			// duplicate. For example, user 7 changing "ivan" to "IVAN" finds only row 7, which is
			// filtered out, and the method returns false.
			if (userIdForEdit != null) {
				sql.append(" AND USER_ID <> :userId");
			}
			Query q = createNativeQuery(sql.toString())
					.setParameter("username", username);
			if (userIdForEdit != null) {
				q.setParameter("userId", userIdForEdit);
			}

			return !q.getResultList().isEmpty();
		} catch (Exception e) {
			throw new DbErrorException(e);
		}
	}

	/**
	 * This JPQL comparison is exact, unlike the case-insensitive checkUsernameExist. It returns
	 * the first match, or null if there is none.
	 */
	public AdmUser findByUsername(String username) {
		Query query = getEntityManager().createQuery("FROM AdmUser WHERE USERNAME = :UNAME").setParameter("UNAME",
				username);
		@SuppressWarnings("unchecked")
		List<AdmUser> users = query.getResultList();
		if (users.isEmpty()) {
			return null;
		}
		return users.get(0);
	}

	/**
	 * Връща списък с правата на даден потребител.
	 * 
	 * @param userId
	 *            - id на потребителя
	 * @return списък с права: Map {CODE_CLASSIF : {CODE_ROLE : true }}
	 */
	public Map<Integer, Map<Integer, Boolean>> findUserAccessMap(Integer userId) {

		Map<Integer, Map<Integer, Boolean>> map = new HashMap<>();
		// The union merges roles granted directly to the user with roles inherited through groups,
		// and drops duplicate pairs. computeIfAbsent then groups codes by classification: rows
		// (5,1), (5,3), (8,2) become {5:{1:true,3:true}, 8:{2:true}}.
		String sql = "select ur.CODE_CLASSIF, ur.CODE_ROLE from ADM_USER_ROLES ur where ur.USER_ID = :UIDP " +
                       "union " +
                         "select gr.CODE_CLASSIF, gr.CODE_ROLE from ADM_USER_GROUP ug " +
                           "inner join ADM_GROUP_ROLES gr on gr.GROUP_ID = ug.GROUP_ID " +
                         "where ug.USER_ID = :UIDP";
		Query query = getEntityManager().createNativeQuery(sql)
				.setParameter("UIDP", userId);
		@SuppressWarnings("unchecked")
		List<Object[]> roles = query.getResultList();
		for (Object[] role : roles) {
			map.computeIfAbsent(SearchUtils.asInteger(role[0]), HashMap::new)
					.put(SearchUtils.asInteger(role[1]), Boolean.TRUE);
		}
		return map;
	}
	
	/**
     * Връща списък с правата на даден потребител за подадени класификации.
     * 
     * @param userId - id на потребителя
     * @param selectedClassif - избрани класификации
     * @return списък с права: Map {CODE_CLASSIF : {CODE_ROLE : true }}
     */
    public Map<Integer, Map<Integer, Boolean>> findUserAccessMap(Integer userId, List<Integer> selectedClassif) {

        Map<Integer, Map<Integer, Boolean>> map = new HashMap<>();
        // A null or empty selection returns an empty map without querying, so the IN clause is
        // never bound to an empty list.
        if (selectedClassif == null || selectedClassif.isEmpty()) {
            return map;
        }

        String sql = "select ur.CODE_CLASSIF, ur.CODE_ROLE from ADM_USER_ROLES ur where ur.USER_ID = :UIDP and ur.CODE_CLASSIF in (:SCL) " +
                       "union " +
                         "select gr.CODE_CLASSIF, gr.CODE_ROLE from ADM_USER_GROUP ug " +
                           "inner join ADM_GROUP_ROLES gr on gr.GROUP_ID = ug.GROUP_ID " +
                         "where ug.USER_ID = :UIDP and gr.CODE_CLASSIF in (:SCL)";

        Query query = getEntityManager().createNativeQuery(sql)
                .setParameter("UIDP", userId)
                .setParameter("SCL", selectedClassif);
        @SuppressWarnings("unchecked")
        List<Object[]> roles = query.getResultList();
        for (Object[] role : roles) {
            map.computeIfAbsent(SearchUtils.asInteger(role[0]), HashMap::new)
                    .put(SearchUtils.asInteger(role[1]), Boolean.TRUE);
        }
        return map;
    }
	
	/**
	 * Validates a user without a password. A non-null id takes precedence over the username, and
	 * if both are null the user stays null and code 1 is thrown.
	 */
	public AdmUser validateUser(BaseSystemData ssd, Integer userId, String username) throws BaseException {
		// validate user
		AdmUser user = null; 
		if(userId != null) {
			user = getEntityManager().find(AdmUser.class, userId);
		} else if(username != null) {
			user = findByUsername(username);
		}
		if (user == null) {
			throw new AuthenticationException(1, null); // няма такъв потребител
		} else if (!user.getStatus().equals(2)) { // статус 2 - активен
			throw new AuthenticationException(4, user.getId()); // неактивен потребител
		}
		
		
		// access values
		Map<Integer, Map<Integer, Boolean>> accessValues = findUserAccessMap(user.getId());
		user.setAccessValues(accessValues);
		
		// update CONFIRMED
		if (!Boolean.TRUE.equals(user.getConfirmed())) {
			// The confirmed flag is written only on the first successful validation, inside its
			// own begin/commit pair.
			user.setConfirmed(true);
			JPA.getUtil().begin();
			merge(user);
			JPA.getUtil().commit();
		}

		return user;
	}

	/**
	 * Валидира data потребителя
	 * 
	 * @param ssd
	 *            - settings
	 * @param username
	 *            - username
	 * @param password
	 *            - passwd (в чист вид)
	 * @param externalMode
	 *            - указание дали достъпът е към външната (true) или към вътрешната
	 *            (false) система
	 * @param checkInternalExternalMode
	 *            - трябва ли да правим проверка дали потребителя е външен и се опитва
	 *            да влезне като вутрешен или обратно
	 * @return AdmUser - validation
	 * @throws NoSuchAlgorithmException
	 * @throws BaseException
	 * @throws InvalidKeySpecException
	 */
	public AdmUser validateUser(BaseSystemData ssd, String username, String password, boolean externalMode, boolean checkInternalExternalMode) throws NoSuchAlgorithmException, BaseException, InvalidKeySpecException {
		// validate user
		AdmUser user = findByUsername(username);
		if (user == null) {
			throw new AuthenticationException(1, null); // няма такъв потребител
		}
		// A type 1 (internal) user logging into the external system, or a type 2 (external) user
		// logging into the internal one, gets the same code 1 as an unknown username. Other type
		// values pass this check.
		if(checkInternalExternalMode) {
			boolean internal = Objects.equals(user.getUserType(), Integer.valueOf(1)); // вътрешен потребител
			if (internal && externalMode) {
				LOGGER.debug("!!! Internal user access external system. UserId={}", user.getId());
				throw new AuthenticationException(1, null);
			}
			boolean external = Objects.equals(user.getUserType(), Integer.valueOf(2)); // външен потребител
			if (external && !externalMode) {
				LOGGER.debug("!!! External user access internal system. UserId={}", user.getId());
				throw new AuthenticationException(1, null);
			}
		}
		// check passsword
		boolean valid = PasswordUtils.validatePassword(password, user.getPassword());
		// Failures are counted only for active users. A user with any other status and a wrong
		// password gets code 2 without the counter changing. For an active user,
		// checkMaxNumberOfFailedLoginAttempts may throw code 3 before code 2 is reached.
		if (!valid) {
			if (user.getStatus().equals(2)) {
				checkMaxNumberOfFailedLoginAttempts(user, ssd);
			}
			throw new AuthenticationException(2, user.getId()); // грешна парола
		}

		// Status is checked after the password, so code 4 (inactive) is only returned when the
		// password is correct.
		if (!user.getStatus().equals(2)) {
			throw new AuthenticationException(4, user.getId()); // неактивен потребител
		}

		// A successful password check resets the failure counter, and it is persisted only when
		// the counter was above zero.
		if (user.getLoginAttempts() != null && user.getLoginAttempts() > 0) {
			user.setLoginAttempts(0);
			JPA.getUtil().begin();
			merge(user);
			JPA.getUtil().commit();
		}

		// Either check may throw code 9 to demand a password change; this happens before access
		// rights are loaded and before the confirmed flag is set.
		checkChangeNewPass(user, ssd);
		checkNumberOfMonthsToChangePass(user, ssd);
		
		// access values
		Map<Integer, Map<Integer, Boolean>> accessValues = findUserAccessMap(user.getId());
		user.setAccessValues(accessValues);
		
		// update CONFIRMED
		if (!Boolean.TRUE.equals(user.getConfirmed())) {
			user.setConfirmed(true);
			JPA.getUtil().begin();
			merge(user);
			JPA.getUtil().commit();
		}

		return user;
	}

	private void checkChangeNewPass(AdmUser user, BaseSystemData ssd) throws DbErrorException {
		if (Boolean.TRUE.equals(user.getPassIsNew())) {
			String changeNewPass = ssd.getSettingsValue("system.changeNewPass");
			if("1".equals(changeNewPass)) {
				throw new AuthenticationException(9, user.getId()); // изисква се смяна на паролата
			}
		}

	}

	/**
	 * Adds one to the stored counter (null counts as 0) and persists it even when the limit is not
	 * reached. With a setting of "3", the third failure makes the count 3, which is at least 3, so
	 * the user gets status 3, the change is committed and code 3 is thrown. If the setting is
	 * missing, failures are not counted.
	 */
	private void checkMaxNumberOfFailedLoginAttempts(AdmUser user, BaseSystemData ssd) throws DbErrorException {
		String maxNumberOfFailedLoginAttempts = ssd.getSettingsValue("system.maxNumberOfFailedLoginAttempts");
		if (maxNumberOfFailedLoginAttempts == null) {
			return;
		}
		int loginAttempts = user.getLoginAttempts() != null ? user.getLoginAttempts() : 0;
		++loginAttempts;
		user.setLoginAttempts(loginAttempts);
		
		if (loginAttempts >= Integer.parseInt(maxNumberOfFailedLoginAttempts)) {
			user.setStatus(3); // блокиран
			user.setStatusExplain("Потребителят е надвишил допустимия брой неуспешни опити за вход в системата");
		}
		JPA.getUtil().begin();
		merge(user);
		JPA.getUtil().commit();
		
		if (user.getStatus().equals(3)) {
			throw new AuthenticationException(3, user.getId()); // блокиран потребител
		}
	}

	/**
	 * If the setting is missing, or is zero or negative, there is no expiry. Otherwise a user who
	 * has never changed the password must change it, and so must one whose last change plus the
	 * given number of months is already past. For example, a change made four months ago with a
	 * setting of 3 throws code 9.
	 */
	private void checkNumberOfMonthsToChangePass(AdmUser user, BaseSystemData ssd) throws DbErrorException {
		String numberOfMonthsToChangePass = ssd.getSettingsValue("system.numberOfMonthsToChangePass");
		if (numberOfMonthsToChangePass == null) {
			return;
		}
		
		int months = Integer.parseInt(numberOfMonthsToChangePass);
		
		if (months > 0) {
			if (user.getPassLastChange() == null) {
				throw new AuthenticationException(9, user.getId());
			}
			// The stored Date is converted through the system default time zone, so the expiry
			// moment follows the server's local calendar months.
			LocalDateTime lastChange = user.getPassLastChange().toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
			if (lastChange.plusMonths(months).isBefore(LocalDateTime.now())) {
				throw new AuthenticationException(9, user.getId());
			}
		}
	}

	/**
	 * Returns true when no other user has this email. With idUser given, that user's own row is
	 * excluded so an unchanged email passes. The comparison is exact, and a null email matches no
	 * row under SQL equality, so it returns true.
	 */
	public boolean checkIfEmailIsNotDuplicate(String email, Integer idUser) {
		
		Query q = null;
		
		if(idUser == null) {
			q = createNativeQuery("select u.user_id from ADM_USERS u where u.email=?").setParameter(1, email);
		} else {
			q = createNativeQuery("select u.user_id from ADM_USERS u where u.email=? and u.user_id<>?").setParameter(1, email).setParameter(2, idUser);
		}
		
		if(q.getResultList()!=null && !q.getResultList().isEmpty()) {
			return false;
		}
		
		return true;
	}



}
