/*
 * Serves the /system REST endpoints through which another system reads and writes files, the audit
 * journal, users, classifications, logical lists and options, and runs paged searches, all
 * exchanged as serialized Java byte arrays. Each handler decodes the body with Serializator under
 * the REQUEST_CLASSES filter and builds a DAO for the ActiveUser named by the user id in the body
 * or path. It then serializes what the DAO, or the BaseSystemData taken from the servlet context,
 * returns. Writes run between JPA.getUtil().begin() and commit(), with a rollback on any
 * exception, and handlers that open a DAO close the connection in finally. Failures go back as a
 * serialized exception with status 500 through createErrorResponse.
 */
package com.ib.indexui.rest;

import com.ib.indexui.db.dao.AdmUserDAO;
import com.ib.indexui.db.dto.AdmUser;
import com.ib.indexui.pagination.RestSelectMetadata;
import com.ib.system.ActiveUser;
import com.ib.system.BaseSystemData;
import com.ib.system.db.JPA;
import com.ib.system.db.SelectMetadata;
import com.ib.system.db.dao.FilesDAO;
import com.ib.system.db.dao.SystemClassifOpisDAO;
import com.ib.system.db.dto.BaseSystemOption;
import com.ib.system.db.dto.Files;
import com.ib.system.db.dto.SyslogicListEntity;
import com.ib.system.db.dto.SyslogicListOpisEntity;
import com.ib.system.db.dto.SystemClassif;
import com.ib.system.db.dto.SystemClassifOpis;
import com.ib.system.db.dto.SystemJournal;
import com.ib.system.exceptions.AuthenticationException;
import com.ib.system.exceptions.InvalidParameterException;
import com.ib.system.exceptions.ObjectNotFoundException;
import com.ib.system.utils.SearchUtils;
import com.ib.system.utils.Serializator;

import java.io.ObjectInputFilter;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.persistence.Query;
import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each call is handled on its own; the only per-request state is the injected headers, and no data
 * is kept in fields between calls.
 */
@Path("/system")
public class SystemRestService {

	private static final Logger LOGGER = LoggerFactory.getLogger(SystemRestService.class);

	/** Класовете, от които може да е тялото на заявка; другите не се десериализират. */
	private static final ObjectInputFilter REQUEST_CLASSES = ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;com.ib.**;!*");

	/** Подредбата на търсенето: колони с посока, както я строи страниращият модел. */
	private static final String ORDER_BY = "(?i)\\s*(ORDER BY\\s+[\\w.]+(\\s+(ASC|DESC))?\\s*(,\\s*[\\w.]+(\\s+(ASC|DESC))?\\s*)*)?";

	/**
	 * Holds the shared BaseSystemData under the "systemData" attribute, which getSystemData reads;
	 * this class only reads that attribute, never sets it.
	 */
	@Inject
	private ServletContext context;

	/**
	 * Injected by JAX-RS for the current request; isTrustedCaller reads the Authorization header
	 * from it.
	 */
	@Context
	private HttpHeaders headers;

	/**
	 * Изтрива запис от таблица files:
	 * 
	 * param byte[] userId:Integer + fileObject:Files
	 */
	@POST
	@Path("/files/deleteFileObject")
	@Consumes(MediaType.APPLICATION_OCTET_STREAM)
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	public Response filesDeleteFileObject(byte[] bytes) {
		// The body is an Object[] of {user id, Files}, and the id becomes the ActiveUser the DAO
		// acts as.
		LOGGER.debug("/system/files/deleteFileObject   bytes:{}", bytes.length);
		// The check comes before anything is deserialized, so a call without the key gets a bare
		// 401 with no body and never reaches the database.
		if (!isTrustedCaller()) {
			return Response.status(Response.Status.UNAUTHORIZED).build();
		}
		byte[] result = null;
		try {
			// The filter admits only classes from java.lang, java.util and packages under com.ib,
			// and rejects the rest. Within that, the casts here and below decide the shape: a body
			// of the wrong shape throws ClassCastException and ends in the 500 response.
			Object[] data = (Object[]) Serializator.deSerializeFromBArray(bytes, REQUEST_CLASSES);
			FilesDAO dao = new FilesDAO(ActiveUser.of(SearchUtils.asInteger(data[0])));
			// The transaction opens only after the DAO is built. The catch calls rollback for any
			// exception, including one thrown before begin, and finally closes the connection on
			// every path.
			JPA.getUtil().begin();
			dao.deleteFileObject((Files) data[1]);
			JPA.getUtil().commit();
			// The body carries no data; returning a serialized value keeps every successful reply
			// deserializable on the client side.
			result = Serializator.serialize2BArray("");
		} catch (Exception e) {
			JPA.getUtil().rollback();
			LOGGER.error(e.getMessage(), e);
			return createErrorResponse(e);
		} finally {
			JPA.getUtil().closeConnection();
		}
		return Response.status(Response.Status.OK).entity(result).build();
	}

