/*
 * Splits a statistics table's elements into ordered X-axis and Y-axis lists plus one function
 * element, and checks the table while doing so. The package-private constructor throws
 * InvalidParameterException if an ordering repeats within one axis, if no aggregation code is set,
 * if the code is unknown, or if the number of function elements does not fit the code. The getters
 * return the live lists.
 */
package com.ib.indexui.report.stat;

import com.ib.indexui.db.dto.StatElement;
import com.ib.indexui.db.dto.StatTable;
import com.ib.indexui.system.Constants;
import com.ib.system.exceptions.InvalidParameterException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Layout implements Serializable {

	private static final long serialVersionUID = -8813142533756988941L;

	private LayoutElement funcElement;

	private List<LayoutElement> xElements;

	private List<LayoutElement> yElements;

	/**
	 * Both lists are copied into new ArrayLists, so later adds do not change the caller's lists.
	 */
	public Layout(List<LayoutElement> xCols, List<LayoutElement> yCols) {
		xElements = new ArrayList<>(xCols);
		yElements = new ArrayList<>(yCols);
	}

	Layout(StatTable statTable) throws InvalidParameterException {
		this(new ArrayList<>(), new ArrayList<>());
		boolean added;
		// Counts function elements; only the last one seen is kept in funcElement.
		int funcCols = 0;
		Set<Integer> orderings = new HashSet<>();
		for (StatElement e : statTable.getElements()) {
			LayoutElement l = new LayoutElement(e);
			added = true;
			if (l.isByX()) {
				// HashSet.add returns false on a duplicate; for example, two X elements with
				// ordering 2 fail, while an X element and a Y element with ordering 2 give 2 and
				// 1002 and pass.
				added = orderings.add(e.getOrdering());
				getXElements().add(l);
			} else if (l.isByY()) {
				// Y orderings are offset so they don't collide with X orderings
				added = orderings.add(1000 + e.getOrdering());
				getYElements().add(l);
			} else if (l.isByFunc()) {
				// Elements on none of the three axes are skipped, and added stays true.
				funcCols++;
				funcElement = l;
			}
			if (!added) {
				throw new InvalidParameterException("Невалидна статистическа таблица - Дублиране на пореден номер за една и съща роля на характеристиката в таблицата.");
			}
		}

		// The aggregation code is checked only after the loop, so ordering errors are reported
		// first.
		if (statTable.getCodeFunct() == null) {
			throw new InvalidParameterException("Невалидна статистическа таблица - Не е избрана агрегираща функция.");
		}

		// For the count code there must be no function element, so funcElement stays null; sum and
		// average each need exactly one.
		if (statTable.getCodeFunct().equals(Constants.CODE_ZNACHENIE_AGR_FUNC_BROI)) {
			if (funcCols > 0) {
				throw new InvalidParameterException("Невалидна статистическа таблица - За агрегираща функция: брой, не е позволено да се въвежда характеристика 'сума/средно'");
			}
		} else if (statTable.getCodeFunct().equals(Constants.CODE_ZNACHENIE_AGR_FUNC_SUMA)) {
			if (funcCols != 1) {
				throw new InvalidParameterException("Невалидна статистическа таблица - За агрегираща функция: сума, е допустимо само една характеристика 'сума'");
			}
		} else if (statTable.getCodeFunct().equals(Constants.CODE_ZNACHENIE_AGR_FUNC_AVG)) {
			if (funcCols != 1) {
				throw new InvalidParameterException("Невалидна статистическа таблица - За агрегираща функция: средно, е допустимо само една характеристика 'средно'");
			}
		} else {
			throw new InvalidParameterException("Невалидна статистическа таблица - Непозната агрегираща функция (код " + statTable.getCodeFunct() + ")");
		}
	}

	public List<LayoutElement> getXElements() {
		return xElements;
	}

	public List<LayoutElement> getYElements() {
		return yElements;
	}

	LayoutElement getFuncElement() {
		return funcElement;
	}
}
