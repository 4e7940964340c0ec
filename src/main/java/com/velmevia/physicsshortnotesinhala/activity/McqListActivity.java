/*
 * Shows five level buttons, enables buttons 2 and 3 according to the level stored in
 * SessionManager, and starts McqDetailActivity with the chosen level in the LEVEL_NO extra. An
 * interstitial ad is loaded at creation. When the activity resumes after a level button was
 * pressed and an ad is ready, onResume shows the ad, and dismissing the ad loads the next one.
 * isForwardFlag and isAdLoaded together decide when an ad appears.
 */
package com.velmevia.physicsshortnotesinhala.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velmevia.physicsshortnotesinhala.AppConstants;
import com.velmevia.physicsshortnotesinhala.R;
import com.velmevia.physicsshortnotesinhala.SessionManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class McqListActivity extends AppCompatActivity implements View.OnClickListener {

    Button btnLevel1, btnLevel2, btnLevel3, btnLevel4, btnLevel5;
    /**
     * One intent is reused for every start; each click overwrites its LEVEL_NO extra before
     * startActivity.
     */
    Intent mcqCollection;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    /**
     * Set by every level button press and cleared only after an ad is shown in onResume.
     */
    private boolean isForwardFlag = false;
    /**
     * Set true only in onAdLoaded, together with mInterstitialAd, so a true value means the ad
     * reference is set.
     */
    private boolean isAdLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mcq);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.mcq_activity));
        }
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        mAdView = findViewById(R.id.adViewLevelMcq);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        btnLevel1 = findViewById(R.id.btnLeve1);
        btnLevel2 = findViewById(R.id.btnLeve2);
        btnLevel3 = findViewById(R.id.btnLeve3);
        btnLevel4 = findViewById(R.id.btnLeve4);
        btnLevel5 = findViewById(R.id.btnLeve5);
        btnLevel1.setOnClickListener(this);
        btnLevel2.setOnClickListener(this);
        btnLevel3.setOnClickListener(this);
        btnLevel4.setOnClickListener(this);
        btnLevel5.setOnClickListener(this);
        mcqCollection = new Intent(this, McqDetailActivity.class);
        // The first interstitial starts loading here; later ones load only after the previous ad
        // is dismissed.
        requestNewInterstitial();
        //init Shared pref
        SessionManager.getInstance(getApplicationContext());
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        isAdLoaded = true;
                        mInterstitialAd = interstitialAd;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                // Loading the next ad on dismissal keeps one ad ready for the next
                                // return from a level.
                                requestNewInterstitial();
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        isAdLoaded = false;
                        mInterstitialAd = null;
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both flags are needed: an ad is shown only if one has loaded and the user pressed a
        // level button since the last ad was shown.
        if (isAdLoaded && isForwardFlag) {
            mInterstitialAd.show(this);
            isForwardFlag = false;
            // An interstitial shows only once; the next one is loaded after it is dismissed.
            isAdLoaded = false;
        }
        // Runs on every resume, so a level raised inside McqDetailActivity shows up as soon as the
        // user returns here.
        unlockLevels();
    }

    /**
     * Only enables buttons and never disables them. Levels 1, 4 and 5 keep their layout state. A
     * stored level above 3 keeps levels 2 and 3 enabled.
     */
    private void unlockLevels() {
        int currentLevel = SessionManager.getInstance(getApplicationContext()).getCurrentLevelNo();
        Log.d("Current_Level ", String.valueOf(currentLevel));
        // Example: a stored level of 2 enables button 2 only; 3, 4 or 5 enables buttons 2 and 3.
        if (currentLevel == 2) {
            btnLevel2.setEnabled(true);
        }
        if (currentLevel >= 3) {
            btnLevel2.setEnabled(true);
            btnLevel3.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeve1:
                isForwardFlag = true;
                mcqCollection.putExtra(AppConstants.LEVEL_NO, 1);
                startActivity(mcqCollection);
                break;
            case R.id.btnLeve2:
                isForwardFlag = true;
                mcqCollection.putExtra(AppConstants.LEVEL_NO, 2);
                startActivity(mcqCollection);
                break;
            case R.id.btnLeve3:
                isForwardFlag = true;
                mcqCollection.putExtra(AppConstants.LEVEL_NO, 3);
                startActivity(mcqCollection);
                break;
            // Sets the flag without starting an activity, so a loaded ad appears at the next
            // resume of this screen.
            case R.id.btnLeve4:
                isForwardFlag = true;
                Toast.makeText(this, getString(R.string.next_update), Toast.LENGTH_SHORT).show();
                break;
            case R.id.btnLeve5:
                // Starts nothing and only sets the flag.
                isForwardFlag = true;
                break;
            default:
                Toast.makeText(this, getResources().getString(R.string.fragment_not_loaded), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
