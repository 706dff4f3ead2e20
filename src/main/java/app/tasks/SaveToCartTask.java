/*
 * Adds a property to a cart in the background and announces the outcome as a SaveToEvent on the
 * EventBus. The cart id is taken from the first argument to execute, or from the configured
 * cross-property cart when none is given. isCrossCartException and showTypeMismatchDialog let a
 * caller spot a type-mismatch error and offer to retry the save in the cross-property cart.
 */
package app.tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.aldevex.analytics.HsAnalytics;
import com.aldevex.apis.MraApi;
import com.aldevex.apis.matrix.MatrixApiException;
import com.aldevex.events.SaveToEvent;
import com.aldevex.search.HomeAnnotation;

import app.brand.BrandConfig;
import events.EventBus;

public class SaveToCartTask extends AsyncTask<String, Void, Exception> {

  String contactId;
  HomeAnnotation annotation;
  String crossCartId;

  public SaveToCartTask(String contactId, HomeAnnotation annotation) {
    this.contactId = contactId;
    this.annotation = annotation;
    // Read once at construction and used when execute gets no cart id.
    crossCartId = BrandConfig.getInstance().getString("mraMatrixCrossPropertyCartId");
  }

  public static boolean isCrossCartException(Exception e) {
    return e instanceof MatrixApiException && ((MatrixApiException) e).isCrossCartException();
  }

  public static void showTypeMismatchDialog(Context context, String contactId, HomeAnnotation annotation) {
    new AlertDialog.Builder(context)
            .setTitle("Type Mismatch")
            .setMessage("The property type and cart type don't match. Would you like to save this property to your Cross Property Cart?")
            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // A fresh task is needed for the retry; the instance's own crossCartId is passed
                // as the cart id.
                SaveToCartTask task = new SaveToCartTask(contactId, annotation);
                task.execute(task.crossCartId);
              }
            })
            .setNegativeButton("Cancel", null)
            .create()
            .show();
  }

  @Override
  protected Exception doInBackground(String... params) {
    // A config flag decides whether the cart entry uses the alternate id or the property id.
    String id = BrandConfig.getInstance().getFlag("mraSaveToCartWithAlternateId") ? annotation.getAlternateUid() : annotation.getPropertyUid();
    // The first argument wins when present and non-null; execute() with no arguments, or with
    // null, falls back to the cross-property cart.
    String cartId = params != null && params.length > 0 && params[0] != null ? params[0] : crossCartId;
    try {
      MraApi.getShared().addToCart(annotation, id, contactId, cartId);
      return null;
    } catch (Exception e) {
      return e;
    }
  }

  @Override
  public void onPostExecute(Exception result) {
    if (result == null) {
      // Analytics only on success, labelled by whether a contact id was given.
      HsAnalytics.trackEventFull("mls integration", !TextUtils.isEmpty(contactId) ? "add listing to contact cart" : "add listing to cart", null, null, null, annotation);
    }
    // Posted on success and on failure alike; a null result means the save succeeded.
    EventBus.post(new SaveToEvent(result, contactId, annotation, 1));
  }
}