	/**
	 * Връща от базата файл по подаден му id
	 * 
	 * @param User id
	 * @param File iId
	 * @return File
	 */
	@GET
	@Path("/files/findById/{userId}/{fileId}")
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	public Response filesFindById(@PathParam("userId") Integer userId, @PathParam("fileId") Integer fileId) {
		// No transaction is opened because this only reads, but finally still releases the
		// connection. Whatever findById returns for the id is serialized unchanged.
		LOGGER.debug("system/files/findById/{}/{}", userId, fileId);
		if (!isTrustedCaller()) {
			return Response.status(Response.Status.UNAUTHORIZED).build();
		}
		byte[] result = null;
		try {
			FilesDAO dao = new FilesDAO(ActiveUser.of(userId));
			Files files = dao.findById(fileId);
			result = Serializator.serialize2BArray(files);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return createErrorResponse(e);
		} finally {
			JPA.getUtil().closeConnection();
		}
		return Response.status(Response.Status.OK).entity(result).build();
	}

	/**
	 * Записва файл и запис в таблица File
	 * 
	 * param byte[] userId:Integer + fileObject:Files + objectCode:Integer +
	 * objectType:Integer
	 */
	@POST
	@Path("/files/saveFileObject")
	@Consumes(MediaType.APPLICATION_OCTET_STREAM)
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	public Response filesSaveFileObject(byte[] bytes) {
		// The body is an Object[] of {user id, Files, object code, object type}. The Files
		// returned by saveFileObject, rather than the one sent, is what the client gets back.
		LOGGER.debug("/system/files/saveFileObject   bytes:{}", bytes.length);
		if (!isTrustedCaller()) {
			return Response.status(Response.Status.UNAUTHORIZED).build();
		}
		byte[] result = null;
		try {
			Object[] data = (Object[]) Serializator.deSerializeFromBArray(bytes, REQUEST_CLASSES);
			FilesDAO dao = new FilesDAO(ActiveUser.of(SearchUtils.asInteger(data[0])));
			JPA.getUtil().begin();
			Files files = dao.saveFileObject((Files) data[1], SearchUtils.asInteger(data[2]), SearchUtils.asInteger(data[3]));
			JPA.getUtil().commit();
			result = Serializator.serialize2BArray(files);
		} catch (Exception e) {
			JPA.getUtil().rollback();
			LOGGER.error(e.getMessage(), e);
			return createErrorResponse(e);
		} finally {
			JPA.getUtil().closeConnection();
		}
		return Response.status(Response.Status.OK).entity(result).build();
	}

	/**
	 * Намира всички file обекти свързани с даден обект
	 * 
	 * param byte[] userId:Integer objectCode:Integer objectType:Integer
	 */
	@POST
	@Path("/files/selectByFileObject")
	@Consumes(MediaType.APPLICATION_OCTET_STREAM)
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	public Response filesSelectByFileObject(byte[] bytes) {
		// Unlike the other bodies, this one must deserialize to an Integer[] of {user id, object
		// code, object type}. An Object[] that holds Integers fails the cast and ends in the 500
		// response.
		LOGGER.debug("/system/files/selectByFileObject   bytes:{}", bytes.length);
		if (!isTrustedCaller()) {
			return Response.status(Response.Status.UNAUTHORIZED).build();
		}
		byte[] result = null;
		try {
			Integer[] data = (Integer[]) Serializator.deSerializeFromBArray(bytes, REQUEST_CLASSES);
			FilesDAO dao = new FilesDAO(ActiveUser.of(data[0]));
			List<Files> files = dao.selectByFileObject(data[1], data[2]);
			result = Serializator.serialize2BArray(files);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return createErrorResponse(e);
		} finally {
			JPA.getUtil().closeConnection();
		}
		return Response.status(Response.Status.OK).entity(result).build();
	}

