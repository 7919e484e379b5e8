/*
 * Binds a list of search or linked-act results to card views and sends taps on them to the view
 * model. Each bind fills the number, the title, an optional description, the not-in-force marking
 * and the card control, and resets all of them because rows are recycled. The holder reads the
 * adapter's list at tap time: a row tap calls getDocTextFromServer and the card control calls
 * getCard.
 */
package by.melvono.etalonline.UI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import by.melvono.etalonline.DataClasses.DocInSearchResults;
import by.melvono.etalonline.R;
import by.melvono.etalonline.ViewModelEtalon;

import java.util.ArrayList;

/**
 * Binds search results (and info-link results) to cards; a tap opens the document from the
 * server, the card control asks for the document's card.
 */
public class SearchResultsListAdapter extends RecyclerView.Adapter<SearchResultsListAdapter.SRViewHolder> {

    /**
     * The same list object passed in is read by position during binding and in both click
     * handlers, and getItemCount reports its size.
     */
    private ArrayList<DocInSearchResults> array;
    private ViewModelEtalon viewModel;
    private Context context;

    public SearchResultsListAdapter(ArrayList<DocInSearchResults> array, ViewModelEtalon viewModel, Context context) {
        this.array = array;
        this.viewModel = viewModel;
        this.context = context;
    }

    @NonNull
    @Override
    public SRViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cast holds only while the root of fsr_item_cardlayout is a CardView; attachToRoot is
        // false because RecyclerView attaches the view itself.
        CardView view = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fsr_item_cardlayout, parent, false);

        return new SRViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SRViewHolder holder, int position) {

        DocInSearchResults doc = array.get(position);

        holder.tNumber.setText(String.valueOf(doc.getNumberInList()));
        holder.tTitle.setText(doc.getTitle());

        // A recycled row still shows its last document's description, so both branches set the
        // text and the visibility; otherwise a row without a description could show someone
        // else's.
        if (doc.getActDescr() != null) {
            holder.tActDesc.setVisibility(View.VISIBLE);
            holder.tActDesc.setText(doc.getActDescr());
        }
        else {
            holder.tActDesc.setText("");
            holder.tActDesc.setVisibility(View.GONE);
        }

        // The flags are boxed and may be null; only an explicit "not in force" greys the row and
        // only an explicit "has a card" shows the card control.
        if (Boolean.FALSE.equals(doc.isActive())) {
            holder.itemLayout.setBackgroundResource(R.color.colorStatusNoActive);
            holder.tStatusActive.setVisibility(View.VISIBLE);
        }
        else {
            // The white background is set again here because a recycled row may still carry the
            // grey of an earlier row that was not in force.
            holder.itemLayout.setBackgroundResource(R.color.colorWhite);
            holder.tStatusActive.setVisibility(View.GONE);
        }

        holder.tCard.setVisibility(Boolean.TRUE.equals(doc.wantShowCard()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return array.size();
    }

    public class SRViewHolder extends RecyclerView.ViewHolder {

        private TextView tNumber;
        private TextView tTitle;
        private TextView tActDesc;
        private TextView tStatusActive;
        private TextView tCard;
        private RelativeLayout itemLayout;

        /**
         * Listeners are attached once per holder, not on each bind, so they look up the row's
         * current position when tapped instead of capturing a document.
         */
        private SRViewHolder(View itemView) {
            super(itemView);

            tNumber = itemView.findViewById(R.id.fsr_itemlayout_number);
            tTitle = itemView.findViewById(R.id.fsr_itemlayout_documenttitle);
            tActDesc = itemView.findViewById(R.id.fsr_itemlayout_act_descr);
            tStatusActive = itemView.findViewById(R.id.fsr_itemlayout_document_active);
            tCard = itemView.findViewById(R.id.fsr_itemlayout_card);
            itemLayout = itemView.findViewById(R.id.fsr_itemlayout_layout);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is NO_POSITION while the row is being removed or before the
                    // next layout; array.get(-1) would throw.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    DocInSearchResults doc = array.get(getAdapterPosition());
                    // A result names no edition, so the current one (null) is asked for; its
                    // status goes on to the history row and a saved copy.
                    viewModel.getDocTextFromServer(doc.getRegNumber(), null, doc.getTitle(),
                            !Boolean.FALSE.equals(doc.isActive()), doc.getActDescr());
                }
            });

            tCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same guard as the row tap: a tap during removal or relayout is ignored.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        viewModel.getCard(array.get(getAdapterPosition()).getRegNumber());
                }
            });
        }
    }
}
