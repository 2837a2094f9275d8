/*
 * Hosts the Cocos2d-x game and wires platform services around it. On the first, task-root creation
 * it sets up the window and the Android 13 back callback, initializes the messaging, notification,
 * account, billing and ad wrappers, and schedules a Play in-app update check 5 seconds later. It
 * also installs per-language feature modules on demand through a chain of static calls. The chain
 * is checkInstallFeature, then the split-install listener, then waitUntilModuleInstalled, then
 * waitUntilAssetsReady, which finally calls the native onMultilanguage callbacks. The static
 * activity, splitInstallManager, language code, session id and listener fields are shared state
 * that onCreate must fill before any of these static helpers run.
 */
package com.zenlavex.marbelmuslimkids;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.NonNull;

import com.zenlavex.library.AccountKitWrapper;
import com.zenlavex.library.AdMobBannerWrapper;
import com.zenlavex.library.AdMobInterstitialAdsWrapper;
import com.zenlavex.library.AdMobOpenAdWrapper;
import com.zenlavex.library.AdMobWrapper;
import com.zenlavex.library.FirebaseWrapper;
import com.zenlavex.library.IAP;
import com.zenlavex.library.OfflineAdsActivity;
import com.zenlavex.wrapper.CreativeWrapper;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.play.core.splitinstall.SplitInstallException;
import com.google.android.play.core.splitinstall.SplitInstallHelper;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallErrorCode;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Most state is static so that the static helpers and the notification service can reach the
 * current activity without holding an instance. Those helpers must run only after a task-root
 * instance has finished onCreate.
 */
public class AppActivity extends Cocos2dxActivity {

	// #region Multilanguage AAB
	static int mySessionId = 0;
	/**
	 * Holds the current language code. checkInstallFeature overwrites it, and showDownloadFailed
	 * and the module poll read it back to retry the install or to check assets.
	 */
	static String _LANG__CODE = "EN";
	/**
	 * Computed once at class load as "feature_EN". It does not follow later changes to _LANG__CODE
	 * by itself; checkInstallFeature recomputes it on each call.
	 */
	static String featureToInstall = "feature_" + _LANG__CODE;
	/**
	 * Gates every debugLog call; when false, the multilanguage flow logs nothing.
	 */
	static boolean logActive = true;
	/**
	 * Stays null until a task-root onCreate runs. Every static split helper dereferences it
	 * without a null check.
	 */
	private static SplitInstallManager splitInstallManager = null;
	/**
	 * The poll interval is shared by the module poll and the asset poll. With the retry limit
	 * below, a poll makes up to 21 checks, because the first runs at once and 20 more follow 500
	 * ms apart, so it gives up after about 10 s.
	 */
	private static final int ASSET_POLL_INTERVAL_MS = 500;
	private static final int ASSET_MAX_RETRIES = 20;
	/**
	 * Waits 1000 ms after the module is reported installed before attaching it, so the split files
	 * are in place before SplitCompat reads them.
	 */
	private static final int ASSET_ATTACH_DELAY_MS = 1000;

	// ---------- runtime fallback flags ----------
	private static final boolean ENABLE_SOFT_RESTART_ON_FAIL = true;

