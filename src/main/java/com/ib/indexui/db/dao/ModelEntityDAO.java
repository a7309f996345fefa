package com.ib.indexui.db.dao;

import com.ib.indexui.db.dto.ModelEntity;
import com.ib.indexui.db.dto.ModelMultilang;
import com.ib.indexui.db.dto.ModelObject;
import com.ib.system.ActiveUser;
import com.ib.system.BaseSystemData;
import com.ib.system.db.AbstractDAO;
import com.ib.system.db.dto.SystemClassif;
import com.ib.system.exceptions.DbErrorException;

import java.util.Date;
import java.util.List;

/**
 * Base DAO for entities with multilingual text. It stamps the user and dates, assigns text keys,
 * and sets the DAO language on loaded entities.
 */
abstract public class ModelEntityDAO<M extends ModelEntity>  extends AbstractDAO<M> {

	public static final int TEMP_LANG = -88;  // key of the translation of a new entity, before it is copied to the system languages

	private boolean importMode;
	private int lang;
	private BaseSystemData systemData;



	protected ModelEntityDAO(Class<M> typeClass, ActiveUser user, int lang) {
		super(typeClass, user);
		this.lang = lang;
	}

	@Override
	public final List<M> findAll() throws DbErrorException {
		List<M> all = super.findAll();
		for (M m : all) {
			m.setLang(getLang());
		}
		return all;
	}

	@Override
	public M findById(Object id) throws DbErrorException {
		M m = super.findById(id);
		m.setLang(getLang());
		return m;
	}

	/*
	 * Entity passed for saving must have a ModelMultilang for TEMP_LANG so that it can be copied to other languages.
	 *
	 *
	 * @see com.ib.system.db.AbstractDAO#save(com.ib.system.db.dto.AbstractPersistentEntity)
	 */
	public M save(M entity, BaseSystemData sd) throws DbErrorException {
		systemData = sd;
		if (entity instanceof ModelObject) {
			ModelObject mo = (ModelObject) entity;
			Date current = new Date();
			for (ModelEntity x : mo.getAttributes()) {
				if (x.getId() == null) {
					preparePersist(x, current);
				} else {
					prepareMerge(x, current);
				}
			}
		}
		M saved = super.save(entity);
		systemData = null;
		return saved;
	}

	protected final int getLang() {
		return lang;
	}

	@Override
	protected M merge(M entity) throws DbErrorException {
		prepareMerge(entity, new Date());
		M merged = super.merge(entity);
		merged.setLang(getLang());
		return merged;
	}



	/**
	 * Prepares entity to be persisted by setting global object and multilang fields. M object must have the Map translations containing
	 * ModelMultilang objects and key equal to ModelEntityDAO.TEMP_LANG.
	 */
	@Override
	protected void persist(M entity) throws DbErrorException {
		preparePersist(entity, new Date());
		super.persist(entity);
	}

	/**
	 * In import mode only the audit fields and a fresh text key are set, and the existing
	 * translations just receive that key. Otherwise the TEMP_LANG translation is required; it is
	 * moved to the current language and copied to every other system language.
	 */
	protected void preparePersist(ModelEntity entity, Date date) throws DbErrorException {

		if (isImportMode()) {
			entity.setUserReg(getUserId());
			entity.setUserLastMod(null);
			entity.setDateReg(date);
			entity.setDateLastMod(null);
			entity.setTekstKey(generateTekstKey());
			
			for (ModelMultilang mm : entity.getTranslations().values()) {
				mm.getKey().setTekstKey(entity.getTekstKey());
			}

			return;
		}

		entity.setLang(getLang());
		entity.setUserReg(getUserId());
		entity.setTekstKey(generateTekstKey());
		entity.setDateReg(date);

		// A missing TEMP_LANG entry fails here with a NullPointerException.
		ModelMultilang current = entity.getTranslations().get(TEMP_LANG);
		current.getKey().setLang(getLang());
		current.getKey().setTekstKey(entity.getTekstKey());
		entity.getTranslations().put(getLang(), current);

		// Find the rest of the languages if not in import mode.
		if (systemData == null) {
			throw new DbErrorException("Записът не може да бъде изпълнен, защото липсват данни за наличните езици на системата.");
		}

		// Classification 1 supplies the language codes; the current language is skipped so its
		// edited text is not overwritten.
		List<SystemClassif> langs = systemData.getSysClassification(Integer.valueOf(1), date, getLang());
		for (SystemClassif x : langs) {
			if (x.getCode() != getLang()) {
				entity.getTranslations().put(x.getCode(),
						new ModelMultilang(x.getCode(), entity.getTekstKey(), entity.getTekst(), entity.getTekstOpi()));
			}
		}

		// Removed last, so only real language codes remain to be persisted.
		entity.getTranslations().remove(TEMP_LANG);
	}

	final boolean isImportMode() {
		return importMode;
	}

	final void setImportMode(boolean importMode) {
		this.importMode = importMode;
	}

	private int generateTekstKey() throws DbErrorException {
		return nextVal("SEQ_MODEL_MULTILANG");
	}

	private void prepareMerge(ModelEntity entity, Date date) {
		entity.setUserLastMod(getUserId());
		entity.setDateLastMod(date);
	}

}
