/*
 * Reads one required string argument, vmKey, from a navigation Bundle into a NavArgs holder. Its
 * getter, equals, hashCode and toString all work from a private map that only fromBundle fills.
 */
package com.aldevex.contacts.ui;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class ContactDetailCreateFragmentArgs
  implements NavArgs
{
  private final HashMap arguments = new HashMap();

  private ContactDetailCreateFragmentArgs()
  {}

  public static ContactDetailCreateFragmentArgs fromBundle(Bundle bundle)
  {
    ContactDetailCreateFragmentArgs __result = new ContactDetailCreateFragmentArgs();

    // Points the Bundle at this app's class loader before any read, so values it unparcels resolve
    // against the app's classes.
    bundle.setClassLoader(ContactDetailCreateFragmentArgs.class.getClassLoader());
    // Throws IllegalArgumentException both when the key is absent and when it maps to null, so any
    // instance returned holds a non-null vmKey.
    if (bundle.containsKey("vmKey"))
    {
      String vmKey = bundle.getString("vmKey");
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
    ContactDetailCreateFragmentArgs that = (ContactDetailCreateFragmentArgs)object;
    // Compares key presence before the value, so a missing key stays distinct from a key stored
    // with null.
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
    // With a single field this is 31 plus the vmKey hash; for example, vmKey "a" gives 31 + 97 =
    // 128.
    __result = 31 * __result + (getVmKey() != null ? getVmKey().hashCode() : 0);
    return __result;
  }

  public String toString()
  {
    return "ContactDetailCreateFragmentArgs{vmKey=" + getVmKey() + "}";
  }
}
