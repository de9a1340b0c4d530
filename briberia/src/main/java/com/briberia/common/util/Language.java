/*
 * Holds languages keyed by a three-letter ISO 639-2 code with an English name, plus one shared
 * registry of them. The registry is built once, on first use, from the ISO languages the JDK knows
 * and some entries added by hand. It then grows whenever an unknown code is looked up. Equality
 * and hashing go by code alone, while sorting goes by name and then code.
 */
package com.briberia.common.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Language implements Serializable, Comparable<Language> {
	private static final long serialVersionUID = -1394997104326126341L;

	/**
	 * Stays null until first use; volatile so other threads see the map only once it is fully
	 * filled and assigned.
	 */
	private static volatile Map<String, Language> languages = null;

	/**
	 * Double-checked locking: the map is built once under the class lock and published by the
	 * single assignment at the end, so no reader sees a half-filled map.
	 */
	private static Map<String, Language> getLanguagesMap() {
		if (languages == null) {
			synchronized (Language.class) {
				if (languages == null) {
					String[] langCodes = Locale.getISOLanguages();
					Map<String, Language> tempLanguages = new ConcurrentHashMap<String, Language> (langCodes.length);
					for (String langCode : langCodes) {
						Locale locale = new Locale(langCode);
						// For example the JDK code "en" becomes key "eng" with name "English".
						Language language = new Language(locale.getISO3Language(), locale.getDisplayLanguage(Locale.ENGLISH));
						tempLanguages.put(language.getLangIsoCode(), language);
					}
					// Extra codes mapped to names by hand; a put with a key already added above
					// replaces that entry.
					tempLanguages.put("alb", new Language("alb", "Albanian")); //NON-NLS
					tempLanguages.put("arm", new Language("arm", "Armenian")); //NON-NLS
					tempLanguages.put("baq", new Language("baq", "Basque")); //NON-NLS
					tempLanguages.put("bur", new Language("bur", "Burmese")); //NON-NLS
					tempLanguages.put("chi", new Language("chi", "Chinese")); //NON-NLS
					tempLanguages.put("cze", new Language("cze", "Czech")); //NON-NLS
					tempLanguages.put("dut", new Language("dut", "Dutch")); //NON-NLS
					tempLanguages.put("esp", new Language("esp", "Spanish")); //NON-NLS
					tempLanguages.put("fre", new Language("fre", "French")); //NON-NLS
					tempLanguages.put("geo", new Language("geo", "Georgian")); //NON-NLS
					tempLanguages.put("ger", new Language("ger", "German")); //NON-NLS
					tempLanguages.put("gre", new Language("gre", "Greek")); //NON-NLS
					tempLanguages.put("ice", new Language("ice", "Icelandic")); //NON-NLS
					tempLanguages.put("mac", new Language("mac", "Macedonian")); //NON-NLS
					tempLanguages.put("mao", new Language("mao", "Maori")); //NON-NLS
					tempLanguages.put("may", new Language("may", "Malay")); //NON-NLS
					tempLanguages.put("per", new Language("per", "Persian")); //NON-NLS
					tempLanguages.put("rum", new Language("rum", "Romanian")); //NON-NLS
					tempLanguages.put("slo", new Language("slo", "Slovak")); //NON-NLS
					tempLanguages.put("tib", new Language("tib", "Tibetan")); //NON-NLS
					tempLanguages.put("wel", new Language("wel", "Welsh")); //NON-NLS
					//Additional codes that don't appear in the JDK
					tempLanguages.put("scr", new Language("scr", "Croatian")); //NON-NLS
					tempLanguages.put("scc", new Language("scc", "Serbian")); //NON-NLS
					languages = tempLanguages;
				}
			}
		}
		return languages;
	}

	/**
	 * Never returns null for a non-null code: an unknown code gets a new entry named after the
	 * code itself, so "xyz" prints as "xyz (xyz)". That entry is stored, so later lookups return
	 * the same object. A null code makes the map throw NullPointerException.
	 */
	public static Language getLanguageFromIsoCode(String langIsoCode) {
		Language language = getLanguagesMap().get(langIsoCode);

		if (language == null) {
			language = new Language(langIsoCode, langIsoCode);
			synchronized (Language.class) {
				languages.put(langIsoCode, language);
			}
		}
		return language;
	}

	/**
	 * Live view of the registry, so codes added later by lookups also show up; the order is not
	 * defined.
	 */
	public static Collection<Language> getLanguages() {
		return getLanguagesMap().values();
	}

	// Mandatory data
	private String langIsoCode;  // ISO-639-2 code (e.g. eng, fre,...)
	private String langName; // English display name

	// Constructor
	public Language(String langIsoCode, String langName) {
		this.langIsoCode = langIsoCode;
		this.langName = langName;
	}

	// Getters and setters
	public String getLangIsoCode() {
		return langIsoCode;
	}

	public String getLangName() {
		return langName;
	}

	/**
	 * Equality and hash use only the code, so a rename leaves map lookups intact but changes sort
	 * order.
	 */
	public void setLangName(String langName) {
		this.langName = langName;
	}

	// Comparable implementation
	public int compareTo(Language lang) {
		// Compare first using language names
		int compResult = langName.compareTo(lang.getLangName());
		// If equal, use the language iso code
		if (compResult == 0) {
			// Two entries with the same name are ordered by their codes.
			compResult = langIsoCode.compareTo(lang.getLangIsoCode());
		}
		return compResult;
	}

	public String toString() {
		return getLangName() + " (" + getLangIsoCode() + ")"; //NON-NLS
	}

	public boolean equals(Object that) {
		if (this == that) {
			return true;
		}
		if (!(that instanceof Language)) {
			return false;
		}
		Language otherLang = (Language)that;
		return (this.langIsoCode == null ? otherLang.getLangIsoCode() == null : this.langIsoCode.equals(otherLang.getLangIsoCode()));
	}

	public int hashCode() {
		return (this.langIsoCode == null ? 0 : this.langIsoCode.hashCode());
	}

}
