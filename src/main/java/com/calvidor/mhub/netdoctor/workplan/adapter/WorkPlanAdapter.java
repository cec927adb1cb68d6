/*
 * Lists work plan entries, showing each task name with a star icon on its left and the patient
 * name in brackets. The star uses the drawables that CalendarDataAdapter exposes: colored when
 * compareSystemDate on the start time returns zero or more, gray otherwise, the same rule as the
 * calendar's stars. updateItem swaps in a new list and redraws.
 */
package com.calvidor.mhub.netdoctor.workplan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvidor.mhub.netdoctor.R;
import com.calvidor.mhub.netdoctor.lib.bean.WorkPlanDs;
import com.calvidor.mhub.netdoctor.lib.util.CalendarUtil;

import java.util.List;

public class WorkPlanAdapter extends BaseAdapter {
    // The LayoutInflater to inflate layout.
    private LayoutInflater mInflater;

    // The data list to display.
    private List<WorkPlanDs> mDataList;

    public WorkPlanAdapter(Context context, List<WorkPlanDs> dataList) {
        mDataList = dataList;
        mInflater = LayoutInflater.from(context);
    }

    public void updateItem(List<WorkPlanDs> dataList) {
        // The list is kept as given, so changes made to it later show on the next redraw.
        mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView are not called for it.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public WorkPlanDs getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_workplan, parent, false);
            vh = new ViewHolder();
            vh.taskNameText = (TextView) convertView.findViewById(R.id.work_plan_taskname);
            vh.patientNameText = (TextView) convertView.findViewById(R.id.work_plan_patientname);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        loadData(vh, getItem(position));
        return convertView;
    }

    private void loadData(ViewHolder vh, WorkPlanDs data) {
        vh.taskNameText.setText(data.getTaskName());

        // String concatenation turns a null patient name into the text "(null)".
        vh.patientNameText.setText("(" + data.getPatientName() + ")");
        if (CalendarUtil.compareSystemDate(data.getStartTime()) >= 0) {
            // The zeros leave the top, right and bottom drawables empty.
            vh.taskNameText.setCompoundDrawablesWithIntrinsicBounds(CalendarDataAdapter.IMAGE_VALID,
                    0, 0, 0);
        } else {
            vh.taskNameText.setCompoundDrawablesWithIntrinsicBounds(
                    CalendarDataAdapter.IMAGE_INVALID, 0, 0, 0);
        }
    }

    private static class ViewHolder {
        private TextView taskNameText;
        private TextView patientNameText;
    }
}
