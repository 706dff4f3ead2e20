/*
 * Reads the response body and builds an MraCartInfo from the "id" and "name" of each entry in its
 * "carts" array. Exceptions are logged and swallowed, so a result list, possibly empty, is still
 * returned on failure.
 */
package parsers;

import com.aldevex.apis.MraApi;
import com.aldevex.apis.MraCartInfo;
import com.aldevex.http.ResponseParser;
import com.aldevex.models.ApiTypeResultList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartInfoParser implements ResponseParser<ApiTypeResultList<MraCartInfo>>
{
	public CartInfoParser()
	{
	}

	@Override
	public ApiTypeResultList<MraCartInfo> parse(InputStream stream)
	{
		List<MraCartInfo> carts = new ArrayList<MraCartInfo>();

		try
		{
			String json = MraApi.readStreamToString(stream);
			JSONObject object = new JSONObject(json);
			JSONArray cartArray = object.getJSONArray("carts");
			int len = cartArray.length();
			for (int i = 0; i < len; i++)
			{
				JSONObject asObj = cartArray.getJSONObject(i);
				// getString throws when id or name is missing, which ends the loop at that entry.
				// Carts read before it stay in the result, so a bad third entry leaves two.
				String cartId = asObj.getString("id");
				String cartName = asObj.getString("name");
				carts.add(new MraCartInfo(cartId, cartName, -1));
			}
		}
		catch (Exception e)
		{
			Logger.logError("Error converting JSON to CartInfo", e);
		}

		return new ApiTypeResultList<MraCartInfo>(carts);
	}
}
