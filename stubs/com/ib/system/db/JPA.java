/* Stand-in for the maker's framework class com.ib.system.db.JPA (not available here). */
package com.ib.system.db;

import com.ib.system.exceptions.BaseException;
import com.ib.system.exceptions.DbErrorException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * Една фабрика за EntityManager на persistence unit и един EntityManager на нишка и unit, който DAO-тата и
 * бийновете споделят до {@link #closeConnection()}. Транзакциите могат да се влагат - реално се потвърждава
 * само най-външната.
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

	/** Допълнителни свойства на unit-а спрямо persistence.xml */
	private Map<String, Object> unitProperties() {
		return new HashMap<>();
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