	/**
	 * Запис в системен одит
	 * 
	 * param bytes[] User id, SystemJournal
	 */
	@POST
	@Path("/journalSave")
	@Consumes(MediaType.APPLICATION_OCTET_STREAM)
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	public Response journalSave(byte[] bytes) {
		// The body is an Object[] of {user id, SystemJournal}. The entry is saved in its own
		// transaction, and the reply is the serialized string "OK".
		LOGGER.debug("/system/journalSave   bytes:{}", bytes.length);
		if (!isTrustedCaller()) {
			return Response.status(Response.Status.UNAUTHORIZED).build();
		}
		byte[] result = null;
		try {
			Object[] data = (Object[]) Serializator.deSerializeFromBArray(bytes, REQUEST_CLASSES);
			Integer userId = SearchUtils.asInteger(data[0]);
			AdmUserDAO dao = new AdmUserDAO(ActiveUser.of(userId));
			JPA.getUtil().begin();
			dao.saveAudit((SystemJournal) data[1]);
			JPA.getUtil().commit();
			result = Serializator.serialize2BArray("OK");
		} catch (Exception e) {
			JPA.getUtil().rollback();
			LOGGER.error(e.getMessage(), e);
			return createErrorResponse(e);
		} finally {
			JPA.getUtil().closeConnection();
		}
		return Response.status(Response.Status.OK).entity(result).build();
	}

	/**
	 * С помощта на сериализиран RestSelectMetadata прави брой и връща резултата
	 * 
	 * @param Сериализиран RestSelectMetadata
	 * @return Integer
	 */
	@POST
	@Path("/count")
	@Consumes(MediaType.APPLICATION_OCTET_STREAM)
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	public Response paginationCount(byte[]  bytes) {
		// The body is a RestSelectMetadata wrapping the SelectMetadata whose criteria define the
		// count.
		LOGGER.debug("/system/count   bytes:{}", bytes.length);
		if (!isTrustedCaller()) {
			return Response.status(Response.Status.UNAUTHORIZED).build();
		}
		byte[] result = null;
		try {
			RestSelectMetadata restQuery = (RestSelectMetadata) Serializator.deSerializeFromBArray(bytes, REQUEST_CLASSES);
			SelectMetadata query = restQuery.getQuery();
			// SQL-ът се строи тук по критериите на заявката, не се приема от клиента
			query.setSql(null);
			query.setSqlCount(null);
			// With no build method name, the default buildQuery fills sqlCount. Otherwise the
			// public no-argument method of that name on the query's runtime class is looked up and
			// invoked. An unknown name throws NoSuchMethodException and ends in the 500 response.
			if (restQuery.getBuildMethod() == null) {
				query.buildQuery();
			} else {
				Method method = query.getClass().getMethod(restQuery.getBuildMethod());
				method.invoke(query);
			}
			// Only the count SQL runs here. The parameters the build step stored are bound by
			// name, and a null parameter map means the SQL takes none.
			Query queryCount = JPA.getUtil().getEntityManager().createNativeQuery(query.getSqlCount());
			if (query.getSqlParameters() != null) {
				for (Map.Entry<String, Object> pair : query.getSqlParameters().entrySet()) {
					queryCount.setParameter(pair.getKey(), pair.getValue());
				}
			}
			// A native count query returns a numeric type chosen by the JDBC driver, so asInteger
			// turns it into an Integer before it is serialized.
			Integer count = SearchUtils.asInteger(queryCount.getSingleResult());
			result = Serializator.serialize2BArray(count);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return createErrorResponse(e);
		} finally {
			JPA.getUtil().closeConnection();
		}
		return Response.status(Response.Status.OK).entity(result).build();
	}

