/*
 * Collects guest details and optional room details for a chosen time range, then asks the passcode
 * service to create a booking for the device. The device comes from the fragment arguments and the
 * range from showDateRange; until a range arrives, both ends default to the current hour.
 * Submitting checks the guest and room names, hides the keyboard, checks the network and asks for
 * confirmation. A background task then generates the passcode, sends the request, builds the
 * Booking, and saves or deletes the device's stored room details. On the main thread, a successful
 * result is saved through BookingDao and passed to the host activity, which must implement
 * OnBookingCreatedListener.
 */
package com.meldazo.lock.view.main.passcode;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldazo.lock.R;
import com.meldazo.lock.api.PasscodeService;
import com.meldazo.lock.api.model.DeviceInfo;
import com.meldazo.lock.api.model.PasscodeRequest;
import com.meldazo.lock.api.model.PasscodeResponse;
import com.meldazo.lock.dao.BookingDao;
import com.meldazo.lock.dao.RoomInformationDao;
import com.meldazo.lock.model.Booking;
import com.meldazo.lock.model.Device;
import com.meldazo.lock.model.RoomInformation;
import com.meldazo.lock.util.NetworkUtils;
import com.meldazo.lock.util.PasscodeGenerator;
import com.meldazo.lock.view.custom.CustomDialog;

import java.util.Calendar;

public class PasscodeInfoFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener {

    /**
     * Implemented by the host activity; it is called once per booking that is created
     * successfully.
     */
    public interface OnBookingCreatedListener {
        void onBookingCreated(Booking booking);
    }

    private String tag = this.getClass().getSimpleName();

    private View rootView;

    private Button createButton;

    private TextView checkInDateView;
    private TextView checkInTimeView;
    private TextView checkOutDateView;
    private TextView checkOutTimeView;

    private EditText guestNameField;
    private EditText guestEmailField;
    private EditText guestPhoneField;

    private ConstraintLayout roomInfoHeader;
    private ImageView expandIcon;
    private ConstraintLayout roomInfoExpand;

    private EditText roomNameField;
    private EditText roomAddressField;
    private EditText wifiNameField;
    private EditText wifiPasswordField;
    private EditText hostPhoneField;
    private CheckBox saveRoomInfoBox;

    private Device device;

    /**
     * Replaced by the caller's own Calendar objects in showDateRange. They are filled with
     * defaults in setupDefaults only when still null.
     */
    private Calendar checkIn;
    private Calendar checkOut;

    private OnBookingCreatedListener listener;

    /**
     * Built once in setupDefaults with its cancel button; its OK action is attached on each
     * submit.
     */
    private CustomDialog.TwoButtonDialog createDialog;

    private InputMethodManager inputMethodManager;

    public PasscodeInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Prefills the room fields from the room details saved for this device and ticks the save box,
     * so a submit with the box still ticked updates that entry. With nothing saved, the fields
     * stay as inflated. Needs a non-null device.
     */
    private void fillRoomInfo() {
        if (RoomInformationDao.getInstance().existsByDeviceId(device.getDevice_id())) {
            RoomInformation room = RoomInformationDao.getInstance().findByDeviceId(device.getDevice_id());
            roomNameField.setText(room.getRoom_name());
            roomAddressField.setText(room.getRoom_address());
            wifiNameField.setText(room.getRoom_wifi_name());
            wifiPasswordField.setText(room.getRoom_wifi_password());
            hostPhoneField.setText(room.getRoom_hotline());
            saveRoomInfoBox.setChecked(true);
        }
    }

    private void bindClickListeners() {
        createButton.setOnClickListener(this);
        roomInfoHeader.setOnClickListener(this);
        saveRoomInfoBox.setOnCheckedChangeListener(this);
        // Only these two fields handle the keyboard action: guest phone moves on to the room name,
        // and host phone submits.
        guestPhoneField.setOnEditorActionListener(this);
        hostPhoneField.setOnEditorActionListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must come before setupDefaults and bindClickListeners, because both use the
        // views it finds.
        rootView = inflater.inflate(R.layout.fragment_passcode_info, container, false);
        bindViews();
        setupDefaults();
        bindClickListeners();
        return rootView;
    }

