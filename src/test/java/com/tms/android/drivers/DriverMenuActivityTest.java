package com.tms.android.drivers;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.tms.android.R;
import com.tms.android.lib.models.RowUsers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DriverMenuActivityTest {

    @Test
    public void signedInDriverSeesEveryMenuButton() {
        RowUsers user = new RowUsers();
        user.setString("web_user_type", "D");
        user.setString("type_master_code", "DRV01");
        RowUsers.setCurrentUser(user);

        DriverMenuActivity menu = Robolectric.buildActivity(DriverMenuActivity.class).setup().get();

        for (int id : new int[] {R.id.btnCurrentMovement, R.id.btnPreassignedMovements, R.id.btnSettlementSummary,
                R.id.btnMobileCommunications, R.id.btnMotorAccidents, R.id.btnOsd, R.id.btnEditProfile,
                R.id.btn_sign_in, R.id.btn_contact_us, R.id.btn_about}) {
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
        }
    }
}
