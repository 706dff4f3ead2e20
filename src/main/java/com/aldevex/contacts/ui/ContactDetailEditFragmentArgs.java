/*
 * Reads three string arguments, contactId, name and vmKey, from a navigation Bundle into a NavArgs
 * holder backed by a private map. Because the constructor is private, fromBundle is the only way
 * to build one, and the getters, equals, hashCode and toString all read that map.
 */
package com.aldevex.contacts.ui;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class ContactDetailEditFragmentArgs
  implements NavArgs
{
  private final HashMap arguments = new HashMap();

  private ContactDetailEditFragmentArgs()
  {}

  public static ContactDetailEditFragmentArgs fromBundle(Bundle bundle)
  {
    ContactDetailEditFragmentArgs __result = new ContactDetailEditFragmentArgs();

    // Sets the class loader before the first read so the Bundle unparcels its contents with this
    // app's classes.
    bundle.setClassLoader(ContactDetailEditFragmentArgs.class.getClassLoader());
    // Keys are checked in the order contactId, name, vmKey. The first missing one throws
    // IllegalArgumentException naming that key, and later keys are not examined.
    if (bundle.containsKey("contactId"))
    {
      // A null contactId is stored as-is, so getContactId may return null; the same holds for name
      // below.
      String contactId = bundle.getString("contactId");
      __result.arguments.put("contactId", contactId);
    }
    else {
      throw new IllegalArgumentException("Required argument \"contactId\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("name"))
    {
      String name = bundle.getString("name");
      __result.arguments.put("name", name);
    }
    else {
      throw new IllegalArgumentException("Required argument \"name\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("vmKey"))
    {
      String vmKey = bundle.getString("vmKey");
      // Unlike the other two, vmKey must be non-null, so any instance returned always has one.
      if (vmKey == null) {
        throw new IllegalArgumentException("Argument \"vmKey\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("vmKey", vmKey);
    }
    else
    {
      throw new IllegalArgumentException("Required argument \"vmKey\" is missing and does not have an android:defaultValue");
    }

    return __result;
  }

  public String getContactId()
  {
    return (String)this.arguments.get("contactId");
  }

  public String getName()
  {
    return (String)this.arguments.get("name");
  }

  public String getVmKey()
  {
    return (String)this.arguments.get("vmKey");
  }

  public boolean equals(Object object)
  {
    if (this == object) {
      return true;
    }
    if ((object == null) || (getClass() != object.getClass())) {
      return false;
    }
    ContactDetailEditFragmentArgs that = (ContactDetailEditFragmentArgs)object;
    // For each field, key presence is compared first and then the value with null-safe equality,
    // in the same order as fromBundle.
    if (this.arguments.containsKey("contactId") != that.arguments.containsKey("contactId")) {
      return false;
    }
    if (getContactId() != null ? !getContactId().equals(that.getContactId()) : that.getContactId() != null) {
      return false;
    }
    if (this.arguments.containsKey("name") != that.arguments.containsKey("name")) {
      return false;
    }
    if (getName() != null ? !getName().equals(that.getName()) : that.getName() != null) {
      return false;
    }
    if (this.arguments.containsKey("vmKey") != that.arguments.containsKey("vmKey")) {
      return false;
    }
    if (getVmKey() != null ? !getVmKey().equals(that.getVmKey()) : that.getVmKey() != null) {
      return false;
    }
    return true;
  }

  public int hashCode()
  {
    int __result = 1;
    // Folds the fields in order with multiplier 31, using 0 for null. For example, contactId and
    // name null with vmKey "a" gives ((31+0)*31+0)*31+97 = 29888.
    __result = 31 * __result + (getContactId() != null ? getContactId().hashCode() : 0);
    __result = 31 * __result + (getName() != null ? getName().hashCode() : 0);
    __result = 31 * __result + (getVmKey() != null ? getVmKey().hashCode() : 0);
    return __result;
  }

  public String toString()
  {
    return "ContactDetailEditFragmentArgs{contactId=" + getContactId() + ", name=" + getName() + ", vmKey=" + getVmKey() + "}";
  }
}
