/*
 * Supplies the rows of a list of document revisions, inflating one RelativeLayout per row and
 * colouring it from the revision's state and edition text. getCount reads the held list's size, so
 * the ArrayAdapter's own item store, left empty by the constructor, plays no part. getView picks a
 * colour in a fixed order where the first match wins: lost force (red), coming into force (green),
 * "original" state (black), anything else (black on a white background). The two summary editions
 * then get larger black text.
 */
package by.melvono.etalonline.UI;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.melvono.etalonline.DataClasses.RevisionDocument;
import by.melvono.etalonline.R;

import java.util.ArrayList;

public class FragmentContentDocumentRevisionsAdapter extends ArrayAdapter {

    Context context;

    ArrayList<RevisionDocument> revisionsArray;

    public FragmentContentDocumentRevisionsAdapter(Context context, ArrayList<RevisionDocument> revisionsArray) {
        // The layout id passed here goes unused, because getView inflates its own row layout.
        super(context, android.R.layout.simple_list_item_1);

        this.context = context;

        this.revisionsArray = revisionsArray;
    }

    @Override
    public int getCount() {
        return revisionsArray.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout itemView;

        // A recycled row keeps the text colour, visibility and size set for an earlier position,
        // so every path below sets all three again.
        if (convertView != null) {
            itemView = (RelativeLayout) convertView;
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            // With a null parent and attachToRoot false, inflate returns the layout's root itself,
            // which must be a RelativeLayout for this cast.
            itemView = (RelativeLayout) inflater.inflate(R.layout.fcd_listitem_revisions, null, false);
        }

        TextView tItemValue = itemView.findViewById(R.id.fcd_item_revisions_value);
        TextView tItemEdition = itemView.findViewById(R.id.fcd_item_revisions_edition);

        // createFromAsset throws if this font file is missing from the app's assets.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "times_new_roman.ttf");

        tItemValue.setTypeface(tf, Typeface.BOLD);
        tItemEdition.setTypeface(tf, Typeface.NORMAL);

        RevisionDocument revisionDocument = revisionsArray.get(position);

        // State "notAction" in any case, or an edition containing "утратил силу с" (lost force
        // from), makes the row red. This test runs first, so such a revision stays red even if its
        // edition also contains a coming-into-force phrase.
        if (revisionDocument.getState().equalsIgnoreCase("notAction")
                || revisionDocument.getEdition().toLowerCase().contains("утратил силу с") ) {

            tItemValue.setTextColor(context.getResources().getColor(R.color.colorRed));
            tItemEdition.setTextColor(context.getResources().getColor(R.color.colorRed));
        }
        else if (revisionDocument.getEdition().toLowerCase().contains("вступает в силу") ||
                revisionDocument.getEdition().toLowerCase().contains("\u0441\u0442\u0443\u043f\u0430\u0435 y \u0441")) {

            tItemValue.setTextColor(context.getResources().getColor(R.color.colorGreen));
            tItemEdition.setTextColor(context.getResources().getColor(R.color.colorGreen));
        }
        else if (revisionDocument.getState().equalsIgnoreCase("original")) {

            tItemValue.setTextColor(context.getResources().getColor(R.color.colorBlack));
            tItemEdition.setTextColor(context.getResources().getColor(R.color.colorBlack));
        }
        else {

            itemView.setBackgroundResource(R.color.colorWhite);

            tItemValue.setTextColor(context.getResources().getColor(R.color.colorBlack));
            tItemEdition.setTextColor(context.getResources().getColor(R.color.colorBlack));
        }

        // A value of "original" or "full" in any case hides the value line; any other value is
        // shown as it stands.
        if (revisionDocument.getValue().equalsIgnoreCase("original") ||
                revisionDocument.getValue().equalsIgnoreCase("full")) {
            tItemValue.setVisibility(View.GONE);
        }
        else {
            tItemValue.setVisibility(View.VISIBLE);
            tItemValue.setText(revisionDocument.getValue());
        }
        tItemEdition.setText(revisionDocument.getEdition());

        // Runs after the colour choice, so these two summary entries ("Со всей историей",
        // "Исходный текст") turn black at 22 sp even when an earlier branch coloured them red or
        // green.
        if (revisionDocument.getEdition().equalsIgnoreCase("Со всей историей") ||
                revisionDocument.getEdition().equalsIgnoreCase("Исходный текст") ) {

            tItemEdition.setTextColor(context.getResources().getColor(R.color.colorBlack));
            tItemEdition.setTextSize(22);
        }
        else {

            tItemEdition.setTextSize(18);
        }

        return itemView;
    }
}
