/*
 * Binds a list of image URLs to a RecyclerView, one WebImage per row, and reports image taps with
 * the tapped row's current position. The constructor keeps the caller's list itself rather than a
 * copy.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldevex.R;
import com.aldevex.widgets.WebImage;

import java.util.List;

public class WebImageAdapter extends RecyclerView.Adapter<WebImageAdapter.WebImageViewHolder> {

    List<String> imageUrls;
    WebImageClickListener listener;

    public WebImageAdapter(List<String> imageUrls, WebImageClickListener listener) {
        this.imageUrls = imageUrls;
        this.listener = listener;
    }

    @Override
    public WebImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_web_image, parent, false);

        return new WebImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final WebImageViewHolder holder, int position) {
        // A recycled holder is given the row's URL and reloaded on every bind.
        holder.image.setImageUrl(imageUrls.get(position));
        holder.image.reloadImage();

        // A new listener is attached on each bind; it reads holder.getAdapterPosition when tapped
        // rather than capturing position, so the reported index follows later moves.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onImageClicked(holder.image, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    public static class WebImageViewHolder extends RecyclerView.ViewHolder {
        public WebImage image;

        public WebImageViewHolder(View v) {
            super(v);

            image = v.findViewById(R.id.web_image);
            // Each row's image is configured once when the holder is created, not on every bind.
            image.setImageScaleFactor(1.15f);
            image.setImageAspectRatio(1.333); // 1.333 = width / height
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    public interface WebImageClickListener {
        void onImageClicked(WebImage image, int position);
    }
}
