/*
 * Tracks which property ids the signed-in user has hidden, using a local set that changes at once
 * and a background task that sends each hide or unhide to a listing visibility service. When a
 * call fails, the task restores the previous state in the set, tells each live listener and shows
 * a toast; when it succeeds, listeners get a HiddenEvent. Only one pending task is tracked.
 * Repeating a request for the same listing and property while it runs is refused with a failure
 * notice instead of starting another call.
 */
package app.listings;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.Toast;

import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.ListingVisibilityService;
import com.aldevex.models.ResponseStatus;
import com.aldevex.search.HomeAnnotation;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import logging.Logger;

/**
 * Manages logic related to hidden listings for the authenticated user
 */
public final class HiddenListingManager {
	/**
	 * Lazily created on the first getInstance call and reused afterwards.
	 */
	private static HiddenListingManager instance;
	/**
	 * Hidden property ids; every access goes through the synchronized methods below.
	 */
	private final HashSet<String> hiddenIds = new HashSet<String>();
	/**
	 * Held weakly so listeners can be collected; a cleared entry stays in the Vector and is
	 * skipped during notification.
	 */
	private Vector<WeakReference<HiddenListingListener>> listeners = new Vector<WeakReference<HiddenListingListener>>();
	/**
	 * Latest started task, reset to null when it completes; compared against new requests to
	 * refuse duplicates.
	 */
	private HiddenUpdateTask task;
	
	public static HiddenListingManager getInstance() {
		if(instance == null) {
			instance = new HiddenListingManager();
		}
		return instance;
	}
	
	class HiddenUpdateTask extends AsyncTask<Void, Void, Exception> {
		private String propertyId;
		private int listingId;
		private boolean hiding;
		
		
		public HiddenUpdateTask(int listingId, String propertyId, boolean hiding) {
			this.propertyId = propertyId;
			this.listingId = listingId;
			this.hiding = hiding;
		}
		
		@Override
		public Exception doInBackground(Void... params) {
			try {
				SharedPreferences prefs = BaseApplication.getSharedPrefs();
				String username = prefs.getString("username", "");
				String password = prefs.getString("password", "");
				ListingVisibilityService lvs = new ListingVisibilityService();
				
				ResponseStatus status;
				if(hiding) {
					status = lvs.hideListing(username, password, listingId, propertyId);
				} else {
					status = lvs.unhideListing(username, password, listingId, propertyId);
				}
				// Success requires the status to equal "success"; a null or other status becomes
				// an exception carrying the error text, or the message when the error is null.
				if(status.getStatus()!=null && status.getStatus().equals("success")) {
					return null;
				} else {
					Logger.error("Error adding hidden property: #"+propertyId);
					return new Exception(status.getError() == null ? status.getMessage() : status.getError());
				}
			} catch(Exception e) {
				Logger.error("Exception adding hidden property: #"+propertyId, e);
				e.printStackTrace();
				return e;
			}
		}
		
		public boolean isHiding() {
			return hiding;
		}
	
		@Override
	    public void onPostExecute(Exception result) {
			if(result!=null) {
				// rollback change
				if(hiding) {
					unmarkHidden(propertyId);
				} else {
					markHidden(propertyId);
				}
				notifyFailure(result, propertyId);
			} else {
				// The event reports whether the id is hidden at the moment the call completes.
				notifySuccess(new HiddenEvent(listingId, propertyId, isHidden(propertyId)));
			}
			// With the reference cleared, the same listing and property can be requested again.
			task=null;
		}
	
		@Override
	    public void onPreExecute() {
			// optimistically update local state
			if(hiding) {
				markHidden(propertyId);
			} else {
				unmarkHidden(propertyId);
			}
		}
	}
	
	/**
	 * Without a session nothing changes and false is returned; otherwise the result is the id's
	 * current hidden state.
	 */
	public boolean hideListing(int listingId, String propertyId) {
		if (!SessionHelper.isLoggedIn()) {
			return false;
		}

		// Both the listing id and the property id must equal the running task's for the request to
		// be refused; any other pair starts its own task.
		boolean existingUpdate = task!=null && listingId==task.listingId && propertyId.equals(task.propertyId); 
		if(!existingUpdate) {
			// mark update right away for optimistic updates
			markHidden(propertyId);
			task = new HiddenUpdateTask(listingId, propertyId, true);
			task.execute();

		} else {
			// already updating, can't add to hidden listings again
			String msg = new StringBuilder()
				.append(task.isHiding() ? "Adding to" : "Removing from")
				.append(" hidden listings already!").toString();
			notifyFailure(new AldeVexException(msg), propertyId);
		}
		return isHidden(propertyId);
	}
	

