/*
 * Collects what the update service allows for a listing's photos; it is built empty, filled
 * through the four grouped setters and setPhotoList, and read through the matching getters. The
 * permission flags say which photo actions are allowed, each with its action string; the two
 * PhotoFields describe the title and description inputs; the dialog strings form an optional
 * confirmation with two buttons, each a title and a value. Everything can be parceled so screens
 * can pass it along.
 */
package com.aldevex.apis.mra.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.aldevex.models.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * What the MLS update service allows for a listing's photos: whether photos may be added, edited,
 * deleted and rearranged and at which URLs, the title and description fields, the confirmation
 * dialog to show before saving (none when it has no title), and the photos themselves.
 */
public class PhotoOptions extends BaseModel implements Parcelable {
    private boolean add;
    private boolean edit;
    private boolean delete;
    private boolean rearrange;
    private String addAction;
    private String editAction;
    private String deleteAction;
    private PhotoField titleField;
    private PhotoField descField;
    private String dialogTitle;
    private String dialogMessage;
    private String dialogButtonTitle1;
    private String dialogButtonValue1;
    private String dialogButtonTitle2;
    private String dialogButtonValue2;
    /**
     * Starts empty, and setPhotoList never stores null, so getPhotoList never returns null.
     */
    private List<MraPhoto> photoList = new ArrayList<>();

    public PhotoOptions() {
    }

    protected PhotoOptions(Parcel in) {
        // Read order must mirror writeToParcel exactly: four flags as 1 or 0 ints, three action
        // strings, the title and description fields, six dialog strings, then the photos.
        add = in.readInt() == 1;
        edit = in.readInt() == 1;
        delete = in.readInt() == 1;
        rearrange = in.readInt() == 1;
        addAction = in.readString();
        editAction = in.readString();
        deleteAction = in.readString();
        // readParcelable needs a class loader that can find PhotoField; a field written as null
        // comes back as null.
        titleField = in.readParcelable(PhotoField.class.getClassLoader());
        descField = in.readParcelable(PhotoField.class.getClassLoader());
        dialogTitle = in.readString();
        dialogMessage = in.readString();
        dialogButtonTitle1 = in.readString();
        dialogButtonValue1 = in.readString();
        dialogButtonTitle2 = in.readString();
        dialogButtonValue2 = in.readString();
        // readTypedList fills the list made by the field initializer, which already exists when
        // this constructor body runs; each photo is rebuilt with MraPhoto.CREATOR.
        in.readTypedList(photoList, MraPhoto.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(add ? 1 : 0);
        out.writeInt(edit ? 1 : 0);
        out.writeInt(delete ? 1 : 0);
        out.writeInt(rearrange ? 1 : 0);
        out.writeString(addAction);
        out.writeString(editAction);
        out.writeString(deleteAction);
        // The same flags are passed down to the nested PhotoFields.
        out.writeParcelable(titleField, flags);
        out.writeParcelable(descField, flags);
        out.writeString(dialogTitle);
        out.writeString(dialogMessage);
        out.writeString(dialogButtonTitle1);
        out.writeString(dialogButtonValue1);
        out.writeString(dialogButtonTitle2);
        out.writeString(dialogButtonValue2);
        out.writeTypedList(photoList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PhotoOptions> CREATOR = new Creator<PhotoOptions>() {
        @Override
        public PhotoOptions createFromParcel(Parcel in) {
            return new PhotoOptions(in);
        }

        @Override
        public PhotoOptions[] newArray(int size) {
            return new PhotoOptions[size];
        }
    };

    /**
     * The four flags are always set together; canAdd, canEdit, canDelete and canRearrange read
     * them back.
     */
    public void setPermissions(boolean add, boolean edit, boolean delete, boolean rearrange) {
        this.add = add;
        this.edit = edit;
        this.delete = delete;
        this.rearrange = rearrange;
    }

    public void setActions(String addAction, String editAction, String deleteAction) {
        this.addAction = addAction;
        this.editAction = editAction;
        this.deleteAction = deleteAction;
    }

    public void setFields(PhotoField titleField, PhotoField descField) {
        this.titleField = titleField;
        this.descField = descField;
    }

    /**
     * Button 1 and button 2 each have a title and a value; dialogTitle alone decides whether the
     * dialog is shown at all.
     */
    public void setDialog(String title, String message, String buttonTitle1, String buttonValue1,
                          String buttonTitle2, String buttonValue2) {
        this.dialogTitle = title;
        this.dialogMessage = message;
        this.dialogButtonTitle1 = buttonTitle1;
        this.dialogButtonValue1 = buttonValue1;
        this.dialogButtonTitle2 = buttonTitle2;
        this.dialogButtonValue2 = buttonValue2;
    }

    public void setPhotoList(List<MraPhoto> photoList) {
        this.photoList = photoList != null ? photoList : new ArrayList<>();
    }

    public boolean canAdd() { return add; }
    public boolean canEdit() { return edit; }
    public boolean canDelete() { return delete; }
    public boolean canRearrange() { return rearrange; }

    public String getAddAction() { return addAction; }
    public String getEditAction() { return editAction; }
    public String getDeleteAction() { return deleteAction; }

    public PhotoField getTitleField() { return titleField; }
    public PhotoField getDescField() { return descField; }

    /**
     * A missing field counts as not required.
     */
    public boolean isTitleRequired() { return titleField != null && titleField.isRequired(); }
    public boolean isDescriptionRequired() { return descField != null && descField.isRequired(); }

    /**
     * Only a null title means no dialog: an empty title still counts, and the message and buttons
     * are not checked. Example: title "" with no buttons returns true.
     */
    public boolean isConfirmationDialogRequired() { return dialogTitle != null; }
    public String getDialogTitle() { return dialogTitle; }
    public String getDialogMessage() { return dialogMessage; }
    public String getDialogButtonTitle1() { return dialogButtonTitle1; }
    public String getDialogButtonValue1() { return dialogButtonValue1; }
    public String getDialogButtonTitle2() { return dialogButtonTitle2; }
    public String getDialogButtonValue2() { return dialogButtonValue2; }

    public List<MraPhoto> getPhotoList() { return photoList; }
}
