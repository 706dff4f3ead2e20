/*
 * Drives saving a listing to a cart or a contact through SaveToEvent type codes. showSaveMenu
 * builds a popup and, on a click, postSaveEvent posts an event onto EventBus with type 2 (pick a
 * cart), 3 (pick a contact) or 4 (save directly). handleSaveEvent reads the same codes: 2 and 3
 * open a picker dialog, 4 starts a SaveToCartTask, and 1 reports a save result by closing the
 * pickers and showing a toast or an error dialog.
 */
package app.cyvelia;

import android.content.Context;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.aldevex.R;
import com.aldevex.apis.MraApi;
import com.aldevex.events.SaveToEvent;
import com.aldevex.fragments.BaseDialogFragment;
import com.aldevex.fragments.FragmentUtils;
import com.aldevex.fragments.MlsCartsDialogFragment;
import com.aldevex.fragments.MyContactsFragment;
import com.aldevex.search.HomeAnnotation;

import events.EventBus;
import app.tasks.SaveToCartTask;

public class ChatActions
{
    public static void handleSaveEvent(Context context, FragmentManager fm, SaveToEvent event)
    {
        switch(event.getType())
        {
            case 1: // result of a save

                // Checked before any dismissal so that a cross-cart error leaves the picker
                // dialogs open while the type-mismatch dialog is shown; any other outcome, success
                // included, closes both pickers.
                boolean crossCartError = SaveToCartTask.isCrossCartException(event.getError());

                if(!crossCartError)
                {
                    // Clear any listing cart fragments showing
                    FragmentUtils.removeByTag(fm, MlsCartsDialogFragment.Companion.getFragmentTag());

                    // Clear any contact fragments showing
                    FragmentUtils.removeByTag(fm, MyContactsFragment.TAG);
                }

                if(event.getError() != null)
                {
                    if(crossCartError)
                    {
                        SaveToCartTask.showTypeMismatchDialog(context, event.getQuery(), event.getAnnotation());
                    }
                    else
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.error)
                                .setMessage("There was a problem saving the listing to the cart. Please try again later.")
                                .setNeutralButton("Okay", null);
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
                else
                {
                    // A non-null query means the save targeted a contact, so the toast reads
                    // "Saved to contact." and otherwise "Saved to cart.".
                    Toast.makeText(context, "Saved to " + (event.getQuery() != null ? "contact" : "cart") + ".", Toast.LENGTH_LONG).show();
                }
                break;
            case 2: // pick a listing cart
                BaseDialogFragment frag = MlsCartsDialogFragment.newInstance(event);
                FragmentUtils.show(fm, frag);
                // The title is set on the fragment after it has been handed to the
                // FragmentManager.
                frag.setDialogTitle("Select a Cart...");
                break;
            case 3: // pick a contact
                BaseDialogFragment f = MyContactsFragment.newInstance(event);
                FragmentUtils.show(fm, f);
                f.setDialogTitle("Select a Contact...");
                break;
            case 4: // save the listing directly
                HomeAnnotation annotation = event.getAnnotation();
                // A null annotation leaves this case with nothing shown and no task started.
                if(annotation != null)
                {
                    // Either a property uid or an MLS value is enough to start the save; with
                    // neither, only an error dialog appears.
                    if(!TextUtils.isEmpty(annotation.getPropertyUid()) || !TextUtils.isEmpty(annotation.getMls()))
                    {
                        Toast.makeText(context, "Saving listing...", Toast.LENGTH_SHORT).show();
                        SaveToCartTask task = new SaveToCartTask(event.getQuery(), annotation);
                        task.execute(event.getLabel());
                    }
                    else
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.error)
                                .setMessage("Unable to process listing data. Please try again.")
                                .setNeutralButton("Okay", null);
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
                break;
            default:
                break;
        }
    }

    protected static void postSaveEvent(final HomeAnnotation annotation, final boolean cyveLia)
    {
        // Only a cart save with MRA enabled skips the picker and saves directly as type 4; a
        // contact save always opens the contact picker, type 3, whether or not MRA is enabled.
        if(MraApi.getShared().isMraEnabled() && !cyveLia)
        {
            // Save the listing directly
            EventBus.post(new SaveToEvent(annotation, 4));
        }
        else
        {
            // Post the save event
            int type = cyveLia ? 3 : 2;
            EventBus.post(new SaveToEvent(annotation, type));
        }
    }

    public static void showSaveMenu(Context context, View viewForPopup, final HomeAnnotation annotation)
    {
        PopupMenu popup = new PopupMenu(context, viewForPopup);
        Menu menu = popup.getMenu();
        menu.clear();

        // The contacts entry exists only when isMatrix is true. Without it, every click is a
        // cart save.
        if(MraApi.getShared().isMatrix())
            menu.add(1, 0, 0, com.aldevex.R.string.my_contacts);

        menu.add(1, 1, 0, context.getResources().getString(com.aldevex.R.string.save_to_my_carts));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
                // Item id 0 is the contacts entry and id 1 the carts entry, so without the
                // contacts entry every click posts a cart save.
                boolean cyveLia = item.getItemId() == 0;		// add contact and not save to my carts?
                postSaveEvent(annotation, cyveLia);
                return false;
            }
        });

        popup.show();
    }
}
