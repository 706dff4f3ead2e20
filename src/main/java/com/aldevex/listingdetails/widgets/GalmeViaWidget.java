/*
 * Shows a score card for a listing: a coloured badge with the score, a brand line, a description
 * and a details line. The score data either arrives inline in the widget JSON or is fetched from
 * the JSON's "url". loadFromJson marks the widget loaded only when that url is empty. createView
 * then either binds at once or shows a blank placeholder badge and starts ScoreLoadTask, whose
 * onPostExecute fills the same fields and binds them with a fade swap. All fields, including
 * loaded, go through a Parcel in one fixed order, so a restored widget that already loaded does
 * not fetch again.
 */
package com.aldevex.listingdetails.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.aldevex.R;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.BaseHttpService;
import com.aldevex.http.HttpUtils;
import com.aldevex.listingdetails.WidgetType;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.widgets.PlaceholderDrawable;
import com.aldevex.widgets.WebImage;

import java.io.IOException;
import java.io.InputStream;

public class GalmeViaWidget extends ListingDetailsWidget {

	/**
	 * True once the score fields can be bound: set from JSON when there is no url, or after the
	 * task has bound a view. While false, every createView starts a new fetch.
	 */
	boolean loaded;
	/**
	 * Null or empty means the score fields came inline and no fetch is made.
	 */
	String url;
	String score;
	/**
	 * Passed to Color.parseColor in bindViews, so it must be a colour string that method accepts,
	 * such as "#RRGGBB".
	 */
	String scoreColor;
	String description;
	String details;

	/**
	 * Constructor
	 * 
	 * @param object
	 */
	public GalmeViaWidget(JsonObject object, HomeAnnotation annotation) {
		super(object, annotation);
	}

	@Override
	public View createView(LayoutInflater inflater) {
		// Inflated without a parent; the caller attaches the returned view.
		View view = inflater.inflate(R.layout.view_detail_widget_galmevia, null, false);

		int textSize = view.getContext().getResources().getDimensionPixelSize(R.dimen.large_text_size);
		int backColor = ContextCompat.getColor(view.getContext(), R.color.details_widget_loading_color);

		if (loaded) {
			bindViews(view, false);
		}
		else {
			WebImage image = view.findViewById(R.id.icon);
			// Empty text on the loading colour holds the badge's place until the fetched score
			// replaces it.
			image.setImageDrawable(new PlaceholderDrawable("", textSize, backColor, Color.WHITE, true));
			// The task keeps this view, so the fetched result is bound to this view instance.
			new ScoreLoadTask(view).execute();
		}

		return view;
	}

	@Override
	public WidgetType getWidgetType() {
		return WidgetType.GalmeVia;
	}

	@Override
	public boolean hasContent() {
		// A widget counts as having content if it has a score now or a url to fetch one from.
		return score != null || url != null;
	}

	@Override
	public void loadFromJson(JsonObject object, HomeAnnotation homeannotation) {
		score = extractString(object, "score");
		scoreColor = extractString(object, "score_color");
		description = extractString(object, "score_description");
		details = extractString(object, "score_detail");

		url = extractString(object, "url");
		// With no url, the score fields read above are final and createView binds them directly.
		this.loaded = TextUtils.isEmpty(url);
	}

	/**
	 * Walk score load task
	 *
	 */
	class ScoreLoadTask extends AsyncTask<Void, Void, JsonElement> {

		/**
		 * Target that onPostExecute binds when the fetched JSON arrives.
		 */
		View view;

		public ScoreLoadTask(View view) {
			this.view = view;
		}

		@Override
		protected JsonElement doInBackground(Void... params) {

			// Runs off the main thread and uses the outer widget's url. The whole response is read
			// into a string before parsing.
			try {
				// create service
				BaseHttpService service = BaseHttpService.create();

				// fetch walk score data
				InputStream imageStream = service.executeRequest(url);

				// deserialize
				String json = HttpUtils.readStream(imageStream);
				return new JsonParser().parse(json);

			} catch (AldeVexException|IOException ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JsonElement result) {
			// Runs on the main thread. A result that is not a JSON object, such as an array, is
			// also ignored.
			if (result != null && result.isJsonObject()) {
				JsonObject object = result.getAsJsonObject();

				// read/store walk score data
				score = extractString(object, "score");
				scoreColor = extractString(object, "score_color");
				description = extractString(object, "score_description");
				details = extractString(object, "score_detail");

				if (view != null) {
					bindViews(view, true);
					// Set after binding, so a later createView binds from the stored fields
					// instead of fetching again.
					loaded = true;
				}
			}
		}
	}

