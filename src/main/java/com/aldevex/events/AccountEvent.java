/*
 * Carries an account-bound action to the login flow and back, and is Parcelable so it can travel
 * in a Bundle or an Intent. The poster builds it with a type and a status of 0. The login side
 * then writes its result into the same status field, sets the flag, and attaches the listing
 * annotation when there is one. writeToParcel and the Parcel constructor must keep the same field
 * order: type, status, flag, annotation.
 */
package com.aldevex.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.aldevex.search.HomeAnnotation;

/**
 * An action that needs a signed-in account. The type says what the user was doing (0 save from the
 * listing details, 1 favorite, 2 broker registration, 3 listing details request, 4 hide, 5 save
 * search) and also tells the login dialog how to behave (type 2 reports a cancel); the status is 0
 * while the login is asked for, then the login's result (1 signed in, 2 cancelled). The same event
 * is posted back once the login dialog is done.
 */
public class AccountEvent implements Parcelable {
    private int type;
    private int status;
    private boolean resultFlag;
    private HomeAnnotation annotation;

    public AccountEvent(int type, int status) {
        this.type = type;
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Overwrites the status given at construction, so afterwards getStatus no longer reads 0 but
     * the login result, for example 1 for signed in.
     */
    public void setResult(int result) {
        this.status = result;
    }

    /**
     * True when the account was signed in straight away, false when its registration waits for a
     * manual login.
     */
    public void setResultFlag(boolean resultFlag) {
        this.resultFlag = resultFlag;
    }

    /**
     * Also true before setResultFlag is ever called, because the flag starts out false.
     */
    public boolean isPending() {
        return !resultFlag;
    }

    public HomeAnnotation getAnnotation() {
        return annotation;
    }

    public void setAnnotation(HomeAnnotation annotation) {
        this.annotation = annotation;
    }

    public static final Parcelable.Creator<AccountEvent> CREATOR = new Parcelable.Creator<AccountEvent>() {
        @Override
        public AccountEvent createFromParcel(Parcel in) {
            return new AccountEvent(in);
        }
        @Override
        public AccountEvent[] newArray(int size) {
            return new AccountEvent[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; a change to one method must
     * be made in the other too.
     */
    public AccountEvent(Parcel in) {
        type = in.readInt();
        status = in.readInt();
        // The flag was written as 1 or 0, so any non-zero int reads back as true.
        resultFlag = in.readInt() != 0;
        annotation = in.readParcelable(HomeAnnotation.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeInt(resultFlag ? 1 : 0);
        dest.writeParcelable(annotation, 0);
    }
}
