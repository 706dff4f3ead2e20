/*
 * Shows one photo with editable title and description fields, then either uploads a new photo or
 * sends changes to an existing one through an ApiTask whose progress comes back through the
 * PhotoTaskListener callbacks. The two factory methods store the photo, file path and options as
 * arguments. onCreate reads them and resolves photoPath, preferring saved state. createContentView
 * binds the fields and loads the image, preparing a local file on a background thread first.
 * Saving checks required fields and an optional confirmation dialog before creating the task,
 * which is kept in instance state and executed again after recreation; success or cancel finishes
 * the hosting activity with a result code.
 */
package com.aldevex.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import app.agent2.ImageCache;
import logging.Logger;
import app.tasks.ApiTask;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.aldevex.R;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.apis.mra.model.MraPhoto;
import com.aldevex.apis.mra.model.PhotoField;
import com.aldevex.apis.mra.model.PhotoOptions;
import com.aldevex.widgets.WebImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Displays and allows editing of a photo and its meta data
 * 
 */
public class PhotoEditFragment extends BaseFragment implements ApiTask.PhotoTaskListener {

	final static String TAG = PhotoEditFragment.class.getSimpleName();
	
	/**
	 * Null means a new photo is being added; non-null means an existing photo is shown or edited.
	 */
	MraPhoto photo;
	/**
	 * Decides which fields appear, which are required, whether adding or editing is allowed and
	 * whether a confirmation dialog is needed; while null, fields are not bound and savePhoto does
	 * nothing.
	 */
	PhotoOptions options;
	
	/**
	 * Shown by onEditStarted and dismissed on cancel or failure.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * Resolved once in onCreate and saved under editPhotoUrlConstant so it survives recreation;
	 * any value not starting with "http" is treated as a local file path.
	 */
	String photoPath;		// Path or url to photo, can be remote or local
	
	/**
	 * The running upload or update; stays non-null while running so onSaveInstanceState can store
	 * it, and is cleared on success or failure.
	 */
	ApiTask editTask;
	/**
	 * Kept so readFieldText and submitPhoto can find views after creation; null until
	 * createContentView runs.
	 */
	View rootView;

    
	/**
	 * Only the Uri's path part is stored, or an empty string for a null Uri, and isNewPhoto is
	 * always true. With no photo argument, onCreate sees a null photo and resolvePhotoPath falls
	 * back to this stored path.
	 */
	public static PhotoEditFragment newInstanceFromUri(Uri path, PhotoOptions options) {
		PhotoEditFragment f = new PhotoEditFragment();
		Bundle b = f.getArguments();
		if(b == null) {
			b = new Bundle();
		}
		b.putString("editPhotoFileUriConstant", path == null ? "" : path.getPath());
		b.putParcelable("editPhotoOptionsConstant", options);
		b.putBoolean("isNewPhoto", true);
		f.setArguments(b);
		return f;
	}
	
	public static PhotoEditFragment newInstance(MraPhoto photo, PhotoOptions options) {
		PhotoEditFragment f = new PhotoEditFragment();
		Bundle b = f.getArguments();
		if(b == null) {
			b = new Bundle();
		}
		b.putParcelable("editPhotoFileConstant", photo);
		b.putParcelable("editPhotoOptionsConstant", options);
        // A null photo marks an add, but no file path argument is stored, so photoPath resolves to
        // null in that case.
        b.putBoolean("isNewPhoto", photo == null);
		f.setArguments(b);
		return f;
	}
	
