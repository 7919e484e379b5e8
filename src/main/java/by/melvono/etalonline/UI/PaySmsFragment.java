/*
 * Shows the SMS payment text from the view model and a button that sends the one-day request
 * through sendSMS. The week button is always hidden, and the day button is visible only when
 * showSMS equals 1; both buttons use this fragment as their click listener.
 */
package by.melvono.etalonline.UI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import by.melvono.etalonline.R;
import by.melvono.etalonline.ViewModelEtalon;

public class PaySmsFragment extends Fragment implements View.OnClickListener{
    private ViewModelEtalon viewModel;
    private TextView tInfo;
    private Button btnDay, btnWeek;
    /**
     * Period codes passed to sendSMS.
     */
    private static final String ONE_DAY = "1", ONE_WEEK = "2";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pay_sms, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = ViewModelProviders.of(getActivity()).get(ViewModelEtalon.class);
        tInfo = getActivity().findViewById(R.id.fsms_info);
        tInfo.setText(viewModel.SMSInfoText);

        btnDay = getActivity().findViewById(R.id.fsms_btn_day);
        btnWeek = getActivity().findViewById(R.id.fsms_btn_week);
        btnWeek.setVisibility(View.GONE);
        btnDay.setVisibility((viewModel.showSMS == 1) ? View.VISIBLE : View.GONE);

        btnDay.setOnClickListener(this);
        btnWeek.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any click source other than btnDay sends the week code.
        if (view == btnDay){
            viewModel.sendSMS(ONE_DAY);
        } else {
            viewModel.sendSMS(ONE_WEEK);
        }
    }
}
