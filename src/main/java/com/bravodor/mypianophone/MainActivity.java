/*
 * Runs a fullscreen activity that keeps the screen on and hosts the MainStage view, which does the
 * app's drawing and input. If the user brings the navigation bar back, the listener hides it again
 * 3 seconds later. A timer checks the stage every 500 ms for up to 10 seconds and builds the
 * banner ad once the stage reports positive screen scales. The banner's size and position come
 * from a size saved in preferences after an earlier load. The lifecycle callbacks pass pause,
 * resume and destroy on to both the ad view and the stage.
 */
package com.bravodor.mypianophone;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MainActivity extends Activity{

	private MainStage stage;
    /**
     * Static and null until InitAdmob runs, and set back to null in onDestroy, so every lifecycle
     * callback checks it first.
     */
    static AdView adView;
    /**
     * Lets onAdLoaded store the banner size at most once per activity instance.
     */
    boolean saveBannerSize=true;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		HideNavigation();
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
        (new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Re-hiding is scheduled only when the hide-navigation bit has been cleared, such
                // as after the user swipes the bars in; other visibility changes are ignored.
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    	HideNavigation();
                    }
                }, 3000);
            	}
            }
        });
		
		setContentView(R.layout.activity_main);
		stage=findViewById(R.id.my_stage);

		// wait until the stage knows its screen scale before placing the banner
		new CountDownTimer(10000, 500) {
			public void onTick(long millisUntilFinished) {
				// Ticks come every 500 ms over 10 s, so there are about 20 checks; if both scales
				// never turn positive, no banner is created, and cancel keeps InitAdmob from
				// running twice.
				if (stage.screenScaleWidth>0 && stage.screenScaleHeight>0)
				{
					InitAdmob();
					cancel();
				}
			}
			
			public void onFinish() {
			}

		}.start();
		
	}
	void InitAdmob()
	{
		RelativeLayout layout=findViewById(R.id.activity_main);
	    // The under-age and G-rating configuration is set before initialize and before any ad is
	    // loaded, so it covers the request below.
	    RequestConfiguration requestConfiguration =
	            MobileAds.getRequestConfiguration()
	                    .toBuilder()
	                    .setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
	                    .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
	                    .build();
	    MobileAds.setRequestConfiguration(requestConfiguration);

		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(
					InitializationStatus initializationStatus) {
			}
		});

		adView=new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.BANNER);
		adView.setAdListener(new AdListener() {
		    @Override
		    public void onAdLoaded() {
		        int w=adView.getWidth();
		        int h=adView.getHeight();
		        // A size is saved only if it is at least 320x50 and smaller than the stage, e.g.
		        // 640x100 on a 1280x720 stage.
		        if (saveBannerSize)
		        	if (w>=320 && w<stage.screenWidth && h>=50 && h<stage.screenHeight)
		        	{
		        		//loi banner size khong ton tai, kich thuoc khong the be hon 320, neu qua be thi co the bi anh huong toi control
		        		saveBannerSize=false;
		        		SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
		        		SharedPreferences.Editor editor = sharedPref.edit();
		        		editor.putInt("bannerWidth", w);
		        		editor.putInt("bannerHeight", h);
		        		editor.commit();
		        	}
		        
		        // The GONE then VISIBLE pair runs only when the keyboard is not in mirror mode and
		        // the controls are shown; the banner ends up visible either way.
		        if (stage.op_keyboard!=MainStage.OP_KEYBOARD_MIRROR && stage.show_control)
		        {
		        	adView.setVisibility(View.GONE);
		        	adView.setVisibility(View.VISIBLE);
		        }
		    }
		});
		SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
		// 1 is the default and means no size has been saved yet; both the scaling step and the
		// placement branch test for it.
		int w=sharedPref.getInt("bannerWidth", 1);
		int h=sharedPref.getInt("bannerHeight", 1);
		
		//linear layout de~ dat banner o trung tam dong
		LinearLayout linearLayout=new LinearLayout(this);
		if (w!=1)
		{
			// The banner is fitted into an area of 480x75 stage units, and it is only ever shrunk:
			// with screenScaleWidth 1.5 the area is 720 px wide, so a saved width of 960 gives
			// scaleX 0.75, while a width of 640 gives 1.125 and is left unscaled.
			float s_w=480;
			float s_h=75;
			float scaleX=stage.screenScaleWidth*s_w/w;
			float scaleY=stage.screenScaleHeight*s_h/h;
			if (scaleX<1)
				linearLayout.setScaleX(scaleX);
			if (scaleY<1)
				linearLayout.setScaleY(scaleY);
		}
		linearLayout.addView(adView);
	    layout.addView(linearLayout);
	    // With no saved size, the banner sits at the left edge, 720 stage units down.
	    if (w==1)
	    {
	    	linearLayout.setX(0);
	    	linearLayout.setY(stage.screenScaleHeight*720);
	    }
	    else
	    {
	    	// Centers the saved size in the 480x75 area, e.g. (1.5*480 - 640)/2 = 40 px from the
	    	// left.
	    	linearLayout.setX((stage.screenScaleWidth*480-w)/2);
	    	linearLayout.setY((stage.screenScaleHeight*75-h)/2);
	    }
	    
	    // The G rating and child-directed tag are repeated on the request itself as network
	    // extras.
	    Bundle extras = new Bundle();
	    extras.putString("max_ad_content_rating", "G");
	    AdRequest adRequest = new AdRequest.Builder()
	        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
	        .tagForChildDirectedTreatment(true)
	        .build();

		adView.loadAd(adRequest);
        
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		if (adView!=null) adView.pause();
		stage.Pause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (adView!=null) adView.resume();
		stage.Resume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adView!=null) adView.destroy();
		adView = null;
		stage.Destroy();
		
	}
    
	@Override
	public void onBackPressed() {
		// The stage decides: only a true result lets the activity close; otherwise the stage has
		// handled the back press itself.
		if (stage.onBackPressed()){
			super.onBackPressed();
			finish();
		}
	}
	
	void HideNavigation()
	{
		// The layout flags lay content out as if the bars were hidden, and IMMERSIVE keeps the
		// bars hidden until the user swipes them in.
		int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				|View.SYSTEM_UI_FLAG_IMMERSIVE;

		getWindow().getDecorView().setSystemUiVisibility(flag);
	}
}
