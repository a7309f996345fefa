/* Stand-in for the maker's framework class com.ib.system.db.JPA (not available here). */
package com.ib.system.db;

import com.ib.system.exceptions.BaseException;
import com.ib.system.exceptions.DbErrorException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.PersistenceException;
import javax.persistence.Query;

import org.hibernate.Session;

/**
 * Една фабрика за EntityManager на persistence unit и един EntityManager на нишка и unit, който DAO-тата и
 * бийновете споделят до {@link #closeConnection()}. Транзакциите могат да се влагат - реално се потвърждава
 * само най-външната. Unit {@value #DEFAULT_UNIT} е базата на приложението; всеки друг unit е базата на
 * информационен модел и се строи от настройките му в MODEL_PERSISTENCE.
 */
public class JPA {

	/** Persistence unit-ът на самото приложение */
	public static final String DEFAULT_UNIT = "hibernate";

	/** Свойство на unit-а с вида на базата */
	public static final String VENDOR_PROPERTY = "db.vendor.name";

	private static final Map<String, JPA> UNITS = new ConcurrentHashMap<>();

	/** Код, който се изпълнява в {@link #runInTransaction} и {@link #runWithClose} */
	@FunctionalInterface
	public interface Block {
		void run() throws Exception;
	}

	private final String						unitName;
	private volatile EntityManagerFactory		emf;
	private final ThreadLocal<EntityManager>	threadEm	= new ThreadLocal<>();
	private final ThreadLocal<Integer>			depth		= ThreadLocal.withInitial(() -> 0);

	private JPA(String unitName) {
		this.unitName = unitName;
	}

	public static JPA getUtil() {
		return getUtil(DEFAULT_UNIT);
	}

	public static JPA getUtil(String unitName) {
		return UNITS.computeIfAbsent(unitName == null ? DEFAULT_UNIT : unitName, JPA::new);
	}

	/** Фабриката на unit-а; създава се при първа нужда. */
	public EntityManagerFactory getEntityManagerFactory() {
		if (emf == null) {
			synchronized (this) {
				if (emf == null) {
					emf = Persistence.createEntityManagerFactory(DEFAULT_UNIT, unitProperties());
				}
			}
		}
		return emf;
	}

	/**
	 * Допълнителни свойства на unit-а спрямо persistence.xml. За unit на информационен модел това са настройките
	 * (PROP_KEY, PROP_VAL) на моделите с това UNIT_NAME; връзката към базата на приложението от persistence.xml се
	 * изчиства, за да важат hibernate.connection.* от настройките.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> unitProperties() {
		Map<String, Object> props = new HashMap<>();
		if (DEFAULT_UNIT.equals(unitName)) {
			return props;
		}
		for (String key : new String[] { "javax.persistence.jdbc.driver", "javax.persistence.jdbc.url", "javax.persistence.jdbc.user",
			"javax.persistence.jdbc.password" }) {
			props.put(key, "");
		}
		EntityManager em = getUtil().getEntityManagerFactory().createEntityManager();
		try {
			List<Object[]> rows = em.createNativeQuery("select p.PROP_KEY, p.PROP_VAL from MODEL_PERSISTENCE p join MODEL_AIS a on a.AIS_ID = p.AIS_ID"
				+ " where a.UNIT_NAME = ? order by a.AIS_ID, p.PROP_ID").setParameter(1, unitName).getResultList();
			if (rows.isEmpty()) {
				throw new IllegalStateException("Няма настройки за връзка с базата на " + unitName);
			}
			for (Object[] row : rows) {
				if (row[0] != null && row[1] != null) {
					props.put(row[0].toString().trim(), row[1]);
				}
			}
		} finally {
			em.close();
		}
		return props;
	}

	/**
	 * Проверява връзката с базата на unit-а: взима връзка и я проверява. Връща null при успех, иначе текста на
	 * първопричината за грешката.
	 */
	public static String checkConnection(String unitName) {
		EntityManager em = null;
		try {
			em = getUtil(unitName).getEntityManagerFactory().createEntityManager();
			em.unwrap(Session.class).doWork(connection -> {
				if (!connection.isValid(10)) {
					throw new SQLException("Връзката с базата не отговаря");
				}
			});
			return null;
		} catch (Exception e) {
			Throwable cause = e;
			while (cause.getCause() != null && cause.getCause() != cause) {
				cause = cause.getCause();
			}
			return cause.getMessage() != null ? cause.getMessage() : cause.toString();
		} finally {
			if (em != null) {
				em.close();
			}
		}
	}

