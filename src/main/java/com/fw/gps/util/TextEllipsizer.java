/*
 * Cuts any text of maxLength or more characters to its first maxLength characters plus "...", so
 * maxLength 3 turns "abc" into "abc...". Null or empty text is returned as it is.
 */
package com.fw.gps.util;

import android.text.TextUtils;

public class TextEllipsizer {
	public static String ellipsize( int maxLength, String text ){
		if (!TextUtils.isEmpty(text)) {
			if (text.length() >= maxLength) {
				String shortName = text.substring(0, maxLength );
				return shortName + "...";
			} else {
				return text;
			}
		}
		return text;
	}
}
