/*
 * Sets up process-wide services when the app starts and shows an interstitial ad whenever the app
 * comes back to the foreground. The constructor stores the instance in static fields, and onCreate
 * configures the file downloader, the TCAgent analytics agent and the mobile ads SDK, then
 * registers lifecycle callbacks. Those callbacks keep a running count of started activities. A
 * start seen at count zero calls requestADMob if it is outside the splash screen and does not
 * follow a configuration-change stop. requestADMob builds a fresh interstitial and shows it as
 * soon as it loads.
 */
package com.belnofen.wallpaper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.belnofen.wallpaper.utils.Constants;
import com.belnofen.wallpaper.utils.LogUtil;
import com.tendcloud.tenddata.TCAgent;

import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;

public class PicApplication extends Application {
	private static Context mContext;
	private static Application mApplication;

	InterstitialAd mInterstitialAd;

	public static Context getInstance() {
		return mContext;
	}

	public static Application getApplication() {
		return mApplication;
	}

	/**
	 * The static fields are set here rather than in onCreate, so getInstance and getApplication
	 * already return this object before onCreate runs.
	 */
	public PicApplication() {
		mContext = this;
		mApplication = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		initDownloader();

		TCAgent.LOG_ON = true;
		TCAgent.init(this);
		TCAgent.setReportUncaughtExceptions(true);

		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

		registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
	}

	/**
	 * Configures FileDownloader once per process: files are saved under Constants.path, at most 3
	 * downloads run at once, a failed download is retried 5 times, and the connect timeout is
	 * 25000 ms, which is 25 s.
	 */
	private void initDownloader() {
		// 创建下载配置
		FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(this);
		// 配置下载文件保存的文件夹
		builder.configFileDownloadDir(Constants.path);
		// 配置同时下载任务数量
		builder.configDownloadTaskSize(3);
		// 配置失败时尝试重试的次数
		builder.configRetryDownloadTimes(5);
		// 关闭调试模式
		builder.configDebugMode(false);
		// 配置连接网络超时时间
		builder.configConnectTimeout(25000);
		// 使用配置文件初始化FileDownloader
		FileDownloadConfiguration configuration = builder.build();
		FileDownloader.init(configuration);
	}

	Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle bundle) {

		}

		@Override
		public void onActivityStarted(Activity activity) {
			LogUtil.d("lzz-ActivityLifecycleCallbacks", "start activity = " + activity.getComponentName().getClassName());
			LogUtil.d("lzz-ActivityLifecycleCallbacks", "activityAount = " + activityAount);
			// A count of 0 means no activity was visible, so this start is the app coming to the
			// foreground, unless the last stop was a screen recreated for a configuration change
			// (a rotation). The splash screen is skipped so launch does not show an interstitial.
			if (activityAount == 0 && !changingConfigurations) {
				if (!activity.getComponentName().getClassName().equalsIgnoreCase("com.belnofen.wallpaper.activity.SplashActivity")) {
					requestADMob();
				}
			}
			activityAount++;
		}

		@Override
		public void onActivityResumed(Activity activity) {

		}

		@Override
		public void onActivityPaused(Activity activity) {

		}

		@Override
		public void onActivityStopped(Activity activity) {
			// This is paired with the increment in onActivityStarted. Going from A to B, B starts
			// (1 to 2) before A stops (2 to 1), so the count reaches 0 only when the last started
			// activity has stopped.
			activityAount--;
			// Kept for the next onActivityStarted, so an activity recreated after a rotation is
			// not taken for a return to the foreground.
			changingConfigurations = activity.isChangingConfigurations();
			LogUtil.d("lzz-ActivityLifecycleCallbacks", "stop activity = " + activity.getComponentName().getClassName());
			LogUtil.d("lzz-ActivityLifecycleCallbacks", "activityAount = " + activityAount);
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

		}

		@Override
		public void onActivityDestroyed(Activity activity) {

		}
	};

	/**
	 * Declared below the callbacks object, but it is only read when those callbacks run after
	 * onCreate, by which time it holds 0.
	 */
	private int activityAount = 0;
	private boolean changingConfigurations;

	private void requestADMob() {
		// A new interstitial is built on each return to the foreground. The field keeps only the
		// latest one, and that is the one onAdLoaded checks and shows.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		mInterstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				LogUtil.d("lzz-ActivityLifecycleCallbacks", "onAdClosed");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				LogUtil.d("lzz-ActivityLifecycleCallbacks", "error code = " +errorCode);
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				LogUtil.d("lzz-ActivityLifecycleCallbacks", "onAdLoaded");
				// The ad is shown the moment it loads, and any exception thrown by show is
				// ignored.
				if (mInterstitialAd.isLoaded()) {
					try {
						mInterstitialAd.show();
					} catch (Exception e) {
					}
				}
			}
		});
		requestNewInterstitial();
	}

	private void requestNewInterstitial() {
		try {
			AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
			mInterstitialAd.loadAd(adRequest);
		} catch (Exception e) {

		}

	}
}