	/** Затваря фабриката на unit-а; следващото {@link #getUtil(String)} я строи наново с текущите настройки. */
	public static void shutdown(String unitName) {
		JPA jpa = UNITS.remove(unitName == null ? DEFAULT_UNIT : unitName);
		if (jpa != null) {
			jpa.closeConnection();
			if (jpa.emf != null && jpa.emf.isOpen()) {
				jpa.emf.close();
			}
		}
	}

	/** Дали обектът или колекцията на обект е вече прочетен(а) от базата */
	public boolean isLoaded(Object entityOrCollection) {
		return getEntityManagerFactory().getPersistenceUnitUtil().isLoaded(entityOrCollection);
	}

	/**
	 * Редовете на native заявка с отделен EntityManager, за да не се пипа този на нишката, с който работи
	 * извикващият; bind задава параметрите.
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> queryRows(String sql, Consumer<Query> bind) throws DbErrorException {
		return readDetached(em -> {
			Query q = em.createNativeQuery(sql);
			bind.accept(q);
			List<Object[]> rows = new ArrayList<>();
			for (Object r : q.getResultList()) {
				rows.add(r instanceof Object[] ? (Object[]) r : new Object[] { r });
			}
			return rows;
		});
	}

	/** Чете със собствен EntityManager, който затваря веднага - не оставя връзка на нишката */
	public <R> R readDetached(Function<EntityManager, R> reader) throws DbErrorException {
		EntityManager em = getEntityManagerFactory().createEntityManager();
		try {
			return reader.apply(em);
		} catch (PersistenceException e) {
			throw new DbErrorException(e);
		} finally {
			em.close();
		}
	}

	public EntityManager getEntityManager() {
		EntityManager em = threadEm.get();
		if (em == null || !em.isOpen()) {
			em = getEntityManagerFactory().createEntityManager();
			threadEm.set(em);
			depth.set(0);
		}
		return em;
	}

	public void begin() {
		EntityManager em = getEntityManager();
		if (depth.get() == 0 && !em.getTransaction().isActive()) {
			em.getTransaction().begin();
		}
		depth.set(depth.get() + 1);
	}

	public void commit() {
		int d = depth.get() - 1;
		depth.set(Math.max(d, 0));
		EntityManager em = threadEm.get();
		if (d <= 0 && em != null && em.getTransaction().isActive()) {
			em.getTransaction().commit();
		}
	}

	/** Връща цялата транзакция на нишката; без активна транзакция не прави нищо. */
	public void rollback() {
		depth.set(0);
		EntityManager em = threadEm.get();
		if (em != null && em.isOpen() && em.getTransaction().isActive()) {
			em.getTransaction().rollback();
		}
	}

	/** Затваря EntityManager-а на нишката; без отворен не прави нищо. */
	public void closeConnection() {
		EntityManager em = threadEm.get();
		threadEm.remove();
		depth.remove();
		if (em != null && em.isOpen()) {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			em.close();
		}
	}

	/** Вид на базата (ORACLE, POSTGRESQL, SQLSERVER ...) по свойството {@value #VENDOR_PROPERTY} на unit-а */
	public String getDbVendorName() {
		Object vendor = getEntityManagerFactory().getProperties().get(VENDOR_PROPERTY);
		return vendor == null ? null : vendor.toString().toUpperCase();
	}

	public void runInTransaction(Block block) throws BaseException {
		try {
			begin();
			block.run();
			commit();
		} catch (Exception e) {
			rollback();
			throw asBaseException(e);
		} finally {
			closeConnection();
		}
	}

	public void runWithClose(Block block) throws BaseException {
		try {
			block.run();
		} catch (Exception e) {
			throw asBaseException(e);
		} finally {
			closeConnection();
		}
	}

	private static BaseException asBaseException(Exception e) {
		return e instanceof BaseException ? (BaseException) e : new DbErrorException(e.getMessage(), e);
	}
}
