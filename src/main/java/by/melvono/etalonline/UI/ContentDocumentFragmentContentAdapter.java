/*
 * Builds the rows of a document's table of contents. Each row gets a title from contentsArray and
 * a highlight flag from highlightArray at the same position. Headings are drawn uppercase and
 * bold, other entries in normal style. Rows are recycled through convertView, so every visual
 * property is set on each call.
 */
package by.melvono.etalonline.UI;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import by.melvono.etalonline.DataClasses.ContentDocument;
import by.melvono.etalonline.R;

import java.util.ArrayList;

public class ContentDocumentFragmentContentAdapter extends ArrayAdapter{

    private ArrayList<ContentDocument> contentsArray;
    private ArrayList<Boolean> highlightArray;
    private Context context;

    public ContentDocumentFragmentContentAdapter(Context context, ArrayList<ContentDocument> contentsArray, ArrayList<Boolean> highlightArray){
        // No item list is passed to the superclass, so the rows come only from the two lists
        // below.
        super(context, android.R.layout.simple_list_item_1);
        this.contentsArray = contentsArray;
        this.highlightArray = highlightArray;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The row count comes from contentsArray, so highlightArray must have at least as many
        // entries.
        return contentsArray.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        String title =  contentsArray.get(position).getTitle();
        RelativeLayout relativeLayout;
        // A recycled row may still carry the background and typeface of a different entry. Both
        // branches below overwrite them.
        if(convertView != null){
            relativeLayout = (RelativeLayout) convertView;
        } else{
            LayoutInflater inflater = LayoutInflater.from(context);
            relativeLayout = (RelativeLayout) inflater.inflate(R.layout.fcd_listitem_content, null, false);
        }
        TextView titleContent = relativeLayout.findViewById(R.id.fcd_item_content_text);

        titleContent.setText(title);
        // Titles containing "sup" are parsed as HTML so that superscript markup renders instead of
        // appearing as text.
        if (title.contains("sup")) {
            titleContent.setText(Html.fromHtml(title));
        }
        if (highlightArray.get(position)) {
            relativeLayout.setBackgroundResource(R.color.colorHighlight);
        } else {
            relativeLayout.setBackgroundResource(R.color.colorWhite);
        }

        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "times_new_roman.ttf");


        // Lowercased only for the keyword test. The displayed text comes from the TextView. A
        // title containing one of the listed heading words is shown uppercase, bold and with ems
        // set to 2. Any other title uses normal style and ems set to 1.
        title = title.toLowerCase();
        if (title.contains("раздел ") || title.contains("глава") || title.contains("раздзел ")) {
            titleContent.setText(titleContent.getText().toString().toUpperCase());
            titleContent.setTypeface(typeface, Typeface.BOLD);
            titleContent.setEms(2);
        } else {
            titleContent.setTypeface(typeface, Typeface.NORMAL);
            titleContent.setEms(1);
        }


        return relativeLayout;
    }
}
