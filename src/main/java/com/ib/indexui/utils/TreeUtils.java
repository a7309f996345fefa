package com.ib.indexui.utils;

import com.ib.system.db.dto.SystemClassif;
import com.ib.system.utils.SysClassifUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.TreeNode;

/**
 * Дървета (PrimeFaces) от стойностите на класификация: всеки възел носи стойността си ({@link SystemClassif}),
 * а стойностите с код на родител 0 (или с родител извън списъка) са под невидимия корен.
 */
public class TreeUtils {

	/**
	 * Цялото дърво на класификацията.
	 *
	 * @param items стойностите
	 * @param searchWord не се използва
	 * @param sortByName TRUE - братята по азбучен ред, иначе в реда на класификацията
	 * @param expanded TRUE - възлите са разгънати
	 * @param readOnlyCodes кодовете, които не могат да се избират
	 * @param extra не се използва
	 */
	public TreeNode loadTreeData3(List<SystemClassif> items, String searchWord, Boolean sortByName, Boolean expanded, List<Integer> readOnlyCodes, Object extra) {
		// Sorting a copy leaves the caller's list, which may be cached, unchanged.
		List<SystemClassif> list = new ArrayList<>(items);
		if (Boolean.TRUE.equals(sortByName)) {
			// Children are added in list order, so this sort decides the order of siblings.
			SysClassifUtils.doSortClassifTekst(list);
		} else {
			SysClassifUtils.doSortClassifPrev(list);
		}
		TreeNode root = new DefaultTreeNode("root", null);
		Map<Integer, TreeNode> nodes = new HashMap<>();
		for (SystemClassif item : list) {
			TreeNode node = new DefaultTreeNode(item, null);
			node.setExpanded(Boolean.TRUE.equals(expanded));
			// A null readOnlyCodes makes every node selectable.
			node.setSelectable(readOnlyCodes == null || !readOnlyCodes.contains(item.getCode()));
			nodes.put(item.getCode(), node);
		}
		for (SystemClassif item : list) {
			// A value that is its own parent, or whose parent code is not in the list (such as 0),
			// goes under the root.
			TreeNode parent = item.getCodeParent() != item.getCode() ? nodes.get(item.getCodeParent()) : null;
			(parent != null ? parent : root).getChildren().add(nodes.get(item.getCode()));
		}
		return root;
	}

	/**
	 * Дървото само със стойностите, чийто текст съдържа searchWord (маркиран с &lt;b&gt;), и техните родители.
	 * Празна дума дава цялото дърво.
	 */
	public TreeNode fTree(List<SystemClassif> items, String searchWord, Boolean normalFilter, Boolean expanded, List<Integer> readOnlyCodes, Object extra) {
		if (searchWord == null || searchWord.trim().isEmpty()) {
			// sortByName is null here, so the full tree keeps the classification order.
			return loadTreeData3(items, "", null, expanded, readOnlyCodes, extra);
		}
		// Matching is case-insensitive; only the first occurrence in each text is marked.
		String word = searchWord.trim().toLowerCase(Locale.ROOT);
		Map<Integer, SystemClassif> byCode = new HashMap<>();
		for (SystemClassif item : items) {
			byCode.put(item.getCode(), item);
		}
		Set<Integer> keep = new HashSet<>();
		List<SystemClassif> result = new ArrayList<>();
		for (SystemClassif item : items) {
			String tekst = item.getTekst() == null ? "" : item.getTekst();
			int i = tekst.toLowerCase(Locale.ROOT).indexOf(word);
			if (i < 0) {
				continue;
			}
			// копие - кешираната стойност не се променя
			SystemClassif marked = new SystemClassif(item);
			// Example: the text "Текущ месец" with the word "месец" becomes "Текущ <b>месец</b>".
			marked.setTekst(tekst.substring(0, i) + "<b>" + tekst.substring(i, i + word.length()) + "</b>" + tekst.substring(i + word.length()));
			result.add(marked);
			keep.add(item.getCode());
		}
		for (SystemClassif item : new ArrayList<>(result)) {
			SystemClassif parent = byCode.get(item.getCodeParent());
			// keep.add returns false for a code already included. This adds a shared ancestor only
			// once and stops a loop of parent codes. Ancestors are added unmarked.
			while (parent != null && keep.add(parent.getCode())) {
				result.add(parent);
				parent = byCode.get(parent.getCodeParent());
			}
		}
		// Matched copies keep their codes, so loadTreeData3 links them to their ancestors by code.
		return loadTreeData3(result, "", null, expanded, readOnlyCodes, extra);
	}

	/** Задава вида на всички листа на дървото */
	public static void setTypeNodesOnLeaf(TreeNode root, String type) {
		if (root == null) {
			return;
		}
		for (TreeNode child : root.getChildren()) {
			// A leaf is any child with no children; the root node itself is never given the type.
			if (child.getChildren().isEmpty()) {
				child.setType(type);
			} else {
				setTypeNodesOnLeaf(child, type);
			}
		}
	}

	/** Родителите на възела до корена включително, най-близкият пръв */
	public static void getParents(TreeNode node, List<TreeNode> parents) {
		// Appends to the given list without clearing it. The root is included last, and for the
		// root node itself nothing is added.
		for (TreeNode parent = node.getParent(); parent != null; parent = parent.getParent()) {
			parents.add(parent);
		}
	}
}
