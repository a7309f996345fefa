/* Stand-in for the maker's framework class com.ib.system.utils.X (not available here). */
package com.ib.system.utils;

/** Променлив контейнер за стойност, която ламбда изразите връщат навън. */
public final class X<T> {

	private T value;

	public static <T> X<T> empty() {
		return new X<>();
	}

	public void set(T value) {
		this.value = value;
	}

	public T get() {
		return value;
	}

	public boolean isPresent() {
		return value != null;
	}
}
