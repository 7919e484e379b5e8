/*
 * Dialog that KodeksListFragment opens for an entry that has a saved date, offering a fresh
 * download or opening the copy stored on the phone. Both buttons read viewModel.kodeksToShow, so
 * it must be set before the dialog is shown.
 */
package by.melvono.etalonline.UI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import by.melvono.etalonline.R;
import by.melvono.etalonline.ViewModelEtalon;

public class KodeksFragmentDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final ViewModelEtalon viewModel = ViewModelProviders.of(getActivity()).get(ViewModelEtalon.class);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.fkl_dialog_title)
                .setPositiveButton(R.string.fkl_dialog_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Here saveToFavorites is true, whereas a direct tap on an unsaved entry
                        // sets it false; unlike that path, this one neither calls checkNetwork nor
                        // posts documentTextIsDownloading.
                        viewModel.saveToFavorites = true;
                        viewModel.downloadKodeks(viewModel.kodeksToShow.getTitle(), viewModel.kodeksToShow.getRegNumber());
                    }
                })
                .setNegativeButton(R.string.fkl_dialog_from_phone, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the local copy by passing regNumber, revNumber, regRev, title and
                        // actDescr of kodeksToShow to db_getDocTextFile; no network check is made.
                        viewModel.db_getDocTextFile(viewModel.kodeksToShow.getRegNumber(), viewModel.kodeksToShow.getRevNumber(), viewModel.kodeksToShow.getRegRev(),
                                viewModel.kodeksToShow.getTitle(), viewModel.kodeksToShow.getActDescr());
                    }
                });
        return builder.create();
    }

}