	/**
	 * С помощта на сериализиран RestSelectMetadata търси обекти и ги връща в сериализиран вид
	 * 
	 * @param bytes:RestSelectMetadata
	 * @return byte[]:List<Object[]>
	 */
	@POST
	@Path("/search")
	@Consumes(MediaType.APPLICATION_OCTET_STREAM)
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	public Response paginationSearch(byte[] bytes) {
		LOGGER.debug("/system/search   bytes:{}", bytes.length);
		if (!isTrustedCaller()) {
			return Response.status(Response.Status.UNAUTHORIZED).build();
		}
		byte[] result = null;
		try {
			RestSelectMetadata restQuery = (RestSelectMetadata) Serializator.deSerializeFromBArray(bytes, REQUEST_CLASSES);
			SelectMetadata query = restQuery.getQuery();
			// Cleared as in paginationCount, so both the row SQL and the count SQL come from the
			// build step below.
			query.setSql(null);
			query.setSqlCount(null);

			if (restQuery.getBuildMethod() == null) {
				query.buildQuery();
			} else {
				Method method = query.getClass().getMethod(restQuery.getBuildMethod());
				method.invoke(query);
			}
			// The order text is appended to the SQL as is, so it must be empty or a single ORDER
			// BY clause of dotted column names, each with an optional ASC or DESC. For example, "
			// order by a.name DESC, a.id" passes, while text holding parentheses, quotes or
			// semicolons fails and throws before any query runs.
			if (!restQuery.getOrder().matches(ORDER_BY)) {
				throw new InvalidParameterException("Невалидна подредба: " + restQuery.getOrder());
			}
			String sqlQueryString = query.getSql() + restQuery.getOrder();

			Query querySelect = null;
			String dialect = JPA.getUtil().getDbVendorName();
			// Informix gets its paging written into the SQL itself. With first 20 and page size
			// 10, the first "SELECT" becomes "SELECT skip 20 first 10"; replaceFirst matches only
			// that upper-case word. Other databases keep the SQL and use setFirstResult and
			// setMaxResults.
			if (dialect.indexOf("INFORMIX") != -1) {
				String quick = "SELECT skip " + restQuery.getFirst() + " first " + restQuery.getPageSize();
				sqlQueryString = sqlQueryString.replaceFirst("SELECT", quick);
				querySelect = JPA.getUtil().getEntityManager().createNativeQuery(sqlQueryString);
			} else {
				querySelect = JPA.getUtil().getEntityManager().createNativeQuery(sqlQueryString);
				querySelect.setFirstResult(restQuery.getFirst());
				querySelect.setMaxResults(restQuery.getPageSize());
			}
			// Binding happens after the branch, so it applies to whichever query object that
			// branch created.
			if (query.getSqlParameters() != null) {
				for (Map.Entry<String, Object> pair : query.getSqlParameters().entrySet()) {
					querySelect.setParameter(pair.getKey(), pair.getValue());
				}
			}

			LOGGER.debug("SQL = FirstResult:{}; MaxResults:{}; Query:{}", restQuery.getFirst(), restQuery.getPageSize(), sqlQueryString);
			// Rows are serialized exactly as the provider returns them, with no conversion.
			List<Object[]> list = querySelect.getResultList();
			result = Serializator.serialize2BArray(list);

		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return createErrorResponse(e);
		} finally {
			JPA.getUtil().closeConnection();
		}
		return Response.status(Response.Status.OK).entity(result).build();
	}

	/**
	 * Връща списък със стойностите на дадена класификация за даден език
	 * 
	 */
	@GET
	@Path("/classifList/{codeClassif}/{lang}")
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	public Response systemClassifList(@PathParam("codeClassif") int codeClassif, @PathParam("lang") int lang) {
		// Served from the BaseSystemData in the servlet context. The classification's description
		// is fetched first and passed to selectClassifList together with the language code. This
		// handler builds no DAO and does not close a connection.
		LOGGER.debug("/system/classifList/{}/{}", codeClassif, lang);
		byte[] result = null;
		try {
			SystemClassifOpis opis = getSystemData().getOpisClassif(codeClassif);
			List<SystemClassif> list = getSystemData().selectClassifList(codeClassif, lang, opis);
			result = Serializator.serialize2BArray(list);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return createErrorResponse(e);
		}
		return Response.status(Response.Status.OK).entity(result).build();
	}

	/**
	 * Връща списък от всички класификаци
	 * 
	 * @return List<SystemClassifOpis>
	 */
	@GET
	@Path("/classifOpis")
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	public Response systemClassifOpis() {
		// Returns the descriptions of all classifications from the same BaseSystemData, with no
		// DAO and no connection handling.
		LOGGER.debug("/system/classifOpis");
		byte[] result = null;
		try {
			List<SystemClassifOpis> list = getSystemData().selectClassifOpis();
			result = Serializator.serialize2BArray(list);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return createErrorResponse(e);
		}
		return Response.status(Response.Status.OK).entity(result).build();
	}

