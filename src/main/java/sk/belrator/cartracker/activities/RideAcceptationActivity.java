/*
 * Screen sized to its content that asks whether to accept the current ride, with the ride
 * manager's label in the question. It binds the local service on create and unbinds on destroy;
 * once bound, it registers a callback with the ride manager so that a confirm event closes it. A
 * RESULT_OK for request code 1 sends the ride parameters message through the service, and any
 * result finishes the activity.
 */
package sk.belrator.cartracker.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import sk.belrator.cartracker.R;
import sk.belrator.cartracker.a.Protocol;
import sk.belrator.cartracker.service.LocalService;
import sk.belrator.cartracker.service.ServiceCallback;

/**
 * Formular na potvrdenie odmietnutia / akceptovania jazdy
 *
 */
public class RideAcceptationActivity
	extends BindServiceActivity {
	/**
	 * Request code checked in onActivityResult; results with other codes skip the send but still
	 * finish.
	 */
	private final int requestCode = 1;
	private ServiceCallback serviceCallback = new RideAcceptationCallback(this);

	@Override
	protected final void onServiceBound () {
		super.onServiceBound();
		LocalService.rideManager.addListener(serviceCallback);
	}

	@Override
	protected void onActivityResult(
		int requestCode,
		int resultCode,
		Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == this.requestCode) {
			switch (resultCode) {
				case Activity.RESULT_OK:
					// service stays null until binding completes, so a result that arrives earlier
					// sends nothing.
					if (service != null) {
						String message = Protocol.rideParamsMessage(
							LocalService.rideManager.getLabel());
						service.sendMessage(message, true);
			        }
				default:
					break;	        	
			}
		}
		finish();
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_ride_acceptation);
		bindLocalService ();
		Window window = this.getWindow();
		window.setLayout(
			WindowManager.LayoutParams.MATCH_PARENT,
			WindowManager.LayoutParams.WRAP_CONTENT);
		this.setTitle(getText(R.string.ride_description));
		TextView v = (TextView)findViewById(R.id.txtMessage);
		Button ok = (Button)findViewById(R.id.btnOk);
		Button cancel = (Button)findViewById(R.id.btnStorno);
		String label = LocalService.rideManager.getLabel();
		// A blank label is replaced by the empty-label text, so the question never shows a bare
		// placeholder.
		if (label.trim().length() == 0) {
			label = this.getText(R.string.empty).toString();
		}
		v.setText(
			this
		    	.getText(R.string.question_accept_ride)
		    		.toString()
		    			.replace("?1", label));
		ok.setOnClickListener(new AcceptClickListener(this));
		cancel.setOnClickListener(new CancelClickListener(this));
	}
	
	@Override
	protected void onDestroy() {
		unbindLocalService();
		super.onDestroy();
	}

}