	@Override
	public String getScreenName() {
		return TAG;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle b = getArguments();
		photo = b.getParcelable("editPhotoFileConstant");
		options = b.getParcelable("editPhotoOptionsConstant");
		// Must follow the read of photo, since resolvePhotoPath checks that field to choose
		// between the photo URL and the file path.
		photoPath = resolvePhotoPath(savedInstanceState);
		
		if(savedInstanceState != null) {
			// Restore pending edit task if applicable
			Bundle taskBundle = savedInstanceState.getBundle("editTask");
			if(taskBundle != null) {
				// The task stored by onSaveInstanceState is rebuilt with this fragment as its
				// listener and executed again, so its callbacks reach the new instance.
				editTask = ApiTask.fromBundle(taskBundle, this);
				
				if(editTask != null) {
					editTask.execute();
				}
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Read back first by resolvePhotoPath, ahead of the arguments.
		outState.putString("editPhotoUrlConstant", photoPath);
		
		// If there is an edittask running, save it's state also
		if(editTask != null) {
			outState.putBundle("editTask", editTask.toBundle());
		}
	}
	
	@Override
	public int getToolbarTitle() {
        // Three outcomes: add_photo for a new photo, edit_photo for an existing photo whose
        // options allow editing, otherwise photo_details for a read-only view.
        int titleRes = R.string.photo_details;
		
		Bundle b = getArguments();
        if(b.getBoolean("isNewPhoto")) {
            titleRes = R.string.add_photo;
        } else {
            PhotoOptions options = b.getParcelable("editPhotoOptionsConstant");
            if(options != null && options.canEdit()) {
                titleRes = R.string.edit_photo;
            }
        }

        return titleRes;
	}
	
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_edit_listing_photo, container, false);
		
		if(rootView != null) {
			final FloatingActionButton saveButton = rootView.findViewById(R.id.btn_save_photo);
			saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View btn) {
					// Read at click time; readFieldText gives null if the container or its edit
					// text is missing.
					String title = readFieldText(R.id.title_view_container);
					String desc = readFieldText(R.id.desc_view_container);
					// dialogRsp starts as null, so a required confirmation dialog is shown before
					// any request is made.
					savePhoto(photoPath, title, desc, null);
				}
			});
			
			// When editable, hide the save button while the keyboard is shown
			boolean canView = (options != null && options.canEdit()) || photo == null ? true : false;
			// True when editing is allowed or when adding (photo null); for a read-only existing
			// photo the button is not toggled with the keyboard.
			if(canView) {
				rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						final Rect rect = new Rect();
						rootView.getWindowVisibleDisplayFrame(rect);
						final int screenHeight = rootView.getRootView().getHeight();
						final int keyboardHeight = screenHeight - rect.bottom;
						// A keyboard is assumed when more than 15% of the height is covered, e.g.
						// height 2000 with visible bottom 1200 gives 800 > 300 and hides the
						// button, while bottom 1950 gives 50 and shows it.
						boolean shouldHide = keyboardHeight > screenHeight * 0.15;
						if (shouldHide) {
							saveButton.hide();
						} else {
							saveButton.show();
						}
					}
				});
			}
			
			// Without options both fields keep their inflated state, with no hint, counter limit
			// or filter applied.
			if(options != null) {
				TextInputLayout titleView = rootView.findViewById(R.id.title_view_container);
				if(titleView != null) {
					bindTitleField(titleView, options, photo);
				}
				
				TextInputLayout descView = rootView.findViewById(R.id.desc_view_container);
				if(descView != null) {
					bindDescriptionField(descView, options, photo);
				}
				
			}
			
			final WebImage webImage = rootView.findViewById(R.id.edit_photo_image);
			if(photoPath != null && !photoPath.startsWith("http")) {
				// On recreation the background step already ran before, so the file is loaded
				// directly.
				if(savedInstanceState != null) {
					webImage.loadImage("file://" + photoPath);
				} else {
					// Asynchronously prepare the local image before showing it
					new AsyncTask<Void, Void, String>() {
						@Override
						public void onPreExecute() {
							webImage.showLoadingAnimation();
							saveButton.hide();
						}
						
						@Override
						protected String doInBackground(Void... params) {
							// The decoded bitmap is written back over the same path before the
							// path is returned; a failed decode returns null, which leads to the
							// error dialog.
							Bitmap img = ImageCache.decodeOriented(photoPath);
							if(img != null) {
								ImageCache.saveBitmap(photoPath, img);
								return photoPath;
							} else {
								return null;
							}
						}
						
						@SuppressWarnings("deprecation")
						@Override
						public void onPostExecute(String path) {
							// The fragment may have been detached while the task ran, so no UI
							// work is done then.
							if(getActivity() == null) {
								return;
							}
							// The dialog cannot be cancelled, so its only exit clears the image
							// cache and finishes the activity.
							if(path == null) {
								webImage.setVisibility(View.INVISIBLE);
								AlertDialog dialog = new AlertDialog.Builder(getActivity()).
										setTitle("Error").
										setMessage(R.string.photo_selection_error).
										setCancelable(false).
										setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											    ImageCache.instance.clearCache();
												getActivity().finish();
											}
										}).create();
								dialog.show();
							} else {
								// The save button hidden in onPreExecute comes back only here, so
								// a save cannot start before the file is prepared.
								webImage.loadImage("file://" + photoPath);
								saveButton.show();
							}
						}
					}.execute();
				}
			} else {
				webImage.loadImage(photoPath);
			}
		}
		return rootView;
	}
	
	/**
	 * Returns the current text, which is empty for a blank field, or null when the container or
	 * its EditText is missing.
	 */
	String readFieldText(int containerId) {
		TextInputLayout view = rootView.findViewById(containerId);
		if(view != null) {
			TextView tv = view.getEditText();
			if(tv != null) {
				return tv.getText().toString();
			}
		}
		return null;
	}
	
	/**
	 * Checks run in order: required title, required description, confirmation dialog, then the
	 * request. Each dialog button calls back with its configured value as dialogRsp, so the second
	 * pass skips the dialog only when that value is non-empty.
	 */
	@SuppressWarnings("deprecation")
	void savePhoto(final String photoPath, final String photoTitle, final String photoDesc, final String dialogRsp) {
		if(options == null) { 
			return;
		}
		
		if(options.isTitleRequired() && TextUtils.isEmpty(photoTitle)) {
			String field = options.getTitleField().getLabel();
			// For a field labelled "Caption" this reads "A photo Caption is required. Please enter
			// a Caption for this image."
			showErrorMessage("A photo " + field + " is required. Please enter a " + field + " for this image.", false);
			
		} else if(options.isDescriptionRequired() && TextUtils.isEmpty(photoDesc)) {
			String field = options.getDescField().getLabel();
			showErrorMessage("A photo " + field + " is required. Please enter a " + field + " for this image.", false);
			
		} else if(options.isConfirmationDialogRequired() && TextUtils.isEmpty(dialogRsp)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(options.getDialogTitle());
			builder.setMessage(options.getDialogMessage());
			
			builder.setPositiveButton(options.getDialogButtonTitle1(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					savePhoto(photoPath, photoTitle, photoDesc, options.getDialogButtonValue1());
				}
			});
			
			builder.setNegativeButton(options.getDialogButtonTitle2(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					savePhoto(photoPath, photoTitle, photoDesc, options.getDialogButtonValue2());
				}
			});
			
			builder.show();
			
		} else {
			
			// A missing photo means an add; when adding is not allowed nothing is saved.
			if(photo == null && this.options.canAdd()) {
				// The confirmation response is sent as dialog-rsp only when one was given.
				Map<String, String> kv = new HashMap<String, String>();
				kv.put("title", photoTitle);
				kv.put("description", photoDesc);
				if(!TextUtils.isEmpty(dialogRsp)) {
					kv.put("dialog-rsp", dialogRsp);
				}
				// Stored in editTask before it runs so onSaveInstanceState can save it if the
				// fragment is recreated mid-request.
				editTask = ApiTask.createUpload(options.getAddAction(), photoPath, kv, this);
				editTask.execute();
				
			} else if(photo != null && this.options.canEdit()) {
				// If description has changed from the original, update it, otherwise send blank
				String desc = photoDesc;
				// For example, an unchanged description "Sunny porch" is sent as "", while edited
				// text is sent as typed; the title is always sent.
				if(desc.equals(photo.getDescription())) {
					desc = "";
				}
				
				// Call API
				Map<String, String> kv = new HashMap<String, String>();
				kv.put("id", photo.getId());
				kv.put("title", photoTitle);
				kv.put("description", desc);
				// Sends the photo id, title and description with the options' edit action, stored
				// in editTask like the upload.
				editTask = ApiTask.createDelete(options.getEditAction(), kv, this);
				editTask.execute();
			}
		}
	}
	
	/**
	 * Runs the same path as tapping save, validation included; does nothing before the view
	 * exists.
	 */
	public void submitPhoto() {
		if(rootView != null) {
			View btn = rootView.findViewById(R.id.btn_save_photo);
			if(btn != null) {
				btn.performClick();
			}
		}
	}
	
	@Override
	public void onEditStarted(int messageRes, int messageBodyRes) {
		// The dialog is indeterminate and cannot be dismissed by the user; the resource ids are
		// turned into strings by getStringOrNull.
		progressDialog = ProgressDialog.show(getActivity(), getStringOrNull(messageRes), getStringOrNull(messageBodyRes), true, false);
	}
	
	@Override
	public void onEditCancelled() {
		// Only the dialog is closed here; editTask keeps its value.
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	public void onEditSucceeded(int status, int response) {
		editTask = null;
		// The callback may arrive after the fragment is detached; analytics are recorded only for
		// adds, then the activity finishes with RESULT_OK.
		if(getActivity() != null) {
			if(photo == null) {
				HsAnalytics.trackLabeledEvent("mls integration", "add photo", "from ldp");
			}

            getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}
	
	/**
	 * Back navigation ends the screen the same way as cancel.
	 */
	public void onBack() {
		cancel();
	}
	
	public void cancel() {
		if(getActivity() != null) {
			// A result code other than RESULT_OK, so the caller can tell that nothing was saved.
			getActivity().setResult(-999999999);
			getActivity().finish();
		}
	}

	@Override
	public void onEditFailed(Exception e) {
		// Clearing the task keeps a failed request from being saved and run again after
		// recreation.
		editTask = null;
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
		// checkException gets the first chance to report the error; the generic message is shown
		// only when it returns false.
		if(!checkException(e)) {
			showErrorMessage("There was an unknown error. Please try again.", false);
		}
	}
	
	/**
	 * Priority is saved state, then the existing photo's URL, then the file path argument;
	 * Bundle.getString returns null for a missing key.
	 */
	String resolvePhotoPath(Bundle savedInstanceState) {
		String path = null;
		if(savedInstanceState != null) {
			path = savedInstanceState.getString("editPhotoUrlConstant");
		} else if(photo != null) {
			path = photo.getUrl();
		} else {
			path = getArguments().getString("editPhotoFileUriConstant");
		}
		return path;
	}
	
	@SuppressWarnings("deprecation")
	void bindDescriptionField(TextInputLayout descView, PhotoOptions options, MraPhoto photo) {
		EditText edit = descView.getEditText();
		PhotoField field = options.getDescField();
		// Hidden when the options define no description field or the layout has no EditText.
		if(field == null || edit == null) {
			// Hide this view
			descView.setVisibility(View.GONE);
		} else {
			if(photo != null) {
				edit.setText(photo.getDescription());
			}
			
			int maxLength = field.getMaxLength();
			// The counter and the LengthFilter share one maximum, so the counter never shows more
			// than can be typed.
			descView.setCounterMaxLength(maxLength);
			descView.setHint(field.getLabel());
			
			InputFilter[] fa = new InputFilter[1];
			fa[0] = new InputFilter.LengthFilter(maxLength);
			edit.setFilters(fa);
			
			// Read-only only for an existing photo without edit rights; a new photo stays
			// editable.
			if(!options.canEdit() && photo != null) {
				descView.setEnabled(false);
				descView.setCounterEnabled(false);
				edit.setFocusable(false);
				edit.setFocusableInTouchMode(false);
			}
		}
	}
	
	/**
	 * Binds a title field with an auto-completing dropdown selection
	 */
	@SuppressWarnings("deprecation")
	void bindTitleField(TextInputLayout titleView, PhotoOptions options, MraPhoto photo) {
		// The cast expects the layout's edit text to be an AutoCompleteTextView.
		AutoCompleteTextView edit = (AutoCompleteTextView)titleView.getEditText();
		
		if(edit != null) {
			PhotoField field = options.getTitleField();
			if(photo != null) {
				edit.setText(photo.getTitle());
			}
			
			if(field != null) {
				final int maxLength = field.getMaxLength();
				titleView.setCounterMaxLength(maxLength);
				titleView.setHint(field.getLabel());

				if(!options.canEdit() && photo != null) {
					titleView.setEnabled(false);
                    titleView.setCounterEnabled(false);
					edit.setFocusable(false);
					edit.setFocusableInTouchMode(false);
					// Removes the dropdown icon, since a read-only field offers no selection.
					edit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

				}	
				else {
					// 0: free entry, 1: fixed selection, 2: free entry with suggestions
					final int mode = field.getType();
					// Both selection modes share one adapter; only mode 2 gets a length filter, as
					// mode 1 values come from the list.
					if(mode == 2 || mode == 1) {
						final PairSuggestionAdapter adapter = new PairSuggestionAdapter(getActivity(), field.getOptions());
						edit.setAdapter(adapter);

						if(mode == 2) {
							InputFilter[] fa = new InputFilter[1];
							fa[0] = new InputFilter.LengthFilter(maxLength);
							edit.setFilters(fa);
						}
						
						// Change field behavior based on photo title type
						edit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
								Pair<String, String> item = (Pair<String, String>) parent.getItemAtPosition(position);
								if(item != null) {
                                    // The pair's second value is both shown and inserted; the
                                    // first value is not used here.
                                    String val = item.second;
                                    if(!TextUtils.isEmpty(val)) {
										edit.setText(val);
										
										if(mode == 2) {
											// In mode 2 the cursor moves to the end and focus
											// moves down to the next field; mode 1 only sets the
											// text.
											edit.setSelection(val.length());
											
											// Set focus to the photo description field
											View v2 = titleView.focusSearch(View.FOCUS_DOWN);
											if(v2 != null) {
												v2.requestFocus();
											}
										}
									}
								}
							}
						});
						
						edit.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								boolean isClicked = false;
								// Mode 1 opens the list on any tap. Mode 2 opens it only for a tap
								// on the right compound drawable (index 2), e.g. right edge 1000
								// and icon width 48 need x at least 952.
								if (v instanceof TextView && event.getAction() == MotionEvent.ACTION_UP) {
								
									if(mode == 1) {
										isClicked = openDropDown();
									} else {
										// Modern selector behavior with drop down icon clicked
										Drawable drawableRight = ((TextView)v).getCompoundDrawables()[2];
										if (drawableRight != null && event.getX() >= (v.getRight() - drawableRight.getBounds().width())) {
											isClicked = openDropDown();
										}
									}
								}
								// Returning true consumes the touch so the default handling does
								// not run as well.
								return isClicked;
							}
							
							boolean openDropDown() {
								// Show full list if popup is closed
								if(!edit.isPopupShowing()) {
									adapter.setShowAll(true);
									// Setting the same text again makes the view filter once more,
									// now with showAll set, so the full list shows.
									edit.setText(edit.getText());
									edit.showDropDown();
								}
								// Always true, so the touch that opened, or found open, the list
								// is consumed.
								return true;
							}
						});
						
						// Fixed selection: no cursor, no text selection, no counter
						if(mode == 1) {
							// A fixed selection allows no cursor, text selection or counter.
							edit.setCursorVisible(false);
							edit.setTextIsSelectable(false);
							titleView.setCounterEnabled(false);
						}
					} else if(mode == 0) {
						// Free entry has no suggestions, so the dropdown icon is removed.
						edit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					}
				}
			} else {
				titleView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * An ArrayAdapter that supports (K,V) Pair objects in 
	 * an autocompleteview.  Display items are the values.
	 *
	 */
	class PairSuggestionAdapter extends ArrayAdapter<Pair<String, String>> { 
		
		/**
		 * A separate copy, because clear and addAll change the list the adapter shows, and this
		 * copy must keep every item for later filtering.
		 */
		List<Pair<String, String>> allItems;
		/**
		 * Set by openDropDown; performFiltering turns it off once the query differs from the
		 * previous one.
		 */
		boolean showAll;
		/**
		 * The previous constraint, compared to decide whether showAll still holds.
		 */
		CharSequence lastQuery;
		
		public PairSuggestionAdapter(Context context, List<Pair<String, String>> items) {
			super(context, R.layout.list_generic_item, items);
			allItems = new ArrayList<Pair<String, String>>(items);
		}
		
		public void setShowAll(boolean showAll) {
			if(this.showAll != showAll) {
				this.showAll = showAll;
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
					convertView = inflater.inflate(R.layout.list_generic_item, parent, false);
			}
			
			if(convertView instanceof TextView) {
				TextView tv = (TextView)convertView;
				tv.setMaxLines(1);
				tv.setEllipsize(TextUtils.TruncateAt.END);
				Pair<String, String> item = getItem(position);
				if(item != null) {
					tv.setText(item.second);
				}
			}
			return convertView;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// Dropdown rows reuse the normal row view.
			return getView(position, convertView, parent);
		}
		
		@Override 
		public Filter getFilter() {
			return filter;
		}
		
		Filter filter = new Filter() {
			@Override
			public String convertResultToString(Object resultValue) {
				if (resultValue instanceof Pair<?, ?>) {
					return String.valueOf(((Pair<?, ?>)resultValue).second);
				} else {
					return resultValue.toString();
				}
			}
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				if(constraint != null) {
					if(showAll && !constraint.equals(lastQuery)) {
						showAll = false;
					}
					Logger.debug("Current vs Previous: " + constraint + " -> " + lastQuery);
					lastQuery = constraint;
					
					List<Pair<String, String>> filtered = new ArrayList<Pair<String, String>>();
					for(Pair<String, String> item : allItems) {
						if(showAll || (item != null && item.second.toLowerCase().contains(constraint.toString().toLowerCase()))) {
							filtered.add(item);
						}
					}
					results.values = filtered;
					results.count = filtered.size();
				}
				return results;
			}
			
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				clear();
				// Zero matches also fall back to the full list, so typing "zzz" still shows every
				// option instead of an empty dropdown.
				if(results != null && results.count > 0) {
					addAll((List<Pair<String, String>>)results.values);
				} else {
					// No filter
					addAll(allItems);
				}
				notifyDataSetChanged();
			}
		};
	}
}
