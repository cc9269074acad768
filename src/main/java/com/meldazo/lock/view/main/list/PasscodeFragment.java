package com.meldazo.lock.view.main.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldazo.lock.R;
import com.meldazo.lock.model.Booking;

import java.util.ArrayList;
import java.util.List;

public class PasscodeFragment extends Fragment {
    public PasscodeAdapter adapter;

    private List<Booking> bookings;

    private PasscodeAdapter.OnPasscodeActionListener listener;

    public PasscodeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_passcode, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rc_passcode);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A fresh list each time for the adapter below, which takes over the bookings set before
        // the view existed.
        List<Booking> earlier = bookings;
        bookings = new ArrayList<>();

        // The listener is read here, so setListener must come before onCreateView.
        adapter = new PasscodeAdapter(bookings, getActivity(), listener);
        if (earlier != null)
            adapter.setBookings(earlier);
        recyclerView.setAdapter(adapter);

        return view;
    }

    public void addBooking(Booking booking) {
        // Null bookings are ignored. A non-null booking needs the adapter to exist, which happens
        // in onCreateView or setBookings.
        if (booking != null)
            adapter.addBooking(booking);
    }

    public void setListener(PasscodeAdapter.OnPasscodeActionListener listener) {
        this.listener = listener;
    }

    public void setBookings(List<Booking> list) {
        this.bookings = list;

        // setBookings may run before the view exists. In that case it builds an adapter that is
        // not attached to any RecyclerView, around a list of its own: adapter.setBookings clears
        // the adapter's list before copying from list.
        if (adapter == null)
            adapter = new PasscodeAdapter(new ArrayList<>(), getActivity(), listener);

        adapter.setBookings(list);
    }
}
