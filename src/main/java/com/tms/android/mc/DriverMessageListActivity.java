package com.tms.android.mc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeDriverActivity;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMcMessage;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.OneRingParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the driver's mobile communication messages (GET /mcmessages?unit). A tap shows one in
 * DriverMessageActivity (mode 2); add composes a new one (mode 0). The list reloads whenever the
 * screen shows again.
 */
public class DriverMessageListActivity extends LmeDriverActivity {

    ListView listView;
    ProgressBar pb;
    Handler handler;
    List<RowMcMessage> messages = new ArrayList<>();
    EmptyListHandler emptyListHandler = new EmptyListHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list_with_progress);
        setTitle(getString(R.string.mobile_communications));

        pb = (ProgressBar) findViewById(R.id.progressBar);
        handler = new Handler();
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getApplicationContext(), DriverMessageActivity.class);
                i.putExtra("message", messages.get(position));
                i.putExtra("mode", 2);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        new GetMessagesTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_only, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add:
                Intent i = new Intent(getApplicationContext(), DriverMessageActivity.class);
                i.putExtra("mode", 0);
                startActivity(i);
                break;
        }
        return true;
    }

    class GetMessagesTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            HashMap<String, String> qParams = new HashMap<>();
            qParams.put("unit", RowUsers.getCurrentUser().getTypeMasterCode());
            String body = TmsHttpRequest.getWithCaching(getApplicationContext(), handler, "/mcmessages", qParams);
            if (!Util.isEmptyString(body) && body.startsWith("<?xml")) {
                messages = (List<RowMcMessage>) new OneRingParser().parseDataSet(body, RowMcMessage.class);
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            pb.setVisibility(View.GONE);
            if (isSuccess && messages.size() > 0) {
                listView.setAdapter(new ArrayAdapter<RowMcMessage>(DriverMessageListActivity.this,
                        android.R.layout.simple_list_item_2, android.R.id.text1, messages) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        RowMcMessage message = getItem(position);
                        // Type "O" is a message sent to the driver, any other one the driver sent.
                        ((TextView) view.findViewById(android.R.id.text1)).setText(
                                ("O".equals(message.getString("message_type")) ? "From dispatch   " : "To dispatch   ")
                                        + message.getDateTimeAsString("created_date"));
                        ((TextView) view.findViewById(android.R.id.text2)).setText(
                                message.getString("message_text").replace("~", " ").trim());
                        return view;
                    }
                });
            } else {
                emptyListHandler.sendEmptyMessage(0);
            }
        }
    }
}
