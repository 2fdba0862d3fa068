/*
 * Main screen with start and stop buttons for monitoring, the current speed and ride distance, and
 * a ride description box that suggests stored texts. createView wires the widgets to listener
 * classes that share this page's package fields. start registers the login and logout receivers
 * through onStart, subscribes to location updates and redraws the buttons. The ride manager
 * reports through rideListener, which createView adds and stop removes. stop also closes the
 * description cursor, so createView must run again before the page is shown.
 */
package sk.belrator.cartracker.pages;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;

import sk.belrator.cartracker.AppUtils;
import sk.belrator.cartracker.LocationListener2;
import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.R;
import sk.belrator.cartracker.activities.MainActivity;
import sk.belrator.cartracker.service.LocalService;
import sk.belrator.cartracker.service.RideManager;
import sk.belrator.cartracker.service.ServiceCallback;

public final class MainPage extends BasePage implements LocationListener2 {

    /**
     * Shows at most one decimal, so 12.345 becomes 12.3.
     */
    private static DecimalFormat distanceFormat = new DecimalFormat("#.#");

    /**
     * Passed to the storage text queries both here and in RideSendListener.
     */
    String[] descriptionColumns = new String[] { "ride_desc" };
    private Cursor descriptionCursor;
    TextView speedView;
    TextView distanceView;
    private TextView serviceInfoView;
    private ImageButton startButton;
    private ImageButton stopButton;
    AutoCompleteTextView descriptionInput;
    LinearLayout rideLayout;
    TextView rideStatus;
    ServiceCallback rideListener = new RideStateListener(this);
    private View.OnClickListener sendClickListener = new RideSendListener(this);
    private Button sendButton;
    private BroadcastReceiver loginReceiver = new LoginReceiver(this);
    private BroadcastReceiver logoutReceiver = new LogoutReceiver(this);
    private SimpleCursorAdapter descriptionAdapter;

    public MainPage(String title, MainActivity context) {
        super(title, context);
        this.pageId = 0;
    }

    @Override
    public final void createView() {
        if (inflateView(R.layout.page_main)) {

        	this.rideStatus = (TextView) this.view.findViewById(R.id.txtRide);
        	this.rideLayout = (LinearLayout) this.view.findViewById(R.id.rideLayout);

        	// The ride panel starts in the state the ride manager reports; RideStateListener keeps
        	// it in step afterwards.
        	if (RideManager.isRideActive()) {
        		this.rideLayout.setVisibility(View.VISIBLE);
        		this.rideStatus.setText(this.activity.getText(R.string.ride_is_active));
        	} else {
        		this.rideLayout.setVisibility(View.GONE);
        		this.rideStatus.setText("");
        	}
        	LocalService.rideManager.addListener(this.rideListener);

            this.speedView = (TextView)this.view.findViewById(R.id.txtSpeed);
            this.distanceView = (TextView)this.view.findViewById(R.id.txtDistance);
            this.serviceInfoView = (TextView)this.view.findViewById(R.id.txtServiceInfo);
            this.startButton = (ImageButton)this.view.findViewById(R.id.btnOn);
            this.startButton.setOnClickListener(new StartRideListener(this));
            this.stopButton = (ImageButton)this.view.findViewById(R.id.btnOff);
            this.stopButton.setOnLongClickListener(new StopRideListener(this));

            // Kept in a field so stop can close it even after the adapter has swapped cursors.
            this.descriptionCursor = MyApp.storage.queryTexts(this.descriptionColumns, null);

            // Each suggestion row maps the "text" column to the row's text view.
            this.descriptionAdapter = new SimpleCursorAdapter(this.activity, R.layout.row_ride_description,
                this.descriptionCursor, new String[] { "text" }, new int[] { R.id.txtDescription });
            this.descriptionAdapter.setCursorToStringConverter(new DescriptionConverter(this));
            this.descriptionAdapter.setFilterQueryProvider(new SearchQueryProvider(this));
            this.descriptionInput = (AutoCompleteTextView)this.view.findViewById(R.id.txtDescription);
            this.descriptionInput.setAdapter(this.descriptionAdapter);
            // Suggestions appear after one typed character.
            this.descriptionInput.setThreshold(1);

            // A saved description is restored as text, while the ride label is shown only as a
            // hint.
            if (getState().getString("description") != null) {
            	this.descriptionInput.setText(getState().getString("description"));
            }
            if (LocalService.rideManager != null) {
            	this.descriptionInput.setHint(LocalService.rideManager.getLabel());
            }

            this.sendButton = (Button)this.view.findViewById(R.id.btnOk);
            this.sendButton.setOnClickListener(this.sendClickListener);

            RadioButton businessRadioButton = (RadioButton)this.view.findViewById(R.id.radioBusiness);
            RadioButton privateRadioButton = (RadioButton)this.view.findViewById(R.id.radioPrivate);
            RadioGroup radioGroup = (RadioGroup)this.view.findViewById(R.id.radioGroup);

            radioGroup.setOnCheckedChangeListener(new PurposeChangeListener(this, businessRadioButton));
            // Ride purpose 0 checks business and 1 checks private; the group listener is attached
            // before these calls, so it is notified of them.
            businessRadioButton.setChecked(AppUtils.getRidePurpose() == 0);
            privateRadioButton.setChecked(AppUtils.getRidePurpose() == 1);

            // Buttons start from the current login state with no login pending.
            updateButtons(false);
        }
    }
    
