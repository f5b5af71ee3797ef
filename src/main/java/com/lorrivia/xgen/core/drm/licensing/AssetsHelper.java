/*
 * Reads key=value text files from the app's assets, choosing a file by the default locale's
 * language and falling back to a default file, then answers lookups by key. get reloads when the
 * cached map is empty or the locale language differs from the one recorded at the last load. It
 * then searches the raw lines kept in the static lines list with a regex rather than reading the
 * returned map. All state is static and shared by every caller.
 */
package com.lorrivia.xgen.core.drm.licensing;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AssetsHelper {
	public static final String tag = AssetsHelper.class.getSimpleName();
	
	/**
	 * The map parsed at the last load; get only checks whether it is empty, and the lookups
	 * themselves go through lines.
	 */
	private static HashMap<String, String> cache = new HashMap<String, String>();
	/**
	 * Raw text of every line read at the last load, in file order; findValue searches it.
	 */
	private static ArrayList<String> lines = new ArrayList<String>();
	/**
	 * The language recorded at the last load; when it differs from the current locale, get
	 * triggers a reload.
	 */
	private static String language = Locale.getDefault().getLanguage();

	/**
	 * Matches "\b(key)=\s*(.+?)\s*$" with the key inserted unescaped, so regex characters in a key
	 * are interpreted. It returns the first matching line's value, trimmed, e.g. "LORRIVIA_TITLE=
	 * Hello  " gives "Hello". A line with a space before '=', or with nothing after it, does not
	 * match, and null is returned.
	 */
	private static String findValue(String key) {
		String val = null;
		
		Pattern p = Pattern.compile(String.format(Locale.getDefault(), "\\b(%s)=\\s*(.+?)\\s*$", key));
		Matcher m;
		
		Iterator<String> iter = lines.iterator();
		while(iter.hasNext()) {
			String ln = iter.next();
			m = p.matcher(ln);
			if(m.find()) {
				String match = m.group(0);
				String group1 = m.group(1);
				val = m.group(2);
				Logger.debug(match + "," + group1 + ":" + val);
				break;
			}
		}
		
		return val;
	}

	/**
	 * Loads LorriviaStrings_<lang>.txt, e.g. LorriviaStrings_fr.txt for French, and falls back to
	 * LorriviaStrings.txt. Every line needs an '='. A line without one, or an empty file, ends the
	 * load with an IOException. Lines read before the failure stay in lines.
	 */
	protected static HashMap<String, String> loadStrings(Context context)
			throws Exception {
		HashMap<String, String> result = new HashMap<String, String>();
		lines.clear();
		language = Locale.getDefault().getLanguage();
		
		String path = "LorriviaStrings_" + language + ".txt";
		AssetManager assets = context.getAssets();
		
		InputStream istr = null;
		try {
			/* 1. Open localized string file. */
			istr = assets.open(path);
		} catch (Exception e) {
			/* 2. Open default string file (fallback/failover). */
			istr = assets.open("LorriviaStrings.txt");
		}
		
		InputStreamReader in = new InputStreamReader(istr, Charset.forName("UTF-8"));
		BufferedReader reader = new BufferedReader(in);
		try {
			/* 1. Read first line to get the name-value pair. */
			String line = reader.readLine();
			Logger.debug(tag + ": loadLorriviaStrings: Line Length = " + line.length());
			// The key is the text before the first '=' and the value is everything after it, both
			// trimmed, e.g. "A = b=c" gives key "A" and value "b=c". For duplicate keys the map
			// keeps the later line, but findValue returns the earlier one.
			String key = line.substring(0, line.indexOf("="));
			String value = line.substring(line.indexOf("=") + 1, line.length());

			result.put(key.trim(), value.trim());
			Logger.debug(tag + ": loadLorriviaStrings: (key,value)= (" + key + ", " + value + ")");

			lines.add(line);
			
			/* 2. Read the remaining lines. */
			while((line = reader.readLine()) != null) {
				key = line.substring(0, line.indexOf("="));
				value = line.substring(line.indexOf("=") + 1, line.length());
				result.put(key.trim(), value.trim());
				
				lines.add(line);				
			}
		} catch (Exception e) {
			// Any read or parse error, including an empty file or a missing '=', is rethrown as an
			// IOException carrying only the original exception's text.
			throw new IOException(e.toString());
		} finally {
			if (istr != null) {
				istr.close();
			}
		}
		
		return result;
	}

	/**
	 * If loading fails, the error is logged and the old map is kept, but lines may already be
	 * cleared or partly filled, so the lookup searches whatever it holds. An empty map makes the
	 * next call try loading again. Returns null when the key is not found.
	 */
	public static String get(Context context, String key) {
		String localization_lang = Locale.getDefault().getLanguage();
		if(cache==null || cache.size()==0 || !localization_lang.equalsIgnoreCase(language)) {
			try {
				cache = loadStrings(context);
			} catch (Exception e) {
				Logger.printStackTrace(e);
			}
		}

		String val = findValue(key);
		Logger.debug(tag + ": get: KEY= " + key + ", VALUE= " + val);
		
		return val;
	}

	
	/**
	 * Checks only that the default file opens; localized files are not checked.
	 */
	public static boolean isAssetsAvailable(Context context) {
		boolean exists = false;
		
		@SuppressWarnings("unused")
		String locale = Locale.getDefault().getLanguage();
		AssetManager assets = context.getAssets();
		
		try {
			/* Open default string file. */
			assets.open("LorriviaStrings.txt");
			
			exists = true;
		} catch (IOException e) {
			Logger.printStackTrace(e);
			Logger.error(tag + ":isAssetsAvailable: FAILED TO DETECT DEFAULT ASSETS FILE [LorriviaStrings.txt]: IOException: " + e);
			exists = false;
		}
		
		return exists;
	}
}
