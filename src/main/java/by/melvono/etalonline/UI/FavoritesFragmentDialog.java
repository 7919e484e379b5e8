/*
 * Asks, for a favorite flagged NeedForUpdate, whether to update it or to open the copy already
 * stored. The row index travels in the fragment arguments and is read back in onCreateDialog.
 * Either button then looks the document up by that index in the activity-scoped view model's
 * docsInFavorites, at the moment of the click.
 */
package by.melvono.etalonline.UI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import by.melvono.etalonline.Database.DocInFavorites;
import by.melvono.etalonline.R;
import by.melvono.etalonline.ViewModelEtalon;

public class FavoritesFragmentDialog extends DialogFragment {

    /**
     * Index into docsInFavorites at the time the dialog opened; kept in the arguments, so a
     * recreated dialog has it too.
     */
    int position;

    /**
     * The framework re-creates dialog fragments through this empty constructor; the index then
     * comes only from the arguments.
     */
    public FavoritesFragmentDialog() {
    }

    public FavoritesFragmentDialog(int position) {
        this.position=position;
        Bundle args = new Bundle();
        args.putInt("position", position);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        position = getArguments().getInt("position");
        final ViewModelEtalon viewModel = ViewModelProviders.of(getActivity()).get(ViewModelEtalon.class);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.ffavorites_dialog_title)
                .setPositiveButton(R.string.ffavorites_dialog_update, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The index is resolved when the button is pressed, so it must still point
                        // at the document the dialog was opened for.
                        DocInFavorites doc = viewModel.docsInFavorites.getValue().get(position);
                        viewModel.updateOneDoc(doc.getRegNumber(),doc.getRevNumber(),doc.getTextNU(),doc.getDateSaved(),doc.getTitle(),doc.getActDescr());
                    }
                })

                .setNegativeButton(R.string.ffavorites_dialog_open, new DialogInterface.OnClickListener() {
                    // The negative button opens the current stored text, as a normal row tap does.
                    public void onClick(DialogInterface dialog, int id) {
                        String regRev = viewModel.docsInFavorites.getValue().get(position).getRegRev();
                        String regNumber = viewModel.docsInFavorites.getValue().get(position).getRegNumber();
                        String revNumber = viewModel.docsInFavorites.getValue().get(position).getRevNumber();
                        String title = viewModel.docsInFavorites.getValue().get(position).getTitle();
                        String actDescr = viewModel.docsInFavorites.getValue().get(position).getActDescr();
                        viewModel.db_getDocTextFile(regNumber,revNumber,regRev,title,actDescr);

                    }
                });
        return builder.create();
    }

}
