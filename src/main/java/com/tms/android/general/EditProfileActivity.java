/*
 * Fills three fields from RowUsers.getCurrentUser() and, on Save, builds a separate RowUsers
 * holding the id and the edited values. UpdateProfileTask sends that row's update XML off the UI
 * thread and keeps the row in its changed field. On a status below 400 it copies the row's values
 * into the current user's value map and finishes. On failure the fields keep the user's edits and
 * the server's message is shown.
 */
package com.tms.android.general;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowUsers;

/**
 * Edits the current user's name, e-mail and phone. Save sends them (PUT /users/update); once the
 * server takes them the current user holds them too.
 */
public class EditProfileActivity extends LmeActivity {

    /**
     * Kept as fields so the Save listener reads the text as it is at click time.
     */
    EditText editName, editEmail, editPhone;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        setTitle(getString(R.string.edit_profile));

        // A current user must already exist; the fields are filled once, so an activity recreated
        // by the system fills them again from this user.
        RowUsers user = RowUsers.getCurrentUser();
        editName = (EditText) findViewById(R.id.name);
        editName.setText(user.getString("name"));
        editEmail = (EditText) findViewById(R.id.email);
        editEmail.setText(user.getString("email_address"));
        editPhone = (EditText) findViewById(R.id.phone);
        editPhone.setText(user.getString("phone"));

        ((Button) findViewById(R.id.btnSave)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RowUsers changed = new RowUsers();
                // The id is taken from the current user at click time, so the update targets that
                // user. A new row is built so it holds only these four values.
                changed.setString("id", RowUsers.getCurrentUser().getString("id"));
                changed.setString("name", editName.getText().toString().trim());
                changed.setString("email_address", editEmail.getText().toString().trim());
                changed.setString("phone", editPhone.getText().toString().trim());
                new UpdateProfileTask().execute(changed);
            }
        });
    }

    class UpdateProfileTask extends AsyncTask<RowUsers, Void, Boolean> {

        RowUsers changed;
        String message = "";

        @Override
        protected void onPreExecute() {
            // pd is shared with onPostExecute, which dismisses it.
            pd = ProgressDialog.show(EditProfileActivity.this, "", "Saving profile...", true);
        }

        @Override
        protected Boolean doInBackground(RowUsers... params) {
            // Stored so onPostExecute can copy the sent values once the server accepts them.
            changed = params[0];
            try {
                HttpRequest request = TmsHttpRequest.put(getApplicationContext(), "/users/update", null, changed.getUpdateXml());
                // The body is read before the status, so the failure toast can show the server's
                // text.
                message = request.body();
                return request.code() < 400;
            } catch (HttpRequest.HttpRequestException ex) {
                message = "No connectivity";
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            pd.dismiss();
            if (isSuccess) {
                // putAll overwrites only the four keys sent, including the unchanged id, and
                // leaves the current user's other values as they were.
                RowUsers.getCurrentUser().getValues().putAll(changed.getValues());
                Toast.makeText(EditProfileActivity.this, "Profile saved.", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(EditProfileActivity.this, "Could not save profile: [" + message + "].", Toast.LENGTH_LONG).show();
            }
        }
    }
}
