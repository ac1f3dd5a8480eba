/*
 * Lets the user spend points from the Tapjoy library to unlock up to three features (ad removal,
 * tab order, shake settings) and earn more through its offer wall. onCreate builds the list from
 * saved settings, hides rows already unlocked, then starts the Tapjoy connection; onConnectSuccess
 * registers notifiers and asks for the point balance, which arrives in getUpdatePoints and is
 * shown and saved. Each checkbox adds or removes its price from the "points needed" label and sets
 * a matching unlock flag, which the spend button later reads to build the total. A successful
 * spend writes "1" flags into the shared settings and closes the activity through finish, which
 * may show a StartApp interstitial.
 */
package com.tapjoy.easyapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.tapjoy.TJError;
import com.tapjoy.TJEvent;
import com.tapjoy.TJEventCallback;
import com.tapjoy.TJEventRequest;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoyOffersNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.tapjoy.TapjoyViewNotifier;

import java.util.Hashtable;

import ro.calvirex.android.basemp.PlaybackService;
import ro.calvirex.android.basemp.PlayerMain;
import ro.calvirex.android.basemp.R;

public class UnlockerActivity extends Activity implements View.OnClickListener, TJEventCallback, TapjoyNotifier {
	
	private Button getMore, spendPoints;
	Button cancel;
	private TJEvent directPlayEvent;
	private TextView pointsHave, pointsNeed;
	private TableRow table1, table2, table3;
	/**
	 * Prices in points; the same constants feed both the label arithmetic in the checkbox
	 * listeners and the total sent to spendTapPoints, so changing one keeps both in step.
	 */
	final Integer tabOrderPrice = 150;
	final Integer shakeSettingsPrice = 100;
	final Integer removeAddsPrice = 100;
	private CheckBox removeAdds, tabOrder, shakeSettings;
	/**
	 * Unlock flags mirror the checkbox states and are the only input the spend handler uses to
	 * decide what to charge for and what to persist.
	 */
	boolean unlock_adds = false, unlock_tab=false, unlock_shake=false, earnedPoints=false;
	final String TAG = "BaseMP";
	private StartAppAd startAppAd = new StartAppAd(this);
	private SharedPreferences settings;	
	LinearLayout linearLayout;
	TextView tabOrderPriceTxt, shakeSettingsPriceTxt, removeAddsPriceTxt;
	
