/*
 * Wraps one shared Facebook NativeAdsManager so screens can start a native ad load, hear when it
 * ends, and pull ads from it. Callers register an FbNativeAdListener, call loadAd, and then call
 * getAd once adLoaded fires. The SDK callbacks onAdsLoaded and onAdError are passed on to every
 * registered listener. onAdsLoaded also sets the isLoaded flag.
 */
package com.belnofen.wallpaper.ad;

import android.os.Looper;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.belnofen.wallpaper.PicApplication;
import com.belnofen.wallpaper.utils.LogUtil;

import java.util.ArrayList;

public class FbNativeAdManager implements NativeAdsManager.Listener {

    private static FbNativeAdManager instance;

    private NativeAdsManager mAdManager;

    private ArrayList<FbNativeAdListener> mListeners;

    private boolean isLoaded;

    /**
     * Creates the single instance on the first call; every later call returns that same object.
     */
    public static FbNativeAdManager getInstance(){
        if(instance==null){
            instance=new FbNativeAdManager();
        }

        return instance;
    }

    private FbNativeAdManager(){
        mListeners = new ArrayList<>(3);
        isLoaded=false;
    }

    synchronized public void registListen(FbNativeAdListener listener){
        mListeners.add(listener);
    }

    synchronized public void unRegistListen(FbNativeAdListener listener){
        mListeners.remove(listener);
    }

    public void loadAd(){

        LogUtil.d("wp-ad", "ad is init load");
        if(mAdManager == null){
            // The manager is built once, with the application context and a request for 6 ads;
            // later loadAd calls reuse it and only ask it for a new batch.
            mAdManager = new NativeAdsManager(PicApplication.getInstance(), "FB_PLACEMENT_ID_PLACEHOLDER", 6);
            mAdManager.setListener(this);
        }
        mAdManager.loadAds();

    }

    /**
     * Precondition: loadAd must have run first so that mAdManager exists. Returns null while no
     * batch is loaded.
     */
    public NativeAd getAd(){

        NativeAd ad =  null;

        if(mAdManager.isLoaded()){

            // Looper.prepare throws if the calling thread already has a Looper, so the empty catch
            // lets this run on any thread and prepares a Looper at most once per thread.
            try{
                Looper.prepare();
            }catch (Exception e){
            }

            ad = mAdManager.nextNativeAd();
            LogUtil.d("wp-ad", "ad title = " + ad.getAdTitle());
        }

        return ad;
    }

    public boolean isLoaded(){
        return isLoaded;
    }

    @Override
    public void onAdsLoaded() {
        LogUtil.d("wp-ad", "onAdsLoaded!");
        // This is the only place the flag is set, and it stays true afterwards, so isLoaded
        // reports that at least one batch has loaded.
        isLoaded = true;
        for (FbNativeAdListener fbNativeAdListener : mListeners) {
            if(fbNativeAdListener != null){
                fbNativeAdListener.adLoaded();
            }
        }
    }

    @Override
    public void onAdError(AdError adError) {
        LogUtil.d("wp-ad", "onAdError message = " + adError.getErrorMessage());

        for (FbNativeAdListener fbNativeAdListener : mListeners) {
            if(fbNativeAdListener != null){
                fbNativeAdListener.adLoadFaild();
            }
        }
    }

    public interface FbNativeAdListener{
        void adLoaded();
        void adLoadFaild();
    }
}
