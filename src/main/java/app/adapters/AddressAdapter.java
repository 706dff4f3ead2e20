/*
 * Shows a list of Android Address results in a RecyclerView, one row per address showing its
 * feature name. Rows are inflated from view_address, and each holder reports taps back to this
 * adapter, which turns the tapped position into its Address and hands it to the
 * AddressSelectListener.
 */
package app.adapters;

import android.content.Context;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.aldevex.R;

import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressViewHolder> implements AddressViewHolder.AddressClickListener {

    /**
     * Held as given, not copied, so getAddresses returns this same list and the row count follows
     * its size.
     */
    private List<Address> addresses;
    private AddressSelectListener listener;
    private LayoutInflater inflater;

    public AddressAdapter(List<Address> addresses, AddressSelectListener listener, Context context) {
        this.addresses = addresses;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    @Override
    public void onItemClick(int position) {
        if (this.listener != null && position != RecyclerView.NO_POSITION) {
            // The position comes straight from the holder; a tap reported as NO_POSITION (-1)
            // during a layout change is ignored.
            this.listener.onAddressSelected(addresses.get(position));
        }
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        Address result = addresses.get(position);
        holder.text.setText(result.getFeatureName());
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.view_address, parent, false);
        return new AddressViewHolder(view, this);
    }

    /**
     * Receives the Address whose row was tapped; when no listener is set, taps are dropped.
     */
    public interface AddressSelectListener {
        void onAddressSelected(Address selected);
    }

}
