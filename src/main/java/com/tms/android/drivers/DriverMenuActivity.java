/*
 * Builds the driver's main menu. Each feature button is hidden when the loaded permission metadata
 * denies its screen or action; otherwise it is wired to open that screen, so while
 * ContextWrapper.META is null every gated button stays visible. Creating the menu also starts
 * AttemptResendService, tags crash reports with the device id and loads extra link buttons.
 * GetCurrentMovementTask fetches and parses the driver's current movement before opening its
 * details, using the activity's handler and progress dialog. WaitForLogoutTask polls the sign-in
 * state after logout clears device data, then opens the welcome screen, and each resume clears the
 * launcher badge count.
 */
package com.tms.android.drivers;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.tms.android.AboutUsActivity;
import com.tms.android.LinkButtonHelper;
import com.tms.android.R;
import com.tms.android.WelcomeScreenActivity;
import com.tms.android.carriers.AvailableTractorDetailsActivity;
import com.tms.android.drs.WireSearchActivity;
import com.tms.android.drs.PayrollListActivity;
import com.tms.android.gcm.GcmIntentService;
import com.tms.android.gcm.GcmUtil;
import com.tms.android.general.EditProfileActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.Permissions;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.MovementParser;
import com.tms.android.lib.services.AttemptResendService;
import com.tms.android.mc.DriverMessageListActivity;
import com.tms.android.safety.MotorAccidentsListActivity;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class DriverMenuActivity extends LmeActivity {

    /**
     * Created on the main thread, so it is tied to the main looper; GetCurrentMovementTask passes
     * it to TmsHttpRequest.getWithCaching from its background thread.
     */
    Handler handler;
    Button btnCurrent, btnMyLoads, btnSettlementSummary,
            btnMobileComm, btnMotorAccidents, btnOSD , btnEditProfile, btnLogout, btnContactUs, btnAbout;
    Button btnWires, btnAvailableTractor;
    /**
     * Set in GetCurrentMovementTask.onPreExecute and dismissed in its onPostExecute; no other code
     * in this class touches it.
     */
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_menu);

        handler = new Handler();

        // Exactly one of the two logos stays visible: the text logo when Util.GENERIC is set, the
        // image logo otherwise.
        if(Util.GENERIC) {
            findViewById( R.id.imageLogo ).setVisibility( View.GONE );
        } else {
            findViewById( R.id.textLogo ).setVisibility( View.GONE );
        }

        btnCurrent = (Button) findViewById(R.id.btnCurrentMovement);
        // Each gated button follows the same rule: it is hidden only when META is loaded and
        // denies the named right. With META null the check short-circuits to the else branch, and
        // the button is shown and wired.
        if(ContextWrapper.META != null && !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.sf.EntryDriver", "Action - View")) {
            btnCurrent.setVisibility(View.GONE);
        } else {
            btnCurrent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new task is made per tap, since an AsyncTask instance can be executed only
                    // once.
                    new GetCurrentMovementTask().execute();
                }
            });
        }

        btnMyLoads = (Button) findViewById(R.id.btnPreassignedMovements);
        if(ContextWrapper.META != null && !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.sf.EntryDriver", "dispatchStatusPanel:tButtonPreAssign")) {
            btnMyLoads.setVisibility(View.GONE);
        } else {
            btnMyLoads.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), DriverMyLoadsListActivity.class));
                }
            });
        }

        btnSettlementSummary = (Button) findViewById(R.id.btnSettlementSummary);

        // Screen-level checks pass only the screen's class name to isScreenAllowed, while the
        // current-movement, my-loads and edit-profile buttons check a named action within a screen
        // through isAllowed.
        if(ContextWrapper.META != null && !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.drs.EntryDrsPayrollHist")) {
            btnSettlementSummary.setVisibility(View.GONE);
        } else {
            btnSettlementSummary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), PayrollListActivity.class));
                }
            });
        }

        btnMobileComm = (Button) findViewById(R.id.btnMobileCommunications);
        if(ContextWrapper.META != null && !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.mc.PanelMcMessageList")) {
            btnMobileComm.setVisibility(View.GONE);
        } else {
            btnMobileComm.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), DriverMessageListActivity.class));
                }
            });
        }

        btnMotorAccidents = (Button) findViewById(R.id.btnMotorAccidents);
        if(ContextWrapper.META != null && !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryMotorAccident")) {
            btnMotorAccidents.setVisibility(View.GONE);
        } else {
            btnMotorAccidents.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), MotorAccidentsListActivity.class));
                }
            });
        }

        btnOSD = (Button) findViewById(R.id.btnOsd);
        if(ContextWrapper.META != null && !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryOSD")) {
            btnOSD.setVisibility(View.GONE);
        } else {
            btnOSD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), DriverOsdHdrListActivity.class));
                }
            });
        }

        btnWires = (Button) findViewById(R.id.btnWires);
        if(ContextWrapper.META != null && !ContextWrapper.META.isScreenAllowed(Permissions.WIRES_SCREEN)) {
            btnWires.setVisibility(View.GONE);
        } else {
            btnWires.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), WireSearchActivity.class));
                }
            });
        }

        // Only a carrier (web user type "R") posts available tractors.
        btnAvailableTractor = (Button) findViewById(R.id.btnAvailableTractor);
        // Writing "R".equals keeps a null web user type from throwing; with no signed-in user the
        // button is hidden as well.
        if(RowUsers.getCurrentUser() == null || !"R".equals(RowUsers.getCurrentUser().getWebUserType())) {
            btnAvailableTractor.setVisibility(View.GONE);
        } else {
            btnAvailableTractor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), AvailableTractorDetailsActivity.class).putExtra("mode", 0));
                }
            });
        }

        btnEditProfile = (Button) findViewById(R.id.btnEditProfile);
        if(ContextWrapper.META != null && !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.general.EntryLMEUser", "Entire screen")) {
            btnEditProfile.setVisibility(View.GONE);
        } else {
            btnEditProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), EditProfileActivity.class));
                }
            });
        }

        // The logout button uses the btn_sign_in view id and, unlike the gated buttons, is always
        // shown and wired.
        btnLogout = (Button) findViewById(R.id.btn_sign_in);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Device entry and GCM registration id are cleared first; WaitForLogoutTask then
                // waits off the main thread until Util.isSignedIn reports false before opening the
                // welcome screen.
                new Util().clearDeviceEntry(getApplicationContext());
                new GcmUtil().clearRegistrationId(getApplicationContext());
                new WaitForLogoutTask().execute();
            }
        });

        btnContactUs = (Button) findViewById(R.id.btn_contact_us);
        btnContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mailto = getResources().getString(R.string.contact_us_email_to);
                String subject = getResources().getString(R.string.contact_us_email_subject);

                // ACTION_SENDTO with a mailto Uri lets only apps that handle mailto respond, and
                // the chooser lets the user pick one; the address and subject come from string
                // resources.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", mailto, null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

                try {
                    // If no app can take the intent, the ActivityNotFoundException is caught and a
                    // toast is shown, so the menu stays open.
                    startActivity(Intent.createChooser(emailIntent, "Send email..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(),
                            "No email client installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnAbout = (Button) findViewById(R.id.btn_about);
        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), AboutUsActivity.class));
            }
        });

        // start the service which attempts to resend unsent messages
        startService( new Intent( getApplicationContext(), AttemptResendService.class ) );

        // set deviceId custom field in Crashlytics
        try {
            // A failure reading the device id is only logged, so onCreate still finishes and the
            // link buttons below are still loaded.
            String deviceId = Util.getDeviceId( getApplicationContext() );
            Crashlytics.setString( "deviceId", deviceId );
        }
        catch( Exception ex ) {
            Log.e( Util.getTag(), ex.getMessage() );
        }

        new LinkButtonHelper(this).loadLinkButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the menu, not just on create: the launcher badge is removed and
        // GcmIntentService's static counter reset to 0, so the next notification counts up from
        // zero again.
        ShortcutBadger.removeCount(getApplicationContext());
        GcmIntentService.badgeCount = 0;
    }

    /**
     * Shows an indeterminate progress dialog, fetches the current user's
     * /drivers/{typeMasterCode}/current resource in the background and on success opens
     * MoveDetailsActivity; the intent field carries the prepared intent from doInBackground to
     * onPostExecute.
     */
    private class GetCurrentMovementTask extends AsyncTask<Void,Void,Boolean> {

        Intent intent;

        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(DriverMenuActivity.this, "", "Getting current movement details", true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            if(RowUsers.getCurrentUser() != null) {
                String body = TmsHttpRequest.getWithCaching(getApplicationContext(), handler, "/drivers/"+ RowUsers.getCurrentUser().getTypeMasterCode() +"/current", null);
                // Only a non-empty body that starts with an XML declaration is parsed; any other
                // response counts as failure.
                if (!Util.isEmptyString(body) && body.startsWith("<?xml")) {
                    MovementParser parser = new MovementParser(MovementParser.MOVEMENT_DETAIL);
                    List<RowMovement> moves = parser.parseDataSet(body);
                    // Only the first parsed movement is used, and the add-stop feature is turned
                    // off for it.
                    if (!moves.isEmpty()) {
                        intent = new Intent(getApplicationContext(), MoveDetailsActivity.class);
                        // The movement is passed as an intent extra, so RowMovement must be
                        // Parcelable or Serializable for this putExtra call to compile.
                        intent.putExtra("data", moves.get(0));
                        intent.putExtra("addStopEnabled", false);
                        return true;
                    }
                }
            }
            // False covers every failure: no signed-in user, an empty or non-XML body, or a body
            // that parses to no movements.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            // The dialog is dismissed before either outcome, so it never stays up after the task
            // ends.
            pd.dismiss();
            if(b) {
                // The intent was built in doInBackground and is non-null whenever b is true.
                startActivity(intent);
            } else {
                Toast.makeText(DriverMenuActivity.this, "Could not get current movement details.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Holds back the switch to the welcome screen until sign-out has completed, polling off the
     * main thread.
     */
    private class WaitForLogoutTask extends AsyncTask<Void,Void,Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Checks every 250 ms and keeps looping until isSignedIn returns false; an interrupt
            // only cuts one sleep short and the loop goes on.
            while(Util.isSignedIn( getApplicationContext() )) {
                try {
                    Thread.sleep(250);
                } catch (InterruptedException ex) { }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Only starts the welcome screen; this activity does not call finish() here.
            startActivity(new Intent(getApplicationContext(), WelcomeScreenActivity.class));
        }
    }
}
