/*
 * Binds a caller-owned list of TicketItem rows to cards that show ticket number, city and
 * availability, and reports taps on a card or its delete icon through one listener. The adapter
 * keeps the list reference it was given, so removeItem changes the caller's list too, and getItem
 * reads the positions the listener receives. ViewHolder wires both clickable views once, when a
 * holder is created; onBindViewHolder only resets the three texts when a holder is reused.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.fennobex.paytix.R;

import java.util.ArrayList;

import models.TicketItem;

/**
 * Shows the queued tickets as cards. A tap on a card or on its delete cross goes to the
 * OnItemClickListener with the view tapped and the card's position.
 */
public class TicketListAdapter extends RecyclerView.Adapter<TicketListAdapter.ViewHolder> {

    /**
     * Gets the tapped view, either the card or the delete image, so one callback can tell the two
     * actions apart by view id.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Activity activity;
    private final ArrayList<TicketItem> tickets;
    /**
     * Set after construction; a tap goes to whichever listener is current when the tap happens.
     */
    private OnItemClickListener listener;

    public TicketListAdapter(Activity activity, ArrayList<TicketItem> tickets) {
        this.activity = activity;
        this.tickets = tickets;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public TicketItem getItem(int position) {
        return tickets.get(position);
    }

    /**
     * Removes the ticket and redraws the list, so its card leaves at once.
     */
    public void removeItem(TicketItem item) {
        // List.remove(Object) drops only the first element equal to item, and TicketItem does not
        // override equals, so only that same instance is removed.
        tickets.remove(item);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_ticket_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TicketItem item = tickets.get(position);
        holder.ticketNumberText.setText(item.getTicketNumber());
        holder.cityText.setText(item.getCityName());
        holder.availabilityText.setText(item.getAvailability());
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView cardView;
        TextView ticketNumberText;
        TextView cityText;
        TextView availabilityText;
        ImageView deleteImage;

        ViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardViewTicketItem);
            ticketNumberText = itemView.findViewById(R.id.textViewTicketNumber_Item);
            cityText = itemView.findViewById(R.id.textViewCity_Item);
            availabilityText = itemView.findViewById(R.id.textViewAvailability_Item);
            deleteImage = itemView.findViewById(R.id.imageViewDelete);
            cardView.setOnClickListener(this);
            deleteImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time rather than captured at bind time, so it stays
            // correct after items above it were removed.
            listener.onItemClick(view, getBindingAdapterPosition());
        }
    }
}
