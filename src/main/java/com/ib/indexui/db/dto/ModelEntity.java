package com.ib.indexui.db.dto;

import com.ib.indexui.db.dao.ModelEntityDAO;
import com.ib.system.db.PersistentEntity;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.MapKeyColumn;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

/**
 * <p>
 * Надклас на моделите, които имат преводи, достъпни чрез getTekst.
 * Смята се по lang.
 * 
 */
@MappedSuperclass
public abstract class ModelEntity implements PersistentEntity, Comparable<ModelEntity>  {
	
	private static final long serialVersionUID = -6700809025996420173L;
	
	/**
	 * Кода на езика, чийто превод се търси в translations.
	 */
	@Transient
	private Integer lang = ModelEntityDAO.TEMP_LANG;
	
	@Column(name="TEKST_KEY")
	private Integer tekstKey;
	
	
	/**
	 * Ключът на мапа е колоната LANG.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
	@JoinColumn(name = "TEKST_KEY", referencedColumnName = "TEKST_KEY", 
					insertable = false, updatable = false)
	@MapKeyColumn(name = "LANG")
	private Map<Integer, ModelMultilang> translations;


	public ModelEntity() {
		// does nothing. must be default.
	}

	/**
	 * Сравнява по текста на текущия превод.
	 */
	@Override
	public int compareTo(ModelEntity me) {
		// Each side uses its own lang. A null text on either side throws NullPointerException.
		// Reading a missing translation also adds an empty entry to that entity's translations.
		return getTekst().compareTo(me.getTekst());
	}
	
	public boolean isAuditable() {
		return false;
	}

	/**
	 * Връща превода за текущия език.
	 */
	public String getTekst() {
		// Never reads from a missing entry. getCurrent first adds an empty translation under lang,
		// so a plain read can grow the translations map.
		return getCurrent().getTekst();
	}

	public Integer getTekstKey() {
		return tekstKey;
	}

	/**
	 * Връща описанието за текущия език.
	 */
	public String getTekstOpi() {
		return getCurrent().getTekstopi();
	}

	public Map<Integer, ModelMultilang> getTranslations() {
		// Created empty on first access. With cascade ALL and orphanRemoval, entries added or
		// removed here are written with the entity.
		if (translations == null) {
			translations = new HashMap<>();
		}
		return translations;
	}

	/**
	 * Ignores the code. Only subclasses with a CODE column override this to store it.
	 */
	public void setCode(Integer code) {
	}

	public void setLang(Integer lang) {
		this.lang = lang;
	}
	
	/**
	 * Задава превод за текущия език.
	 * @param tekst превод.
	 */
	public void setTekst(String tekst) {
		getCurrent().setTekst(tekst);
	}


	public void setTekstKey(Integer tekstKey) {
		this.tekstKey = tekstKey;
	}

	/**
	 * Задава описание за текущия език.
	 * @param tekstOpi описание.
	 */
	public void setTekstOpi(String tekstOpi) {
		getCurrent().setTekstopi(tekstOpi);
	}


	public void setTranslations(Map<Integer, ModelMultilang> translations) {
		this.translations = translations;
	}
	
	/**
	 * Връща превода за текущия език, като го създава, ако липсва.
	 * @return
	 */
	ModelMultilang getCurrent() {
		// The new entry is stored under the current lang, so later calls with the same lang return
		// it.
		ModelMultilang current = getTranslations().get(lang);
		if (current == null) {
			current = new ModelMultilang();
			getTranslations().put(lang, current);
		}
		return current;
	}
}
