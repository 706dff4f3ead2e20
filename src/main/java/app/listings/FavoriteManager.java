/*
 * Keeps the signed-in user's favorite property ids in a local set and syncs each change to a
 * favorites service through a background task. A caller's add or remove changes the set at once.
 * The task then calls the service off the main thread. On failure, onPostExecute reverts the set
 * and tells listeners; on success it sends them a FavoriteEvent. A second request for the same
 * listing and property while its task runs is refused with a failure notice. Listeners are held
 * weakly, so a collected listener simply stops being called.
 */
package app.listings;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.Toast;

import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.FavoriteService;
import com.aldevex.models.ResponseStatus;
import com.aldevex.search.HomeAnnotation;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import logging.Logger;

public final class FavoriteManager {
	/**
	 * Created lazily by getInstance on first call and then shared by every caller.
	 */
	private static FavoriteManager instance;
	/**
	 * Property ids currently shown as favorites; read and written only through the synchronized
	 * methods below.
	 */
	private final HashSet<String> favoriteIds = new HashSet<String>();
	/**
	 * Weak references, so registering here does not keep a listener alive; cleared entries are
	 * skipped when notifying, not pruned.
	 */
	private Vector<WeakReference<FavoriteListener>> listeners = new Vector<WeakReference<FavoriteListener>>();
	/**
	 * The most recently started update, or null once it finishes; used to detect a repeat request
	 * for the same listing and property.
	 */
	FavoriteUpdateTask task;
	
	public static FavoriteManager getInstance() {
		if(instance == null) {
			instance = new FavoriteManager();
		}
		return instance;
	}
	
	class FavoriteUpdateTask extends AsyncTask<Void, Void, Exception> {
		private String propertyId;
		private int listingId;
		private boolean adding;
		
		
		public FavoriteUpdateTask(int listingId, String propertyId, boolean adding) {
			this.propertyId = propertyId;
			this.listingId = listingId;
			this.adding = adding;
		}
		
		@Override
		public Exception doInBackground(Void... params) {
			try {
				SharedPreferences prefs = BaseApplication.getSharedPrefs();
				String username = prefs.getString("username", "");
				String password = prefs.getString("password", "");
				FavoriteService fs = new FavoriteService();
				
				ResponseStatus status;
				if(adding) {
					status = fs.addFavorite(username, password, listingId, propertyId);
				} else {
					status = fs.removeFavorite(username, password, listingId, propertyId);
				}
				// Only a status of exactly "success" counts; anything else, including a null
				// status, is a failure whose message prefers the error text over the general
				// message.
				if(status.getStatus()!=null && status.getStatus().equals("success")) {
					return null;
				} else {
					Logger.error("Error adding favorite property: #"+propertyId);
					return new Exception(status.getError() == null ? status.getMessage() : status.getError());
				}
			} catch(Exception e) {
				Logger.error("Exception adding favorite property: #"+propertyId, e);
				e.printStackTrace();
				return e;
			}
		}
		
		public boolean isAdding() {
			return adding;
		}
	
		@Override
	    public void onPostExecute(Exception result) {
			if(result!=null) {
				// rollback change
				if(adding) {
					unmarkFavorite(propertyId);
				} else {
					markFavorite(propertyId);
				}
				notifyFailure(result, propertyId);
			} else {
				// The event carries the set membership as it stands after the call.
				notifySuccess(new FavoriteEvent(listingId, propertyId, isFavorite(propertyId)));
			}
			// Clearing the reference lets a later request for the same property start a new task.
			task=null;
		}
	
		@Override
	    public void onPreExecute() {
			// optimistically update local state
			if(adding) {
				markFavorite(propertyId);
			} else {
				unmarkFavorite(propertyId);
			}
		}
	}
	
	/**
	 * Returns false with no change when there is no session; otherwise returns whether the id is
	 * now in the set.
	 */
	public boolean addFavorite(int listingId, String propertyId) {
		if(!SessionHelper.isLoggedIn()) {
			return false;
		}

		// A request counts as a repeat only when both listing id and property id match the running
		// task; a different property starts a new task.
		boolean existingUpdate = task!=null && listingId==task.listingId && propertyId.equals(task.propertyId); 
		if(!existingUpdate) {
			// mark update right away for optimistic updates
			markFavorite(propertyId);
			task = new FavoriteUpdateTask(listingId, propertyId, true);
			task.execute();

		} else {
			// already updating, can't add favorite again
			String msg = new StringBuilder()
				.append(task.isAdding() ? "Adding to" : "Removing from")
				.append(" favorites already!").toString();
			notifyFailure(new AldeVexException(msg), propertyId);
		}
		return isFavorite(propertyId);
	}
	

