/*
 * Hosts the member list: onCreateView builds a RecyclerView with a vertical layout and a
 * MemberAdapter around the fragment's users list and the listener set so far.
 */
package com.meldazo.lock.view.main.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldazo.lock.R;
import com.meldazo.lock.model.User;

import java.util.ArrayList;
import java.util.List;

public class MemberFragment extends Fragment {
    private MemberAdapter adapter;
    private List<User> users = new ArrayList<>();
    /**
     * Read only when onCreateView builds the adapter, so setListener must run before that to take
     * effect.
     */
    private MemberAdapter.OnMemberActionListener listener;

    public MemberFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_member, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rc_member);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new MemberAdapter(getActivity(), users, listener);
        recyclerView.setAdapter(adapter);

        return view;
    }

    public void setListener(MemberAdapter.OnMemberActionListener listener) {
        this.listener = listener;
    }

    public void setUsers(List<User> users) {
        // Before onCreateView the adapter is null, and the NullPointerException is swallowed.
        // users is already assigned by then, so the adapter built later shows that list.
        try {
            this.users = users;
            adapter.setUsers(this.users);
        } catch (NullPointerException ignored) {
            
        }
    }
}
