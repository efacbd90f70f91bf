/*
 * A bottom sheet listing the shared SubjectAgentList's agents without LAR, as plain text rows
 * labelled with getNames(). A tap looks up the agent at the same position, hands it to the
 * listener if one is set, then dismisses the sheet. The listener is a plain field, set from
 * outside through its setter.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.annimon.stream.Optional;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.SubjectAgent;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.SubjectAgentList;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the agent's subjects (without LAR) by name; a tap hands that subject agent to the
 * listener and closes the sheet.
 */
public class CustomBottomSheetDialogFragment extends BottomSheetDialogFragment {

    public interface OnItemSelectedListener {
        void onItemSelected(SubjectAgent subjectAgent);
    }

    private OnItemSelectedListener onItemSelectedListener;

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The agents are read once per view creation, so a tap indexes the list as it was when the
        // sheet was built.
        SubjectAgentList subjectAgentList = SubjectAgentList.Companion.getInstance();
        // getNames() lists the same agents in the same order.
        List<SubjectAgent> agents = Optional.ofNullable(subjectAgentList.getSubjectAgentsWithoutLar())
                .orElse(new ArrayList<>());
        // The view is built in code with no layout file; the ListView itself is the fragment's
        // root view.
        ListView listView = new ListView(requireContext());
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, subjectAgentList.getNames()));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // With no listener set, a tap still closes the sheet and passes nothing on.
            Optional.ofNullable(onItemSelectedListener).ifPresent(listener -> listener.onItemSelected(agents.get(position)));
            dismiss();
        });
        return listView;
    }
}