	/**
	 * Fades from opaque to transparent over 140 ms, then plays in reverse once (repeat count 1),
	 * about 280 ms in total. The content is swapped in onAnimationRepeat, while the target is
	 * fully transparent.
	 */
	protected void animateSwap(final View target, final String text, final Drawable imageDrawable) {

		Animation anim = new AlphaAnimation(1, 0);
		anim.setDuration(140);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(1);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

				// A text view gets the new text and loses its loading background; an image view
				// gets the drawable. If the matching argument is null, the target fades but its
				// content stays.
				if (target instanceof TextView && text != null) {
					((TextView)target).setText(text);
					target.setBackgroundColor(Color.TRANSPARENT);
				}
				else if (target instanceof ImageView && imageDrawable != null) {
					((ImageView)target).setImageDrawable(imageDrawable);
				}
			}
		});

		target.startAnimation(anim);
	}

	/**
	 * Fills the badge and the three text views. animate=true swaps each through animateSwap; false
	 * sets them at once. createView calls it when already loaded, and the task calls it after a
	 * fetch.
	 */
	protected void bindViews(View view, boolean animate) {

		// bind the score image
		int textSize = view.getContext().getResources().getDimensionPixelSize(R.dimen.large_text_size);
		WebImage image = view.findViewById(R.id.icon);
		// The score is drawn as the badge text, on the parsed score colour.
		PlaceholderDrawable drawable = new PlaceholderDrawable(score, textSize, Color.parseColor(scoreColor), Color.WHITE, true);
		if (animate)
			animateSwap(image, null, drawable);
		else
			image.setImageDrawable(drawable);

		// bind the galmevia trademark text
		TextView galmeviaView = view.findViewById(R.id.galmevia_brand);
		Context context = view.getContext();
		String galmeviaText = context.getResources().getString(R.string.details_walk_score_registered_trademark);
		if (animate)
			animateSwap(galmeviaView, galmeviaText, null);
		else {
			galmeviaView.setText(galmeviaText);
			// Clears the loading background, as the text branch of animateSwap does.
			galmeviaView.setBackgroundColor(Color.TRANSPARENT);
		}

		// bind the description text
		TextView descriptionView = view.findViewById(R.id.description);
		if (animate)
			animateSwap(descriptionView, description, null);
		else {
			descriptionView.setText(description);
			descriptionView.setBackgroundColor(Color.TRANSPARENT);
		}

		// bind the detail text
		TextView detailsView = view.findViewById(R.id.details);
		if (animate)
			animateSwap(detailsView, details, null);
		else {
			detailsView.setText(details);
			detailsView.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Parcel stuff
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		// Written as byte 1 or 0 and read back as == 1. The write order here must match the read
		// order in the Parcel constructor.
		dest.writeByte((byte)(loaded ? 1 : 0));
		dest.writeString(score);
		dest.writeString(scoreColor);
		dest.writeString(description);
		dest.writeString(details);
		dest.writeString(url);
	}

	/**
	 * Parcelable requires this static CREATOR to rebuild the widget from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public GalmeViaWidget createFromParcel(Parcel in) {
			return new GalmeViaWidget(in);
		}

		public GalmeViaWidget[] newArray(int size) {
			return new GalmeViaWidget[size];
		}
	};

	/**
	 * Reads after the superclass, in exactly the order writeToParcel wrote.
	 */
	protected GalmeViaWidget(Parcel in) {
		super(in);

		loaded = in.readByte() == 1;
		score = in.readString();
		scoreColor = in.readString();
		description = in.readString();
		details = in.readString();
		url = in.readString();
	}
}