	// Attach split context to the Activity.
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Must follow super.attachBaseContext, because SplitCompat needs the base context in place
		// to add installed split code and resources to this activity.
		SplitCompat.install(this);
	}
	// #endregion Multilanguage AAB

	static Activity activity;
	/**
	 * One request code serves both update-flow starts, the scheduled one and the one in onResume,
	 * and onActivityResult uses it to route the result.
	 */
	private static final int RC_APP_UPDATE = 100;
	/**
	 * Fires on the purchases-updated broadcast registered in onCreate. It re-reads the billing
	 * inventory on the UI thread, and does nothing before any activity has been stored.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						IAP.refreshInventory();
					}
				});
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied before the task-root check, so even an instance that returns early keeps the
		// screen on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// A non-root instance stops here, after super.onCreate. It skips all SDK setup, never sets
		// activity itself, and registers neither the receiver nor the back callback; onDestroy's
		// activity == this check relies on this.
		if (!isTaskRoot()) {
			return;
		}
		// ========# ANDROID P (FULLSCREEN WITH NOTCH) #================================
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Short-edges cutout mode lets the game surface draw into the notch area in portrait
			// and landscape.
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}

		// The only place the static activity is set. The back callback, the receiver, the
		// notification service and every static helper read it.
		activity = this;
		
		// ========# ONBACKPRESSED (ANDROID 13) #================================
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// On Android 13 and up, back goes first to the ad wrapper, which can consume it.
			// Otherwise a KEYCODE_BACK key-up is built and queued onto the GL thread, so the Cocos
			// side handles it on its own thread rather than the UI thread.
			mBackCallback =
			() -> {
				if (activity == null) {
					return;
				}
				if (AdMobWrapper.onBackPressed()) {
					return;
				}
				final Cocos2dxGLSurfaceView glSurfview = Cocos2dxGLSurfaceView.getInstance();
				glSurfview.queueEvent(new Runnable() {
					public void run() {
						KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
						glSurfview.onKeyUp(KeyEvent.KEYCODE_BACK, event);
					}
				});
			};
			getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, mBackCallback);
		}	

		FirebaseWrapper.init(activity);
		CreativeWrapper.initWrapper(activity, getResources().getString(R.string.app_name), "", activity.getPackageName(), "Educa+Studio",true);
		CreativeWrapper.setChannelId(getResources().getString(R.string.app_name) + " Notification");
		CreativeWrapper.setAppIcon(R.mipmap.ic_launcher);
		AccountKitWrapper.init(activity);
		IAP.init(this);
		
		registerReceiver(broadcastReceiver, new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED"));
		
		OfflineAdsActivity.initTimer(activity, 180);
		String screenType = getResources().getString(R.string.screen_type);
		int offlineBannerResId = R.drawable.banner50;
		// The screen_type resource selects the offline banner: "phone" gives banner50 and any
		// other value gives banner90. The initial assignment above equals the phone case.
		if(screenType.equals("phone")){
			offlineBannerResId = R.drawable.banner50;
		}
		else {
			offlineBannerResId = R.drawable.banner90;
		}
		
		int offlineImageResId = R.drawable.android_free_download595;
		
		OfflineAdsActivity.initTimer(this, 180);
		
		AdMobWrapper.initWithAppID(activity, "YOUR_ADMOB_APP_ID", true, "");
		AdMobBannerWrapper.init(this, R.string.screen_type, "YOUR_BANNER_AD_UNIT_ID", offlineBannerResId, "com.zenlavex.marbelkisah25nabi", Gravity.BOTTOM, true, false);
		AdMobInterstitialAdsWrapper.init(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", offlineImageResId, "com.zenlavex.marbelkisah25nabi", true);
		AdMobOpenAdWrapper.init(activity, "YOUR_APP_OPEN_AD_UNIT_ID", false);

		// #region Multilanguage AAB
		splitInstallManager = SplitInstallManagerFactory.create(activity.getApplicationContext());
		// #endregion Multilanguage AAB

		// Create an instance of AppUpdateManager.
		Timer updateTimer = new Timer();
		// The check runs once, 5000 ms later, on the Timer's own thread. Until then
		// mAppUpdateManager is null, so an onResume in the first 5 seconds skips the update check
		// and onDestroy skips unregistering.
		updateTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mAppUpdateManager = AppUpdateManagerFactory.create(activity);
				// Request update info and start a flexible update if one is available.
				Task<AppUpdateInfo> appUpdateInfoTask = mAppUpdateManager.getAppUpdateInfo();
                appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
                    // Only a flexible update is started, and only when one is available and
                    // allowed. The user's answer returns to onActivityResult under RC_APP_UPDATE.
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                            && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)){
                        try {
                            mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, activity, RC_APP_UPDATE);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                });
				// Registered after the info request, so a download that finishes later reaches
				// installStateUpdatedListener and shows the install dialog.
				mAppUpdateManager.registerListener(installStateUpdatedListener);
			}
		}, 5000);
	}

	/**
	 * Written on the timer thread and read on the UI thread in onResume, onDestroy and the install
	 * dialog.
	 */
	private AppUpdateManager mAppUpdateManager;
	private InstallStateUpdatedListener installStateUpdatedListener = new
	InstallStateUpdatedListener() {
		@Override
		public void onStateUpdate(InstallState installState) {
			// Only the DOWNLOADED state acts; every other install state is ignored.
			if (installState.installStatus() == InstallStatus.DOWNLOADED){
				showCompletedUpdate();
			}
		}
	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (activity != null) {
			// Sign-in results go to the account wrapper. For an update flow, any result other than
			// RESULT_OK shows a short toast. super is always called, even when activity is null.
			if(requestCode == AccountKitWrapper.RC_SIGN_IN) {
                AccountKitWrapper.onActivityResult(requestCode, resultCode, data);
            }
			else if (requestCode == RC_APP_UPDATE) {
				if (resultCode != RESULT_OK) {
					Toast.makeText(this, "dibatalkan", Toast.LENGTH_SHORT).show();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows a non-cancelable dialog once a flexible update has downloaded. The positive button's
	 * click listener is replaced in onShow instead of passed to the builder, so a tap does not
	 * dismiss the dialog; it stays until completeUpdate takes effect.
	 */
	private void showCompletedUpdate() {
		if (activity == null) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CreativeWrapper.onAppPaused();
				String dialogMessage = getResources().getString(R.string.app_name) + " versi terbaru sudah siap digunakan. Ayo segera install untuk menikmati update fitur dan konten terbaru!";
				AlertDialog dialog = new AlertDialog.Builder(activity)
						.setMessage(dialogMessage)
						.setTitle("Info Update")
						.setPositiveButton("Install", null)
						.setCancelable(false)
						.create();
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
						b.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Triggers the completion of the update of the app for the flexible flow.
								mAppUpdateManager.completeUpdate();
							}
						});
					}
				});
				dialog.show();
			}
		});
	}

	@Override
	public void onStart() {
		if (activity != null) {
			// The ad wrapper hooks run before the framework callbacks on start and resume, and
			// only once activity has been set.
			AdMobWrapper.onStart(activity);
		}
        super.onStart();
	}
	
    @Override
    public void onResume() {
		if (activity != null) {
			AdMobWrapper.onResume(activity);
		}
		// Ad volume goes back to full on resume and to 0 on pause and stop. The muting happens
		// only when activity is set, but the restore here is unconditional.
		MobileAds.setAppVolume(1.0f);
        
        // Gives focus back to the game surface if another view, for example an ad or a dialog,
        // took it, so key events reach Cocos again.
        if (getCurrentFocus() != Cocos2dxGLSurfaceView.getInstance()) {
    		Cocos2dxGLSurfaceView.getInstance().requestFocus();
    	}
        
        // Already on the UI thread here, so runOnUiThread runs the billing resume at once rather
        // than posting it.
        runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IAP.onResume();				
			}
		});

		// #region AppUpdate
		if (mAppUpdateManager != null) {
			mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
				// An update flow that was started earlier and is still in progress is reopened on
				// return to the app, using the same request code.
				if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
					try {
						mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, activity, RC_APP_UPDATE);
					} catch (IntentSender.SendIntentException e) {
						e.printStackTrace();
					}
				}
			});
		}
		// #endregion AppUpdate
        super.onResume();
    }
    
    @Override
    public void onPause() {
		if (activity != null) {
			AdMobWrapper.onPause(activity);
			MobileAds.setAppVolume(0.0f);
		}
        super.onPause();    
    }
    
    @Override
    public void onStop() {
		if (activity != null) {
			AdMobWrapper.onStop(activity);
			MobileAds.setAppVolume(0.0f);
		}
        super.onStop();    
    }

    @Override
    public void onDestroy() {
    	// Only the root instance set the SDKs up, so only it tears them down.
    	if (activity == this) {
			AdMobWrapper.onDestroy(activity);	
			IAP.onDestroy();
		}
		// Runs for every instance, root or not, once the update manager exists.
		if (mAppUpdateManager != null) {
			mAppUpdateManager.unregisterListener(installStateUpdatedListener);
		}
        super.onDestroy();
        
		// mBackCallback is null below Android 13 and for a non-root instance, so only the root
		// instance on 13 and up unregisters it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (mBackCallback != null) {
				getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(mBackCallback);
			}
		}
    }
	
    @Override
    public void onBackPressed() {
		// activity is null only before any task-root onCreate has run; until then back is ignored.
		// A back that the ad wrapper consumes does not reach the default handling.
		if (activity == null) {
			return;
		}
		if (AdMobWrapper.onBackPressed()) {
			return;
		}
        super.onBackPressed();    
    }

	// #region ONBACKPRESSED (ANDROID 13)
	private OnBackInvokedCallback mBackCallback;
	// #endregion ONBACKPRESSED (ANDROID 13)
    
	// #region FIREBASE NOTIFICATION
	public static class FirebaseNotificationReceiver extends FirebaseMessagingService {
		/**
		 * Data-only messages, which have no notification part, and messages that arrive before any
		 * activity is set are dropped. Otherwise every data pair is attached as a notification
		 * extra, and the notification opens the app's launcher activity class.
		 */
		public void onMessageReceived(RemoteMessage remoteMessage) {
			if (activity == null) {
				return;
			}
			if (remoteMessage.getNotification() == null) {
				return;
			}
			Map<String, String> data = remoteMessage.getData();
			Iterator<String> keys = data.keySet().iterator();				
			while(keys.hasNext()) {
				String key = keys.next();
				String value = data.get(key);
				CreativeWrapper.addNotificationExtra(key, value);
			}
		    String packageName = this.getPackageName();				    
		    String className = getPackageManager().getLaunchIntentForPackage(packageName).getComponent().getClassName();							    
		    CreativeWrapper.createNotification(this, className, "ic_launcher", remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
		}
	}        
	// #endregion FIREBASE NOTIFICATION

    // #region Multilanguage AAB
	static void debugLog(String message) {
		// Logs under one fixed tag so the whole split-install flow can be filtered together.
		if (logActive) {
			Log.d("EDUCALOG", message);
		}
	}

	// ---------- Helper fallback methods ----------
	private static void restartActivityIfNeeded() {
		// Finishes the current activity and starts a new one from its intent. The new instance's
		// attachBaseContext runs SplitCompat.install again, so it sees the splits installed since
		// the old one started.
		try {
			if (activity == null) return;
			debugLog("restartActivityIfNeeded: restarting current activity to attach splits");
			Intent intent = activity.getIntent();
			activity.finish();
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			debugLog("restartActivityIfNeeded error: " + e.getMessage());
		}
	}

	/**
	 * Polls on the main looper until the asset folder gfx/assets_<langCode> lists at least one
	 * entry. The retry counter is a field of the posted Runnable, so each call runs an independent
	 * poll with its own count. A success refreshes assets, notifies native code and stops. A miss
	 * reschedules until the limit is passed, then falls back to a restart.
	 */
	private static void waitUntilAssetsReady(final String langCode) {
		final Handler h = new Handler(Looper.getMainLooper());
		// retry counter
		h.post(new Runnable() {
			int retry = 0;

			@Override
			public void run() {
				debugLog("waitUntilAssetsReady attempt: " + retry + " for " + langCode);
				boolean found = false;
				Exception lastEx = null;

				// 1) coba pakai ApplicationContext package context dengan CONTEXT_INCLUDE_CODE |
				// CONTEXT_IGNORE_SECURITY
				try {
					Context ctx = activity.getApplicationContext().createPackageContext(
							activity.getApplicationContext().getPackageName(),
							Context.CONTEXT_INCLUDE_CODE |
									Context.CONTEXT_IGNORE_SECURITY);
					// A missing folder and an empty one both count as not found; only a non-empty
					// listing ends the poll with success.
					String[] assets = ctx.getAssets().list("gfx/assets_" + langCode);
					if (assets != null && assets.length > 0) {
						found = true;
						debugLog("Assets found via createPackageContext: gfx/assets_" + langCode);
					} else {
						debugLog("No assets via createPackageContext for: " + langCode);
					}
				} catch (PackageManager.NameNotFoundException nf) {
					lastEx = nf;
					debugLog("createPackageContext NameNotFoundException: " + nf.getMessage());
				} catch (Exception e) {
					lastEx = e;
					debugLog("createPackageContext Exception: " + e.getMessage());
				}

				// 2) jika belum ketemu, coba activity.getAssets() (kadang ini sudah refresh)
				if (!found) {
					try {
						String[] assets2 = activity.getAssets().list("gfx/assets_" + langCode);
						if (assets2 != null && assets2.length > 0) {
							found = true;
							debugLog("Assets found via activity.getAssets(): gfx/assets_" + langCode);
						} else {
							debugLog("No assets via activity.getAssets() for: " + langCode);
						}
					} catch (Exception e2) {
						lastEx = e2;
						debugLog("activity.getAssets Exception: " + e2.getMessage());
					}
				}

				// 3) jika sukses -> call refresh & panggil onMultilanguageDownloaded
				if (found) {
					// panggil internal refresh
					refreshAssetManager();
					// notify native side about success
					try {
						// A throw from the native callback is only logged; the poll still ends
						// here and does not retry.
						onMultilanguageDownloaded();
					} catch (Exception e3) {
						debugLog("onMultilanguageDownloaded threw: " + e3.getMessage());
					}
					return;
				}

				// 4) belum ketemu: retry (tunggu)
				retry++;
				// coba sekali refreshAssetManager() pada percobaan pertama
				if (retry == 1) {
					// The asset manager is refreshed once, on the first miss only, before waiting
					// further.
					debugLog("waitUntilAssetsReady: first retry -> refreshAssetManager()");
					refreshAssetManager();
				}

				// jika sudah batas retry -> fallback
				if (retry > ASSET_MAX_RETRIES) {
					// retry is 21 here. For example, misses with retry values 0 to 20 make 21
					// checks in all, and the 21st raises it past ASSET_MAX_RETRIES.
					debugLog("waitUntilAssetsReady timeout for " + langCode + " after " + retry
							+ " attempts. lastEx=" + (lastEx != null ? lastEx.getMessage() : "null"));
					// Jika diaktifkan, lakukan soft restart
					if (ENABLE_SOFT_RESTART_ON_FAIL) {
						debugLog("waitUntilAssetsReady: performing soft activity restart as last resort");
						restartActivityIfNeeded();
					}
					return;
				}

				// jadwalkan next check
				h.postDelayed(this, ASSET_POLL_INTERVAL_MS);
			}
		});
	}

	/**
	 * The parameter shadows the static featureToInstall. The asset check that follows uses the
	 * static _LANG__CODE, not this parameter. Once the module is seen, this poll stops
	 * rescheduling itself and hands off after the attach delay. Exceptions reschedule it without
	 * counting toward the retry limit.
	 */
	private static void waitUntilModuleInstalled(final String featureToInstall) {
		// poll untuk module installed. TIDAK memanggil onMultilanguageDownloaded di sini.
		final Handler h = new Handler(Looper.getMainLooper());
		h.post(new Runnable() {
			int retry = 0;

			@Override
			public void run() {
				try {
					Set<String> modules = splitInstallManager.getInstalledModules();
					debugLog("installedModules: " + modules.toString());
					if (modules.contains(featureToInstall)) {
						debugLog("Module reported installed: " + featureToInstall);
						// Beri sedikit delay agar instalasi file benar-benar selesai sebelum attach
						// context
						h.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									// Attach split ke Context aplikasi & Activity dengan toleransi error
									try {
										// Each SplitCompat call has its own try, so a failure in
										// one still lets the other, the refresh and the asset poll
										// run.
										SplitCompat.install(activity);
									} catch (Exception e) {
										debugLog("SplitCompat.install (delayed) threw: " + e.getMessage());
									}
									try {
										SplitCompat.installActivity(activity);
									} catch (Exception e) {
										debugLog("SplitCompat.installActivity (delayed) threw: " + e.getMessage());
									}

									// panggil refresh lagi dan lanjut menunggu asset list
									refreshAssetManager();
									// The asset poll starts even after a successful attach,
									// because a module can be installed before its assets show up
									// in the asset manager.
									waitUntilAssetsReady(_LANG__CODE);

									debugLog("Module found & delayed attach triggered");
								} catch (Exception e) {
									e.printStackTrace();
									// Even on an error, the asset poll still starts, so native
									// code can still be notified if the assets appear.
									debugLog("Error in delayed attach: " + e.getMessage());
									// tetap lanjut polling asset walau error
									waitUntilAssetsReady(_LANG__CODE);
								}
							}
						}, ASSET_ATTACH_DELAY_MS);
					} else {
						retry++;
						// A timeout here only logs; no native error callback is made, and the
						// asset poll is never started.
						if (retry > ASSET_MAX_RETRIES) {
							debugLog("waitUntilModuleInstalled timeout waiting for module: " + featureToInstall);
							return;
						}
						h.postDelayed(this, ASSET_POLL_INTERVAL_MS);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					debugLog("Exception in waitUntilModuleInstalled: " + ex.getMessage());
					// retry anyway
					h.postDelayed(this, ASSET_POLL_INTERVAL_MS);
				}
			}
		});
	}

	// =============================
	// addUpdateListener -> panggil fungsi helper bila INSTALLED
	// =============================
	static void addUpdateListener() {
		// A listener left by an earlier request (e.g. one whose install failed to start) would report twice.
		unregisterListener();
		// Every call builds a new listener. The unregister above removes the previous one, so only
		// one is ever registered at a time.
		listener = new SplitInstallStateUpdatedListener() {
			@Override
			public void onStateUpdate(@NonNull SplitInstallSessionState sessionState) {
				// A failed session whose service died restarts the install request.
				if (sessionState.status() == SplitInstallSessionStatus.FAILED &&
						sessionState.errorCode() == SplitInstallErrorCode.SERVICE_DIED)
				{
					debugLog("onStateUpdate > sessionState.status() == SplitInstallSessionStatus.FAILED");
					// This check comes before the session-id filter, so a service death in any
					// session leads to a fresh checkInstallFeature for the current language, which
					// registers a new listener.
					showDownloadFailed();
					return;
				}

				// Only handle the session you made for this module.
				if (sessionState.sessionId() == mySessionId) {
					// The native callback receives (bytes downloaded, total bytes). Both are narrowed
					// from long to int, so they are exact only up to 2,147,483,647 bytes.
					int totalBytes = (int) sessionState.totalBytesToDownload();
					int downloadedBytes = (int) sessionState.bytesDownloaded();

					// Cases without break fall through. UNKNOWN and PENDING fall into the
					// DOWNLOADING progress report. DOWNLOADED and INSTALLING fall into the
					// INSTALLED branch, so the first of these states starts the polling. FAILED,
					// CANCELED, REQUIRES_USER_CONFIRMATION and CANCELING only log down to default.
					switch (sessionState.status()) {
						case SplitInstallSessionStatus.UNKNOWN:
							debugLog("Status UNKNOWN " + sessionState.status());
						case SplitInstallSessionStatus.PENDING:
							debugLog("Status PENDING " + sessionState.status());
						case SplitInstallSessionStatus.DOWNLOADING:
							// Skips progress while the total is still 0. It also skips totals that
							// narrowed to a non-positive int; for example, 3,000,000,000 bytes
							// becomes negative after the cast.
							if (totalBytes > 0) {
								onMultilanguageDownloading(downloadedBytes, totalBytes);
							}
							debugLog("Status DOWNLOADING " + sessionState.status());
							debugLog("DOWNLOADING: " + downloadedBytes + " / " + totalBytes);
							break;
						case SplitInstallSessionStatus.DOWNLOADED:
							debugLog("Status DOWNLOADED " + sessionState.status());
						case SplitInstallSessionStatus.INSTALLING:
							debugLog("Status INSTALLING " + sessionState.status());
						case SplitInstallSessionStatus.INSTALLED:
							debugLog("Status INSTALLED " + sessionState.status());
							debugLog("INSTALLED: " + downloadedBytes + " / " + totalBytes);
							// Unregistering first means later states of this session, for example
							// INSTALLED after DOWNLOADED, cannot start a second module poll.
							unregisterListener();
							// Jangan call refresh/notify di sini langsung.
							// Panggil helper yang akan menunggu module & assets siap.
							waitUntilModuleInstalled(featureToInstall);
							break;
						case SplitInstallSessionStatus.FAILED:
							debugLog("Status FAILED " + sessionState.status());
							debugLog("Status FAILED with error: " + sessionState.errorCode());
						case SplitInstallSessionStatus.CANCELED:
							debugLog("Status CANCELED " + sessionState.status());
						case SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION:
							debugLog("Status REQUIRES_USER_CONFIRMATION, user action required "
									+ sessionState.status());
						case SplitInstallSessionStatus.CANCELING:
							debugLog("Status CANCELING " + sessionState.status());
						default:
							debugLog("updateListener not downloading or installed with code: "
									+ sessionState.status());

					}
				}
			}
		};
		// Registered right after startInstall is called, before its success callback sets
		// mySessionId. Updates that arrive earlier are compared against the previous id and
		// ignored.
		splitInstallManager.registerListener(listener);
	}

    /**
     * Queries every split-install session asynchronously and acts only if the query succeeds. Each
     * session found DOWNLOADING triggers a cancel request for the id stored in mySessionId.
     */
    static void checkForActiveDownloads() {
		splitInstallManager
			.getSessionStates()
			.addOnCompleteListener(
				new OnCompleteListener<List<SplitInstallSessionState>>() {
					@Override
					public void onComplete(Task<List<SplitInstallSessionState>> task) {
						if (task.isSuccessful()) {
							for (SplitInstallSessionState state : task.getResult()) {
								if (state.status() == SplitInstallSessionStatus.DOWNLOADING) {
									// Cancel the download of the current session.
									debugLog("checkForActiveDownloads Cancel the request, or request a deferred installation");
									splitInstallManager.cancelInstall(mySessionId);
								}
							}
						}
					}
				});
	}

    static void showDownloadFailed() {
        // Drops the current listener and restarts the whole install for the stored language;
        // checkInstallFeature registers a fresh listener.
        unregisterListener();
        checkInstallFeature(_LANG__CODE);
    }

    static void unregisterListener() {
		// listener is never reset to null, so this early return happens only before the first
		// addUpdateListener. Later calls unregister the same instance again.
		if (listener == null) {
			debugLog("unregListener listener == null");
			return;
		}
        splitInstallManager.unregisterListener(listener);
    }

	/**
	 * Records new splits, attaches them to the activity, then reloads the Cocos asset manager. The
	 * inner try blocks let each later step run if an earlier SplitCompat call fails. A failure in
	 * updateAppInfo, or a null activity, falls to the outer catch and skips every later step.
	 */
	public static void refreshAssetManager() {
		try {
			debugLog("refreshAssetManager - start");

			// 1) update split info (mencatat split)
			SplitInstallHelper.updateAppInfo(activity.getApplicationContext());

			// 2) SplitCompat.install() dan installActivity() dibungkus try/catch
			try {
				SplitCompat.install(activity);
			} catch (Exception e) {
				debugLog("SplitCompat.install threw: " + e.getMessage());
			}

			try {
				SplitCompat.installActivity(activity);
			} catch (Exception e) {
				debugLog("SplitCompat.installActivity threw: " + e.getMessage());
			}

			// 3) refresh asset manager pada Cocos (safe call)
			try {
				// The application context is passed, so the Cocos asset manager is rebuilt from
				// the app-wide resources that updateAppInfo just updated.
				Cocos2dxHelper.refreshAssetManager(activity.getApplicationContext());
			} catch (Exception e) {
				// tangkap exception supaya crash tidak terjadi
				debugLog("Cocos2dxHelper.refreshAssetManager threw: " + e.getMessage());
			}

			debugLog("refreshAssetManager - done");
		} catch (Exception ex) {
			ex.printStackTrace();
			debugLog("refreshAssetManager error: " + ex.getMessage());
		}
	}

	/**
	 * Entry point of the language flow. For example, "FR" sets _LANG__CODE to "FR" and
	 * featureToInstall to "feature_FR". An installed module is reported at once. Otherwise an
	 * install is started and the state listener drives the rest through the polls.
	 */
	public static void checkInstallFeature(String langCode) {
		debugLog("checkInstallFeature");
		if (activity == null) {
			debugLog("checkInstallFt > activity == null");
			return;
		}

		_LANG__CODE = langCode;
		// defer "feature_" & dynamic code module [ex: feature_DE]
		featureToInstall = "feature_" + _LANG__CODE;
		debugLog("checkInstallFt > featureToInstall : " + featureToInstall);

		// The already-installed path calls the native callback directly on the caller's thread,
		// without refreshing the asset manager or polling for assets.
		if (splitInstallManager.getInstalledModules().contains(featureToInstall)) {
			debugLog("Module already installed: " + featureToInstall);
			// notify immediately
			onMultilanguageDownloaded();
			return;
		}
		SplitInstallRequest request =
			SplitInstallRequest
				.newBuilder()
				.addModule(featureToInstall)
				.build();

		// Load and install the requested feature module.
		splitInstallManager
			.startInstall(request)
			.addOnSuccessListener(new OnSuccessListener<Integer>() {
				@Override
				public void onSuccess(Integer sessionId) {
					// The listener handles only updates whose session id equals this value.
					mySessionId = sessionId;
					debugLog("splitInstallMan > SUCCESS with Session ID: " + mySessionId + " / " + sessionId);
				}
			})
			.addOnFailureListener(exception -> {
				// A failed start is reported to native code as the install error code; no listener
				// state is changed here.
				onMultilanguageError(((SplitInstallException) exception).getErrorCode());
			});

		// Registered synchronously, right after the asynchronous install request and before its
		// success callback has run.
		addUpdateListener();
	}
	// #endregion Multilanguage AAB

	// #region Set MultipleTouch
	public static void setMultipleTouch(boolean multiTouch) {
		  // Switches multi-touch on the game surface from any thread by posting to the UI thread.
		  // It needs activity to be set first.
		  activity.runOnUiThread(new Runnable() {
		      @Override
		      public void run() {
					Cocos2dxGLSurfaceView.getInstance().setMultipleTouchEnabled(multiTouch);
		      }
		  });
	}
	// #endregion Set MultipleTouch

	// #region Multilanguage AAB native methods
	// Callback to let Cocos know download (or partial progress) is happening
	public static native void onMultilanguageDownloading(int downloadedBytes, int totalBytes);

	// Callback to Cocos when download/install finished successfully
	public static native void onMultilanguageDownloaded();

	// Callback to Cocos when an install error occurred
	public static native void onMultilanguageError(int errorCode);

	// ---------- listener instance used by add/unregister ----------
	private static SplitInstallStateUpdatedListener listener;
	// #endregion Multilanguage AAB native methods
}
