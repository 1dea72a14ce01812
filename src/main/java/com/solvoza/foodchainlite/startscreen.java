/*
 * Runs the game's start screen as one custom view that switches between a main menu, a level grid,
 * instructions and statistics pages by a state field, and starts the foodchain activity for a
 * chosen level. Layout is written on an 800 by 600 virtual grid. onCreate computes per-axis scale
 * factors from the display, and static helpers convert between that grid and real pixels for both
 * drawing and touch hit tests. Progress and statistics live in static fields of foodchain; they
 * are read from shared preferences in onCreate and written back in onStop.
 */
package com.solvoza.foodchainlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class startscreen extends Activity {

	/**
	 * Drawn at the top left on every page after the page content.
	 */
	private String debug = "";
	MenuView menuView;
	private Bitmap backgroundMenuImage;
	private Bitmap levelSelectGreenImage,levelSelectRedImage;
	/**
	 * Position of the last ACTION_DOWN in virtual grid units, rounded to whole units.
	 */
	private int tx,ty;
	/**
	 * Current page, one of the SCREEN_TYPE constants; onDraw picks what to paint from it and
	 * onTouchEvent picks how to hit-test.
	 */
	private int ScreenType;
	/**
	 * Static so the static save and load methods can reach shared preferences; it is assigned in
	 * onCreate, so those methods must not run before that.
	 */
	static Context context;
    private static String PREFS_NAME = "MyPrefsFile"; 

	private static final int MAX_SCREEN_X = 800;
	private static final int MAX_SCREEN_Y = 600;
	private static final int SCREEN_TYPE_MENU = 0;
	private static final int SCREEN_TYPE_LEVEL_SELECT = 1;
	private static final int SCREEN_TYPE_INSTRUCTIONS = 2;
	private static final int SCREEN_TYPE_STATISTICS = 3;	
	/**
	 * Real pixels per virtual unit, zero until onCreate runs; a 1280 by 720 display gives SCALEX
	 * 1.6 and SCALEY 1.2.
	 */
	private static float SCALEX;
	private static float SCALEY;
	
	private Resources res;

    /**
     * Initialization of the Activity after it is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Window features must be requested before setContentView, which comes below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        menuView = new MenuView(this);
		setContentView(menuView);
		ScreenType = SCREEN_TYPE_MENU;
		backgroundMenuImage = BitmapFactory.decodeResource(getResources(), R.drawable.backdropmenu);	
		levelSelectGreenImage = BitmapFactory.decodeResource(getResources(), R.drawable.levelselectgreen);
		levelSelectRedImage = BitmapFactory.decodeResource(getResources(), R.drawable.levelselectred);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The float cast avoids integer division, where 1280 / 800 would give 1 instead of 1.6.
		SCALEX = dm.widthPixels / (float)MAX_SCREEN_X;
		SCALEY = dm.heightPixels / (float)MAX_SCREEN_Y;
		SoundManager mSoundManager = new SoundManager();
        mSoundManager.initSounds(getBaseContext());
        // sound ids: 1 bite, 2 beep, 3 death, 4 drain
       	mSoundManager.addSound(1, R.raw.bite);
       	mSoundManager.addSound(2, R.raw.beep);
       	mSoundManager.addSound(3, R.raw.death);
       	mSoundManager.addSound(4, R.raw.drain);
		// Runs after context is assigned above, which loadUserSettings needs.
		loadUserSettings();
    }
    
	protected void onStop(){
		super.onStop();
		// Also runs when the game activity covers this one, so stored statistics follow what
		// foodchain holds at that moment.
		saveUserSettings();
	}

	public static int getDipsToXPixels(float dips)
	{
	   // Adding 0.5 before the int cast rounds positive values to nearest; 50 units at SCALEX 1.6
	   // gives 80.5, cast to 80.
	   return (int) (dips * SCALEX + 0.5f);
	}

	public static int getDipsToYPixels(float dips)
	{
	   return (int) (dips * SCALEY + 0.5f);
	}
	
	public static float getXPixelsToDips(float pixels)
	{
	   // Returns a float with 0.5 added so callers that cast to int get rounding; 341 px at SCALEX
	   // 2.0 gives 171.0, so tx becomes 171.
	   return (float) (pixels / SCALEX + 0.5);
	}
	
	public static float getYPixelsToDips(float pixels)
	{
	   return (float) (pixels / SCALEY + 0.5);
	}
	
	 public static void saveUserSettings(){

	    // Mode 0 is private mode, so the file is only readable by this app.
	    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
	    SharedPreferences.Editor editor = settings.edit();

	    editor.putInt("userMaxLevel", foodchain.getMaxLevel());
	    
	    editor.putInt("statsHighScore", foodchain.getHighScore());
	    editor.putInt("statsHighCombo", foodchain.getHighCombo());
	    editor.putInt("statsFishEaten", foodchain.getFishEaten());
	    editor.putInt("statsLivesLost", foodchain.getLivesLost());
	    editor.putInt("statsFastLevel", foodchain.getFastLevel());
	    
	    // commit writes synchronously before returning.
	    editor.commit();

	  }

	  public static void loadUserSettings(){
		   SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0); 
		   // First-run defaults: only level 1 unlocked, combo 1, no score or counts, and a fastest
		   // level of 10000 until a stored value exists.
		   foodchain.setMaxLevel(settings.getInt("userMaxLevel", 1));
		   foodchain.setHighScore(settings.getInt("statsHighScore", 0));
		   foodchain.setHighCombo(settings.getInt("statsHighCombo", 1));
		   foodchain.setFishEaten(settings.getInt("statsFishEaten", 0));
		   foodchain.setLivesLost(settings.getInt("statsLivesLost", 0));
		   foodchain.setFastLevel(settings.getInt("statsFastLevel", 10000));
	  }

    private class MenuView extends View {

        public MenuView(Context context) {
            super(context);
        }

        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Grid constants in virtual units; they must match the copies in onTouchEvent or taps
            // will miss the drawn boxes.
            int levelBoxGap = 125;
            int levelBoxSizeX = getDipsToXPixels(50);
            int levelBoxSizeY = getDipsToYPixels(50);
            int levelBoxCXOffset = 90;
            int levelBoxCYOffset = 150;
            
            // Clears no flags and adds anti-aliasing and bitmap filtering, which smooths the
            // stretched bitmaps and text.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            Rect pp = new Rect(0,0,this.getWidth(),this.getHeight());  
            // A null source rectangle draws the whole bitmap stretched to fill the view.
            canvas.drawBitmap(backgroundMenuImage,null,pp,null);
            Paint p = new Paint();
    		p.setARGB(255,220,220,255);
    		p.setShadowLayer(3, 3, 3, Color.BLUE);

            if (ScreenType == SCREEN_TYPE_MENU )
            {
            	p.setTextSize(getDipsToXPixels(100));
            	p.setTextAlign(Align.CENTER);
        		String s1 = "New Game";
        		String s2 = "Instructions";
        		String s3 = "Statistics";
        		// Labels are centred at x 400; their baselines 180, 340 and 500 sit inside the
        		// touch bands 130 to 230, 290 to 390 and 450 to 550.
        		canvas.drawText(s1, getDipsToXPixels(400), getDipsToYPixels(180), p);
        		canvas.drawText(s2, getDipsToXPixels(400), getDipsToYPixels(340), p);
        		canvas.drawText(s3, getDipsToXPixels(400), getDipsToYPixels(500), p);
            }
            
            if (ScreenType == SCREEN_TYPE_INSTRUCTIONS )
            {
            	p.setTextSize(getDipsToXPixels(50));
            	p.setTextAlign(Align.CENTER);
        		String s1 = "Instructions";
        		String s2 = "Work your way up the food chain by eating fish smaller";
        		String s3 = "than yourself. Avoid being eaten by the larger fish.";
        		String s4 = "You must eat to survive, as your health will deteriorate";
        		String s5 = "with time. Increase your health by eating. The level";
        		String s6 = "will end when your health is full. Build a health";
        		String s7 = "increase bonus by eating successive fish quickly.";
        		String s8 = "Move your fish by simply tilting the screen in the";
        		String s9 = "direction you wish to travel. Keep the screen steady";
        		String s10 = "as each level starts to calibrate the tilt sensors.";
        		String s11 = "Touch screen to continue";
        		// The heading is drawn at size 50 before the paint shrinks to 30 for the body
        		// lines.
        		canvas.drawText(s1, getDipsToXPixels(400), getDipsToYPixels(70), p);
            	p.setTextSize(getDipsToXPixels(30));
        		canvas.drawText(s2, getDipsToXPixels(400), getDipsToYPixels(120), p);
        		canvas.drawText(s3, getDipsToXPixels(400), getDipsToYPixels(160), p);
        		canvas.drawText(s4, getDipsToXPixels(400), getDipsToYPixels(240), p);
        		canvas.drawText(s5, getDipsToXPixels(400), getDipsToYPixels(280), p);
        		canvas.drawText(s6, getDipsToXPixels(400), getDipsToYPixels(320), p);
        		canvas.drawText(s7, getDipsToXPixels(400), getDipsToYPixels(360), p);
        		canvas.drawText(s8, getDipsToXPixels(400), getDipsToYPixels(440), p);
        		canvas.drawText(s9, getDipsToXPixels(400), getDipsToYPixels(480), p);
        		canvas.drawText(s10, getDipsToXPixels(400), getDipsToYPixels(520), p);
        		canvas.drawText(s11, getDipsToXPixels(400), getDipsToYPixels(590), p);
            }
            
            if (ScreenType == SCREEN_TYPE_STATISTICS )
            {
            	p.setTextSize(getDipsToXPixels(50));
            	p.setTextAlign(Align.LEFT);
        		String s1 = "Highest Score:";
        		// Concatenating with an empty string turns the int into text.
        		String s2 = foodchain.getHighScore()+"";
        		String s3 = "Highest Combo:";
        		String s4 = "x"+foodchain.getHighCombo();
        		String s5 = "Total Fish Eaten:";
        		String s6 = foodchain.getFishEaten()+"";
        		String s7 = "Total Lives Lost:";
        		String s8 = foodchain.getLivesLost()+"";
        		String s9 = "Fastest Level:";
        		String s10 = foodchain.getFastLevel()+"s";
        		String s12 = "Touch screen to continue";
        		// Labels sit left-aligned at x 100 and their values at x 500, rows 70 units apart.
        		canvas.drawText(s1, getDipsToXPixels(100), getDipsToYPixels(100), p);
        		canvas.drawText(s2, getDipsToXPixels(500), getDipsToYPixels(100), p);
        		canvas.drawText(s3, getDipsToXPixels(100), getDipsToYPixels(170), p);
        		canvas.drawText(s4, getDipsToXPixels(500), getDipsToYPixels(170), p);
        		canvas.drawText(s5, getDipsToXPixels(100), getDipsToYPixels(240), p);
        		canvas.drawText(s6, getDipsToXPixels(500), getDipsToYPixels(240), p);
        		canvas.drawText(s7, getDipsToXPixels(100), getDipsToYPixels(310), p);
        		canvas.drawText(s8, getDipsToXPixels(500), getDipsToYPixels(310), p);
        		canvas.drawText(s9, getDipsToXPixels(100), getDipsToYPixels(380), p);
        		canvas.drawText(s10, getDipsToXPixels(500), getDipsToYPixels(380), p);
        		// Switched back to centred, smaller text for the footer line.
        		p.setTextAlign(Align.CENTER);
        		p.setTextSize(getDipsToXPixels(30));
        		canvas.drawText(s12, getDipsToXPixels(400), getDipsToYPixels(590), p);
            }
            
            if (ScreenType == SCREEN_TYPE_LEVEL_SELECT )
            {
            	p.setTextSize(getDipsToYPixels(50));
            	p.setTextAlign(Align.CENTER);
        		String s1 = "Select Level";
        		canvas.drawText(s1, getDipsToXPixels(400), getDipsToYPixels(70), p);
        		// The 6 by 4 grid has 24 slots but only levels 1 to 20 are drawn; lvlNum still
        		// advances on the last four so it equals y * 6 + x + 1.
        		int lvlNum=1;
        		for (int y=0;y<4;y++)
        		{
        			for (int x=0;x<6;x++)
        			{
                        // For x 2, y 1 the centre is (340, 275) in virtual units, which is level 2
                        // + 6 + 1 = 9.
                        int cx = getDipsToXPixels((x*levelBoxGap)+levelBoxCXOffset);
        	            int cy = getDipsToYPixels((y*levelBoxGap)+levelBoxCYOffset);
                        // Each box reaches 50 units each side of its centre, a 100-unit box on a
                        // 125-unit pitch, leaving 25-unit gaps.
                        Rect pp2 = new Rect(cx-levelBoxSizeX,cy-levelBoxSizeY, cx+levelBoxSizeX,cy+levelBoxSizeY);
                        if (lvlNum <= 20)
                        {
                        	// Levels up to the stored maximum get the green image, later ones the
                        	// red image.
                        	if (lvlNum <= foodchain.getMaxLevel())
                        	{
                        		canvas.drawBitmap(levelSelectGreenImage,null,pp2,null); 
                        	}
                        	else
                        	{
                        		canvas.drawBitmap(levelSelectRedImage,null,pp2,null); 
                        	}
                            // Puts the number's baseline 16 units below the box centre and 1 unit
                            // left of it.
                            canvas.drawText(""+lvlNum, cx-(getDipsToXPixels(1)), cy+(getDipsToYPixels(16)), p);
                        }
        				lvlNum++;
        			}
        		}
            }
            // Resets alignment and size so the debug text looks the same on every page.
            p.setTextAlign(Align.LEFT);
        	p.setTextSize(getDipsToXPixels(40));
		    canvas.drawText(debug, getDipsToXPixels(30), getDipsToYPixels(50), p);
        }
        
    	public boolean onTouchEvent(MotionEvent event) {
    		// Only ACTION_DOWN is acted on, but the method returns true for every event so the
    		// view keeps receiving the gesture.
    		if(event.getAction()==MotionEvent.ACTION_DOWN) {
                tx = (int)getXPixelsToDips(event.getX());
                ty = (int)getYPixelsToDips(event.getY());
                if (ScreenType == SCREEN_TYPE_MENU)
            	{
	                // New Game band; the three vertical bands do not overlap, so at most one page
	                // change fires per tap.
	                if (tx >= 170 && tx <= 650 )
	                {
	                	if (ty >= 130 && ty <= 230)
		                {
		                	ScreenType = SCREEN_TYPE_LEVEL_SELECT;
		                	SoundManager.playSound(2);
		                	menuView.postInvalidate();
		                }
	                }
	                // Same wider horizontal band is used for Instructions and Statistics.
	                if (tx >= 130 && tx <= 680 )
	                {
	                	if (ty >= 290 && ty <= 390)
		                {
		                	ScreenType = SCREEN_TYPE_INSTRUCTIONS;
		                	SoundManager.playSound(2);
		                	menuView.postInvalidate();
		                }
	                }
	                if (tx >= 130 && tx <= 680 )
	                {
	                	if (ty >= 450 && ty <= 550)
		                {
		                	ScreenType = SCREEN_TYPE_STATISTICS;
		                	SoundManager.playSound(2);
		                	menuView.postInvalidate();
		                }
	                }
            	}
            	else if (ScreenType == SCREEN_TYPE_INSTRUCTIONS || ScreenType == SCREEN_TYPE_STATISTICS)
            	{
                	ScreenType = SCREEN_TYPE_MENU;
                	SoundManager.playSound(2);
                	menuView.postInvalidate();
            	}
            	else if (ScreenType == SCREEN_TYPE_LEVEL_SELECT)
            	{
                	int levelBoxGap = 125;
                	int levelBoxSize = 50;
                	int levelBoxCXOffset = 90;
                	int levelBoxCYOffset = 150;
                	int cx;
                	int cy;
                	int lvlNum=1;
            		for (int y=0;y<4;y++)
            		{
            			for (int x=0;x<6;x++)
            			{
            				// No scaling here because tx and ty are already in virtual units.
            				cx = (x*levelBoxGap)+levelBoxCXOffset;
            	            cy = (y*levelBoxGap)+levelBoxCYOffset;

            	            if (tx >= cx-levelBoxSize && tx <= cx+levelBoxSize )
            	            {
            		            if (ty >= cy-levelBoxSize && ty <= cy+levelBoxSize )
            		            {
            		            	// A tap on a red box, or on one of the four undrawn slots, is
            		            	// consumed without any effect.
            		            	if (lvlNum <= foodchain.getMaxLevel() && lvlNum <= 20)
            		            	{
	            		            	SoundManager.playSound(2);
	            	                	// Launches the game with request code 0.
	            	                	Intent myIntent = new Intent( menuView.getContext(),foodchain.class); 	
	            	                	startActivityForResult(myIntent,0);
	            	                	// Level and lives are set on foodchain's static state
	            	                	// right after the start request.
	            	                	foodchain.setLevel(lvlNum);
	            	                	foodchain.setLives(3);
	            	                	// The menu page is set so it shows when the user comes
	            	                	// back from the game.
	            	                	ScreenType = SCREEN_TYPE_MENU;
            		            	}
            	                	// Stops scanning once the tap lands in any box, whether or not
            	                	// a level was started.
            	                	return true;
            		            }
            	            }
            	            lvlNum++;
            			}
            		}
            	}
    		}
    		return true;
    	}

    }

}
