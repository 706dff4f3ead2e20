package com.aldevex.util;

import android.content.Context;
import android.text.TextUtils;

import com.aldevex.BaseApplication;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.BaseHttpService;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import logging.Logger;

public class SearchContextLoader {
	/**
	 * Downloads <name>.xml into app-private storage and returns the name used, whether or not
	 * anything was written. An empty name falls back to "search0".
	 */
	public static String downloadSearchContext(final Context context, final String oldSearchContext, final String currentSearchContextEtag) throws AldeVexException, IOException {

		String newSearchContextFilename = oldSearchContext;
		if (TextUtils.isEmpty(newSearchContextFilename)) {
			newSearchContextFilename = "search0";
		}
		final String fetchUrl = BaseApplication.getBaseMraUrl() + "/customers/app_resource/samplevendor/" + newSearchContextFilename + ".xml";

		// Set up the headers so we can see if the file on the server has changed
		final Map<String, String> extraHeaders = new HashMap<>();
		if (!TextUtils.isEmpty(currentSearchContextEtag)) {
			// Sending the stored ETag lets the server skip an unchanged file.
			extraHeaders.put("If-None-Match", currentSearchContextEtag);
			Logger.info("Current search context Etag: " + currentSearchContextEtag);
		}
		final BaseHttpService httpService = BaseHttpService.createWithHeaders(extraHeaders);
		final InputStream ioStream = httpService.executeRequest(fetchUrl);
		// A null stream is treated as "unchanged on the server", and the local file is left as it
		// was.
		if (ioStream == null) {
			Logger.info("Search context file " + newSearchContextFilename + ".xml has not changed on the server");

		} else {
			// File is new, write the search context file to disk (overwrite if it already exists)
			FileOutputStream outputStream = null;
			int totalBytesRead = 0;
			try {
				byte[] buffer = null;
				int numRead = 0;

				// MODE_PRIVATE replaces any existing file. A write error after this point is
				// logged and rethrown, and the file keeps only what was written before it.
				outputStream = context.openFileOutput(newSearchContextFilename + ".xml", Context.MODE_PRIVATE);

				buffer = new byte[1024];
				while ((numRead = ioStream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, numRead);
					totalBytesRead += numRead;
				}
				Logger.info("Finished downloading " + newSearchContextFilename + " which was " + totalBytesRead + " bytes");

			} catch (final IOException e) {
				Logger.warn("Error writing search context file " + newSearchContextFilename + ".xml", e);
				throw e;

			} finally {
				// Closes even after a write error. An IOException from close() propagates to the
				// caller.
				if (outputStream != null) {
					outputStream.close();
				}
			}
		}
		return newSearchContextFilename;
	}
}