	/**
	 * Връща списък с промяна по класификации
	 * 
	 * @param bytes:[Date:maxH2timeClasif + Date:maxH2timeLogical]
	 * @return List<int[]>
	 */
	@POST
	@Path("/getCacheChanges")
	@Consumes(MediaType.APPLICATION_OCTET_STREAM)
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	public Response systemGetCacheChanges(byte[] bytes) {
		// The body is a Date[] of two cut-off times, the first for classifications and the second
		// for logical lists. The debug line comes after deserialization, so a malformed body shows
		// up only in the error log.
		byte[] result = null;
		try {
			Date[] maxH2time = (Date[]) Serializator.deSerializeFromBArray(bytes, REQUEST_CLASSES);
			LOGGER.debug("/system/getCacheChanges(maxH2timeClasif={},maxH2timeLogical={})", maxH2time[0], maxH2time[1]);
			// The query runs as ActiveUser.DEFAULT, since the body names no user, and the int[]
			// rows it returns are serialized unchanged.
			SystemClassifOpisDAO dao = new SystemClassifOpisDAO(ActiveUser.DEFAULT);
			List<int[]> list = dao.findClassifModifiedList(maxH2time[0], maxH2time[1]);
			result = Serializator.serialize2BArray(list);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return createErrorResponse(e);
		} finally {
			JPA.getUtil().closeConnection();
		}
		return Response.status(Response.Status.OK).entity(result).build();
	}

	/**
	 * Връща елементите на даден йерархичен списък
	 * 
	 * @return List<SyslogicListEntity>
	 */
	@GET
	@Path("/logicalList/{codeLogical}")
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	public Response systemLogicalList(@PathParam("codeLogical") int codeLogical) {
		// Reads one logical list by its code from BaseSystemData; like the other lookup handlers,
		// it opens no DAO here.
		LOGGER.debug("/system/systemLogicalList/{}", codeLogical);

		byte[] result = null;
		try {
			List<SyslogicListEntity> list = getSystemData().selectLogicalList(codeLogical);
			result = Serializator.serialize2BArray(list);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return createErrorResponse(e);
		}
		return Response.status(Response.Status.OK).entity(result).build();
	}

	/**
	 * Връща списик от всички йерархични списъци с название
	 * 
	 * @return List<SyslogicListOpisEntity>
	 */
	@GET
	@Path("/logicalOpis")
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	public Response systemLogicalOpis() {
		// Lists the descriptions of all logical lists from BaseSystemData, serialized unchanged.
		LOGGER.debug("/system/logicalOpis");
		byte[] result = null;
		try {
			List<SyslogicListOpisEntity> list = getSystemData().selectLogicalOpis();
			result = Serializator.serialize2BArray(list);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return createErrorResponse(e);
		}
		return Response.status(Response.Status.OK).entity(result).build();
	}

	@GET
	@Path("/optionsList")
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	public Response systemOptionsList() {
		// The option list comes from BaseSystemData and is serialized unchanged.
		LOGGER.debug("/system/optionsList");
		byte[] result = null;
		try {
			List<BaseSystemOption> list = getSystemData().selectOptionsList();
			result = Serializator.serialize2BArray(list);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return createErrorResponse(e);
		}
		return Response.status(Response.Status.OK).entity(result).build();
	}

	@POST
	@Path("/userChangePassword")
	@Consumes(MediaType.APPLICATION_OCTET_STREAM)
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	public Response userChangePassword(byte[] bytes) {
		// The body is an Object[] of {user id, new password}, and the same id is both the acting
		// user and the user whose password changes. The user is loaded before the transaction
		// opens, so only changePassword runs inside it.
		LOGGER.debug("/system/userChangePassword   bytes:{}", bytes.length);
		if (!isTrustedCaller()) {
			return Response.status(Response.Status.UNAUTHORIZED).build();
		}
		byte[] result = null;
		try {
			Object[] data = (Object[]) Serializator.deSerializeFromBArray(bytes, REQUEST_CLASSES);
			Integer userId = SearchUtils.asInteger(data[0]);
			AdmUserDAO dao = new AdmUserDAO(ActiveUser.of(userId));
			AdmUser user = dao.findById(userId);
			JPA.getUtil().begin();
			dao.changePassword(user, (String) data[1]);
			JPA.getUtil().commit();
			result = Serializator.serialize2BArray("OK");
		} catch (Exception e) {
			JPA.getUtil().rollback();
			LOGGER.error(e.getMessage(), e);
			return createErrorResponse(e);
		} finally {
			JPA.getUtil().closeConnection();
		}
		return Response.status(Response.Status.OK).entity(result).build();
	}

