/*
 * Shows a list of MraPhoto thumbnails with optional title and description text, and has an editing
 * mode in which a delete icon appears and a long press starts a drag through an ItemTouchHelper.
 * setPhotoOptions decides which text fields show, what placeholder replaces an empty one, and
 * whether deleting and rearranging are allowed; setTouchHelper supplies the helper that drags
 * rows. Moves and removals reported through ItemTouchCallback.ReorderListener change the photo
 * list in place, and removals also trim the snapshot taken by saveBackup. Taps and long presses on
 * a row reach a PhotoActionListener through PhotoViewHolder.
 */
package app.adapters;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.ItemTouchCallback;

import com.aldevex.R;
import com.aldevex.apis.mra.model.MraPhoto;
import com.aldevex.apis.mra.model.PhotoOptions;
import com.aldevex.widgets.WebImage;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link RecyclerView.Adapter} implementation for listing photo thumbnails.
 *
 * @see RecyclerView
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> implements ItemTouchCallback.ReorderListener {

    List<MraPhoto> photos;
    /**
     * Snapshot made by saveBackup and null until then; clearPhotos and onItemRemoved also change
     * it, but onItemMoved does not.
     */
    List<MraPhoto> backupPhotos;
    boolean canDelete;
    boolean canRearrange;
    boolean showTitle;
    boolean showDescription;
    String emptyTitle;
    String emptyDescription;
    /**
     * While true, rows show the delete icon when canDelete is set, and a long press drags the row
     * when canRearrange is set.
     */
    boolean editing;

    androidx.recyclerview.widget.ItemTouchHelper touchHelper;

    PhotoViewHolder.PhotoActionListener listener;

    public PhotoAdapter(PhotoViewHolder.PhotoActionListener listener) {
        this.photos = new ArrayList<>();
        this.listener = listener;
    }

    /**
     * Empties the photo array and resets it's state.
     */
    public void clearPhotos() {
        photos.clear();
        if (backupPhotos != null) {
            backupPhotos.clear();
        }
        notifyDataSetChanged();
    }

    public void saveBackup() {
        // A new list holding the same MraPhoto objects, so later adds, removals and moves on
        // photos do not change it.
        backupPhotos = new ArrayList<>(this.photos);
    }

    public void setEditing(boolean isEditing) {
        this.editing = isEditing;
        // Rebinding every row is what shows or hides the delete icons and swaps the long-press
        // listeners.
        notifyDataSetChanged();
    }

    public void setTouchHelper(androidx.recyclerview.widget.ItemTouchHelper helper) {
        this.touchHelper = helper;
    }

    public void setPhotoOptions(PhotoOptions options) {
        this.canDelete = options.canDelete();
        this.canRearrange = options.canRearrange();
        // A field is shown whenever the options define it, even when its label is empty.
        this.showTitle = (options.getTitleField() != null);
        this.showDescription = (options.getDescField() != null);

        if (options.getTitleField() != null && !android.text.TextUtils.isEmpty(options.getTitleField().getLabel())) {
            // Example: a title field labelled Caption gives the placeholder No caption.
            this.emptyTitle = "No " + options.getTitleField().getLabel().toLowerCase();
        }
        else {
            this.emptyTitle = "No title";
        }

        if (options.getDescField() != null && !android.text.TextUtils.isEmpty(options.getDescField().getLabel())) {
            this.emptyDescription = "No " + options.getDescField().getLabel().toLowerCase();
        }
        else {
            this.emptyDescription = "No description";
        }
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_photo_item, parent, false);

        return new PhotoViewHolder(v, listener);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, int position) {
        MraPhoto photo = photos.get(position);

        if (holder.thumbnail != null) {
            holder.thumbnail.loadImage(photo.getThumbnailUrl());
        }

        if (holder.nameLabel != null) {
            // A null or empty title is replaced by the placeholder before being bolded through
            // Html.fromHtml.
            String t = (TextUtils.isEmpty(photo.getTitle()) ? emptyTitle : photo.getTitle());
            holder.nameLabel.setText(Html.fromHtml("<b>" + t + "</b>"));
            holder.nameLabel.setVisibility((showTitle) ? View.VISIBLE : View.GONE);

            // The color is chosen by comparing text, so a real title equal to the placeholder also
            // shows in the light color.
            final int color = (t.equals(emptyTitle)) ? R.color.default_text_light_color : R.color.default_text_color;
            holder.nameLabel.setTextColor(ContextCompat.getColor(holder.nameLabel.getContext(), color));
        }

        if (holder.descLabel != null) {
            String d = (TextUtils.isEmpty(photo.getDescription()) ? emptyDescription : photo.getDescription());
            holder.descLabel.setText(d);
            holder.descLabel.setVisibility((showDescription) ? View.VISIBLE : View.GONE);

            final int color = (d.equals(emptyDescription)) ? R.color.default_text_light_color : R.color.default_text_color;
            holder.descLabel.setTextColor(ContextCompat.getColor(holder.descLabel.getContext(), color));
        }

        // The long-press drag listener is set only while editing and rearranging are allowed;
        // otherwise the holder's own long-click listener is restored.
        if (touchHelper != null && editing && canRearrange) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    touchHelper.startDrag(holder);
                    // The holder's own long-click listener, which turns editing on, is not called
                    // while editing.
                    return false;
                }
            });
        }
        else {
            // Holders are recycled, so a holder that had the drag listener from an earlier bind
            // gets its own long-click listener back here.
            holder.itemView.setOnLongClickListener(holder);
        }

        if (holder.deleteIcon != null) {
            holder.deleteIcon.setVisibility((editing && canDelete) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Removing first and then inserting at the target index places the photo at toPosition.
        final MraPhoto photo = photos.remove(fromPosition);
        photos.add(toPosition, photo);

        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemRemoved(int position) {
        // Each list is bounds-checked on its own because backupPhotos can differ in size and order
        // from photos.
        if (position < photos.size() && position >= 0) {
            photos.remove(position);
        }

        if (backupPhotos != null && position < backupPhotos.size() && position >= 0) {
            backupPhotos.remove(position);
        }

        notifyItemRemoved(position);
    }

    /**
     * <p>Adds the given list of photos to the backing array.</p>
     *
     * @param newPhotos - A list of photos to be added.
     */
    public void addPhotos(List<MraPhoto> newPhotos) {
        // No change notification is sent here, so the new rows appear only after the caller
        // notifies the adapter.
        photos.addAll(newPhotos);
    }

    /**
     * Get the photo at the given index.
     *
     * @param index - The index of the photo to retrieve.
     * @return MraPhoto the corresponding photo.
     */
    public MraPhoto getPhoto(int index) {
        return photos.get(index);
    }

    /**
     * Implementation of the <code>RecyclerView.ViewHolder</code> class.
     * <p>Exposes the <code>WebImage</code> subview.</p>
     */
    public static class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        WebImage thumbnail;
        TextView nameLabel;
        TextView descLabel;
        View deleteIcon;

        PhotoActionListener listener;

        public PhotoViewHolder(View view, PhotoActionListener listener) {
            super(view);

            this.thumbnail = view.findViewById(R.id.photo_thumbnail);
            this.nameLabel = view.findViewById(R.id.photo_name);
            this.descLabel = view.findViewById(R.id.photo_desc);
            this.deleteIcon = view.findViewById(R.id.photo_delete_icon);

            this.listener = listener;

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            // The delete icon shares this holder's onClick; its id is what separates delete taps
            // from row taps.
            this.deleteIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                final int viewId = view.getId();
                if (viewId == R.id.photo_delete_icon) {
                    listener.onDeleteClicked(view, getAdapterPosition());
                } else {
                    listener.onItemClicked(view, getAdapterPosition());
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (listener != null) {
                listener.onItemLongClicked(view, getAdapterPosition());
            }
            // Returning true consumes the long press even when no listener is set.
            return true;
        }

        /**
         * pos is the adapter position read when the event happens.
         */
        public interface PhotoActionListener {
            void onItemClicked(View v, int pos);
            void onItemLongClicked(View v, int pos);
            void onDeleteClicked(View v, int pos);
        }
    }
}