	/**
	 * Remove a favorite
	 * 
	 * @param listingId Property listing id
	 * @param propertyId Property Id; required so we know which property to remove
	 */
	public boolean removeFavorite(int listingId, String propertyId) {
		if(!SessionHelper.isLoggedIn()) {
			return false;
		}
		
		boolean existingUpdate = task!=null && listingId==task.listingId && propertyId.equals(task.propertyId); 
		if(!existingUpdate) {
			// mark update right away for optimistic updates
			unmarkFavorite(propertyId);
			task = new FavoriteUpdateTask(listingId, propertyId, false);
			task.execute();

		} else {
			// already updating this property
			String msg = new StringBuilder()
				.append(task.isAdding() ? "Adding to" : "Removing from")
				.append(" favorites already!").toString();
			notifyFailure(new AldeVexException(msg), propertyId);
		}
		// Returns true whether a new task started or a repeat was refused; only the session check
		// yields false.
		return true;
	}
	
	/**
	 * Check if added to user's favorites
	 */
	synchronized public boolean isFavorite(String propertyId) {
		return favoriteIds.contains(propertyId);
	}
	
	synchronized public void markFavorite(String propertyId) {
		favoriteIds.add(propertyId);
	}
	
	synchronized protected void unmarkFavorite(String propertyId) {
		favoriteIds.remove(propertyId);
	}
	
	/**
	 * Load favorites for user session
	 */
	synchronized public void setFavorites(List<HomeAnnotation> list) {
		favoriteIds.clear();
		// getClusterMembers must return a non-null list. A cluster contributes its members' ids
		// instead of its own, e.g. an annotation with three members adds those three ids.
		for(HomeAnnotation anno : list) {
			List<HomeAnnotation> children = anno.getClusterMembers();
			if(!children.isEmpty()) {
				for(HomeAnnotation child : children) {
					favoriteIds.add(child.getMls());
				}
			} else {
				favoriteIds.add(anno.getMls());
			}
		}
	}
	
	/**
	 * Clear favorites
	 */
	synchronized public void clear() {
		favoriteIds.clear();
	}

	
	protected void notifyFailure(Exception error, String propertyId) {
		// Size is read once before the loop. Each call is wrapped so one throwing listener does
		// not stop the rest, and the toast follows in every case.
		int size = listeners != null ? listeners.size()  : 0;
		for(int i=0;i<size;i++) {
			WeakReference<FavoriteListener> ref = listeners.elementAt(i);
			if(ref.get() != null) {
				FavoriteListener listener = ref.get();
				try {
					listener.onFavoriteFailed(error, propertyId);
				} catch (Throwable e) {
					Logger.warn("Error notifying favorite listener of failure", e);
				}
			}
		}
		showError(error, propertyId);
	}
	
	/**
	 * A null message gives fixed text, and a repeat-request message is shown as is. Otherwise the
	 * text follows membership after rollback: a failed add (id gone) shows the adding error, and a
	 * failed remove (id restored) shows the removing error. A SocketTimeoutException with a
	 * message overrides both.
	 */
	private void showError(Exception error, String propertyId) {
		String content = error.getMessage();
		if (content == null) {
			content = "There was a problem with this listing! Please try later";
			
		} else if(!content.contains(" favorites already!")) {
			Resources res = BaseApplication.getAppResources();
			if(isFavorite(propertyId)) {
				content = res.getString(R.string.error_removing_favorite);
			} else {
				content = res.getString(R.string.error_adding_favorite);
			}
			
			if(error instanceof SocketTimeoutException) {
				content = "The server took too long to respond, it may be down. Please try again later.";
			}
		}
		Toast.makeText(BaseApplication.getInstance(), content, Toast.LENGTH_LONG).show();
	}
	
	protected void notifySuccess(FavoriteEvent event) {
		int size = listeners != null ? listeners.size()  : 0;
		for(int i=0;i<size;i++) {
			WeakReference<FavoriteListener> ref = listeners.elementAt(i);
			if(ref.get() != null) {
				FavoriteListener listener = ref.get();
				try {
					listener.onFavoriteChanged(event);
				} catch (Throwable e) {
					Logger.warn("Error notifying favorite listener of success", e);
				}
			}
		}
	}
	
	/**
	 * Does nothing if the same object, compared by identity, is already registered.
	 */
	public void addListener(FavoriteListener listener) {
		// weak references only compare by identity, so compare their referents
		for(WeakReference<FavoriteListener> existing : listeners) {
			if(existing.get() == listener) {
				return;
			}
		}
		listeners.add(new WeakReference<FavoriteListener>(listener));
	}
	
	/**
	 * Removes the first entry whose referent is this object; breaking right after removal stops
	 * iteration over a list that just changed.
	 */
	public void removeListener(FavoriteListener listener) {
		for(WeakReference<FavoriteListener> existing : listeners) {
			if(existing.get() == listener) {
				listeners.remove(existing);
				break;
			}
		}
	}
}
