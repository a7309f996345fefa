/* Stand-in for the maker's framework class com.ib.system.utils.SysClassifUtils (not available here). */
package com.ib.system.utils;

import com.ib.system.db.dto.SystemClassif;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Подреждане на стойности на класификация (на място). */
public final class SysClassifUtils {

	private SysClassifUtils() {
	}

	/** По азбучен ред на текста */
	public static void doSortClassifTekst(List<SystemClassif> list) {
		Collator collator = Collator.getInstance(new Locale("bg"));
		list.sort(Comparator.comparing(SystemClassif::getTekst, Comparator.nullsFirst(collator)));
	}

	/**
	 * В реда на класификацията: всеки родител и след него децата му, а братята - по веригата codePrev (код на
	 * предходния; 0 - първи). Елемент, чийто родител липсва в списъка, е на най-горно ниво.
	 */
	public static void doSortClassifPrev(List<SystemClassif> list) {
		Map<Integer, SystemClassif> byCode = new HashMap<>();
		for (SystemClassif item : list) {
			byCode.put(item.getCode(), item);
		}
		Map<Integer, List<SystemClassif>> children = new LinkedHashMap<>();
		for (SystemClassif item : list) {
			int parent = byCode.containsKey(item.getCodeParent()) && item.getCodeParent() != item.getCode() ? item.getCodeParent() : 0;
			children.computeIfAbsent(parent, k -> new ArrayList<>()).add(item);
		}
		List<SystemClassif> result = new ArrayList<>(list.size());
		addChildren(0, children, result);
		list.clear();
		list.addAll(result);
	}

	private static void addChildren(int parent, Map<Integer, List<SystemClassif>> children, List<SystemClassif> result) {
		List<SystemClassif> siblings = children.remove(parent);
		if (siblings == null) {
			return;
		}
		for (SystemClassif item : orderByPrev(siblings)) {
			result.add(item);
			addChildren(item.getCode(), children, result);
		}
	}

	private static List<SystemClassif> orderByPrev(List<SystemClassif> siblings) {
		List<SystemClassif> rest = new ArrayList<>(siblings);
		rest.sort(Comparator.comparingInt(SystemClassif::getCode));
		Map<Integer, SystemClassif> byPrev = new HashMap<>();
		for (SystemClassif item : rest) {
			byPrev.putIfAbsent(item.getCodePrev(), item);
		}
		List<SystemClassif> ordered = new ArrayList<>(rest.size());
		while (!rest.isEmpty()) {
			// началото на веригата е този, чийто предходен не е сред братята
			SystemClassif next = rest.stream().filter(i -> rest.stream().noneMatch(o -> o.getCode() == i.getCodePrev())).findFirst().orElse(rest.get(0));
			while (next != null && rest.remove(next)) {
				ordered.add(next);
				next = byPrev.get(next.getCode());
			}
		}
		return ordered;
	}
}
