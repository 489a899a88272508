/*
 * Requests a location fix from one Android provider and reports it through a callback, with a
 * five-second fallback. startLocating stores the callback and reads which of the GPS, network and
 * passive providers are enabled. It then registers one listener and schedules a timeout task on
 * the shared timer. Whichever fires first, a listener's fix or the timeout, cancels the timer,
 * unregisters all three listeners and passes a Location to the callback. The timeout reports the
 * last-known location instead of a live one. If neither GPS nor network is enabled, a dialog
 * offers the system location settings.
 */
package com.dorrevio.itembank.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.dorrevio.itembank.ItemBank;
import com.dorrevio.itembank.R;

import java.util.Timer;
import java.util.TimerTask;

public class LocationHelper {

	/**
	 * Provider flags are set on each startLocating call and read again by the timeout task to
	 * decide which last-known locations to query.
	 */
	boolean gpsEnabled = false;
	boolean networkEnabled = false;
	boolean passiveEnabled = false;
	LocationManager locationManager;
	/**
	 * This one callback is shared by the listeners, the dialog buttons and the timeout task; each
	 * startLocating call replaces it.
	 */
	LocationCallback callback;
	
	/**
	 * On the first fix the timer is cancelled before delivery so the timeout cannot also report,
	 * then all three listeners are removed to stop further updates.
	 */
	LocationListener gpsListener = new LocationListener() {
	    public void onLocationChanged(Location location) {
	    	timer.cancel();
	    	callback.onLocationResult(location);
	    	locationManager.removeUpdates(this);
	        locationManager.removeUpdates(networkListener);
	    	locationManager.removeUpdates(passiveListener);
	    }
	    public void onProviderDisabled(String provider) {}
	    public void onProviderEnabled(String provider) {}
	    public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	/**
	 * Same one-shot behaviour as the GPS listener, for network fixes.
	 */
	LocationListener networkListener = new LocationListener() {
	    public void onLocationChanged(Location location) {
	    	timer.cancel();
	    	callback.onLocationResult(location);
	    	locationManager.removeUpdates(this);
	        locationManager.removeUpdates(gpsListener);
	        locationManager.removeUpdates(passiveListener);
	    }
	    public void onProviderDisabled(String provider) {}
	    public void onProviderEnabled(String provider) {}
	    public void onStatusChanged(String provider, int status, Bundle extras) {}
	};
	
	/**
	 * Same one-shot behaviour, for passive fixes.
	 */
	LocationListener passiveListener = new LocationListener() {
	    public void onLocationChanged(Location location) {
	    	timer.cancel();
	    	callback.onLocationResult(location);
	    	locationManager.removeUpdates(this);
	        locationManager.removeUpdates(gpsListener);
	        locationManager.removeUpdates(networkListener);
	    }
	    public void onProviderDisabled(String provider) {}
	    public void onProviderEnabled(String provider) {}
	    public void onStatusChanged(String provider, int status, Bundle extras) {}
	};
	
	/**
	 * The listeners, the timeout task and stopLocating all cancel this timer; startLocating
	 * creates a fresh one each time it schedules.
	 */
	Timer timer;
	
	/**
     * 开始定位
     */
    public boolean startLocating(Context context, LocationCallback locationCallback) {
    	callback = locationCallback;
        // The manager is fetched on the first call and reused afterwards, so later calls ignore
        // the context for this lookup.
        if (locationManager == null) {
        	locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        // 获取GPS信息
        try {
        	gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        // 获取网络信息
        try {
        	networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        try {
        	passiveEnabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        // Passive alone does not count as available; the caller gets false, and any callback
        // result then comes only from the dialog's cancel button.
        if (!gpsEnabled && !networkEnabled) {
            //没有定位服务被打开
        	showLocationSettingsDialog(context);
        	return false;
        }
        else {
        	if (ContextCompat.checkSelfPermission(ItemBank.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        				&& ContextCompat.checkSelfPermission(ItemBank.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return true;
			}
            //获取定位信息
            if (networkEnabled) {
                // A minimum time and distance of 0 ask for updates as often as the provider gives
                // them; the first update ends the request.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
                		networkListener);
            }
            else if (gpsEnabled) {
            	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                        gpsListener);
            }
            else if (passiveEnabled) {
            	locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0,
                        passiveListener);
            }
            // A new timer replaces the previous one, which is cancelled. After 5000 ms with no fix,
            // LocationTimeoutTask falls back to the last known location.
            if (timer != null) {
            	timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new LocationTimeoutTask(), 5000l);
        }
        return true;
    }

	/**
	 * The cancel button reports null. The open button reports nothing and opens the system
	 * location settings instead.
	 */
	private void showLocationSettingsDialog(final Context context) {
        //提示用户打开定位服务
        new AlertDialog.Builder(context)
        .setIcon(android.R.drawable.ic_dialog_info)
        .setTitle(R.string.tips)
        .setMessage(R.string.not_open_loaction)
        .setNegativeButton(R.string.cancel, 
        		new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 未获取到位置
            	callback.onLocationResult(null);
            }
        })
        .setPositiveButton(R.string.open, 
                new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The context is cast to Activity for startActivityForResult with request code
                // 887, so a non-Activity context throws ClassCastException here.
                Intent gpsOptionsIntent = new Intent( 
                		android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                ((Activity)context).startActivityForResult(gpsOptionsIntent, 
                	887);
                dialog.dismiss();
            }
        }).show();
    }
	
	/**
	 * Requires an earlier startLocating call that created the timer and manager, otherwise timer
	 * or locationManager is null here.
	 */
	public void stopLocating(){
		timer.cancel();
		locationManager.removeUpdates(gpsListener);
    	locationManager.removeUpdates(networkListener);
    	locationManager.removeUpdates(passiveListener);
	}
	
	/**
	 * Runs on the Timer's own thread, so the callback invoked from here is not on the thread that
	 * called startLocating.
	 */
	class LocationTimeoutTask extends TimerTask{

		@Override
		public void run() {
			// Cancelling the timer from inside its own task lets the timer thread end after this
			// run.
			timer.cancel();
			locationManager.removeUpdates(gpsListener);
	    	locationManager.removeUpdates(networkListener);
	    	locationManager.removeUpdates(passiveListener);

		    // getLastKnownLocation needs a location permission. Without one, the task returns and
		    // no result is delivered.
		    if (ContextCompat.checkSelfPermission(ItemBank.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
		    		&& ContextCompat.checkSelfPermission(ItemBank.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
		    Location locationGPS = null;
            Location locationNet = null;
            Location locationPassive = null;
            // Every enabled provider is read; the newest fix wins only when all three have one,
            // else the first found in the order GPS, network, passive.
            if (gpsEnabled) {
            	locationGPS = locationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (networkEnabled) {
                locationNet = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (passiveEnabled) {
                locationPassive = locationManager
                        .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }
            // 判断定位服务是否可用, 获取经纬度信息
            if(locationGPS != null && locationNet != null && locationPassive != null) {
                if (locationGPS.getTime() > locationNet.getTime() && locationGPS.getTime() > locationPassive.getTime()) {
                	callback.onLocationResult(locationGPS);
                }
                else if (locationNet.getTime() > locationGPS.getTime() && locationNet.getTime() > locationPassive.getTime()) {
                	callback.onLocationResult(locationNet);
                }
                else {
                	callback.onLocationResult(locationPassive);
                }
            }else if(locationGPS != null){
            	callback.onLocationResult(locationGPS);
            }else if(locationNet != null){
            	callback.onLocationResult(locationNet);
            }else if(locationPassive != null){
            	callback.onLocationResult(locationPassive);
            }else{
            	// No provider had a cached fix, so the callback receives null, the same value the
            	// dialog's cancel button reports.
            	callback.onLocationResult(null);
            }
		}
		
	}
	
	/**
	 * The callback receives either a Location or null when none was found; implementations must
	 * handle both.
	 */
	public abstract static class LocationCallback 
	{
	    public abstract void onLocationResult(Location location);
	}
}
