/*
 * Runs sign-in in two stages. The button handler stores the trimmed server address; SignInTask
 * then does the network work off the UI thread and returns null or a message. onPostExecute either
 * shows that message or moves on to the menu. Inside the task the steps run in order because later
 * requests depend on state saved by earlier ones.
 */
package com.tms.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.drivers.DriverMenuActivity;
import com.tms.android.gcm.GcmUtil;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMeta;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.OneRingParser;
import com.tms.android.lib.parsers.UserParser;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * The launcher and the logout target: signs in with the server address, user id and password
 * (POST /users/login). Signing in keeps the device token (pref deviceId), the current user, the
 * user's META (GET /users/meta) and its companyId pref, registers for push and opens the driver
 * menu. A wrong password shows a message and stays here.
 */
public class WelcomeScreenActivity extends LmeActivity {

    EditText editServerAddress, editUserId, editPassword;
    /**
     * Shown by onPreExecute and dismissed by onPostExecute of the same SignInTask.
     */
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_screen);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editServerAddress = (EditText) findViewById(R.id.serverAddress);
        // Prefills the last server address saved by a sign-in tap, or nothing on first launch.
        editServerAddress.setText(prefs.getString(TmsHttpRequest.SERVER_ADDRESS_PREF, ""));
        editUserId = (EditText) findViewById(R.id.userId);
        editPassword = (EditText) findViewById(R.id.password);

        ((Button) findViewById(R.id.btn_sign_in)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TmsHttpRequest builds every URL from this setting.
                prefs.edit().putString(TmsHttpRequest.SERVER_ADDRESS_PREF, editServerAddress.getText().toString().trim()).apply();
                // The user id is trimmed but the password is passed untouched, so leading or
                // trailing spaces in it are sent.
                new SignInTask().execute(editUserId.getText().toString().trim(), editPassword.getText().toString());
            }
        });
    }

    /**
     * Signs in and loads the user's META; returns null on success, else the message to show.
     */
    private class SignInTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(WelcomeScreenActivity.this, "", "Signing in...", true);
        }

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> qParams = new HashMap<>();
            try {
                // TmsHttpRequest sends the values as they are given.
                qParams.put("userId", URLEncoder.encode(params[0], "UTF-8"));
                qParams.put("password", URLEncoder.encode(params[1], "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                // Java requires every platform to support UTF-8, so this fallback to raw values is
                // not expected to run.
                qParams.put("userId", params[0]);
                qParams.put("password", params[1]);
            }
            try {
                HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/users/login", qParams, null);
                // A 401 is checked before the body is read and gets its own message. Any other
                // code of 400 or more, or a body that yields no user, is reported with the raw
                // body; for example, a 500 with body "Error" shows "Unable to sign in: [Error].".
                if (request.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    return "Invalid user ID or password.";
                }
                String body = request.body();
                List<RowUsers> users = new UserParser(UserParser.USER_DETAIL).parseDataSet(body);
                if (request.code() >= 400 || users.isEmpty()) {
                    return "Unable to sign in: [" + body + "].";
                }
                // Only the first parsed user is used.
                RowUsers user = users.get(0);

                // The token authorizes every later request, the META request first.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // commit writes synchronously rather than in the background like apply, so
                // deviceId is stored before the META request below is sent.
                prefs.edit().putString("deviceId", user.getString("device_id")).commit();
                RowUsers.setCurrentUser(user);

                String meta = TmsHttpRequest.get(getApplicationContext(), "/users/meta", null).body();
                List<RowMeta> metas = (List<RowMeta>) new OneRingParser().parseDataSet(meta, RowMeta.class);
                // With no META row the sign-in still succeeds, leaving the META and the companyId
                // pref unset.
                if (!metas.isEmpty()) {
                    ContextWrapper.setMeta(metas.get(0));
                    prefs.edit().putString("companyId", metas.get(0).getString("companyId")).commit();
                }
                return null;
            } catch (HttpRequest.HttpRequestException ex) {
                // Reached from the login POST, the body reads or the META GET, so the deviceId
                // pref and the current user may already be set by the time this runs.
                Log.d(Util.getTag(), "Sign in failed: " + ex.getMessage());
                // Nothing of a half-finished sign-in is kept.
                Util.signOut(getApplicationContext());
                return "Unable to reach the server.";
            }
        }

        @Override
        protected void onPostExecute(String message) {
            pd.dismiss();
            // A non-null result is a message to show; the user stays on this screen to retry.
            if (message != null) {
                Toast.makeText(WelcomeScreenActivity.this, message, Toast.LENGTH_LONG).show();
                return;
            }
            // When checkPlayServices returns false, push registration is skipped and the driver
            // menu still opens.
            if (GcmUtil.checkPlayServices(WelcomeScreenActivity.this)) {
                new GcmUtil().registerForGcm(getApplicationContext());
            }
            startActivity(new Intent(getApplicationContext(), DriverMenuActivity.class));
            // finish removes the sign-in screen from the back stack, so Back from the driver menu
            // does not return here.
            finish();
        }
    }
}
