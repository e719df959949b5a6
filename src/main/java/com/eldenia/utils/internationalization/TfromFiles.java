package com.eldenia.utils.internationalization;

import com.eldenia.utils.FileFunctions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;

/**
 * Loads per-project translation strings from the translation folder into one map per package,
 * keyed by package name.
 */
public class TfromFiles {

	public class PackageT {
		public String name;
		public HashMap<String, String> translations;
	}

	public String _language = null;
	public HashMap<String, String> _translations;
	public HashMap<String, PackageT> _packages;

	/**
	 * Load all translations in a hashmap
	 * @return false if the translation folder is missing or a package failed to load
	 */
	public boolean loadTranslations(String language) {
		_language = language;

		File translationsFolder = FileFunctions.getTranslationFolder();
		if (!translationsFolder.exists())
			return false;

		// load all translation files from all projects of com.eldenia package
		_packages = new HashMap<String, PackageT>();
		// Lists only entries not starting with '.' that are folders containing res/values.
		String[] prjFolders = translationsFolder.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				if (filename == null || filename.length() == 0 || filename.charAt(0) == '.')
					return false;
				return isFolderOK(new File(dir, filename));
			}
		});
		
		boolean ret = true;
		for (String prjFolderName : prjFolders) {
			PackageT packageT = new PackageT();
			packageT.translations = new HashMap<String, String>();
			packageT.name = prjFolderName;
			// The folder "javad" is stored under the package name "javadtools", so lookups must
			// use that name.
			if (prjFolderName.equals("javad"))
				packageT.name = "javadtools";

			boolean lok = loadPackage(new File(translationsFolder, prjFolderName), language, packageT.translations);
			// The package is registered even when loading failed, so whatever it holds stays
			// reachable.
			_packages.put(packageT.name, packageT);
			if (!lok) {
				ret = false;
			}
		}

		return ret;
	}

	/**
	 * Load all strings_*.xml files of one project folder for the given language
	 * @param language
	 * @param translationsHashmap
	 * @return
	 */
	public boolean loadPackage(File projectFolder, String language, HashMap<String, String> translationsHashmap) {
		// A missing language folder is not an error: the package stays empty and true is returned.
		File folder = new File(projectFolder, "res/values-"+language);
		if (!folder.exists())
			return true;

		String[] translationFiles = folder.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				if (filename == null || filename.length() == 0 || !filename.startsWith("strings_") || !filename.endsWith(".xml"))
					return false;
				File f = new File(dir, filename);
				if (!f.isFile()) {
					return false;
				}
				return true;
			}

		});

		for (String fname : translationFiles) {
			parseStringFile(new File(folder, fname), translationsHashmap);
		}
		return true;
	}

	/**
	 * read xml file
	 * @param f
	 */
	public void parseStringFile(File f, HashMap<String, String> translationsHashmap) {

		String text = readFile(f);
		int current = 0;
		int end = 0;
		while (current >= 0 && current < text.length()) {
			// search for begin tag
			int start = text.indexOf("<string name=", current);
			end = text.indexOf("</string>", current);
			if (start == -1 || end == -1)
				break;
			// The next scan starts at the first '<' after the 9-character "</string>". A result of
			// -1 means there are no more tags and ends the loop.
			current = text.indexOf('<', end + 9);
			// 13 is the length of "<string name=", so line starts at the opening quote of the
			// name.
			start += 13;
			// end+1 keeps the '<' of "</string>" as the value's end. For example, <string
			// name="ok">Yes</string> gives line "ok">Yes<, key ok and value Yes.
			String line = text.substring(start, end+1);
			int n1 = line.indexOf('"');
			int n2 = -1;
			if (n1 != -1)
				n2 = line.indexOf('"', n1 + 1);
			int m1 = line.indexOf('>');
			int m2 = -1;
			if (m1 != -1)
				m2 = line.indexOf('<', m1);
			if (n1 != -1 && n2 != -1 && n2 > n1 && m1 != -1 && m2 != -1 && m2 > m1) {
				// we have name and value -> translation
				String key = line.substring(n1+1, n2).toLowerCase();
				String value = line.substring(m1+1, m2);
				// Only these escapes are decoded; any other entity stays literal.
				translationsHashmap.put(key, value.replace("\\r", "\r").replace("\\n", "\n").replace("\\t", "\t").replace("&amp;", "&").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&nbsp;"," ").replace("&#8230;", "..."));
			}
		}
	}

	/**
	 * read file
	 * @param f
	 * @return file content, or an empty string on read error
	 */
	public static String readFile(File f) {
		// On a read error the empty string is returned, so the parser adds nothing.
		String ret = "";
		BufferedReader r;
		try {
			r = new BufferedReader(new FileReader(f));
			String text = "";
			while (true) {
				String line = r.readLine();
				if (line == null) {
					break;
				}
				// Lines are rejoined with '\n' whatever line endings the file used.
				text += '\n' + line;
			}
			String content;
			if (text.length() > 0)
				content = text.substring(1); // remove first '\n' symbol
			else
				content = text;
			r.close();
			return content;

		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Only res/values is required here, not the folder for the chosen language.
	 */
	public static boolean isFolderOK(File prjFolder) {
		if (!prjFolder.isDirectory())
			return false;
		File f = new File(prjFolder, "res/values");
		if (!f.exists()) {
			return false;
		}
		return true;
	}

	/**
	 * search using all packages
	 * @param key
	 * return null if not present
	 */
	public String __(String key, String projectName) {

		// For example, "com.eldenia.survey.ui" becomes "survey.ui", and the first part is "survey".
		projectName = projectName.replace("com.eldenia.", "");
		int k = projectName.indexOf('.');
		String firstPart = projectName;
		if (k > 0)
			firstPart = projectName.substring(0, k);
		// try to get translation from selected package
		String ret = getTranslationFromPackage(key, firstPart);
		if (ret != null)
			return ret;

		// Fallback order: the first package in this list that holds the key wins.
		String[] allProjects = new String[] { "javad", "javadtools", "javadmain", "survey", "cogo", "catalog", "opusprocess", 
				"contouring", "selectpoint", "storage", "cws", "jcommunity", "service_control", "update", "levels", "maplist", "maputils", "map", "bosch",
				"csrepository", "cslocalization", "cs", "csgui", "treeview", "communication", "antenna", "utils"};

		for (String p : allProjects) {
			String val = getTranslationFromPackage(key, p);
			if (val != null) {
				return val;
			}
		}
		// Always null here.
		return ret;
	}

	/**
	 * @param key
	 * @param projectFolder
	 * @return null if the package or key is not present
	 */
	public String getTranslationFromPackage(String key, String projectFolder) {
		// _packages is set only after loadTranslations finds the folder; before that this throws
		// NullPointerException.
		PackageT packageT = _packages.get(projectFolder);
		if (packageT == null)
			return null;
		return packageT.translations.get(key);
	}

	public String getLanguage() {
		return _language;
	}

	/**
	 * @param englishIni
	 */
	public void setEnglishTranslations(HashMap<String, String> englishIni) {
		_translations = englishIni;
	}
}