	boolean interstitialLoaded = false;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unlocker);
		// Unlock states and the cached balance are stored as strings "0"/"1" and a number under
		// fixed keys, and parsed with Integer.parseInt below.
		settings = PlaybackService.getSettings(this);
		
		table1 = (TableRow) findViewById(R.id.table1);
		table2 = (TableRow) findViewById(R.id.table2);
		table3 = (TableRow) findViewById(R.id.table3);
		
		// setting price for unlock tab order
		tabOrderPriceTxt = (TextView) findViewById(R.id.tab_order_price);
		tabOrderPriceTxt.setText(String.valueOf(tabOrderPrice));
		
		// setting price for unlock shake settings
		shakeSettingsPriceTxt = (TextView) findViewById(R.id.shake_settings_price);
		shakeSettingsPriceTxt.setText(String.valueOf(shakeSettingsPrice));
		
		// setting price for unlock remove adds
		removeAddsPriceTxt = (TextView) findViewById(R.id.remove_adds_price);
		removeAddsPriceTxt.setText(String.valueOf(removeAddsPrice));
		
		removeAdds = (CheckBox)findViewById(R.id.remove_adds_radio);
		removeAdds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Keeps the "points needed" label as a running sum: checking adds the price,
				// unchecking subtracts it, e.g. 0 becomes 100 here and back to 0 when cleared. The
				// label text is the only store of that sum.
				if( buttonView.isChecked()){
					int points = Integer.valueOf( pointsNeed.getText().toString() );
					points = points + removeAddsPrice;
					pointsNeed.setText( String.valueOf(points) );
					unlock_adds = true;
				} else {
					int points = Integer.valueOf( pointsNeed.getText().toString() );
					points = points - removeAddsPrice;
					pointsNeed.setText( String.valueOf(points) );
					unlock_adds = false;
				}
			}
		});
		
		// A saved value of 1 means the feature was bought earlier, so its checkbox and row are
		// hidden and it can no longer be added to the total.
		int removeAdds_isOpen = Integer.parseInt(settings.getString("adds_are_removed", "0"));
		if( removeAdds_isOpen == 1 ){
			removeAdds.setVisibility(View.GONE);
			table1.setVisibility(View.GONE);
		}
		
		tabOrder = (CheckBox)findViewById(R.id.tab_order_radio);
		tabOrder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if( buttonView.isChecked()){
					int points = Integer.valueOf( pointsNeed.getText().toString() );
					points = points + tabOrderPrice;
					pointsNeed.setText( String.valueOf(points) );
					unlock_tab = true;
				} else {
					int points = Integer.valueOf( pointsNeed.getText().toString() );
					points = points - tabOrderPrice;
					pointsNeed.setText( String.valueOf(points) );
					unlock_tab = false;
				}
			}
		});
		
		int tabOrderIsOpen = Integer.parseInt(settings.getString("tab_is_open", "0"));
		if( tabOrderIsOpen == 1 ){
			tabOrder.setVisibility(View.GONE);
			table2.setVisibility(View.GONE);
		}
		
		shakeSettings = (CheckBox)findViewById(R.id.shake_settings_radio);
		shakeSettings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if( buttonView.isChecked()){
					int points = Integer.valueOf( pointsNeed.getText().toString() );
					points = points + shakeSettingsPrice;
					pointsNeed.setText( String.valueOf(points) );
					unlock_shake = true;
				} else {
					int points = Integer.valueOf( pointsNeed.getText().toString() );
					points = points - shakeSettingsPrice;
					pointsNeed.setText( String.valueOf(points) );
					unlock_shake = false;
				}
			}
		});
		
		int shakeSettingsIsOpen = Integer.parseInt(settings.getString("shake_is_open", "0"));
		if( shakeSettingsIsOpen == 1 ){
			shakeSettings.setVisibility(View.GONE);
			table3.setVisibility(View.GONE);
		}
		
		getMore = (Button) findViewById(R.id.offer_wall);
		getMore.setOnClickListener(this);
		spendPoints = (Button) findViewById(R.id.spend_points);
		spendPoints.setOnClickListener(this);
		spendPoints.setEnabled(true);
		cancel = (Button) findViewById(R.id.cancel_points);
		cancel.setOnClickListener(this);
		pointsHave = (TextView) findViewById(R.id.points_have);
		pointsNeed = (TextView) findViewById(R.id.points_need);
		// Shows the last saved balance straight away; it is overwritten once the library reports
		// the live total.
		pointsHave.setText( settings.getString("earned_points", "0") );
		
		linearLayout = (LinearLayout) findViewById(R.id.adViewTapjoy);
	
		Hashtable<String, String> flags = new Hashtable<String, String>();
		flags.put("enable_logging","true");
		// The connection result arrives through this notifier, and the rest of the Tapjoy setup
		// waits for onConnectSuccess.
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(), "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY", flags, new TapjoyConnectNotifier(){
			@Override
			public void connectSuccess() {
				onConnectSuccess();				
			}

			@Override
			public void connectFail() {
				onConnectFail();
			}
		});
		
		// Starts loading the interstitial early so it can be shown when the activity finishes.
		getAdd();

    }
	
	/**
	 * Runs only after a successful connection, since the notifiers and the balance request use the
	 * shared Tapjoy instance.
	 */
	public void onConnectSuccess(){

		// Preloads the "video_unit" event; its callbacks come back to this activity through
		// TJEventCallback.
		directPlayEvent = new TJEvent(this, "video_unit", this);
		directPlayEvent.enablePreload(true);
		directPlayEvent.send();

		// The reply comes back through getUpdatePoints or getUpdatePointsFailed on this activity.
		getPoints();

		TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(new TapjoyEarnedPointsNotifier() {
			@Override
			public void earnedTapPoints(int pointsEarned)
			{
				earnedPoints = true;
				showPopupMessage( getString(R.string.just_earned)+ " " +pointsEarned+ " " + getString(R.string.points) );
			}
		});

		// Closing the offer wall triggers a fresh balance request so points earned there show up.
		TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(new TapjoyViewNotifier() {
			@Override
			public void viewDidClose(int viewType) {
				// When the user exits the offer wall, ask for updated points
				getPoints();
			}
			@Override
			public void viewDidOpen(int viewType) {
			}
			@Override
			public void viewWillClose(int viewType) {
			}
			@Override
			public void viewWillOpen(int viewType) {
				// Pauses playback before the offer view opens.
				PlaybackService.getInstance(getApplicationContext()).pause();
			}
		});

	}
	
	public void onConnectFail(){
		showPopupMessage( getString(R.string.tapjoy_con_failed) );
	}
	
	@Override
	public void onClick(View clickedView) {
		
		if (clickedView instanceof Button ){
			
			final Button button = (Button) clickedView;
	        switch (button.getId())
	       {
		        case R.id.offer_wall:
		        {
		        	// Both network actions check for a connected Wi-Fi or mobile network first and
		        	// only show a toast otherwise.
		        	if(!this.haveNetworkConnection()){
		        		showPopupMessage( getString(R.string.no_int_con) );
		        	}else{
		        	
			        	// Disabled until one of the offers callbacks re-enables it, so repeated
			        	// taps don't open the wall twice.
			        	button.setEnabled(false);
			        	
			        	try {
			        		TapjoyOffersNotifier notifier=new TapjoyOffersNotifier(){
			        			@Override
			        			public void getOffersResponse() {
			        				reenableButtonInUI(button);
			        			}
			        			@Override
			        			public void getOffersResponseFailed(String error) {
			        				showPopupMessage( getString(R.string.offers_error) +" "+ error);
			        				reenableButtonInUI(button);
			        			}
			        		};
			        		TapjoyConnect.getTapjoyConnectInstance().showOffers(notifier);
			        	} catch (Exception e) {
							e.printStackTrace();
						}
		        	}
		            break;
		        }
		
		        case R.id.spend_points:
		        {
		        	if(!this.haveNetworkConnection()){
		        		showPopupMessage( getString(R.string.no_int_con) );
		        	}else{
				    	// Stays disabled on success because the activity finishes; only the
				    	// failure callback re-enables it.
				    	button.setEnabled(false);
						// Spend points for the selected items
						
						Integer spend_price = 0;
			        	// Total is the sum of the checked prices, e.g. ad removal plus tab order
			        	// gives 100 + 150 = 250.
			        	if( unlock_adds )
			        		spend_price = spend_price + removeAddsPrice;
			        	if ( unlock_shake )
			        		spend_price = spend_price + shakeSettingsPrice;
			        	if( unlock_tab )
			        		spend_price = spend_price + tabOrderPrice;
			        	
			        	try {
				        	TapjoySpendPointsNotifier notifier=new TapjoySpendPointsNotifier(){
				        		@Override
				        		public void getSpendPointsResponse(String currencyName, int pointTotal) {
				        			// On success each chosen unlock is saved as "1", its flag is
				        			// cleared, and ad removal also sets the static
				        			// PlayerMain.adsRemoved so finish skips the interstitial.
				        			try {
					        			// update settings 
					        			if( unlock_shake ){					        				
						        			SharedPreferences.Editor shake_settingsEditor = settings.edit();
						        			shake_settingsEditor.putString("shake_is_open", "1");
						        			shake_settingsEditor.apply();
						        			unlock_shake = false;
						        		}
						        		if( unlock_tab ){
						        			SharedPreferences.Editor tab_settingsEditor = settings.edit();
						        			tab_settingsEditor.putString("tab_is_open", "1");
						        			tab_settingsEditor.apply();
						        			unlock_tab = false;
						        		}
						        		if( unlock_adds ){
						        			SharedPreferences.Editor adds_settingsEditor = settings.edit();
						        			adds_settingsEditor.putString("adds_are_removed", "1");
						        			adds_settingsEditor.apply();
						        			unlock_adds = false;
						        			PlayerMain.adsRemoved = true;
						        		}
						        		finish();
				        			} catch(Exception e){
				        				e.printStackTrace();
				        			}
				        		}
				        		
				        		@Override
				        		public void getSpendPointsResponseFailed(String error)
				        		{
				        			showPopupMessage( getString(R.string.spend_error) +" "+ error);
				        			reenableButtonInUI(button);
				        		}
				        	};
				        	
				        	TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(spend_price, notifier);
				        	
			        	} catch (Exception e){
			        		e.printStackTrace();
			        	}
		        	}	        	
		            break;
		        }
		
		        // Cancel leaves through finish, so it also goes through the interstitial check.
		        case R.id.cancel_points:
		        {
		        	finish();
		            break;
		        }
	       }
		}
	}
	
	@Override
	public void finish(){
		// Every exit path that calls finish shows the StartApp ad unless ads were removed,
		// including right after a successful ad-removal purchase.
		if(!PlayerMain.adsRemoved ){		
			startAppAd.showAd();
		}
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Balance request failed; the offer-wall button is re-enabled in case it was waiting on this.
	 */
	@Override
	public void getUpdatePointsFailed(String error) {
		showPopupMessage(getString(R.string.get_points_error) +" "+ error);
		reenableButtonInUI(getMore);
	}

	/**
	 * Balance reply: the label is updated on the UI thread and the total is saved so the next
	 * onCreate can show it before connecting.
	 */
	@Override
	public void getUpdatePoints(String currencyName, final int pointTotal) {
		updateTextInUI(pointTotal);
		savePoints( pointTotal );
		reenableButtonInUI(getMore);
	}
	
    // Helper method to update the points label on the UI thread
	private void updateTextInUI(final Integer text){
    	// Each of these helpers posts its work with runOnUiThread, so it can be called from
    	// library callbacks whatever thread they arrive on.
    	runOnUiThread(new Runnable(){
    		public void run(){
    			pointsHave.setText( String.valueOf(text) );
    		}
    	});
    }
    
	private void reenableButtonInUI(final Button button){
    	runOnUiThread(new Runnable(){
    		public void run(){
    			button.setEnabled(true);
    		}
    	});
    }
    
	private void showPopupMessage(final String text)
	{
		runOnUiThread(new Runnable(){
			public void run(){
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void sendEventCompleted(TJEvent event, boolean contentAvailable) {
	}

	@Override
	public void sendEventFail(TJEvent event, TJError error) {
	}

	@Override
	public void contentIsReady(TJEvent event, int contentIdentifier) {
		switch (contentIdentifier) {
		case 0:
			break;
		}
		
	}

	@Override
	public void contentDidShow(TJEvent event) {
	}

	/**
	 * When the video content closes, the balance is refreshed and a new event is created and
	 * preloaded for the next showing.
	 */
	@Override
	public void contentDidDisappear(TJEvent event) {
		getPoints();
		directPlayEvent = new TJEvent(this, "video_unit", this);
		directPlayEvent.enablePreload(true);
		directPlayEvent.send();
	}

	@Override
	public void didRequestAction(TJEvent event, TJEventRequest request) {
	}
	
	/**
	 * Returns true if any network reported as WIFI or MOBILE is connected; entries of any other
	 * type are ignored.
	 */
	private boolean haveNetworkConnection() {
	    boolean haveConnectedWifi = false;
	    boolean haveConnectedMobile = false;
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo[] netInfo = cm.getAllNetworkInfo();
	    for (NetworkInfo ni : netInfo){
		    if (ni.getTypeName().equalsIgnoreCase("WIFI"))
		        if (ni.isConnected())
		            haveConnectedWifi = true;
		    
		    if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
		        if (ni.isConnected())
		            haveConnectedMobile = true;
	    }
	    return haveConnectedWifi || haveConnectedMobile;
	}
	
	private void getAdd(){
        // The load request is posted with runOnUiThread; a received ad sets interstitialLoaded.
        runOnUiThread(new Runnable(){
    		public void run(){
    			startAppAd.loadAd(new AdEventListener()
		        {
					@Override
					public void onFailedToReceiveAd(Ad ad) {
					}
					@Override
					public void onReceiveAd(Ad ad) {
						interstitialLoaded = true;
					}
				});	
    		}});
	}
	
	/**
	 * Reads the settings again rather than using the field, and writes the balance as a string
	 * under "earned_points", the key read in onCreate.
	 */
	private void savePoints( int points ){
		
		SharedPreferences settings = PlaybackService.getSettings(this);
		
		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.putString("earned_points", String.valueOf(points));
		settingsEditor.apply();
		
	}
	
	/**
	 * The StartApp ad object receives this activity's resume and pause events through these two
	 * overrides.
	 */
	@Override
	public void onResume() {
		super.onResume();
		startAppAd.onResume();		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		startAppAd.onPause();		
	}
	
	/**
	 * Asks the Tapjoy library for the current balance, with this activity as the notifier that
	 * gets the result.
	 */
	public void getPoints() {
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
	}
}
