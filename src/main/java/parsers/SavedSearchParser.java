/*
 * Reads the response body and builds a SavedSearch from the "id" and "name" of each entry in its
 * "saved_searches" array. Any exception is logged, and the searches read before it are returned in
 * a new result list.
 */
package parsers;

import com.aldevex.apis.MraApi;
import com.aldevex.http.ResponseParser;
import com.aldevex.models.ApiTypeResultList;
import com.aldevex.models.SavedSearch;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SavedSearchParser implements ResponseParser<ApiTypeResultList<SavedSearch>>
{
  public SavedSearchParser()
  {
  }
  
  @Override
	public ApiTypeResultList<SavedSearch> parse(InputStream stream)
	{
		List<SavedSearch> searches = new ArrayList<SavedSearch>();
		
		try
		{
			String json = MraApi.readStreamToString(stream);
			JSONObject object = new JSONObject(json);
			JSONArray astArray = object.getJSONArray("saved_searches");
			int len = astArray.length();
			for (int i = 0; i < len; i++)
			{
				JSONObject asObj = astArray.getJSONObject(i);
				// getString throws if either key is missing, ending the loop at that entry.
				String searchId = asObj.getString("id");
				String searchName = asObj.getString("name");
				searches.add(new SavedSearch(searchId, searchName));
			}
		}
		catch (Exception e)
		{
			Logger.logError("Error converting JSON to SavedSearch", e);
		}
		
		return new ApiTypeResultList<SavedSearch>(searches);
	}
}