    private void submitForm() {
        // The guest name is required; the method stops at the first empty required field, so room
        // name is checked only after guest name passes.
        if (TextUtils.isEmpty(guestNameField.getText().toString())) {
            guestNameField.requestFocus();
            inputMethodManager.showSoftInput(guestNameField, InputMethodManager.SHOW_IMPLICIT);
            Toast.makeText(getActivity(), R.string.fragment_passcode_info_guest_name_not_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(roomNameField.getText().toString())) {
            // Opens the collapsed room section so that the focused field can be seen.
            if(roomInfoExpand.getVisibility() == View.GONE) {
                roomInfoExpand.setVisibility(View.VISIBLE);
            }
            roomNameField.requestFocus();
            inputMethodManager.showSoftInput(roomNameField, InputMethodManager.SHOW_IMPLICIT);
            Toast.makeText(getActivity(), R.string.fragment_passcode_info_room_name_not_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Hides the keyboard before the dialog. When nothing has focus, a new unattached View
        // stands in, and its window token is null.
        try {
            View view = getActivity().getCurrentFocus();
            if (view == null) {
                view = new View(getActivity());
            }
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The confirmation dialog appears only when a network is available; its OK button
        // dismisses the dialog and starts the task.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            createDialog.setPositiveButtonRes(R.string.btn_ok, dialog -> {
                dialog.dismiss();
                // The argument only needs to be non-null; createPasscodeRequest checks nothing
                // else about it.
                new CreatePasscodeTask().execute("createpasscode");
            }).show();
            return;
        }
        Toast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
    }

    /**
     * SEPARATE THREAD
     */
    class CreatePasscodeTask extends AsyncTask<String, Void, String> {

        /**
         * Shown in onPreExecute and dismissed in handleResult.
         */
        CustomDialog.LoadingDialog progressDialog;

        /**
         * Written on the background thread and read on the main thread in handleResult.
         */
        Booking createdBooking = null;

        @Override
        protected String doInBackground(String... requests) {
            return createPasscodeRequest(requests);
        }

        private String createPasscodeRequest(String... query) {
            // A null first argument returns null, which handleResult treats as failure.
            if (query[0] == null) return null;

            // The generated passcode must be a decimal string that fits in a long; otherwise
            // parseLong throws NumberFormatException.
            long passcode = Long.parseLong(generatePasscode());

            DeviceInfo deviceInfo = new DeviceInfo(device.getDevice_id(), device.getBle_version(), device.getBuild_name(), device.getSerial_number());
            // The range goes out as epoch millis. Each room field goes out as its text, with blank
            // fields sent as "", and the last argument is always empty.
            PasscodeRequest passcodeRequest = new PasscodeRequest(deviceInfo, checkIn.getTimeInMillis(), checkOut.getTimeInMillis(), passcode,
                    TextUtils.isEmpty(roomNameField.getText().toString())? "" : roomNameField.getText().toString(),
                    TextUtils.isEmpty(roomAddressField.getText().toString())? "" : roomAddressField.getText().toString(),
                    TextUtils.isEmpty(wifiNameField.getText().toString())? "" : wifiNameField.getText().toString(),
                    TextUtils.isEmpty(wifiPasswordField.getText().toString())? "" : wifiPasswordField.getText().toString(),
                    TextUtils.isEmpty(hostPhoneField.getText().toString())? "" : hostPhoneField.getText().toString(),
                    "");
            // A null response (server unreachable) or one without a booking leaves createdBooking
            // null, which handleResult treats as failure.
            PasscodeResponse response = PasscodeService.getInstance().requestPasscode(passcodeRequest);

            if (response != null && response.getBooking() != null) {
                // Guest details are not part of the request; they are attached only to the local
                // Booking, which is built from the server's booking and the device id.
                createdBooking = new Booking(response.getBooking(), device.getDevice_id());
                createdBooking.setGuest_name(TextUtils.isEmpty(guestNameField.getText().toString()) ? "" : guestNameField.getText().toString());
                createdBooking.setGuest_email(TextUtils.isEmpty(guestEmailField.getText().toString()) ? "" : guestEmailField.getText().toString());
                createdBooking.setGuest_phone(TextUtils.isEmpty(guestPhoneField.getText().toString()) ? "" : guestPhoneField.getText().toString());
            }

            // Runs whether or not the request succeeded. With the box ticked, an existing entry
            // for the device is updated in place through copy, so each device keeps one entry;
            // with the box unticked, the device's entry is deleted.
            if (saveRoomInfoBox.isChecked()) {
                RoomInformation roomInformation = new RoomInformation(device.getDevice_id(),
                        TextUtils.isEmpty(roomNameField.getText().toString())? "" : roomNameField.getText().toString(),
                        TextUtils.isEmpty(roomAddressField.getText().toString())? "" : roomAddressField.getText().toString(),
                        TextUtils.isEmpty(wifiNameField.getText().toString())? "" : wifiNameField.getText().toString(),
                        TextUtils.isEmpty(wifiPasswordField.getText().toString())? "" : wifiPasswordField.getText().toString(),
                        TextUtils.isEmpty(hostPhoneField.getText().toString())? "" : hostPhoneField.getText().toString(),
                        "", true);
                if (RoomInformationDao.getInstance().existsByDeviceId(device.getDevice_id())) {
                    RoomInformation existing = RoomInformationDao.getInstance().findByDeviceId(device.getDevice_id());
                    existing.copy(roomInformation);
                    RoomInformationDao.getInstance().saveRoomInformation(existing);
                } else {
                    RoomInformationDao.getInstance().saveRoomInformation(roomInformation);
                }
            } else {
                RoomInformationDao.getInstance().deleteByDeviceId(device.getDevice_id());
            }
            // The server message decides success in handleResult; a null response yields null.
            return response == null ? null : response.getMessage();
        }

        /**
         * MAIN THREAD
         */

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created here on the main thread before doInBackground starts.
            progressDialog = new CustomDialog.LoadingDialog(getActivity());
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        /**
         * Success needs the message to be exactly "OK" and a booking to be present. The booking is
         * saved locally before the listener hears about it. listener is cleared in onDetach(), so no
         * callback happens after that, and a failure then shows no toast.
         */
        protected void handleResult(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            if (s != null && s.equals("OK") && createdBooking != null) {
                // A new BookingDao is made for each save.
                BookingDao dao = new BookingDao();
                dao.saveBooking(createdBooking);
                if (listener != null) {
                    listener.onBookingCreated(createdBooking);
                }
            } else if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.create_passcode_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Derived from the check-in time, check-out time and device serial number; the log line does
     * not include the passcode.
     */
    private String generatePasscode() {
        String passcode = PasscodeGenerator.generate(checkIn.getTime(), checkOut.getTime(), device.getSerial_number());
        Log.d(tag, "genPasscodeExample");
        return passcode;
    }

    private void bindViews() {
        createButton = (Button) rootView.findViewById(R.id.btn_create_passcode);

        checkInDateView = (TextView) rootView.findViewById(R.id.tv_check_in_date);
        checkInTimeView = (TextView) rootView.findViewById(R.id.tv_check_in_time);
        checkOutDateView = (TextView) rootView.findViewById(R.id.tv_check_out_date);
        checkOutTimeView = (TextView) rootView.findViewById(R.id.tv_check_out_time);

        guestNameField = (EditText) rootView.findViewById(R.id.edt_name);
        guestEmailField = (EditText) rootView.findViewById(R.id.edt_email);
        guestPhoneField = (EditText) rootView.findViewById(R.id.edt_phone);

        roomInfoHeader = (ConstraintLayout) rootView.findViewById(R.id.ctl_room_info_header);
        expandIcon = (ImageView) rootView.findViewById(R.id.ic_expand);

        roomInfoExpand = (ConstraintLayout) rootView.findViewById(R.id.ctl_room_info_expand);

        roomNameField = (EditText) rootView.findViewById(R.id.edt_room_name);
        roomAddressField = (EditText) rootView.findViewById(R.id.edt_address);
        wifiNameField = (EditText) rootView.findViewById(R.id.edt_wifi_name);
        wifiPasswordField = (EditText) rootView.findViewById(R.id.edt_wifi_password);
        hostPhoneField = (EditText) rootView.findViewById(R.id.edt_host_phone);
        saveRoomInfoBox = (CheckBox) rootView.findViewById(R.id.cb_save_room_info);
    }

    private void setupDefaults() {
        // Defaults to now with the minutes zeroed: 14:37:22 becomes 14:00:22, because seconds and
        // milliseconds are kept. Check-out gets the same value, so the default range is empty.
        if (checkIn == null) {
            Calendar now = (Calendar) Calendar.getInstance().clone();
            now.set(Calendar.MINUTE, 0);
            checkIn = now;
        }
        if (checkOut == null) {
            Calendar now = (Calendar) Calendar.getInstance().clone();
            now.set(Calendar.MINUTE, 0);
            checkOut = now;
        }

        // The room section starts collapsed even when fillRoomInfo has filled it.
        roomInfoExpand.setVisibility(View.GONE);
        fillRoomInfo();

        createDialog = new CustomDialog
                .TwoButtonDialog(getContext(), R.string.fragment_passcode_info_dialog_create_passcode_title, R.string.fragment_passcode_info_dialog_create_passcode_message)
                .setNegativeButtonRes(R.string.btn_cancel, dialog -> dialog.dismiss());

        // Used by submitForm to show the keyboard on a missing field and to hide it before
        // sending.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host cannot receive the booking callback.
        if (context instanceof OnBookingCreatedListener) {
            listener = (OnBookingCreatedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnTimeFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, device stays null, yet fillRoomInfo and the task both read it.
        if (getArguments() != null) {
            device = getArguments().getParcelable(GenPasscodeActivity.EXTRA_DEVICE);
        }
    }

    /**
     * The Calendars are stored even when the views do not exist yet, so the request still uses
     * them. The caught exception then leaves the labels unchanged, and onCreateView does not
     * redraw them here.
     */
    public void showDateRange(Calendar checkIn, Calendar checkOut) {
        this.checkIn = checkIn;
        this.checkOut = checkOut;
        try {
            checkInDateView.setText(DateTextFormatter.formatDate(checkIn));
            checkInTimeView.setText(DateTextFormatter.formatTime(checkIn));
            checkOutDateView.setText(DateTextFormatter.formatDate(checkOut));
            checkOutTimeView.setText(DateTextFormatter.formatTime(checkOut));
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detaching, handleResult finds no listener and skips the callback.
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_create_passcode:
                submitForm();
                break;
            case R.id.ctl_room_info_header:
                // Toggles the room section; the icon turns 180 degrees while the section is open
                // and back to 0 when closed.
                if (roomInfoExpand.getVisibility() == View.VISIBLE) {
                    roomInfoExpand.setVisibility(View.GONE);
                    expandIcon.setRotation(0);
                } else {
                    roomInfoExpand.setVisibility(View.VISIBLE);
                    expandIcon.setRotation(180);
                }
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        int id = textView.getId();
        switch (id) {
            case R.id.edt_phone:
                if(roomInfoExpand.getVisibility() == View.GONE) {
                    roomInfoExpand.setVisibility(View.VISIBLE);
                }
                roomNameField.requestFocus();
                return true;
            case R.id.edt_host_phone:
                submitForm();
                return true;
            default:
                return false;
        }
    }
}
