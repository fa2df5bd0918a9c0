/*
 * Shows a list of School records as cards in a RecyclerView and lets a search query narrow them.
 * The adapter keeps two list references: the full list it was given, and the list on screen, which
 * bind, count and click handling all read. getFilter builds a Filter that computes matches off the
 * main thread, then swaps the list on screen in publishResults before redrawing. Tapping a card
 * opens AddNewSchoolActivity with that school's fields as extras.
 */
package com.lantetro.school;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lantetro.school.model.School;

import java.util.ArrayList;

public class EditRowAdapter extends RecyclerView.Adapter<EditRowAdapter.ViewHolder> implements Filterable {

    /**
     * Full, unfiltered list; every filter pass searches this one.
     */
    private ArrayList<School> mArrayList;
    /**
     * List currently on screen. It starts as the same object as mArrayList and is replaced only by
     * publishResults.
     */
    private ArrayList<School> mFilteredList;
    private Activity activity;

    /**
     * Both fields take the caller's list itself, not a copy, so until a filter runs the adapter
     * shows exactly that list object.
     */
    public EditRowAdapter(ArrayList<School> arrayList, Activity activity) {
        mArrayList = arrayList;
        mFilteredList = arrayList;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_edit_school_row, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        // Positions index mFilteredList, the same list getItemCount counts, so rows follow the
        // current filter.
        viewHolder.tvSchId.setText("School Id : "+mFilteredList.get(i).getSchid());
        viewHolder.tvSchName.setText(mFilteredList.get(i).getSch_name());
        viewHolder.tvSchAddress.setText(mFilteredList.get(i).getAddress());
    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // Lowercasing both the query and each field makes the match case-insensitive: the
                // query "CEN" becomes "cen" and matches a school named "Central High".
                String charString = charSequence.toString().toLowerCase();
                // Runs on a worker thread, so the list shown is swapped only in publishResults.
                ArrayList<School> results;

                if (charString.isEmpty()) {

                    // An empty query restores the full list object itself rather than a copy, so
                    // every school shows again.
                    results = mArrayList;
                } else {

                    ArrayList<School> filteredList = new ArrayList<>();

                    for (School school : mArrayList) {

                        // A school matches if the query is a substring of its id, name or address.
                        // toLowerCase is called on each field the || chain reaches, so those
                        // fields must not be null.
                        if (school.getSchid().toLowerCase().contains(charString) || school.getSch_name().toLowerCase().contains(charString)||
                                school.getAddress().toLowerCase().contains(charString)) {

                            filteredList.add(school);
                        }
                    }

                    results = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // publishResults runs on the main thread, which is where the list swap and the
                // full redraw have to happen.
                mFilteredList = (ArrayList<School>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    /**
     * Non-static inner class, so the click listener can read the adapter's activity and
     * mFilteredList.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvSchId,tvSchName,tvSchAddress;

        public ViewHolder(View view) {
            super(view);

            tvSchId = view.findViewById(R.id.tv_sch_id);
            tvSchName = view.findViewById(R.id.tv_sch_name);
            tvSchAddress = view.findViewById(R.id.tv_sch_address);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity,AddNewSchoolActivity.class);
                    intent.putExtra("edit","yes");
                    // getAdapterPosition is read at click time, so the extras come from the row as
                    // it sits in the current filtered list, not from when the holder was created.
                    intent.putExtra("sch_name",mFilteredList.get(getAdapterPosition()).getSch_name());
                    intent.putExtra("sch_add",mFilteredList.get(getAdapterPosition()).getAddress());
                    intent.putExtra("sch_id",mFilteredList.get(getAdapterPosition()).getSchid());
                    intent.putExtra("sch_type",mFilteredList.get(getAdapterPosition()).getSch_type());
                    intent.putExtra("edid",mFilteredList.get(getAdapterPosition()).getEdid());
                    intent.putExtra("email",mFilteredList.get(getAdapterPosition()).getEmail());
                    intent.putExtra("phone",mFilteredList.get(getAdapterPosition()).getPhone());
                    intent.putExtra("teacher",mFilteredList.get(getAdapterPosition()).getTeacher());
                    intent.putExtra("teacher_email",mFilteredList.get(getAdapterPosition()).getTeacher_email());
                    intent.putExtra("teacher_phone",mFilteredList.get(getAdapterPosition()).getTeacher_phone());
                    activity.startActivity(intent);
                }
            });
        }
    }
}
