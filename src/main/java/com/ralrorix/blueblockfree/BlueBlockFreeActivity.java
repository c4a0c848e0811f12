/*
 * Hosts the game. It builds a full-screen layout with the cocos2d GL view and a banner ad over it,
 * loads databases, packs, saved progress and sounds, then starts the GameLayer scene. Game code
 * reaches the packs, current pack, database helpers and flags through static fields and accessors.
 * The lifecycle methods close the database helpers on pause and recreate them on resume. They save
 * progress and volumes on stop, and release the ad, director and sounds on destroy. A failed ad
 * load hides the banner and retries after 30 seconds.
 */
package com.ralrorix.blueblockfree;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.sound.SoundEngine;

public class BlueBlockFreeActivity extends Activity implements AdListener {
   /**
    * One Pack per difficulty, filled in load(); each pack's difficulty number equals its position
    * in the list.
    */
   public static ArrayList<Pack> packs;
   /**
    * Both helpers are null between onPause and onResume, so the static getters can return null
    * then.
    */
   private static Puzzles puzzles = null;
   private static BestScores bestScores = null;
   private static int currentPack;
   private static final String kDifficulty  = "difficulty"; 
   /**
    * True until writePersistence first stores false, which happens at the first onStop.
    */
   public static boolean firstLaunch = false; 
   private static final String kFirstLaunch = "firstLaunch";
   /**
    * Tracks the banner's visibility: false after a failed load, true when an ad arrives.
    */
   public static boolean isAdVisible = true;
   AdView adView;
   // The pending 30-second ad retry, cancelled at destroy.
   private CountDownTimer adRetryTimer;
   private static final String TAG = "BlueBlockFreeActivity";
 
   /*
    * define the OpenGL SurfaceView, as the default view the create is used
    */
   protected CCGLSurfaceView _glSurfaceView;