	/**
	 * Un-hide listing
	 * 
	 * @param listingId Property listing id
	 * @param propertyId Property Id; required so we know which property to remove
	 */
	public boolean unhideListing(int listingId, String propertyId) {
		if(!SessionHelper.isLoggedIn()) {
			return false;
		}
		
		boolean existingUpdate = task!=null && listingId==task.listingId && propertyId.equals(task.propertyId); 
		if(!existingUpdate) {
			// mark update right away for optimistic updates
			unmarkHidden(propertyId);
			task = new HiddenUpdateTask(listingId, propertyId, false);
			task.execute();

		} else {
			// already updating this listing
			String msg = new StringBuilder()
				.append(task.isHiding() ? "Adding to" : "Removing from")
				.append(" hidden listings already!").toString();
			notifyFailure(new AldeVexException(msg), propertyId);
		}
		// True is returned both when a task starts and when a duplicate is refused; false comes
		// only from the session check.
		return true;
	}
	
	/**
	 * Check if user has this listing hidden
	 */
	synchronized public boolean isHidden(String propertyId) {
		return hiddenIds.contains(propertyId);
	}
	
	synchronized public void markHidden(String propertyId) {
		hiddenIds.add(propertyId);
	}
	
	synchronized private void unmarkHidden(String propertyId) {
		hiddenIds.remove(propertyId);
	}
	
	/**
	 * Load hidden listings for user session
	 */
	synchronized public void setHidden(List<HomeAnnotation> list) {
		hiddenIds.clear();
		// Each annotation's getClusterMembers must be non-null. A cluster with members adds only
		// the members' ids, e.g. two members give two ids and the cluster's own id is left out.
		for(HomeAnnotation anno : list) {
			List<HomeAnnotation> children = anno.getClusterMembers();
			if(!children.isEmpty()) {
				for(HomeAnnotation child : children) {
					hiddenIds.add(child.getMls());
				}
			} else {
				hiddenIds.add(anno.getMls());
			}
		}
	}
	
	/**
	 * Clear hidden listings
	 */
	synchronized public void clear() {
		hiddenIds.clear();
	}

	
	protected void notifyFailure(Exception error, String propertyId) {
		// The count is taken once up front. Every listener call is guarded so one exception does
		// not skip the others, and the toast is shown afterwards regardless.
		int size = listeners != null ? listeners.size()  : 0;
		for(int i=0;i<size;i++) {
			WeakReference<HiddenListingListener> ref = listeners.elementAt(i);
			if(ref.get() != null) {
				HiddenListingListener listener = ref.get();
				try {
					listener.onHideFailed(error, propertyId);
				} catch (Throwable e) {
					Logger.warn("Error notifying hidden listener of failure", e);
				}
			}
		}
		showError(error, propertyId);
	}
	
	/**
	 * A null message falls back to a generic resource string, and a duplicate-request message is
	 * shown unchanged. Any other message is replaced according to the state after rollback: a
	 * failed hide leaves the id absent and shows the adding error, while a failed unhide restores
	 * it and shows the removing error. A SocketTimeoutException with a message gets the timeout
	 * text instead.
	 */
	private void showError(Exception error, String propertyId) {
		String content = error.getMessage();
		Resources res = BaseApplication.getAppResources();
		if (content == null) {
			
			content = res.getString(R.string.error_hidden_listing_generic_message);
			
		} else if(!content.contains(" hidden listings already!")) {
			if(isHidden(propertyId)) {
				content = res.getString(R.string.error_removing_hidden_listing);
			} else {
				content = res.getString(R.string.error_adding_hidden_listing);
			}
			
			if(error instanceof SocketTimeoutException) {
				content = "The server took too long to respond, it may be down. Please try again later.";
			}
		}
		Toast.makeText(BaseApplication.getInstance(), content, Toast.LENGTH_LONG).show();
	}
	
	protected void notifySuccess(HiddenEvent event) {
		int size = listeners != null ? listeners.size()  : 0;
		for(int i=0;i<size;i++) {
			WeakReference<HiddenListingListener> ref = listeners.elementAt(i);
			if(ref.get() != null) {
				HiddenListingListener listener = ref.get();
				try {
					listener.onHideChanged(event);
				} catch (Throwable e) {
					Logger.warn("Error notifying hidden listener of success", e);
				}
			}
		}
	}
	
	/**
	 * Skips registration when the same object, by identity, is already present.
	 */
	public void addListener(HiddenListingListener listener) {
		// weak references only compare by identity, so compare their referents
		for(WeakReference<HiddenListingListener> existing : listeners) {
			if(existing.get() == listener) {
				return;
			}
		}
		listeners.add(new WeakReference<HiddenListingListener>(listener));
	}
	
	/**
	 * Removes the first entry referring to this object and stops, so the loop never continues over
	 * the just-modified Vector.
	 */
	public void removeListener(HiddenListingListener listener) {
		for(WeakReference<HiddenListingListener> existing : listeners) {
			if(existing.get() == listener) {
				listeners.remove(existing);
				break;
			}
		}
	}
	
}
