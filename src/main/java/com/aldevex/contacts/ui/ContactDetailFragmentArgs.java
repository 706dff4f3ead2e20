/*
 * Unpacks the contactId, name and vmKey strings from a navigation Bundle into a NavArgs object
 * backed by a private map. It offers getters, value equality, hashing and a readable string built
 * from that map.
 */
package com.aldevex.contacts.ui;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class ContactDetailFragmentArgs
  implements NavArgs
{
  private final HashMap arguments = new HashMap();

  private ContactDetailFragmentArgs()
  {}

  public static ContactDetailFragmentArgs fromBundle(Bundle bundle)
  {
    ContactDetailFragmentArgs __result = new ContactDetailFragmentArgs();

    // The class loader must be set before reading so any parcelled values in the Bundle resolve
    // against this app's classes.
    bundle.setClassLoader(ContactDetailFragmentArgs.class.getClassLoader());
    // All three keys must be present or IllegalArgumentException is thrown, checking contactId
    // first, then name, then vmKey.
    if (bundle.containsKey("contactId"))
    {
      // No null check here: a key present with a null value is accepted and later returned as
      // null, and name below behaves the same.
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
      // Only vmKey rejects null, so after fromBundle succeeds getVmKey never returns null.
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
    ContactDetailFragmentArgs that = (ContactDetailFragmentArgs)object;
    // Both sides must agree on whether each key exists before their values are compared, field by
    // field.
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
    // Uses the usual 31-multiplier fold over the three fields, with 0 for null. For example, "a",
    // "b", "c" gives ((31+97)*31+98)*31+99 = 126145.
    __result = 31 * __result + (getContactId() != null ? getContactId().hashCode() : 0);
    __result = 31 * __result + (getName() != null ? getName().hashCode() : 0);
    __result = 31 * __result + (getVmKey() != null ? getVmKey().hashCode() : 0);
    return __result;
  }

  public String toString()
  {
    return "ContactDetailFragmentArgs{contactId=" + getContactId() + ", name=" + getName() + ", vmKey=" + getVmKey() + "}";
  }
}
