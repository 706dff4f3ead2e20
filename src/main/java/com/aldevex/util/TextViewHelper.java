/*
 * Adds clickable phone, email and web links to a TextView for the kinds set in a Linkify mask,
 * with an optional subject attached to every mailto link.
 */
package com.aldevex.util;

import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Patterns;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logging.Logger;

public class TextViewHelper {
	public static void linkify(final TextView textView, final int linkMask) {
		linkifyWithEmailSubject(textView, linkMask, null);
	}

	public static void linkifyWithEmailSubject(final TextView textView, final int linkMask, final String emailSubject) {
		if ((linkMask & Linkify.PHONE_NUMBERS) != 0) {
			Linkify.addLinks(textView, Linkify.PHONE_NUMBERS);
		}
		if ((linkMask & Linkify.EMAIL_ADDRESSES) != 0) {
			Linkify.TransformFilter emailFilter = null;
			
			// The subject is URL-encoded and appended as a query, so a click opens the mail app
			// with it filled in; with no subject the address is linked unchanged.
			if ( ! TextUtils.isEmpty(emailSubject)) {
				emailFilter = new Linkify.TransformFilter() {
					@Override
					public String transformUrl(final Matcher match, final String url) {
						String emailUrl = url;
						try {
							emailUrl = url + "?subject=" + URLEncoder.encode(emailSubject, "UTF-8");
						} catch (final Exception e) {
							Logger.error(e);
						}
						return emailUrl;
					}
				};
			}
			
			Linkify.addLinks(textView, Patterns.EMAIL_ADDRESS, "mailto:", null, emailFilter);
		}
		if ((linkMask & Linkify.WEB_URLS) != 0) {
			final Pattern webUrlPattern = Pattern.compile("(?:https?://.*)|(?:www\\.\\S+\\b)|(?:\\w+\\.(?:com|net|org)\\b)");

			Linkify.addLinks(textView, Patterns.WEB_URL, "", new Linkify.MatchFilter() {
				@Override
				public boolean acceptMatch(final CharSequence text, final int start, final int end) {
					// don't link an email address as a URL:
					if (start > 0 && text.charAt(start - 1) == '@') {
						return false;
					}
					return webUrlPattern.matcher(text.subSequence(start, end)).matches();
				}
			}, new Linkify.TransformFilter() {
				@Override
				public String transformUrl(final Matcher match, final String url) {
					if (!url.startsWith("http://") && !url.startsWith("https://")) {
						return "https://" + url;
					}
					return url;
				}
			});
		}
	}
}