   /*
    * Overrides the create event of the activity
    * @see android.app.Activity#onCreate(android.os.Bundle)
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
      this.getWindow().setWindowAnimations(android.R.style.Animation_Toast);

      // Screen size must be set before any Constants value derived from it, such as the ad height
      // below, is read.
      Constants.init(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight() );

      _glSurfaceView = new CCGLSurfaceView(this);
    
      // Create an ad.
      adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
      FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
    		  				FrameLayout.LayoutParams.MATCH_PARENT,
    		  				(int) Constants.getAdHeight());

      adView.setLayoutParams(adParams);
	  // The GL view is added first so the ad view, added second, draws on top of it.
	  RelativeLayout rl = new RelativeLayout(this);
      rl.addView(_glSurfaceView);
      rl.addView(adView);
      setContentView(rl);
    
         
      //
      // IMPORTANT:
      // All cocos2d API calls should be made from GL thread.
      //      
      CCDirector.sharedDirector().attachInView(_glSurfaceView);
      // Sets the "desired fps". Use it if the device goes slow.
      CCDirector.sharedDirector().setAnimationInterval(1.0f / 60.0f);
      
      // Runs after attachInView because the sound preloads get the activity from the director. It
      // also runs before runWithScene so packs and saved progress are ready for the first scene.
      load();
      
      CCDirector.sharedDirector().runWithScene(GameLayer.scene());
	    
      // Add this class as an ad listener.
      adView.setAdListener(this);
      AdRequest adRequest = new AdRequest();
      // The emulator is registered as a test device so it receives test ads.
      adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
      adView.loadAd(adRequest);
   }

   /*
    * Loads all required informations from the databases
    */
   private void load() {
      // Opening each helper once creates its database from the asset ahead of first use. The
      // helpers are closed straight away, since BestScores reopens the database on each call.
      puzzles = new Puzzles(this);
      puzzles.getReadableDatabase();
      puzzles.close();
      
      bestScores = new BestScores(this);
      bestScores.getWritableDatabase();
      bestScores.close();

      // Difficulty numbers 0–8 match list positions and also form each pack's preference key
      // prefix.
      packs = new ArrayList<Pack>();
      packs.add( new Pack("Kids", 0));
      packs.add( new Pack("Easy", 1));
      packs.add( new Pack("Medium", 2));
      packs.add( new Pack("Hard", 3));
      packs.add( new Pack("Expert", 4));
      packs.add( new Pack("Crazy", 5));
      packs.add( new Pack("2x Medium", 6));
      packs.add( new Pack("2x Hard", 7));
      packs.add( new Pack("2x Expert", 8));
      
      // Overwritten straight after by readPersistence with the saved difficulty.
      currentPack = 0;
      
      readPersistence();
      
      // The music is preloaded as a sound and the rest as short effects.
      SoundEngine.sharedEngine().preloadSound(org.cocos2d.nodes.CCDirector.sharedDirector().getActivity(), R.raw.music);
      SoundEngine.sharedEngine().preloadEffect(org.cocos2d.nodes.CCDirector.sharedDirector().getActivity(), R.raw.congratulations);
      SoundEngine.sharedEngine().preloadEffect(org.cocos2d.nodes.CCDirector.sharedDirector().getActivity(), R.raw.tocstone);
      SoundEngine.sharedEngine().preloadEffect(org.cocos2d.nodes.CCDirector.sharedDirector().getActivity(), R.raw.tocwood);
      SoundEngine.sharedEngine().preloadEffect(org.cocos2d.nodes.CCDirector.sharedDirector().getActivity(), R.raw.cover);
      SoundEngine.sharedEngine().preloadEffect(org.cocos2d.nodes.CCDirector.sharedDirector().getActivity(), R.raw.resetstone);
      SoundEngine.sharedEngine().preloadEffect(org.cocos2d.nodes.CCDirector.sharedDirector().getActivity(), R.raw.pop);
      SoundEngine.sharedEngine().preloadEffect(org.cocos2d.nodes.CCDirector.sharedDirector().getActivity(), R.raw.poperror);
      SoundEngine.sharedEngine().preloadEffect(org.cocos2d.nodes.CCDirector.sharedDirector().getActivity(), R.raw.congratulations2);

      
      // read volume preferences
      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this); 
      // The defaults of 0.3 for music and 0.7 for effects apply until onStop first saves the
      // volumes.
      float musicVolume = settings.getFloat(kMusicVolumeKey, 0.3f); 
      SoundEngine.sharedEngine().setSoundVolume(musicVolume);
      float effectsVolume = settings.getFloat(kSoundsVolumeKey, 0.7f);  
      SoundEngine.sharedEngine().setEffectsVolume(effectsVolume);
   }

   /**
    * Keys are built as "pack" plus the difficulty plus "-" plus one of these; for example, pack 2
    * gives "pack2-moveCount".
    */
   private static final String kPack = "pack";
   private static final String KMoveCount = "moveCount";
   private static final String KCurrentLevel = "currentLevel";
   private static final String KLockLevel = "lockLevel";
   private static final String KGridString = "gridString";

   private static final String kMusicVolumeKey = "kMusicVolumeKey";

   private static final String kSoundsVolumeKey = "kSoundsVolumeKey";

   /*
    * Reads persistence informations and set corresponding fields of packs
    */
   private void readPersistence() {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
      
      // Reads true when the key was never written, as on a fresh install.
      firstLaunch = preferences.getBoolean(kFirstLaunch, true);
      
      int storedPreference = preferences.getInt(kDifficulty, 0);
      setCurrentPack(storedPreference);

      for (Pack pack : packs) {
         String prefix = kPack + pack.difficulty + "-";
         // retrieve persisted move count
         int movecount = preferences.getInt(prefix + KMoveCount, 0);
         // When nothing is saved, the defaults are level 1, move count 0, lock level 1 and a null
         // grid string.
         int currentLevel = preferences.getInt(prefix + KCurrentLevel, 1);
         pack.setCurrentLevel(currentLevel);
         // setLevel loads that puzzle's par and grid and clears the move count, restored next.
         pack.setLevel(pack.getCurrentLevel());
         pack.setMoveCount(movecount);
         int lockLevel = preferences.getInt(prefix + KLockLevel, 1);
         pack.setLockLevel(lockLevel);
         String gridString = preferences.getString(prefix + KGridString, null);
         pack.setGridString(gridString);
      }
   }

   /*
    * Write persistence information
    */
   
   public void writePersistence() {
      // save stage in preferences
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
      Editor ed = preferences.edit();
      // Any save marks the first launch as done.
      ed.putBoolean(kFirstLaunch, false);
      ed.putInt(kDifficulty, getCurrentPack());  
      for (Pack pack : packs) {
         String prefix = kPack + pack.difficulty + "-";
         ed.putInt(prefix + KMoveCount, pack.getMoveCount());
         ed.putInt(prefix + KCurrentLevel, pack.getCurrentLevel());
         ed.putInt(prefix + KLockLevel, pack.getLockLevel());
         ed.putString(prefix + KGridString, pack.getGridString());
      }
      // commit writes synchronously, so the values are stored before onStop continues.
      ed.commit();
   }


   @Override
   public void onStart() {
      super.onStart();
   }
   
   /*
    * define what events that occurs when the activity is pause
    */
   @Override
   public void onPause() {
      super.onPause();
      // The helpers are closed and dropped on pause, and onResume recreates them.
      if ( puzzles != null ) {
         puzzles.close();
         puzzles = null;
      }
      if ( bestScores != null ) {
         bestScores.close();
         bestScores = null;
      }
      SoundEngine.sharedEngine().pauseSound();
      CCDirector.sharedDirector().pause();
   }   
   
   /*
    * define what events that occurs when the activity is resumed
    */
   @Override
   public void onResume() {
      super.onResume();
      if ( puzzles == null ) {
         // Only the helper objects are created here; BestScores opens its database inside each
         // call.
         puzzles = new Puzzles(this);
      }
      if ( bestScores == null ) {
         bestScores = new BestScores(this);
      }
      CCDirector.sharedDirector().resume();
      SoundEngine.sharedEngine().resumeSound();
   }   
   
   @Override
   public void onStop() {
       super.onStop();
       
       // Progress is saved on every stop, not only on exit, so it is kept if the process is later
       // killed in the background.
       writePersistence();

       // save volume preferences
       SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this); 
       Editor ed = settings.edit();
       // The music volume is read with getSoundsVolume, the getter paired with setSoundVolume in
       // load().
       float musicVolume = SoundEngine.sharedEngine().getSoundsVolume();
       ed.putFloat(kMusicVolumeKey, musicVolume);   
       float effectsVolume = SoundEngine.sharedEngine().getEffectsVolume();
       ed.putFloat(kSoundsVolumeKey, effectsVolume);
       ed.commit();   
    }
   
   @Override
   public void onDestroy(){
       // Cancels a pending retry so it cannot call loadAd on the destroyed AdView.
       if (adRetryTimer != null) adRetryTimer.cancel();
       // Destroy the AdView.
       adView.destroy();
      // The director is ended before super.onDestroy. Sounds are released afterwards, and the
      // shared engine is purged so a later launch builds a new one.
      CCDirector.sharedDirector().end();
      super.onDestroy();
      SoundEngine.sharedEngine().realesAllSounds();
      SoundEngine.sharedEngine().realesAllEffects();
      SoundEngine.purgeSharedEngine();
   }

	/*
	* @return the puzzles
	*/
	public static Puzzles getPuzzles() {
	  return puzzles;
	}

	/*
	* @return the bestScores
	*/
	public static BestScores getBestScores() {
	  return bestScores;
	}

	/*
	* @return the currentPack
	*/
	public static int getCurrentPack() {
	  return currentPack;
	}

	/*
	* @param currentPack the currentPack to set
	*/
	public static void setCurrentPack(int _currentPack) {
	  currentPack = _currentPack;
	}

	@Override
	public void onDismissScreen(Ad ad) {
        Log.d("AdMob", "onDismissScreen");
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, ErrorCode errorCode) {
        Log.d("AdMob", "Failed to receive an Ad.  Requesting a new one..." +
                errorCode);
        // The banner is hidden while no ad is loaded.
        ad.stopLoading();
        isAdVisible = false;
        adView.setVisibility(View.INVISIBLE);
        // request a new ad in 30 seconds.
        adRetryTimer = new CountDownTimer(30000, 1000) {
        	public void onTick(long millisUntilFinished) {}
			public void onFinish() {
                adView.loadAd(new AdRequest());				
			}
		}.start();
	}

	@Override
	public void onLeaveApplication(Ad ad) {
        Log.d("AdMob", "onLeaveApplication");		
	}

	@Override
	public void onPresentScreen(Ad ad) {
        Log.d("AdMob", "onPresentScreen");		
	}

	@Override
	public void onReceiveAd(Ad ad) {
        Log.d("AdMob", "onReceiveAd");
        // Shows the banner again after a failure had hidden it.
        isAdVisible = true;
        adView.setVisibility(View.VISIBLE);
	}
		
 }
