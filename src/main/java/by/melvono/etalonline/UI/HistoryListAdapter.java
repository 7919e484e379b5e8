/*
 * Binds a flat list of ItemInHistory entries to two card layouts, date titles and documents,
 * choosing the layout from each entry's type string. Collapsed documents stay in the list but bind
 * to a zero-size, gone layout, so adapter positions always equal indices in the list. Both holders
 * report taps as those positions through HistoryListCallback. The adapter changes no data itself.
 */
package by.melvono.etalonline.UI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import by.melvono.etalonline.Database.DocInHistory;
import by.melvono.etalonline.R;

import java.util.ArrayList;

public class HistoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ItemInHistory> array;

    /**
     * Returned by getItemViewType and read back in onCreateViewHolder to pick the card layout.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;

    private Context context;

    private HistoryListCallback callBack;

    public HistoryListAdapter(ArrayList<ItemInHistory> array, Context context, HistoryListCallback callBack) {
        this.array = array;
        this.context = context;
        this.callBack = callBack;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Any view type other than TYPE_TITLE gets the document card.
        if (viewType == TYPE_TITLE) {
            CardView cardView = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fh_listtitle_cardlayout, parent, false);

            return new TitleViewHolder(cardView, callBack);
        }

        CardView cardView = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fh_item_cardlayout, parent, false);

        return new ItemViewHolder(cardView, callBack);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemInHistory objectHistory = array.get(position);

        // The holder's type came from getItemViewType for this same position, so the casts below
        // match the entry.
        boolean bItem = holder.getItemViewType() == TYPE_ITEM;

        FrameLayout.LayoutParams layoutParams;

        if (!bItem) {
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            HistoryDocTitle docTitle = (HistoryDocTitle) objectHistory.getItem();

            titleViewHolder.tTitle.setText(docTitle.getTitle());
            // The arrow shows the expansion state that the fragment's callback toggles.
            if (docTitle.isExpanded()) {
                titleViewHolder.tExpandButton.setImageResource(R.drawable.fcd_up);
            } else {
                titleViewHolder.tExpandButton.setImageResource(R.drawable.fcd_down);
            }

        } else {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

             if (!objectHistory.isVisible()) {
                // A zero size makes the row take no space while the entry keeps its position.
                holder.itemView.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
                itemViewHolder.itemLayout.setVisibility(View.GONE);
            } else {
                layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels; they are set again on each bind because the hidden path
                // replaces the params.
                layoutParams.setMargins(25, 5, 15, 5);

                holder.itemView.setLayoutParams(layoutParams);
                itemViewHolder.itemLayout.setVisibility(View.VISIBLE);

                DocInHistory docInHistory = (DocInHistory) objectHistory.getItem();
                itemViewHolder.itemTitle.setText(docInHistory.getTitle());
                itemViewHolder.itemActDesc.setText(docInHistory.getActDescr());

                // Any status other than Active gets a tinted background and shows the status
                // label.
                if (docInHistory.getStatus() == DocInHistory.HistoryStatus.Active) {

                    itemViewHolder.itemLayout.setBackgroundResource(R.color.colorWhite);
                    itemViewHolder.itemStatus.setVisibility(View.GONE);
                } else {

                    itemViewHolder.itemLayout.setBackgroundResource(R.color.colorStatusNoActive);
                    itemViewHolder.itemStatus.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only "title", in any case, makes a title; every other type string binds as a document.
        if (array.get(position).getType().equalsIgnoreCase("title")) {
            return TYPE_TITLE;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        return array.size();
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView tTitle;
        private ImageView tExpandButton;

        private final HistoryListCallback mcallBack;

        private TitleViewHolder(@NonNull View itemView, final HistoryListCallback callBack) {
            super(itemView);

            mcallBack = callBack;

            tTitle = itemView.findViewById(R.id.fh_title);
            tExpandButton = itemView.findViewById(R.id.fh_expand_button);

            // The whole title card takes the tap, not only the arrow image.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition can be NO_POSITION (-1) during layout changes; such a
                    // tap is dropped.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        mcallBack.onExpandButtonClick(getAdapterPosition());
                }
            });
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView itemTitle;
        private TextView itemStatus;
        private TextView itemActDesc;
        private RelativeLayout itemLayout;

        private final HistoryListCallback mcallBack;

        private ItemViewHolder(@NonNull View itemView, final HistoryListCallback callBack) {
            super(itemView);

            mcallBack = callBack;

            itemTitle = itemView.findViewById(R.id.fh_itemlayout_documenttitle);
            itemStatus = itemView.findViewById(R.id.fh_itemlayout_document_active);
            itemActDesc = itemView.findViewById(R.id.fh_itemlayout_act_descr);

            itemLayout = itemView.findViewById(R.id.fh_itemlayout_layout);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // As with titles, a NO_POSITION tap is dropped; otherwise the position lets
                    // the fragment fetch that entry.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        mcallBack.downloadDocument(getAdapterPosition());
                }
            });
        }
    }
}
