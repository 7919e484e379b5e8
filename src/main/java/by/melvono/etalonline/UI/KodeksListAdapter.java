/*
 * Binds a list of Kodeks objects to card rows in a RecyclerView and reports taps back through a
 * KodeksListCallback as adapter positions. The adapter keeps the list it was given rather than a
 * copy. Each bind sets the text and visibility of the description, the saved marker and the status
 * markers, so a recycled card never keeps what its previous row showed.
 */
package by.melvono.etalonline.UI;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import by.melvono.etalonline.Database.Kodeks;
import by.melvono.etalonline.R;

import java.util.ArrayList;

public class KodeksListAdapter extends RecyclerView.Adapter<KodeksListAdapter.ViewHolder> {


        /**
         * Holds the row's views, looked up once per inflated card, and the callback that its click
         * listener forwards to.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tTitle;
            private TextView tActive;
            private TextView tDate;
            private TextView tDescr;
            private ImageView imgSaved;
            private ImageView imgUpdate;
            private RelativeLayout itemLayout;
            private final KodeksListCallback kcallback;

            public ViewHolder(View v, KodeksListCallback callback) {
                super(v);
                kcallback = callback;
                tTitle = v.findViewById(R.id.fkl_itemlayout_documenttitle);
                tActive = v.findViewById(R.id.fkl_document_active);
                tDescr = v.findViewById(R.id.fkl_itemlayout_act_descr);
                imgSaved = v.findViewById(R.id.fkl_image_saved);
                imgUpdate = v.findViewById(R.id.fkl_image_update_avaible);
                itemLayout = v.findViewById(R.id.fkl_itemlayout_layout);
                tDate = v.findViewById(R.id.fkl_document_date);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition() can be NO_POSITION (-1) while a row is being
                        // removed or rebound; such a tap is dropped.
                        if (getAdapterPosition() != RecyclerView.NO_POSITION)
                            kcallback.onKodeksClick(getAdapterPosition());
                    }
                });

            }
        }

    private ArrayList<Kodeks> array;
    private KodeksListCallback callback;

    /**
     * Stores the list reference; getItemCount and onBindViewHolder read it directly, so changes to
     * that list appear only after a notify call.
     */
    public KodeksListAdapter(ArrayList<Kodeks> arrayKodeks, KodeksListCallback kcallback) {
        array = arrayKodeks;
        callback = kcallback;
    }

    @Override
    public KodeksListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast assumes the root of fkl_item_cardlayout is a CardView; each new holder gets the
        // same callback.
        CardView itemLayout = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fkl_item_cardlayout, parent, false);
        return new ViewHolder(itemLayout, callback);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Kodeks kodeks = array.get(position);
        holder.tTitle.setText(kodeks.getTitle());

        // A null description hides the line with GONE rather than INVISIBLE, so the card shrinks;
        // the text is cleared as well.
        if (kodeks.getActDescr() != null) {
            holder.tDescr.setText(kodeks.getActDescr());
            holder.tDescr.setVisibility(View.VISIBLE);
        } else {
            holder.tDescr.setText("");
            holder.tDescr.setVisibility(View.GONE);
        }

        // dateSaved serves as the saved marker: null hides both the floppy icon and the date,
        // while a value shows the blue icon next to that date.
        if (kodeks.getDateSaved() == null) {
            holder.imgSaved.setImageResource(R.drawable.fsr_floppy_gray);
            holder.imgSaved.setVisibility(View.GONE);
            holder.tDate.setVisibility(View.GONE);
        } else {
            holder.imgSaved.setImageResource(R.drawable.fsr_floppy_blue);
            holder.imgSaved.setVisibility(View.VISIBLE);
            holder.tDate.setVisibility(View.VISIBLE);
            holder.tDate.setText(kodeks.getDateSaved());
        }

        // Status picks the background and which marker shows: Active shows neither, NonActive
        // shows the inactive label, and NeedForUpdate shows the update icon.
        switch (kodeks.getStatus()) {
            case Active:
                holder.itemLayout.setBackgroundResource(R.color.colorWhite);
                holder.tActive.setVisibility(View.GONE);
                holder.imgUpdate.setVisibility(View.GONE);
                break;

            case NonActive:
                holder.itemLayout.setBackgroundResource(R.color.colorStatusNoActive);
                holder.tActive.setVisibility(View.VISIBLE);
                holder.imgUpdate.setVisibility(View.GONE);
                break;

            case NeedForUpdate:
                holder.itemLayout.setBackgroundResource(R.color.colorStatusNeedUpdate);
                holder.tActive.setVisibility(View.GONE);
                holder.imgUpdate.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return array.size();
    }
}