    @Override
    public final void onLocationChanged(Location loc) {
        // Metres per second to km/h, so 20 m/s shows as 72.
        this.speedView.setText(new StringBuilder(
        		String.valueOf(Math.round((loc.getSpeed() * 3600) / 1000))).toString());
        // The ride distance is divided by 1000 before formatting, so 12345 shows as 12.3.
        this.distanceView.setText(distanceFormat.format(LocalService.rideManager.getRideDistance() / 1000d));
    }

    public final void saveState(Bundle state) {
    	super.saveState(state);
		state.putString("description", this.descriptionInput.getText().toString());
	}

    /**
     * Logged in or pending shows only the stop button; otherwise only the start button shows.
     * loginPending covers the gap between StartRideListener's login request and the login
     * broadcast. INVISIBLE keeps each button's space in the layout. The tip text follows the login
     * state alone.
     */
    public final void updateButtons(boolean loginPending) {
    	this.startButton.setVisibility(!LocalService.isLoggedIn() && !loginPending ?
    			View.VISIBLE : View.INVISIBLE);
    	this.stopButton.setVisibility(LocalService.isLoggedIn() || loginPending ? View.VISIBLE : View.INVISIBLE);
        this.serviceInfoView.setText(LocalService.isLoggedIn() ?
        		this.activity.getText(R.string.service_on_tip): this.activity.getText(R.string.service_off_tip));
	}

    @Override
	public final void start() {
    	super.start();
    	if (this.service.locationListener != null) this.service.locationListener.addListener(this);
    	updateButtons(false);
	}

	@Override
	protected final void onStart() {
		super.onStart();
		LocalBroadcastManager.getInstance(MyApp.appContext).registerReceiver(this.loginReceiver,
				new IntentFilter("tdcs.cartracker.service.login"));
		LocalBroadcastManager.getInstance(MyApp.appContext).registerReceiver(this.logoutReceiver,
				new IntentFilter("tdcs.cartracker.service.logout"));
	}

	@Override
	protected final void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(MyApp.appContext).unregisterReceiver(this.loginReceiver);
		LocalBroadcastManager.getInstance(MyApp.appContext).unregisterReceiver(this.logoutReceiver);
	}

	@Override
	public final void onResume() {
		super.onResume();
    	// RideSendListener clears ride_end after a send; while the flag is true, resuming shows
    	// the ride panel again.
    	if (this.getState().getBoolean("ride_end")) this.rideLayout.setVisibility(View.VISIBLE);
	}

    @Override
    public final void stop() {
    	// The base stop runs first: it unregisters the receivers through onStop and unbinds the
    	// view, while the field references used below stay set.
    	super.stop();
    	if (this.service != null && this.service.locationListener != null) {
    		this.service.locationListener.removeListener(this);
    	}
        LocalService.rideManager.removeListener(this.rideListener);
        this.sendButton.setOnClickListener(null);
        // Closes the cursor the adapter holds now, which a filter may have swapped in.
        this.descriptionAdapter.changeCursor(null);
        // The original cursor is closed too if the adapter had already swapped it out.
        if (!this.descriptionCursor.isClosed()) this.descriptionCursor.close();
    }

    @Override
    public final void select() {
    	super.select();
    	// The buttons are redrawn each time the page is selected.
    	updateButtons(false);
    }

    @Override
    public final void release() {
    	super.release();
    }
}
