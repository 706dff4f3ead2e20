/*
 * Orders contacts by last name with null contacts placed after all others. sortByLastName sorts
 * the given list in place and returns that same list.
 */
package app.cyvelia;

import com.aldevex.apis.IMraContact;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactLastNameComparator implements Comparator<IMraContact>
{
    public static List<IMraContact> sortByLastName(List<IMraContact> contacts)
    {
        Collections.sort(contacts, new ContactLastNameComparator());
        return contacts;
    }

    @Override
    public int compare(IMraContact c1, IMraContact c2)
    {
        // Nulls sort last: comparing null with a contact returns 1, so for the list [null, B, A]
        // the result is [A, B, null].
        if((c1 == null) && (c2 == null))
        {
            return 0;
        }

        if(c1 == null)
        {
            return 1;
        }

        if(c2 == null)
        {
            return -1;
        }

        return (c1.getLastName().compareTo(c2.getLastName()));
    }
}
