/*
 * Login screen: it prefills login and password from the "etalon_ini" preferences when their
 * remember flag is true, and one click listener handles both buttons by switching on view id. A
 * login attempt first requires both fields to be non-empty. It then hands the credentials and the
 * checkbox state to saveLoginPassword and calls tryLogin only when checkNetwork returns true. The
 * registration button navigates to registrationFragment.
 */
package by.melvono.etalonline.UI;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import by.melvono.etalonline.R;
import by.melvono.etalonline.ViewModelEtalon;

import static android.content.Context.MODE_PRIVATE;

public class LoginCabinetFragment extends Fragment implements View.OnClickListener {
    private EditText tLogin, tPassword;
    private Button buttonLogin, buttonRegistration;
    private CheckBox checkBox;
    private ViewModelEtalon viewModel;
    private NavController navController;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts this fragment into options menu callbacks from the host activity.
        setHasOptionsMenu(true);
    }

    @Override
    @NonNull
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_cabinet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tLogin = getActivity().findViewById(R.id.textLogin);
        tPassword = getActivity().findViewById(R.id.textPassword);

        checkBox = getActivity().findViewById(R.id.checkBox);
        tLogin.requestFocus();

        buttonLogin = getActivity().findViewById(R.id.buttonLogin);
        buttonLogin.setOnClickListener(this);

        buttonRegistration = getActivity().findViewById(R.id.buttonRegistration);
        buttonRegistration.setOnClickListener(this);
        viewModel = ViewModelProviders.of(getActivity()).get(ViewModelEtalon.class);
        navController = Navigation.findNavController(getActivity(),R.id.navigation_fragment);

        SharedPreferences sPref = viewModel.getApplication().getSharedPreferences("etalon_ini", MODE_PRIVATE);
        boolean remember = sPref.getBoolean("remember", false);
        // The checkbox mirrors the stored remember flag, which defaults to false when the key is
        // absent.
        checkBox.setChecked(remember);

        // Fields are filled only when remember is true; a missing key yields an empty string.
        if (remember) {
            String value = sPref.getString("system1", "");
            tLogin.setText(value);

            value = sPref.getString("system2", "");
            tPassword.setText(value);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonLogin:
                String slogin = tLogin.getText().toString();
                String spassword = tPassword.getText().toString();

                // The non-short-circuit '|' evaluates both lengths, and either empty field shows
                // the toast. Example: login "a" and password "" give false | true, so the toast
                // shows and nothing is saved or sent.
                if ((slogin.length() < 1) | (spassword.length() < 1)) {
                    new ToastEtalon(getActivity(), getResources().getString(R.string.flogin_bad_info)).show();
                } else {
                    boolean mchecked = checkBox.isChecked();
                    // Saving runs before the network check, so the entered values and the checkbox
                    // choice are passed on even when offline, where no login is attempted.
                    viewModel.saveLoginPassword(slogin, spassword, mchecked);

                    if (viewModel.checkNetwork()) {
                        viewModel.tryLogin(slogin, spassword, true);
                    }

                }
                break;

            case R.id.buttonRegistration:
                navController.navigate(R.id.registrationFragment);
                break;

        }
    }




}
