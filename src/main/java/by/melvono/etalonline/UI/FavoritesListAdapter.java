/*
 * Binds each favorite to a card showing the title, an optional act description, the saved date and
 * a background colored by status. Taps on the card, long presses, checkbox taps and update-icon
 * taps go to a RecycleViewCallBack with the row's adapter position. The adapter holds the list,
 * isChecked and isEditMode objects it was given without copying them. The owner therefore changes
 * them in place and calls notifyDataSetChanged. Checkbox visibility follows the first entry of
 * isEditMode.
 */
package by.melvono.etalonline.UI;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import by.melvono.etalonline.Database.DocInFavorites;
import by.melvono.etalonline.R;

import java.util.ArrayList;

public class FavoritesListAdapter extends RecyclerView.Adapter<FavoritesListAdapter.FLViewHolder> {

    private RecycleViewCallBack callBack;
    private ArrayList<DocInFavorites> array;
    private ArrayList<Boolean> isChecked;
    private ArrayList<Boolean> isEditMode;
    private Context context;

    /**
     * array must not be null, since getItemCount reads its size, and isEditMode must hold at least
     * one element for binding.
     */
    public FavoritesListAdapter(ArrayList<DocInFavorites> array, ArrayList<Boolean> isChecked, RecycleViewCallBack callBack, ArrayList<Boolean> isEditMode, Context context) {
        this.array = array;
        this.isChecked=isChecked;
        this.isEditMode=isEditMode;
        this.callBack=callBack;
        this.context=context;
    }

    @NonNull
    @Override
    public FLViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CardView view = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ff_item_cardlayout, parent, false);

        return new FLViewHolder(view,callBack);
    }

    @Override
    public void onBindViewHolder(@NonNull FLViewHolder holder, final int position) {

        final DocInFavorites doc=array.get(position);

        holder.tTitle.setText(doc.getTitle());

        // A null description hides its line and clears the text, so a recycled card does not keep
        // an earlier row's description.
        if (doc.getActDescr()!=null) {
            holder.tActDesc.setVisibility(View.VISIBLE);
            holder.tActDesc.setText(doc.getActDescr());
        }
        else {
            holder.tActDesc.setText("");
            holder.tActDesc.setVisibility(View.GONE);
        }

        // Shows the saved-label string, a space, then the stored date string.
        holder.tDate.setText(context.getResources().getString(R.string.ffavorites_saved)
                + " " + doc.getDateSaved());

        // Active shows white with no badge or icon; NonActive adds its color and the status badge;
        // NeedForUpdate adds its color and the update icon.
        switch (doc.getStatus()) {
            case Active: {
                holder.tStatusActive.setVisibility(View.GONE);
                holder.itemLayout.setBackgroundResource(R.color.colorWhite);
                holder.imgUpdate.setVisibility(View.GONE);
                break;
            }
            case NonActive:{
                holder.itemLayout.setBackgroundResource(R.color.colorStatusNoActive);
                holder.tStatusActive.setVisibility(View.VISIBLE);
                holder.imgUpdate.setVisibility(View.GONE);
                break;
            }
            case NeedForUpdate:{
                holder.itemLayout.setBackgroundResource(R.color.colorStatusNeedUpdate);
                holder.tStatusActive.setVisibility(View.GONE);
                holder.imgUpdate.setVisibility(View.VISIBLE);
                break;
            }
        }


        // INVISIBLE rather than GONE keeps the box's space, so rows do not shift when edit mode
        // toggles.
        holder.checkBox.setVisibility((isEditMode.get(0)) ? View.VISIBLE : View.INVISIBLE);
        // Before edit mode is first entered isChecked is empty, so the box keeps its previous
        // state; it is hidden then anyway.
        if (isChecked!=null&&isChecked.size()>0) {
            holder.checkBox.setChecked(isChecked.get(position));
        }

    }

    @Override
    public int getItemCount() {
        return array.size();
    }

    /**
     * Looks up the card's views once and wires four listeners that report the current adapter
     * position to the callback.
     */
    public static class FLViewHolder extends RecyclerView.ViewHolder {

        private TextView tTitle;
        private TextView tActDesc;
        private TextView tDate;
        private TextView tStatusActive;
        private CheckBox checkBox;
        private RelativeLayout itemLayout;
        private ImageView imgUpdate;

        private final RecycleViewCallBack mcallBack;

        private FLViewHolder(View itemView, RecycleViewCallBack callBack) {
            super(itemView);
            mcallBack=callBack;

            tTitle = itemView.findViewById(R.id.ff_itemlayout_documenttitle);
            tDate = itemView.findViewById(R.id.ff_itemlayout_documentdate);
            tStatusActive = itemView.findViewById(R.id.ff_itemlayout_document_active);
            tActDesc = itemView.findViewById(R.id.ff_itemlayout_act_descr);
            checkBox = itemView.findViewById(R.id.ff_itemlayout_checkbox);

            final View parent = (View) checkBox.getParent();  // enlarge the checkbox hit area through its parent
            // Posted so it runs after layout, when getHitRect gives real bounds; touches in the
            // grown rectangle on the parent then go to the checkbox.
            parent.post(new Runnable() {
                public void run() {
                    final Rect rect = new Rect();
                    checkBox.getHitRect(rect);
                    rect.top -= 40;    // increase top hit area
                    rect.left -= 50;   // increase left hit area
                    rect.bottom += 50; // increase bottom hit area
                    rect.right += 50;  // increase right hit area
                    parent.setTouchDelegate( new TouchDelegate( rect , checkBox));
                }
            });

            itemLayout=itemView.findViewById(R.id.ff_itemlayout_layout);
            imgUpdate = itemView.findViewById(R.id.ff_image_update);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition can be NO_POSITION (-1) while a change is pending;
                    // such a tap is dropped.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        mcallBack.showDocumentContent(getAdapterPosition());

                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press, so no click follows it.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        mcallBack.onLongItemClick(getAdapterPosition());
                    return true;
                }
            });

            // The box has already toggled when this runs, so isChecked gives the new state.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        mcallBack.onCheckBoxClick(getAdapterPosition(),checkBox.isChecked());
                }
            });

            // The update icon shows only on NeedForUpdate rows; its tap goes to updateDocument.
            imgUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        mcallBack.updateDocument(getAdapterPosition());
                }
            });

        }

    }

}
