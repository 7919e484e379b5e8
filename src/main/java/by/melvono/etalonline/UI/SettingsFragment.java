package by.melvono.etalonline.UI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import by.melvono.etalonline.DataClasses.SettingsHolder;
import by.melvono.etalonline.R;
import by.melvono.etalonline.ViewModelEtalon;

/**
 * Edits the one setting the program has, the number of rows history keeps.
 */
public class SettingsFragment extends Fragment {

    private ViewModelEtalon viewModel;
    private EditText tMaxHistorySize;
    private Button btnSave;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so the size set here is the one every other screen uses.
        viewModel = ViewModelProviders.of(getActivity()).get(ViewModelEtalon.class);
        // These ids are found through the activity, so they must be unique in its whole layout.
        tMaxHistorySize = getActivity().findViewById(R.id.fset_max_history_size);
        btnSave = getActivity().findViewById(R.id.fset_btn_save);

        // The view model read this from "etalon_ini" at start; with nothing saved it is the
        // SettingsHolder default.
        tMaxHistorySize.setText(String.valueOf(SettingsHolder.maxHistorySize));

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field takes at most four digits, so it is either empty or a number; empty or
                // zero keeps the setting as it was.
                String text = tMaxHistorySize.getText().toString();
                int size = (text.length() > 0) ? Integer.parseInt(text) : 0;
                if (size < 1) {
                    new ToastEtalon(getActivity(), getString(R.string.fset_wrong_size)).show();
                    return;
                }
                // The view model keeps it in "etalon_ini" and drops the history rows over it.
                viewModel.setMaxHistorySize(size);
                // The toast reports the save at once; the database trim runs later on the view
                // model's database thread.
                new ToastEtalon(getActivity(), getString(R.string.fset_saved)).show();
            }
        });
    }
}
