package com.ib.indexui.report.stat;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Стойности за едно от полетата на результат от статистически отчет.
 */
public class InfoCell implements Serializable {

	/**
	 * Логър.
	 */
	static final Logger		LOGGER			= LoggerFactory.getLogger(InfoCell.class);

	private static final long	serialVersionUID	= -5858957489106968920L;

	/** Проценти. */
	private Float				percent;

	/** Общо за процентите. */
	private Total				total;

	/** Стойност. */
	private String				value;

	/** Заглавия по X. */
	private List<InfoCellHeader> xHeaders;

	/** Заглавия по Y. */
	private List<InfoCellHeader> yHeaders;

	/**
	 * Instantiates a new info cell.
	 *
	 * @param value
	 *            the value
	 */
	public InfoCell(String value) {
		this.value = value;
		this.xHeaders = new ArrayList<>();
		this.yHeaders = new ArrayList<>();
	}

	/**
	 * Instantiates a new info cell.
	 *
	 * @param value
	 *            the value
	 * @param total
	 *            the total
	 */
	InfoCell(String value, Total total) {
		this(value);
		this.total = total;
		// Every cell built with a total adds its own value to that shared total, so percents are
		// only final once all cells of the group are created.
		this.total.add(value);
	}

	/**
	 * Gets the percent.
	 *
	 * @return the percent
	 */
	public Float getPercent() {
		if (this.percent == null && this.total != null) {
			try {
				// The percent is computed lazily and cached. A non-numeric value or an unusable
				// total leaves it null, and it is tried again on the next call. A zero total gives
				// Infinity or NaN in floats, not an exception.
				this.percent = (float) (Float.valueOf(this.value) / this.total.getTotal() * 100);
				if (this.total.getScale() != null) {
					// Example: 33.333332 at scale 1 becomes 33.3 (HALF_UP).
					this.percent = BigDecimal.valueOf(this.percent).setScale(this.total.getScale(), RoundingMode.HALF_UP).floatValue();
				}
			} catch (Exception e) {
				LOGGER.debug("Не може да се изчисли процент на : {}/{}! {}", this.value, this.total, e.getMessage());
			}
		}
		return this.percent;
	}

	/**
	 * Gets the value.
	 *
	 * @return the value
	 */
	public String getValue() {
		if (this.total == null) {
			return this.value;
		}

		// When a total is set, the value is shown as "12 (33.3%)". If the percent could not be
		// computed it reads "(null%)".
		return this.value.concat(" (" + getPercent() + "%)");
	}

	/**
	 * Gets the x headers.
	 *
	 * @return the x headers
	 */
	public List<InfoCellHeader> getXHeaders() {
		return this.xHeaders;
	}

	/**
	 * Gets the y headers.
	 *
	 * @return the y headers
	 */
	public List<InfoCellHeader> getYHeaders() {
		return this.yHeaders;
	}

	/**
	 * Общо за срещнатите стойности, спрямо което се изчисляват процентите.
	 */
	static class Total {

		/** Брой цифри след десетичната запетая. Ако е <code>NULL</code> се извеждат всич как е сметнато. */
		private Integer	scale;

		/** Общо. */
		private double	total;

		/**
		 * Instantiates a new total.
		 *
		 * @param scale
		 *            the scale
		 */
		Total(Integer scale) {
			this.scale = scale;
		}

		@Override
		public String toString() {
			return "[total=" + this.total + ", scale=" + this.scale + ']';
		}

		/**
		 * Add.
		 *
		 * @param value
		 *            the value
		 */
		void add(String value) {
			try {
				// Non-numeric values are logged and skipped, so they do not count towards the
				// total.
				this.total += Double.valueOf(value);
			} catch (NumberFormatException e) {
				LOGGER.debug("Стойността: '{}' не е цяло число! {}", value, e.getMessage());
			}
		}

		/**
		 * Gets the scale.
		 *
		 * @return the scale
		 */
		Integer getScale() {
			return this.scale;
		}

		/**
		 * Gets the total.
		 *
		 * @return the total
		 */
		double getTotal() {
			return this.total;
		}

		/**
		 * Линейна редукция на общото - разделяне на броя.
		 *
		 * @param count
		 *            the count
		 */
		void linearReduction(int count) {
			// A count of 0 gives Infinity or NaN in double arithmetic, not an exception.
			this.total = this.total / count;
		}
	}
}
