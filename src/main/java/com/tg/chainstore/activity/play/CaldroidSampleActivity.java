/*
 * Shows a CaldroidFragment calendar in the calendar1 container and keeps its state across
 * recreation. On first start the fragment gets month, year, swipe and six-week arguments. After
 * recreation it restores from the saved Bundle instead, and onSaveInstanceState writes the state
 * back under the same key.
 */
package com.tg.chainstore.activity.play;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.tg.chainstore.R;
import com.tg.chainstore.calendar.CaldroidFragment;

import java.util.Calendar;

public class CaldroidSampleActivity extends FragmentActivity {

    private boolean useCurrentDate = true;
    CaldroidFragment caldroidFragment;
    private CaldroidFragment dialogCaldroidFragment;

    private boolean isDialog = false;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_calendar);

        // Setup caldroid fragment
         caldroidFragment = new CaldroidFragment();

        if (savedInstanceState != null) {
            // Restoring and saving must use the same "CALDROID_SAVED_STATE" key, or the saved
            // calendar state is not found.
            caldroidFragment.restoreStatesFromKey(savedInstanceState,
                    "CALDROID_SAVED_STATE");
        } else {
            Bundle args = new Bundle();

            if (!useCurrentDate) {
                args.putInt("month", 8);
                args.putInt("year", 2015);
                args.putBoolean("enableSwipe", true);
                args.putBoolean("sixWeeksInCalendar", true);
                
                caldroidFragment.setArguments(args);
            } else {
                // Setup current date
                final Calendar calendar = Calendar.getInstance();
                // Calendar.MONTH counts from 0, so adding 1 gives the 1-based month the fragment
                // receives: March reads as 2 and is stored as 3.
                args.putInt("month", calendar.get(Calendar.MONTH) + 1);
                args.putInt("year", calendar.get(Calendar.YEAR));
                args.putBoolean("enableSwipe", true);
                args.putBoolean("sixWeeksInCalendar", true);
                caldroidFragment.setArguments(args);

            }

        }

		FragmentTransaction t = getSupportFragmentManager()
				.beginTransaction();
		// replace runs on both paths, so the new fragment instance is the one shown whether it was
		// restored or newly configured.
		t.replace(R.id.calendar1, caldroidFragment);
		t.commit();
 

        // Setup listener
        final CaldroidDateListener listener = new CaldroidDateListener(this);
        // The listener goes to the same fragment instance that was just put in the container.
        caldroidFragment.setCaldroidListener(listener);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (caldroidFragment != null) {
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }

        // Each fragment is saved under its own key so the two states do not overwrite each other.
        if (dialogCaldroidFragment != null) {
            dialogCaldroidFragment.saveStatesToKey(outState,
                    "DIALOG_CALDROID_SAVED_STATE");
        }
    }

}
