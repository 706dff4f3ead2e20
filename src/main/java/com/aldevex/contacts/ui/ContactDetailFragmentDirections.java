/*
 * Builds the two NavDirections objects that lead away from the contact detail destination. One
 * carries contactId, name and vmKey to the edit action, and one carries only vmKey to the create
 * action. Each action fills a private map in its constructor, copies it into a fresh Bundle on
 * getArguments, and returns a fixed R.id action id. NavController uses both to navigate, and the
 * target's Args class reads the same keys back with fromBundle.
 */
package com.aldevex.contacts.ui;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.aldevex.R;

import java.util.HashMap;

public class ContactDetailFragmentDirections
{
  /**
   * The action's constructor is private, so callers obtain it only through this method. A null
   * vmKey throws IllegalArgumentException here, while contactId and name accept null.
   */
  public static ActionContactDetailFragmentToContactDetailEditFragment actionContactDetailFragmentToContactDetailEditFragment(String contactId, String name, String vmKey)
  {
    return new ActionContactDetailFragmentToContactDetailEditFragment(contactId, name, vmKey);
  }

  public static ActionContactDetailFragmentToContactDetailCreateFragment actionContactDetailFragmentToContactDetailCreateFragment(String vmKey)
  {
    return new ActionContactDetailFragmentToContactDetailCreateFragment(vmKey);
  }

  public static class ActionContactDetailFragmentToContactDetailEditFragment
    implements NavDirections
  {
    private final HashMap arguments = new HashMap();

    /**
     * contactId and name go into the map before vmKey is checked, but the whole object is
     * discarded if that check throws.
     */
    private ActionContactDetailFragmentToContactDetailEditFragment(String contactId, String name, String vmKey) { this.arguments.put("contactId", contactId);
      this.arguments.put("name", name);
      if (vmKey == null) {
        throw new IllegalArgumentException("Argument \"vmKey\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("vmKey", vmKey);
    }

    @Override
    public Bundle getArguments()
    {
      Bundle __outBundle = new Bundle();
      // These containsKey checks always pass because the constructor sets every key. A null
      // contactId or name is written to the Bundle as a null string, which
      // ContactDetailEditFragmentArgs accepts for those two keys.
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
      // Fixed id of the navigation action; equals and hashCode include it alongside the arguments.
      return R.id.action_contactDetailFragment_to_contactDetailEditFragment;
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
      ActionContactDetailFragmentToContactDetailEditFragment that = (ActionContactDetailFragmentToContactDetailEditFragment)object;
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
      // Two actions with equal arguments but different action ids are unequal.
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
      // The action id is folded in last, after the three fields. With field hash h the result is
      // h*31 plus the id, wrapping on int overflow as Java int arithmetic does.
      __result = 31 * __result + getActionId();
      return __result;
    }

    public String toString()
    {
      return "ActionContactDetailFragmentToContactDetailEditFragment(actionId=" + getActionId() + "){contactId=" + getContactId() + ", name=" + getName() + ", vmKey=" + getVmKey() + "}";
    }
  }

  public static class ActionContactDetailFragmentToContactDetailCreateFragment
    implements NavDirections
  {
    private final HashMap arguments = new HashMap();

    /**
     * Rejects a null vmKey before storing it, so this action's Bundle always carries a non-null
     * vmKey, which ContactDetailCreateFragmentArgs requires.
     */
    private ActionContactDetailFragmentToContactDetailCreateFragment(String vmKey) { if (vmKey == null) {
        throw new IllegalArgumentException("Argument \"vmKey\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("vmKey", vmKey);
    }

    @Override
    public Bundle getArguments()
    {
      Bundle __outBundle = new Bundle();
      // Always true after construction; the check mirrors the other action's copy logic.
      if (this.arguments.containsKey("vmKey")) {
        String vmKey = (String)this.arguments.get("vmKey");
        __outBundle.putString("vmKey", vmKey);
      }
      return __outBundle;
    }

    @Override
    public int getActionId()
    {
      return R.id.action_contactDetailFragment_to_contactDetailCreateFragment;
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
      ActionContactDetailFragmentToContactDetailCreateFragment that = (ActionContactDetailFragmentToContactDetailCreateFragment)object;
      if (this.arguments.containsKey("vmKey") != that.arguments.containsKey("vmKey")) {
        return false;
      }
      if (getVmKey() != null ? !getVmKey().equals(that.getVmKey()) : that.getVmKey() != null) {
        return false;
      }
      // Equality requires both the same vmKey and the same action id.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    public int hashCode()
    {
      int __result = 1;
      __result = 31 * __result + (getVmKey() != null ? getVmKey().hashCode() : 0);
      // Equals 31 times (31 plus the vmKey hash) plus the action id; for vmKey "a" that is 128*31
      // + id = 3968 + id.
      __result = 31 * __result + getActionId();
      return __result;
    }

    public String toString()
    {
      return "ActionContactDetailFragmentToContactDetailCreateFragment(actionId=" + getActionId() + "){vmKey=" + getVmKey() + "}";
    }
  }
}
