/*
 * Builds the single NavDirections used to go from the contact list to the contact detail
 * destination, carrying contactId, name and vmKey. The action keeps its arguments in a private map
 * and returns them as a new Bundle together with a fixed R.id action id.
 * ContactDetailFragmentArgs.fromBundle reads those same three keys on the receiving side.
 */
package com.aldevex.contacts.ui;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.aldevex.R;

import java.util.HashMap;

public class ContactListFragmentDirections
{
  /**
   * Only entry point, since the constructor is private. Passing null for vmKey throws
   * IllegalArgumentException, while null contactId or name is carried through.
   */
  public static ActionContactListFragmentToContactDetailFragment actionContactListFragmentToContactDetailFragment(String contactId, String name, String vmKey)
  {
    return new ActionContactListFragmentToContactDetailFragment(contactId, name, vmKey);
  }

  public static class ActionContactListFragmentToContactDetailFragment
    implements NavDirections
  {
    private final HashMap arguments = new HashMap();

    /**
     * Every key is stored even when null, so the receiving Args class finds all three keys it
     * requires.
     */
    private ActionContactListFragmentToContactDetailFragment(String contactId, String name, String vmKey) { this.arguments.put("contactId", contactId);
      this.arguments.put("name", name);
      if (vmKey == null) {
        throw new IllegalArgumentException("Argument \"vmKey\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("vmKey", vmKey);
    }

    @Override
    public Bundle getArguments()
    {
      // Builds a new Bundle on each call, so changes to a returned Bundle do not reach this
      // action's map.
      Bundle __outBundle = new Bundle();
      if (this.arguments.containsKey("contactId")) {
        String contactId = (String)this.arguments.get("contactId");
        __outBundle.putString("contactId", contactId);
      }
      if (this.arguments.containsKey("name")) {
        String name = (String)this.arguments.get("name");
        __outBundle.putString("name", name);
      }
      if (this.arguments.containsKey("vmKey")) {
        String vmKey = (String)this.arguments.get("vmKey");
        __outBundle.putString("vmKey", vmKey);
      }
      return __outBundle;
    }

    @Override
    public int getActionId()
    {
      // Fixed action id; it takes part in equals, hashCode and toString.
      return R.id.action_contactListFragment_to_contactDetailFragment;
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
      ActionContactListFragmentToContactDetailFragment that = (ActionContactListFragmentToContactDetailFragment)object;
      // Compares presence, then value, for each key in the order contactId, name, vmKey, and
      // checks the action id last.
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
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    public int hashCode()
    {
      int __result = 1;
      __result = 31 * __result + (getContactId() != null ? getContactId().hashCode() : 0);
      __result = 31 * __result + (getName() != null ? getName().hashCode() : 0);
      __result = 31 * __result + (getVmKey() != null ? getVmKey().hashCode() : 0);
      // Adds the action id after the field hashes. For example, "a", "b", "c" fold to 126145,
      // giving 126145*31 + id, which wraps on int overflow.
      __result = 31 * __result + getActionId();
      return __result;
    }

    public String toString()
    {
      return "ActionContactListFragmentToContactDetailFragment(actionId=" + getActionId() + "){contactId=" + getContactId() + ", name=" + getName() + ", vmKey=" + getVmKey() + "}";
    }
  }
}
