/*
 * Shows detail rows in a RecyclerView, with one osd_dtl_listrow layout inflated for each row.
 * onCreateViewHolder inflates the layout, and ViewHolder binds its five TextViews through
 * ButterKnife. onBindViewHolder then copies five string columns of the row at that position into
 * those views. The constructor keeps the given list itself rather than a copy, so the adapter
 * reads whatever that list holds at bind time.
 */
package com.tms.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tms.android.R;
import com.tms.android.lib.models.TableRow;

import java.util.List;

public class OsdDtlListAdapter extends RecyclerView.Adapter<OsdDtlListAdapter.ViewHolder>
{
    /**
     * Its size is the item count, and the positions passed to onBindViewHolder index into it.
     */
    private final List<TableRow> mOsdDtlRows;

    public OsdDtlListAdapter(List<TableRow> osdDtlRows)
    {
        mOsdDtlRows = osdDtlRows;
    }

    @Override
    public int getItemCount()
    {
        return mOsdDtlRows.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // attachToRoot is false because RecyclerView attaches the row view itself.
        View convertView = inflater.inflate(R.layout.osd_dtl_listrow, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position)
    {
        TableRow osdDtlRow = mOsdDtlRows.get(position);

        // Each cell shows the string value of one column. For example, upc goes to upc,
        // __reason_desc to reason and descr to description.
        viewHolder.upc.setText(osdDtlRow.getString("upc"));
        viewHolder.reason.setText(osdDtlRow.getString("__reason_desc"));
        viewHolder.description.setText(osdDtlRow.getString("descr"));
        viewHolder.cases.setText(osdDtlRow.getString("cases"));
        viewHolder.weight.setText(osdDtlRow.getString("weight"));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        @InjectView(R.id.upc)                   TextView upc;              // int value is id int that was in #findViewById()
        @InjectView(R.id.reason)                TextView reason;
        @InjectView(R.id.description)           TextView description;
        @InjectView(R.id.cases)                 TextView cases;
        @InjectView(R.id.weight)                TextView weight;

        public ViewHolder (View convertView)
        {
            super(convertView);

            // The generated injector fills the annotated fields here, so they are set before
            // onBindViewHolder writes to them.
            ButterKnife.inject(this, convertView);
        }
    }
}
