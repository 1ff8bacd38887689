/*
 * Fills a RowListActivity with the driver's messages. The base class requests getPath with
 * getQueryParams, hands the body to parseRows, and draws each row with getFirstLine and
 * getSecondLine. A tap on an item passes that row and mode 2 to DriverMessageActivity; the add
 * menu item opens it with mode 0 and no message.
 */
package com.tms.android.mc;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.tms.android.R;
import com.tms.android.lib.activities.RowListActivity;
import com.tms.android.lib.models.RowMcMessage;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.OneRingParser;

import java.util.HashMap;
import java.util.List;

/**
 * Lists the driver's mobile communication messages (GET /mcmessages?unit). A tap shows one in
 * DriverMessageActivity (mode 2); add composes a new one (mode 0). The list reloads whenever the
 * screen shows again.
 */
public class DriverMessageListActivity extends RowListActivity<RowMcMessage> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.mobile_communications));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getApplicationContext(), DriverMessageActivity.class);
                // rows holds the rows the base class last loaded, and the tapped position indexes
                // it directly.
                i.putExtra("message", rows.get(position));
                i.putExtra("mode", 2);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading on every resume rather than in onCreate means the first load also happens here,
        // and a message composed in DriverMessageActivity shows once the user comes back.
        loadRows();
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
        // Returns true for every item, including ones not handled above, so none goes on to the
        // base class.
        return true;
    }

    @Override
    protected String getPath() {
        return "/mcmessages";
    }

    @Override
    protected HashMap<String, String> getQueryParams() {
        HashMap<String, String> qParams = new HashMap<>();
        // The unit is the signed-in user's type master code, so this needs getCurrentUser to
        // return a user.
        qParams.put("unit", RowUsers.getCurrentUser().getTypeMasterCode());
        return qParams;
    }

    @Override
    protected List<RowMcMessage> parseRows(String body) {
        return (List<RowMcMessage>) new OneRingParser().parseDataSet(body, RowMcMessage.class);
    }

    @Override
    protected String getFirstLine(RowMcMessage message) {
        // Type "O" is a message sent to the driver, any other one the driver sent.
        return ("O".equals(message.getString("message_type")) ? "From dispatch   " : "To dispatch   ")
                + message.getDateTimeAsString("created_date");
    }

    @Override
    protected String getSecondLine(RowMcMessage message) {
        // Tildes in the text show as spaces and the ends are trimmed; for example "LATE~AT DOCK~"
        // shows as "LATE AT DOCK".
        return message.getString("message_text").replace("~", " ").trim();
    }
}
