/*
 * Reads the response body, logs the raw JSON, and collects each entry of its "listing_ids" array
 * as a string. Any exception is logged, and the ids gathered so far are returned.
 */
package parsers;

import android.annotation.SuppressLint;

import com.aldevex.apis.MraApi;
import com.aldevex.http.ResponseParser;
import com.aldevex.models.ApiTypeResultList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartListingIdsParser implements ResponseParser<ApiTypeResultList<String>>
{
	public CartListingIdsParser()
	{
	}

	@SuppressLint({ "TimberArgCount", "ThrowableNotAtBeginning" })
	@Override
	public ApiTypeResultList<String> parse(InputStream stream) {
		List<String> listingIds = new ArrayList<String>();

		try
		{
			String json = MraApi.readStreamToString(stream);
			// The body is logged before parsing, so malformed bodies still reach the log.
			Logger.log("Paragon Cart Info JSON: %s", json);
			JSONObject object = new JSONObject(json);
			JSONArray listings = object.getJSONArray("listing_ids");
			int len = listings.length();
			for (int i = 0; i < len; i++)
			{
				// optString turns non-string entries such as numbers into text instead of failing.
				listingIds.add(listings.optString(i));
			}
		}
		catch (Exception e)
		{
			Logger.logError("Error converting JSON to CartInfo", e);
		}

		return new ApiTypeResultList<String>(listingIds);
	}
}
