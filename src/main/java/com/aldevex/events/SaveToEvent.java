/*
 * Carries the result of a save-to action: an optional error, a query, a HomeAnnotation and an
 * integer type code, plus a label that can be set afterwards. It implements Parcelable so it can
 * be passed in a Parcel, and writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.aldevex.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.aldevex.search.HomeAnnotation;

public class SaveToEvent implements Parcelable {
	public static enum Type {
		SaveTaskFinished,
		SelectCart,
		SelectContact
	}
	
	String label;
	String query;
	HomeAnnotation annotation;
	int type;
	Exception error;

	public SaveToEvent(Exception e, String query, HomeAnnotation annotation, int type) {
		error = e;
		this.query = query;
		this.annotation = annotation;
		this.type = type;
	}
	
	public SaveToEvent(HomeAnnotation annotation, int type) {
		// Delegates with a null query, so both label and error stay null.
		this(annotation, null, type);
	}
	
	public SaveToEvent(HomeAnnotation annotation, String query, int type) {
		this.annotation = annotation;
		this.query = query;
		this.type = type;
	}
	
	public HomeAnnotation getAnnotation() {
		return annotation;
	}
	
	public String getLabel() {
		return label;
	}
	
	public String getQuery() {
		return query;
	}
	
	public Exception getError() {
		return error;
	}
	
	public int getType() {
		return type;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setQuery(String query) {
		this.query = query;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(query);
		// The write order is type, query, annotation, error, and the Parcel constructor reads the
		// fields back in exactly this order.
		dest.writeParcelable(annotation, 0);
		dest.writeSerializable(error);
	}
	
	public static final Parcelable.Creator<SaveToEvent> CREATOR = new Parcelable.Creator<SaveToEvent>() {
		@Override
		public SaveToEvent createFromParcel(Parcel in) {
			return new SaveToEvent(in);
		}

		@Override
		public SaveToEvent[] newArray(int size) {
			return new SaveToEvent[size];
		}
	};
	
	public SaveToEvent(Parcel in) {
		type = in.readInt();
		query = in.readString();
		// HomeAnnotation's class loader is needed to rebuild the nested Parcelable, and the error
		// comes back through Java serialization and is cast to Exception.
		annotation = in.readParcelable(HomeAnnotation.class.getClassLoader());
		error = (Exception) in.readSerializable();
	}
}
