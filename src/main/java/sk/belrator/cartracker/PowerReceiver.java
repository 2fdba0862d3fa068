/*
 * Broadcast receiver that reacts to the charger being connected or disconnected when
 * AppUtils.isPowerSensitive is true. It opens the launcher activity with a login or logout extra,
 * but only if the main activity is not already running.
 */
package sk.belrator.cartracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import sk.belrator.cartracker.service.LocalService;

public class PowerReceiver extends BroadcastReceiver {

   @Override
	public void onReceive(Context context, Intent intent)
   {
       String action = intent.getAction();
       if(action.equals(Intent.ACTION_POWER_CONNECTED)) {
    	   if (AppUtils.isPowerSensitive()) {
    		   // The service is started only when its running flag is false, so repeated connects
    		   // don't send repeated start requests.
    		   if (!LocalService.running) {
    			   Intent intentService = new Intent(context, LocalService.class);
    			   context.startService(intentService);
    		   }
    		   if (!LocalService.isLoggedIn()) {
    			   if (!AppUtils.isMainActivityRunning()) {
	    			   Intent newIntent = AppUtils.createLauncherIntent();
	    			   newIntent.putExtra("extra_login", true);
	    			   context.startActivity(newIntent);
    			   }
    		   }
    	   }
          
       } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
    	   // On disconnect only a logged-in state opens the launcher, with extra_logout instead of
    	   // extra_login; any other action is ignored.
    	   if (AppUtils.isPowerSensitive()) {
	    	   if (LocalService.isLoggedIn()) {
				   if (!AppUtils.isMainActivityRunning()) {
		    			   Intent newIntent = AppUtils.createLauncherIntent();
		    			   newIntent.putExtra("extra_logout", true);
		    			   context.startActivity(newIntent);			   
	    		   }
	    	   }
    	   }
       }
   }
}
