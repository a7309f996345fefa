/* Stand-in for the maker's framework class com.ib.system.SysConstants (not available here). */
package com.ib.system;

/** Константи на рамката; приложението ги разширява със свои. */
public class SysConstants {
}
