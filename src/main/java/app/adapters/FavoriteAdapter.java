package app.adapters;

import android.content.Context;
import android.view.View;

import app.brand.BrandConfig;
import events.EventBus;
import events.MlsChangedEvent;
import app.listings.FavoriteEvent;

import com.aldevex.adapters.PropertyRecyclerAdapter;
import com.aldevex.events.AnnotationEvent;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.util.MlsSwitcher;

import java.util.List;

public class FavoriteAdapter extends PropertyRecyclerAdapter {

    public FavoriteAdapter(Context context) {
        // Favorites are listed with the fixed flags false and true passed to
        // PropertyRecyclerAdapter.
        super(context, false, true);
    }

    @Override
    public void onFavoriteFailed(Exception ex, String uid) {
        // A failed favorite change redraws the row so it shows its last known state; an unknown
        // uid does nothing.
        final int position = positionOf(uid);
        if (position != -1) {
            notifyItemChanged(position);
        }
    }

    // Overridden to switch the MLS when no favorite belongs to the current one.
    @Override
    public void setAnnotations(List<HomeAnnotation> annotations) {
        // Only with switching enabled and a non-empty list; an empty list never triggers a switch.
        if (BrandConfig.getInstance().getBoolean("mraMlsSwitchingEnabled") && annotations.size() > 0) {
            MlsSwitcher switcher = MlsSwitcher.getInstance();
            final int mlsId = switcher.getCurrentMlsId();

            // Existing MLS contains a favorite.
            boolean containsCurrent = false;
            for (HomeAnnotation a : annotations) {
                if (a.getMlsId() == mlsId) {
                    containsCurrent = true;
                    break;
                }
            }

            // Switch the MLS if existing data isn't valid.
            if (!containsCurrent) {
                int otherId = switcher.findBestMlsIdFor(annotations);
                // A result of 0 means no MLS to switch to, so no event is posted.
                if (otherId != 0) {
                    EventBus.post(new MlsChangedEvent(otherId));
                }
            }
        }
        // Use non-overriden one.
        super.setAnnotations(annotations);
    }

    @Override
    protected void postSelectedEvent(HomeAnnotation a, int i) {
        EventBus.post(new AnnotationEvent(AnnotationEvent.Type.SelectedFavorite, a, i));
    }

    public void showCachedAnnotations() {
        // Shows the annotations already held again without loading new ones.
        super.setAnnotations(this.displayedAnnotations);
    }

    /**
     * Overridden to remove the item from the list when it was a favorite.
     *
     * @param v View associated with the favorite click.
     * @param position Index of the associated annotation.
     */
    @Override
    public void onFavoriteClick(View v, int position) {
        final HomeAnnotation annotation = getItem(position);
        // Read before super handles the click, because super may change the saved state.
        final boolean isFavorite = savedManager.isFavorite(annotation.getMls());

        super.onFavoriteClick(v, position);

        // Only rows that were favorites before the click disappear; favoriting a row keeps it.
        if (isFavorite) {
            annotations.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public void onFavoriteChanged(FavoriteEvent evt) {
        final int pos = positionOf(evt.getPropertyId());
        // Any favorite event for a listed property removes its row, whatever the new state.
        if (pos > -1) {
            annotations.remove(pos);
            notifyItemRemoved(pos);
        }
    }
}
