/*
 * Shows the details of the single document stored in the shared view model's cardToShow, with the
 * app toolbar hidden while it is visible. onViewCreated binds the views and fills them once. Each
 * optional field and its label are hidden when the value is missing or too short. The close button
 * pops the navigation back stack, and onStop makes the toolbar visible again.
 */
package by.melvono.etalonline.UI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import by.melvono.etalonline.MainActivity;
import by.melvono.etalonline.R;
import by.melvono.etalonline.ViewModelEtalon;

public class CardFragment extends Fragment {
    //views
    private TextView titleLabel;
    private TextView titleValue;
    private TextView typeLabel;
    private TextView typeValue;
    private TextView numNRLabel;
    private TextView numNRValue;
    private TextView dateAddLabel;
    private TextView dateAddValue;
    private TextView dateActiveLabel;
    private TextView dateActiveValue;
    private TextView infoBeginActiveLabel;
    private TextView infoBeginActiveValue;
    private TextView publishersLabel;
    private TextView publishersValue;
    private ImageView btnCloseCard;

    private ViewModelEtalon viewModel;
    private NavController navController;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_card, container, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        MainActivity.toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hidden because this screen uses its own close button in place of the toolbar.
        MainActivity.toolbar.setVisibility(View.GONE);

        // Scoped to the activity, so it is the same instance that holds cardToShow. cardToShow
        // must already contain a value before navigating here, because getValue() is dereferenced
        // without a null check.
        viewModel = ViewModelProviders.of(getActivity()).get(ViewModelEtalon.class);
        navController = Navigation.findNavController(view);

        // Views are looked up through the activity. This only works once this fragment's layout is
        // attached to the activity's hierarchy, which is the case by onViewCreated.
        titleLabel = getActivity().findViewById(R.id.fcard_titleLabel);
        titleValue =  getActivity().findViewById(R.id.fcard_titleValue);
        typeLabel = getActivity().findViewById(R.id.fcard_typeLabel);
        typeValue = getActivity().findViewById(R.id.fcard_typeValue);
        numNRLabel = getActivity().findViewById(R.id.fcard_numNRLabel);
        numNRValue = getActivity().findViewById(R.id.fcard_numNRValue);
        dateAddLabel = getActivity().findViewById(R.id.fcard_dateAddLabel);
        dateAddValue = getActivity().findViewById(R.id.fcard_dateAddValue);
        dateActiveLabel = getActivity().findViewById(R.id.fcard_dateActiveLabel);
        dateActiveValue = getActivity().findViewById(R.id.fcard_dateActiveValue);
        infoBeginActiveLabel = getActivity().findViewById(R.id.fcard_infoBeginActiveLabel);
        infoBeginActiveValue = getActivity().findViewById(R.id.fcard_infoBeginActiveValue);
        publishersLabel = getActivity().findViewById(R.id.fcard_publishersLabel);
        publishersValue = getActivity().findViewById(R.id.fcard_publishersValue);
        btnCloseCard = getActivity().findViewById(R.id.fcard_close_false_toolbar);

        btnCloseCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through popBackStack triggers onStop, which shows the toolbar again.
                navController.popBackStack();
            }
        });

        // The title is always shown. Only the fields below are optional.
        titleValue.setText(viewModel.cardToShow.getValue().getAktname());

        // A field is shown only when it is non-null and longer than two characters. Values such as
        // "", "-" or "00" hide both the label and the value.
        if(viewModel.cardToShow.getValue().getVid() != null && viewModel.cardToShow.getValue().getVid().length() > 2){
            typeLabel.setVisibility(View.VISIBLE);
            typeValue.setVisibility(View.VISIBLE);
            typeValue.setText(viewModel.cardToShow.getValue().getVid());
        } else {
            typeLabel.setVisibility(View.GONE);
            typeValue.setVisibility(View.GONE);
        }
        if(viewModel.cardToShow.getValue().getRegNumNR() != null && viewModel.cardToShow.getValue().getRegNumNR().length() > 2){
            numNRLabel.setVisibility(View.VISIBLE);
            numNRValue.setVisibility(View.VISIBLE);
            numNRValue.setText(viewModel.cardToShow.getValue().getRegNumNR());
        } else {
            numNRLabel.setVisibility(View.GONE);
            numNRValue.setVisibility(View.GONE);
        }
        if(viewModel.cardToShow.getValue().getDateAdd() != null && viewModel.cardToShow.getValue().getDateAdd().length() > 2){
            dateAddLabel.setVisibility(View.VISIBLE);
            dateAddValue.setVisibility(View.VISIBLE);
            dateAddValue.setText(viewModel.cardToShow.getValue().getDateAdd());
        } else {
            dateAddValue.setVisibility(View.GONE);
            dateAddLabel.setVisibility(View.GONE);
        }
        if(viewModel.cardToShow.getValue().getDateActive() != null && viewModel.cardToShow.getValue().getDateActive().length() > 2){
            dateActiveLabel.setVisibility(View.VISIBLE);
            dateActiveValue.setVisibility(View.VISIBLE);
            dateActiveValue.setText(viewModel.cardToShow.getValue().getDateActive());
        } else {
            dateActiveLabel.setVisibility(View.GONE);
            dateActiveValue.setVisibility(View.GONE);
        }
        if(viewModel.cardToShow.getValue().getInfoBeginActive() != null && viewModel.cardToShow.getValue().getInfoBeginActive().length() > 2){
            infoBeginActiveLabel.setVisibility(View.VISIBLE);
            infoBeginActiveValue.setVisibility(View.VISIBLE);
            infoBeginActiveValue.setText(viewModel.cardToShow.getValue().getInfoBeginActive());
        } else {
            infoBeginActiveLabel.setVisibility(View.GONE);
            infoBeginActiveValue.setVisibility(View.GONE);
        }
        // getPublishers() must not return null, because size() is called on it directly. An empty
        // list hides the publishers section.
        if(viewModel.cardToShow.getValue().getPublishers().size() > 0){
            publishersLabel.setVisibility(View.VISIBLE);
            publishersValue.setVisibility(View.VISIBLE);
            // Cleared first because the lines below use append, which adds to the existing text.
            publishersValue.setText("");
            // Every publisher except the last is followed by ";" and a blank line. The last one is
            // appended bare. For ["A","B","C"] the text becomes "A;\n\nB;\n\nC". With one
            // publisher the loop does not run and the text is just "A".
            for(int i = 0, count = viewModel.cardToShow.getValue().getPublishers().size() - 1; i < (count); i++){
                publishersValue.append(viewModel.cardToShow.getValue().getPublishers().get(i) + ";" + "\n\n");
            }
            publishersValue.append(viewModel.cardToShow.getValue().getPublishers().get(viewModel.cardToShow.getValue().getPublishers().size() - 1));
        } else{
            publishersLabel.setVisibility(View.GONE);
            publishersValue.setVisibility(View.GONE);
        }
    }
}
