/*
 * Uses the Android contacts provider to fill in a chat participant's name, photo and phone, to
 * turn a number into a contact name, to list or search contacts that have phone numbers, and to
 * read the device owner's profile name. enrichParticipant, lookupDisplayName and
 * searchParticipants first require READ_CONTACTS through PermissionHelper; getAllParticipants goes
 * through searchParticipants. Without it they fall back to the raw phone or email, the formatted
 * number, or an empty list. The public methods open the cursors, and the private helpers
 * readFirstValue and fillParticipantFromCursor read and close them. All members are static and
 * share no state.
 */
package com.aldevex.chat;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.Profile;
import android.text.TextUtils;
import android.util.Pair;

import com.aldevex.chat.models.ChatParticipant;
import com.aldevex.exceptions.PermissionDeniedException;
import com.aldevex.util.PermissionHelper;
import com.aldevex.util.PhoneUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactResolver {

	/**
	 * Updates the given participant in place and returns that same object. Without the permission,
	 * the display name becomes the phone, or else the email. Only a phone that
	 * PhoneUtils.isValidPhone accepts is looked up; otherwise the participant comes back
	 * unchanged.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static ChatParticipant enrichParticipant(Context context, ChatParticipant participant) {
		String email = participant.getEmail();
		String phone = participant.getPhone();
		try {
			PermissionHelper.requirePermission(Manifest.permission.READ_CONTACTS);
		} catch (PermissionDeniedException ex) {
			if (!TextUtils.isEmpty(phone)) {
				participant.setDisplayName(phone);
			} else if (!TextUtils.isEmpty(email)) {
				participant.setDisplayName(email);
			}
			if (!TextUtils.isEmpty(email) && TextUtils.isEmpty(participant.getEmail())) {
				participant.setEmail(email);
			}
			return participant;
		}
		ContentResolver contentResolver = context.getContentResolver();


		if (PhoneUtils.isValidPhone(phone, true)) {
			// Uri.encode escapes characters such as '+' and spaces, so the number stays a single
			// path segment of the filter URI.
			Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
			Cursor cursor = contentResolver.query(uri, new String[]{PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.NUMBER, PhoneLookup.PHOTO_URI}, null, null, null);
			if (cursor != null) {
				// Only the first matching row is used, and the helper closes the cursor.
				return fillParticipantFromCursor(cursor, participant);
			}
		}

		return participant;
	}

	/**
	 * Returns the contact name for a number. When permission is missing, or no row other than one
	 * named "Me" matches, it returns PhoneUtils.formatPhone(input), which getProfileInfo relies on
	 * to tell the two cases apart.
	 */
	public static String lookupDisplayName(Context context, String input) {
		try {
			PermissionHelper.requirePermission(Manifest.permission.READ_CONTACTS);
		} catch (PermissionDeniedException ex) {
			return PhoneUtils.formatPhone(input);
		}
		// try phone numbers
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(input));
		String name = queryDisplayName(context, uri);
		if (name == null) {
			return PhoneUtils.formatPhone(input);
		}
		return name;
	}

	private static String queryDisplayName(Context context, Uri uri) {
		String[] projection = new String[] {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME};

		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(uri, projection, null, null, null);

		return readFirstValue(cursor, ContactsContract.PhoneLookup.DISPLAY_NAME);
	}

	/**
	 * Scans rows in cursor order and keeps the first value that is neither null nor "Me", then
	 * closes the cursor. Returns null for a null cursor or when no row qualifies.
	 */
	private static String readFirstValue(Cursor cursor, String column) {
		if (cursor == null) {
			return null;
		}
		String first = null;
		while (cursor.moveToNext() && first == null) {
			first = cursor.getString(cursor.getColumnIndex(column));
			// skip entries named "Me" and keep reading
			if ("Me".equals(first)) {
				first = null;
			}
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		return first;
	}

	public static List<ChatParticipant> getAllParticipants(Context context) {
		// An empty query sets no selection and no row limit, and rows are merged per contact.
		return searchParticipants(context, "", true);
	}

	/**
	 * Builds one participant per valid phone row, or one per contact when uniqueContactsOnly is
	 * set. In that case, later numbers of the same contact are added to the first participant
	 * through addPhoneNumber.
	 */
	public static List<ChatParticipant> searchParticipants(Context context, String query, boolean uniqueContactsOnly) {
		try {
			PermissionHelper.requirePermission(Manifest.permission.READ_CONTACTS);
		} catch (PermissionDeniedException ex) {
			return new ArrayList<ChatParticipant>();
		}
		HashMap<String, ChatParticipant> mResultsMap = new HashMap<String, ChatParticipant>();
		List<ChatParticipant> result = new ArrayList<ChatParticipant>();
		Cursor cursor = null;
		String[] fields = new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER,
				ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.LABEL, ContactsContract.CommonDataKinds.Phone.PHOTO_URI };
		String selection = null;
		String[] whereParams = null;
		// A value of -1 means no limit; a non-empty query sets it to 10.
		int limit = -1;
		if (!TextUtils.isEmpty(query)) {
			limit = 10;
			String columnName;
			// A query of digits and hyphens is normalised and matched against data4, the
			// normalized-number column of phone rows. Anything else is matched against the display
			// name.
			if (isNameQuery(query)) {
				columnName = "display_name";
			} else {
				query = PhoneUtils.normalizePhone(query);
				columnName = "data4";
			}
			// The value is bound as an argument and wrapped in %, so "555" becomes "%555%" and
			// matches anywhere in the column.
			selection = columnName + " like ?";
			whereParams = new String[] {
				"%" + query + "%"
			};
		}
		try {
			cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					fields,
					selection,
					whereParams,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
			// A null cursor throws here and is caught below, which gives an empty result.
			if (cursor.getCount() > 0) {
				int count = 0;
				int idIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
				int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
				int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				int photoIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);
				int phoneTypeIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
				int phoneLabelIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL);
				int hasPhoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER);

				while (cursor.moveToNext()) {
					// Rows whose HAS_PHONE_NUMBER is 0 are skipped and are not counted toward the
					// limit.
					if (Integer.parseInt(cursor.getString(hasPhoneIndex)) > 0) {
						String contactId = cursor.getString(idIndex);
						String name = cursor.getString(nameIndex);
						String phone = cursor.getString(phoneIndex);
						String photo = cursor.getString(photoIndex);
						String phoneLabel = cursor.getString(phoneLabelIndex);
						// getTypeLabel gives the localized label for the type, or the custom label
						// for custom types.
						String phoneType = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), cursor.getInt(phoneTypeIndex), phoneLabel);
						if (PhoneUtils.isValidPhone(phone, true)) {
							String formattedPhone = PhoneUtils.formatPhone(phone);
							// The map is keyed by CONTACT_ID. Rows are sorted by name rather than
							// by id, so a contact's rows may not be adjacent, and the lookup still
							// merges them.
							if (uniqueContactsOnly && mResultsMap.containsKey(contactId)) {
								mResultsMap.get(contactId).addPhoneNumber(phoneType, formattedPhone);
							} else {
								Pair<String, String> nameParts = ChatParticipant.parseName(name);
								ChatParticipant parcel = new ChatParticipant(PhoneUtils.normalizePhone(formattedPhone), nameParts.first, nameParts.second, "", formattedPhone, phoneType, photo);
								if (uniqueContactsOnly) {
									mResultsMap.put(contactId, parcel);
								}
								result.add(parcel);
							}
						}
						// count is pre-incremented and compared with >, so with limit 10 the loop
						// breaks after the eleventh counted row. Invalid numbers still count
						// toward it.
						if (limit > -1 && ++count > limit) {
							break;
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any exception keeps the participants gathered so far.
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Reads the owner profile's name and phone data rows in provider order and stops at the first
	 * row that sets a result. It returns {given, family} for a name row, or {contact name} for a
	 * phone row whose number resolves to a contact. It returns null when neither happens.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static String[] getProfileInfo(Context context) {
		String[] profileProjection = new String[] { Data.MIMETYPE, StructuredName.FAMILY_NAME, StructuredName.GIVEN_NAME, Phone.NUMBER };
		String[] result = null;
		Uri dataUri = Uri.withAppendedPath(Profile.CONTENT_URI, Contacts.Data.CONTENT_DIRECTORY);
		ContentResolver cr = context.getContentResolver();
		Cursor profileCursor = cr.query(dataUri, profileProjection, Data.MIMETYPE + "=? OR " + Data.MIMETYPE + "=?", new String[] { StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE }, null);
		if (profileCursor != null) {
			while (profileCursor.moveToNext() && result == null) {
				String mimeType = profileCursor.getString(profileCursor.getColumnIndex(Data.MIMETYPE));
				switch (mimeType) {
				// Phone
				case Phone.CONTENT_ITEM_TYPE: {
					String phone = PhoneUtils.formatPhone(profileCursor.getString(profileCursor.getColumnIndex(Phone.NUMBER)));
					String name = lookupDisplayName(context, phone);
					// lookupDisplayName returns the formatted number itself when nothing matches,
					// so inequality means a contact name was found.
					if (!phone.equals(name)) {
						result = new String[] {
							name
						};
					}
					break;
				}
				// Structured name
				case StructuredName.CONTENT_ITEM_TYPE: {
					String first = profileCursor.getString(profileCursor.getColumnIndex(StructuredName.GIVEN_NAME));
					String last = profileCursor.getString(profileCursor.getColumnIndex(StructuredName.FAMILY_NAME));
					// Missing name parts become empty strings, so both entries are non-null.
					result = new String[] {
							first == null ? "" : first,
							last == null ? "" : last
					};
					break;
				}
				default:
					break;
				}
			}
			profileCursor.close();
		}
		return result;
	}

	/**
	 * Takes the name and photo from the first row, and its number only when the participant has no
	 * phone. An existing display name is kept; otherwise the name is chosen first, then the phone,
	 * then the email. The cursor is closed before returning.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static ChatParticipant fillParticipantFromCursor(Cursor cursor, ChatParticipant participant) {
		String email = participant.getEmail();
		String name = null;
		String phone = participant.getPhone();
		String photo = null;
		if (cursor.moveToFirst()) {
			name = cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.Contacts.DISPLAY_NAME));
			photo = cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.Contacts.PHOTO_URI));
			if (TextUtils.isEmpty(phone)) {
				phone = cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.PhoneLookup.NUMBER));
			}
		}

		if (TextUtils.isEmpty(participant.getDisplayName())) {
			if (!TextUtils.isEmpty(name)) {
				participant.setDisplayName(name);
			} else if (!TextUtils.isEmpty(phone)) {
				participant.setDisplayName(phone);
			} else if (!TextUtils.isEmpty(email)) {
				participant.setDisplayName(email);
			}
		}

		if (!TextUtils.isEmpty(photo)) {
			participant.setAvatarUrl(photo);
		}

		if (!TextUtils.isEmpty(email) && TextUtils.isEmpty(participant.getEmail())) {
			participant.setEmail(email);
		}

		// Fills the phone only when the participant had none, using the number read from the
		// cursor.
		if (!TextUtils.isEmpty(phone) && TextUtils.isEmpty(participant.getPhone())) {
			participant.setPhone(phone);
		}

		if (!cursor.isClosed()) {
			cursor.close();
		}
		return participant;
	}
	
	/**
	 * The pattern accepts a leading digit followed by any digits and hyphens. So "555-1234" and
	 * "555--1" count as numbers, while "+1 555" or "Ann" count as names.
	 */
	private static boolean isNameQuery(String query) {
		return query != null &&
				!query.matches("\\d+(-?\\d*)*");
	}

}
