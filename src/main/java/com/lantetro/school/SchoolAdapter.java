/*
 * Shows each SchoolData as a row with name, place and status. The status is coloured green when it
 * matches Constants.CONST_FINISHED and orange otherwise. Tapping a row that is not finished opens
 * QuestionsActivity with the stored question list and that school, which resumes at its saved
 * index; a finished row only shows a toast. getAllQuestions fetches the questions from the server
 * and opens the same screen with the question list alone.
 */
package com.lantetro.school;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantetro.school.model.GetAllQuestionsResponse;
import com.lantetro.school.model.Questions;
import com.lantetro.school.model.SchoolData;
import com.lantetro.school.network.Api;

import java.io.Serializable;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SchoolAdapter extends RecyclerView.Adapter<SchoolAdapter.MyViewHolder> {

    private static final String TAG = "SchoolAdapter";
    private Context mContext;
    private List<SchoolData> schoolList;
    private View adapterView;

    /**
     * Holds the row's views, found once per inflated row and reused when the row is rebound.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName, tvPlace, tvStatus;
        private RelativeLayout llAdapterView;

        public MyViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.schoolname);
            tvPlace = view.findViewById(R.id.place);
            tvStatus = view.findViewById(R.id.status);
            llAdapterView = view.findViewById(R.id.mainlayout);
        }
    }


    /**
     * Keeps a reference to the given list itself, so changes made to it elsewhere appear after
     * notifyDataSetChanged.
     */
    public SchoolAdapter(Context mContext, List<SchoolData> taskList) {
        this.mContext = mContext;
        this.schoolList = taskList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Final so that the click listener below can use this row's school.
        final SchoolData school = schoolList.get(position);
        holder.tvName.setText(school.getSchoolName());
        holder.tvPlace.setText(school.getSchoolPlace());
        holder.tvStatus.setText(school.getStatus());
        // Compared ignoring case; the click listener uses the same test to refuse finished
        // schools.
        if (school.getStatus().equalsIgnoreCase(Constants.CONST_FINISHED))
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.green));
        else
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.orange));
        holder.llAdapterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (school.getStatus().equalsIgnoreCase(Constants.CONST_FINISHED)) {
                    Utils.showShortToast(mContext, "Task is finished");
                } else {
                    Intent intent = new Intent(mContext, QuestionsActivity.class);
                    // The questions come from preferences, not from the server, so a tap makes no
                    // network call.
                    intent.putExtra("que", PreferenceUtils.getQuestionsList(mContext));
                    intent.putExtra("data", school);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return schoolList.size();
    }

    /**
     * function to get all questions from server
     **/
    public void getAllQuestions() {
        // Uses the auth and session keys from preferences, the literal 1.0 and the action name
        // "getAllquestions".
        Api.ApiInterface apiInterface = Api.getClient().create(Api.ApiInterface.class);
        Call<GetAllQuestionsResponse> call = apiInterface.getAllQuestion(PreferenceUtils.getAuthKey(mContext),
                PreferenceUtils.getSessionKey(mContext), 1.0, "getAllquestions");
        call.enqueue(new Callback<GetAllQuestionsResponse>() {
            @Override
            public void onResponse(Call<GetAllQuestionsResponse> call, Response<GetAllQuestionsResponse> response) {
                // Non-2xx responses carry no parsed body; they are handled as failures
                if (response.body() == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                // Only the "que" extra is set; no SchoolData is passed with it.
                List<Questions> questionsList = response.body().getQuestions();
                Intent intent = new Intent(mContext, QuestionsActivity.class);
                intent.putExtra("que", (Serializable) questionsList);
                mContext.startActivity(intent);
            }

            @Override
            public void onFailure(Call<GetAllQuestionsResponse> call, Throwable t) {

            }
        });
    }
}
