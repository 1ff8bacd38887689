/*
 * Lists header rows in a RecyclerView, using the osd_hdr_listrow layout for each entry. Each
 * ViewHolder binds its five TextViews through ButterKnife when it is created. onBindViewHolder
 * fills them from the RowOsdHdr at that position: id, seal number, bill of lading number, cases
 * shipped and cases received. The adapter reads the list it was given directly, so the item count
 * is that list's current size.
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
import com.tms.android.lib.models.RowOsdHdr;

import java.util.List;

public class OsdHdrListAdapter extends RecyclerView.Adapter<OsdHdrListAdapter.ViewHolder>
{
    /**
     * Its positions match adapter positions one to one.
     */
    private final List<RowOsdHdr> mRowOsdHdrs;

    public OsdHdrListAdapter(List<RowOsdHdr> osdHdrRows)
    {
        mRowOsdHdrs = osdHdrRows;
    }

    @Override
    public int getItemCount()
    {
        return mRowOsdHdrs.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // The view is inflated against the parent so its layout params apply, but it is not
        // attached here because RecyclerView does that.
        View convertView = inflater.inflate(R.layout.osd_hdr_listrow, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position)
    {
        RowOsdHdr osdHdrRow = mRowOsdHdrs.get(position);

        // Columns are read as strings. The signed-for cell shows cases_received, and the BOL cell
        // shows blnum.
        viewHolder.osdHdrIDNumber.setText(osdHdrRow.getString("id"));
        viewHolder.sealNumber.setText(osdHdrRow.getString("seal_number"));
        viewHolder.bol.setText(osdHdrRow.getString("blnum"));
        viewHolder.casesShipped.setText(osdHdrRow.getString("cases_shipped"));
        viewHolder.casesSignedFor.setText(osdHdrRow.getString("cases_received"));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        @InjectView(R.id.osdHdrIDNumber)         TextView osdHdrIDNumber;     // int value is id int that was in #findViewById()
        @InjectView(R.id.sealNumber)             TextView sealNumber;
        @InjectView(R.id.bol)                    TextView bol;
        @InjectView(R.id.casesShipped)           TextView casesShipped;
        @InjectView(R.id.casesSignedFor)         TextView casesSignedFor;

        public ViewHolder (View convertView)
        {
            super(convertView);

            // Binding must happen in the constructor because onBindViewHolder uses the fields
            // without any null check.
            ButterKnife.inject(this, convertView);
        }
    }
}
