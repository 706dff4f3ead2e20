/*
 * Classifies a search string as an MLS number or a zip code by testing it against regex lists from
 * the brand configuration.
 */
package com.aldevex.util;

import app.brand.BrandConfig;

import java.util.List;
import java.util.regex.Pattern;

public class MlsNumberUtils {
	public static boolean isMlsNumber(final String number) {
		boolean ret = false;
		final BrandConfig brandConfig = BrandConfig.getInstance();
		final List<String> mlsPatterns = brandConfig.getStringList("mraMlsPatternList");

		if (mlsPatterns != null) {
			for (final String pattern : mlsPatterns) {
				// Pattern.matches needs the whole string to match, and the first hit ends the
				// loop; with no list configured the result stays false.
				if (Pattern.matches(pattern, number)) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	public static boolean isZipcode(final String number) {
		boolean ret = false;
		final BrandConfig brandConfig = BrandConfig.getInstance();
		final List<String> mlsPatterns = brandConfig.getStringList("mraZipcodePatternList");

		if (mlsPatterns != null) {
			for (final String pattern : mlsPatterns) {
				if (Pattern.matches(pattern, number)) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}
}
