/*
 * Builds ParagonContact objects from JSON, and both public entry points rely on parseContact.
 * parseContact reads one contact from its "value" member, including the primary email, primary
 * phone and carts. parseContactList walks a "contacts" array and returns the results sorted with
 * ContactLastNameComparator. parse reads a single contact at the top level and returns null on
 * failure.
 */
package parsers;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import app.cyvelia.ContactLastNameComparator;

import com.aldevex.apis.IMraContact;
import com.aldevex.apis.MraApi;
import com.aldevex.apis.MraCartInfo;
import com.aldevex.apis.paragon.models.ParagonContact;
import com.aldevex.http.ResponseParser;
import com.aldevex.models.ApiTypeResultList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactParser implements ResponseParser<ParagonContact>
{
	public ContactParser()
	{
	}
	
	/**
	 * Only "value" and its integer "id" are required, and a missing one throws JSONException to
	 * the caller. Names and the email, phone and cart arrays are optional.
	 */
	private ParagonContact parseContact(JSONObject contactObj) throws JSONException
	{
		//  set up contact
		JSONObject contactValueObj = contactObj.getJSONObject("value");
		ParagonContact contact = new ParagonContact(contactValueObj.getInt("id"), contactValueObj.optString("firstname"), contactValueObj.optString("lastname"));
		
		//  parse emails
		JSONArray emailsArray = contactValueObj.optJSONArray("email");
		if (emailsArray != null)
		{
			int emailsLen = emailsArray.length();
			for (int j = 0; j < emailsLen; j++)
			{
				JSONObject obj = emailsArray.getJSONObject(j);
				boolean primary = obj.optBoolean("primary", false);
				// Each primary entry overwrites the one before, so with two primaries the last
				// email wins. With none, setEmail is never called.
				if (primary)
				{
					contact.setEmail(obj.optString("email"));
				}
			}
		}
		
		//  parse phones
		JSONArray phonesArray = contactValueObj.optJSONArray("phone");
		if (phonesArray != null)
		{
			int arrayLen = phonesArray.length();
			for (int i = 0; i < arrayLen; i++)
			{
				JSONObject obj = phonesArray.getJSONObject(i);
				boolean primary = obj.optBoolean("primary", false);
				// Same rule as for emails: the last primary phone is the one kept.
				if (primary)
				{
					contact.setPrimaryPhone(obj.optString("phone"));
				}
			}
		}

		//  parse carts
		JSONArray cartsArray = contactValueObj.optJSONArray("carts");
		if (cartsArray != null)
		{
			List<MraCartInfo> carts = new ArrayList<MraCartInfo>();

			int cartsLen = cartsArray.length();
			for (int i = 0; i < cartsLen; i++)
			{
				JSONObject asObj = cartsArray.getJSONObject(i);
				String cartId = asObj.optString("id");
				String cartName = asObj.optString("name");
				// optString yields an empty string for a missing key, so entries lacking id or
				// name are skipped rather than failing the whole contact.
				if (TextUtils.isEmpty(cartId) || TextUtils.isEmpty(cartName))
					continue;
				
				carts.add(new MraCartInfo(cartId, cartName, -1));
			}
			
			// Set only when the array exists. An array with no usable entries sets an empty list.
			contact.setCarts(carts);
		}

		return contact;
	}

	@SuppressLint("TimberArgCount")
	public ApiTypeResultList<IMraContact> parseContactList(InputStream stream)
	{
		// The stream is read before the try block, so only JSON parsing failures are caught below.
		String json = MraApi.readStreamToString(stream);
		List<IMraContact> contacts = new ArrayList<IMraContact>();

		try
		{
			JSONObject object = new JSONObject(json);
			JSONArray contactsArray = object.getJSONArray("contacts");
			int len = contactsArray.length();
			for (int i = 0; i < len; i++)
			{
				JSONObject contactObj = contactsArray.getJSONObject(i);
				ParagonContact contact = parseContact(contactObj);
				contacts.add(contact);
			}
		}
		catch (Exception e)
		{
			// A failure stops the loop. Contacts already parsed are kept and still sorted.
			Logger.logException(e, "Error converting JSON to contact");
		}

		Collections.sort(contacts, new ContactLastNameComparator());
		return new ApiTypeResultList<IMraContact>(contacts);
	}
	
	@SuppressLint("TimberArgCount")
	@Override
	public ParagonContact parse(InputStream stream)
	{
		try
		{
			String json = MraApi.readStreamToString(stream);
			JSONObject jsonObj = new JSONObject(json);
			return parseContact(jsonObj);
		}
		catch (Exception e)
		{
			Logger.logException(e, "Error converting JSON to contact");
			return null;
		}
	}
}