	/**
	 * Връща информация за потребител
	 * 
	 * @param username
	 * @return AdmUser
	 */
	@GET
	@Path("/userFind/{username}")
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	public Response userFind(@PathParam("username") String username) {
		// Looks the user up by name as ActiveUser.DEFAULT. No match becomes an
		// ObjectNotFoundException, which reaches the client as a 500 response carrying that
		// exception.
		LOGGER.debug("/system/userFind/{}", username);
		byte[] result = null;
		try {
			AdmUserDAO dao = new AdmUserDAO(ActiveUser.DEFAULT);
			AdmUser user = dao.findByUsername(username);
			if (user == null) {
				throw new ObjectNotFoundException("User:" + username + " not found!");
			}
			// Groups and roles are cleared on the clone, not on the instance the DAO returned, so
			// the client gets the user without them.
			AdmUser cloned = user.clone();
			cloned.setUserGroups(null);
			cloned.setUserRoles(null);
			result = Serializator.serialize2BArray(cloned);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return createErrorResponse(e);
		} finally {
			JPA.getUtil().closeConnection();
		}
		return Response.status(Response.Status.OK).entity(result).build();
	}

	/**
	 * Login
	 * 
	 * @param bytes
	 *            - username:String + password:String + externalMode:Boolean +
	 *            checkInternalExternalMode:Boolean
	 * @return AdmUser или AuthenticationException
	 */
	@POST
	@Path("/login")
	@Consumes(MediaType.APPLICATION_OCTET_STREAM)
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	public Response userLogin(byte[] bytes) {
		// The body is an Object[] of {username, password, externalMode,
		// checkInternalExternalMode}. The two Boolean elements are unboxed, so a null in either
		// throws NullPointerException and yields a 500 response.
		LOGGER.debug("/system/login   bytes:{}", bytes.length);

		if (!isTrustedCaller()) {
			return Response.status(Response.Status.UNAUTHORIZED).build();
		}
		Object object = null;
		try {
			Object[] data = (Object[]) Serializator.deSerializeFromBArray(bytes, REQUEST_CLASSES);

			AdmUserDAO dao = new AdmUserDAO(ActiveUser.DEFAULT);
			String username = (String) data[0];
			String password = (String) data[1];
			boolean externalMode = (Boolean) data[2];
			boolean checkInternalExternalMode = (Boolean) data[3];

			object = dao.validateUser(getSystemData(), username, password, externalMode, checkInternalExternalMode);
			// As in userFind, the clone is stripped of groups and roles, and it replaces the
			// validated user as the reply.
			AdmUser user = ((AdmUser) object).clone();
			user.setUserGroups(null);
			user.setUserRoles(null);
			object = user;
		} catch (AuthenticationException ae) {
			LOGGER.error("AuthenticationException:{}",ae.getMessage());
			object = ae;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return createErrorResponse(e);
		} finally {
			JPA.getUtil().closeConnection();
		}

		// Serialization sits outside the first try so the user and the AuthenticationException
		// take the same path; by this point the connection is already closed.
		byte[] result = null;
		try {
			result = Serializator.serialize2BArray(object);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return createErrorResponse(e);
		}
		return Response.status(Response.Status.OK).entity(result).build();
	}

	/**
	 * Always answers 500. The exception is serialized so the client can deserialize it; if that
	 * fails, the body falls back to the message of the serialization failure, encoded in the
	 * platform default charset.
	 */
	private Response createErrorResponse(Exception exception) {
		byte[] result;
		try {
			result = Serializator.serialize2BArray(exception);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			result = e.getMessage().getBytes();
		}
		return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(result).build();
	}

	/**
	 * Заявката е от доверена система: носи ключа на услугата (системното свойство indexui.rest.key) в заглавието
	 * Authorization: Bearer. Без настроен ключ тези заявки не се приемат.
	 */
	private boolean isTrustedCaller() {
		// The property is read on every call, so a changed key takes effect at once. A missing or
		// empty key, or a missing header, returns false.
		String key = System.getProperty("indexui.rest.key");
		String authorization = headers.getHeaderString(HttpHeaders.AUTHORIZATION);
		// The expected header is "Bearer " followed by the key, compared byte for byte with
		// MessageDigest.isEqual, whose run time does not depend on where the first difference
		// lies. With the key k1, only the exact header "Bearer k1" passes; a different case or
		// extra spaces fail.
		return key != null && !key.isEmpty() && authorization != null
			&& MessageDigest.isEqual(("Bearer " + key).getBytes(StandardCharsets.UTF_8), authorization.getBytes(StandardCharsets.UTF_8));
	}

	private BaseSystemData getSystemData() {
		// Returns null if the attribute is unset; callers would then fail with
		// NullPointerException inside their try and answer with a 500 response.
		return (BaseSystemData) context.getAttribute("systemData");
	}
}
