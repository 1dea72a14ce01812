/*
 * Runs one play screen of a fish food-chain game on a SurfaceView: it builds each level's player
 * fish and a fixed school of 15 other fish, advances them in update() and draws them in render().
 * Positions live in an 800 by 600 DIP world, and the screen shows a 400 by 300 window of it, the
 * backdrop, which follows the player and is stretched to fill the view. Level, health, lives,
 * score, records and tilt readings are read and written through foodchain, so update() and the
 * text drawing share that state. A level opens on a description page that a touch dismisses.
 * Eating smaller fish raises health until it reaches 100 and the level ends, while being caught or
 * running out of health starts a 3 second life-lost delay; timestamp and countdown fields carry
 * these delayed steps from one tick to the next.
 */
package com.solvoza.foodchainlite;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MainGamePanel extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = MainGamePanel.class.getSimpleName();
    private String avgFps; // the average FPS
    /**
     * World width in DIP. The player is clamped to 0..800, and the visible window is half of it,
     * 400, so backdropX ranges over 0..400.
     */
    private static final int MAX_SCREEN_X = 800;   // multiply screen by 2
    /**
     * World height in DIP. The player is clamped to 0..600, and the visible window is 300 high, so
     * backdropY ranges over 0..300.
     */
    private static final int MAX_SCREEN_Y = 600;
    /**
     * Combo window in milliseconds: an eat less than 2000 ms after the previous one raises
     * bonusMultiplier instead of resetting it to 1.
     */
    private static final int TIME_BONUS_MULTIPLY = 2000;
    /**
     * The array below is sized from this value when the field initializers run. Every loop uses
     * this as its bound, so LevelStart must fill all 15 slots before update() or render() touch
     * them.
     */
    private int maxfishSchool = 15;
    private Animate[] fishSchoolA = new Animate[maxfishSchool];
    /**
     * Replaced by each LevelStart call and set to null in surfaceDestroyed.
     */
    private Animate fishPlayer;
    /**
     * A Java Thread can be started only once, so surfaceCreated builds a new MainThread whenever
     * this one has already run.
     */
    private MainThread thread;
    private String debugStr = "Nothing";
    /**
     * Baseline pitch for vertical steering. 999 means no baseline has been taken yet; the same
     * marker is compared against the pitch reading in update(). It is captured once and kept for
     * the panel's lifetime.
     */
    private int firstPitch = 999;
    private MediaPlayer mediaPlayer;

    /*
       Set int to coords of top left
        of cropped area to be displayed */
    private int backdropX = 0;
    /**
     * With backdropX, update() recomputes this every tick and clamps it so the 400 by 300 crop
     * stays inside the 800 by 600 backdrop bitmap region used by render().
     */
    private int backdropY;

    /**
     * Combo label such as "x3". It starts at the world position where the fish was eaten, and
     * update() moves it up 0.5 DIP per tick while its timer runs.
     */
    private String screenRiseText1;
    private float screenRiseTextDIPX1;
    private float screenRiseTextDIPY1;
    /**
     * Counts down from 150 by one per tick. renderText uses timer * 1.7 as the alpha, so the label
     * fades from 255 to 0.
     */
    private int screenRiseTextTimer1;

    /**
     * Centred message such as "Level 4", "Life Lost", "Game Over" or "Level Complete".
     */
    private String screenZoomText1;
    /**
     * Counts down from 150 to 0, one per tick. While it is nonzero, contact with a predator costs
     * no life and reaching full health does not end the level, so the "Level N" zoom gives a short
     * grace period.
     */
    private int screenZoomTextTimer1;

    /**
     * For both timers, 0 means idle. Otherwise the value is the System.currentTimeMillis() stamp
     * when a 3 second delay began, and update() acts once more than 3000 ms have passed.
     */
    private long levelEndTimer = 0;
    private long lifeLostTimer = 0;
    /**
     * Time the tilt sensor was switched off after an eat; update() switches it back on after 500
     * ms and resets this to 0.
     */
    private long timerSensorEnabled = 0;
    /**
     * Tick counter. Each time it passes 20 it resets and flips timerFlashFlag, so the flag flips
     * every 21 ticks; render() hides the player while the flag is on and zoom text is showing.
     */
    private long timerFlash = 0;

    private boolean timerFlashFlag = false;
    /**
     * Advanced by 0.2 on each description frame and reset to 0 once it passes 359.
     */
    private float textWave = 0;

    /**
     * Reef backdrop for levels 1 to 10, open-water backdrop from level 11; it is set in
     * LevelStart.
     */
    private Bitmap backgroundImage;
    private Bitmap lifeRemaining;
    private Bitmap lifeGone;

    private long lasttime;

    /**
     * Current combo count; it multiplies both the score and the health gained per eat.
     */
    private int bonusMultiplier;
    /**
     * Time of the last eat. It starts at 0, so the first eat is always outside the 2000 ms window
     * and gets multiplier 1.
     */
    private long bonusTime;

    /**
     * Set at construction and again as each next level begins. update() uses it to record the
     * fastest level time in whole seconds.
     */
    private long startTimer;

    /**
     * Set by the constructor and after each completed level, and cleared only by a touch. While it
     * is true, update() does nothing and render() draws the description page instead of play.
     */
    private boolean levelDescription;   // true = level description showing


    /**
     * Builds the first level before any surface exists. The loop thread is created here but only
     * started in surfaceCreated.
     */
    public MainGamePanel(Context context) {
        super(context);

        // adding the callback (this) to the surface holder to intercept events
        getHolder().addCallback(this);

        // The life icons are loaded here and again in surfaceCreated, because surfaceDestroyed
        // sets them to null.
        lifeRemaining = BitmapFactory.decodeResource(getResources(), R.drawable.lifeicon);
        lifeGone = BitmapFactory.decodeResource(getResources(), R.drawable.lifegoneicon);

        startTimer = System.currentTimeMillis();

        // Needs resources to decode bitmaps. It fills the school, player and backdrop from the
        // level currently held in foodchain, so the first render has everything it draws.
        LevelStart(foodchain.getLevel());
        // Set after LevelStart so the first frames show this level's description page rather than
        // play.
        levelDescription = true;

        // create the game loop thread
        thread = new MainThread(getHolder(), this);

        // make the GamePanel focusable so it can handle events
        setFocusable(true);
    }

    public void setAvgFps(String avgFps) {
        this.avgFps = avgFps;
    }

    /**
     * Builds the player and all 15 school slots for the given level, then resets positions, health
     * and the zoom text. The ranges are half-open and together cover slots 0..14; for example,
     * level 3 puts crustaceans in 0-6, clownfish in 7-12 and lionfish in 13-14. It also runs after
     * each lost life, so retrying a level resets fish, health and player position.
     */
    public void LevelStart(int passLevel) {
/*  Create player fish and fish school for the level */

        if (passLevel == 1) {
            // Player species 1 is used for levels 1-3, 2 for 4-6, 3 for 7-10, 4 for 11-14, 5 for
            // 15-16, 6 for 17-18 and 7 for 19-20.
            CreateFishPlayer(1);
            for (int i = 0; i < maxfishSchool; i++) {
                CreateCrustacean(i);
            }
        } else if (passLevel == 2) {
            CreateFishPlayer(1);
            for (int i = 0; i < 11; i++) {
                CreateCrustacean(i);
            }
            for (int i = 11; i < maxfishSchool; i++) {
                CreateClownFish(i);
            }
        } else if (passLevel == 3) {
            CreateFishPlayer(1);
            for (int i = 0; i < 7; i++) {
                CreateCrustacean(i);
            }
            for (int i = 7; i < 13; i++) {
                CreateClownFish(i);
            }
            for (int i = 13; i < maxfishSchool; i++) {
                CreateLionFish(i);
            }
        } else if (passLevel == 4) {
            CreateFishPlayer(2);
            for (int i = 0; i < maxfishSchool; i++) {
                CreateZebraFish(i);
            }
        } else if (passLevel == 5) {
            CreateFishPlayer(2);
            for (int i = 0; i < 9; i++) {
                CreateZebraFish(i);
            }
            for (int i = 9; i < maxfishSchool; i++) {
                CreateLionFish(i);
            }
        } else if (passLevel == 6) {
            CreateFishPlayer(2);
            for (int i = 0; i < 6; i++) {
                CreateZebraFish(i);
            }
            for (int i = 6; i < 12; i++) {
                CreateLionFish(i);
            }
            for (int i = 12; i < maxfishSchool; i++) {
                CreateAngelFish(i);
            }
        } else if (passLevel == 7) {
            CreateFishPlayer(3);
            for (int i = 0; i < 8; i++) {
                CreateClownFish(i);
            }
            for (int i = 8; i < maxfishSchool; i++) {
                CreateAngelFish(i);
            }
        } else if (passLevel == 8) {
            CreateFishPlayer(3);
            for (int i = 0; i < 8; i++) {
                CreateClownFish(i);
            }
            for (int i = 8; i < maxfishSchool; i++) {
                CreateJellyFish(i);
            }
        } else if (passLevel == 9) {
            CreateFishPlayer(3);
            for (int i = 0; i < 6; i++) {
                CreateClownFish(i);
            }
            for (int i = 6; i < 11; i++) {
                CreateJellyFish(i);
            }
            for (int i = 11; i < maxfishSchool; i++) {
                CreateAngelFish(i);
            }
        } else if (passLevel == 10) {
            CreateFishPlayer(3);
            for (int i = 0; i < 4; i++) {
                CreateClownFish(i);
            }
            for (int i = 4; i < 10; i++) {
                CreateJellyFish(i);
            }
            for (int i = 10; i < maxfishSchool; i++) {
                CreateAngelFish(i);
            }
        } else if (passLevel == 11) {
            CreateFishPlayer(4);
            for (int i = 0; i < maxfishSchool; i++) {
                CreateCrustacean(i);
            }
        } else if (passLevel == 12) {
            CreateFishPlayer(4);
            for (int i = 0; i < 9; i++) {
                CreateCrustacean(i);
            }
            for (int i = 9; i < maxfishSchool; i++) {
                CreateMackerelFish(i);
            }
        } else if (passLevel == 13) {
            CreateFishPlayer(4);
            for (int i = 0; i < 7; i++) {
                CreateCrustacean(i);
            }
            for (int i = 7; i < 11; i++) {
                CreateMackerelFish(i);
            }
            for (int i = 11; i < maxfishSchool; i++) {
                CreateCodFish(i);
            }
        } else if (passLevel == 14) {
            CreateFishPlayer(4);
            for (int i = 0; i < 5; i++) {
                CreateCrustacean(i);
            }
            for (int i = 5; i < 9; i++) {
                CreateMackerelFish(i);
            }
            for (int i = 9; i < 13; i++) {
                CreateCodFish(i);
            }
            for (int i = 13; i < maxfishSchool; i++) {
                CreateBarracudaFish(i);
            }
        } else if (passLevel == 15) {
            CreateFishPlayer(5);
            for (int i = 0; i < 7; i++) {
                CreateLanternFish(i);
            }
            for (int i = 7; i < 11; i++) {
                CreateCodFish(i);
            }
            for (int i = 11; i < maxfishSchool; i++) {
                CreateBarracudaFish(i);
            }
        } else if (passLevel == 16) {
            CreateFishPlayer(5);
            for (int i = 0; i < 5; i++) {
                CreateLanternFish(i);
            }
            for (int i = 5; i < 10; i++) {
                CreateCodFish(i);
            }
            for (int i = 10; i < maxfishSchool; i++) {
                CreateBarracudaFish(i);
            }
        } else if (passLevel == 17) {
            CreateFishPlayer(6);
            for (int i = 0; i < 9; i++) {
                CreateSmallCodFish(i);
            }
            for (int i = 9; i < maxfishSchool; i++) {
                CreateTunaFish(i);
            }
        } else if (passLevel == 18) {
            CreateFishPlayer(6);
            for (int i = 0; i < 5; i++) {
                CreateSmallCodFish(i);
            }
            for (int i = 5; i < maxfishSchool; i++) {
                CreateTunaFish(i);
            }
        } else if (passLevel == 19) {
            CreateFishPlayer(7);
            for (int i = 0; i < 8; i++) {
                CreateSmallCodFish(i);
            }
            for (int i = 8; i < 13; i++) {
                CreateBarracudaFish(i);
            }
            for (int i = 13; i < maxfishSchool; i++) {
                CreateLargeTunaFish(i);
            }
        } else if (passLevel == 20) {
            CreateFishPlayer(7);
            for (int i = 0; i < 4; i++) {
                CreateSmallCodFish(i);
            }
            for (int i = 4; i < 6; i++) {
                CreateBarracudaFish(i);
            }
            for (int i = 6; i < maxfishSchool; i++) {
                CreateLargeTunaFish(i);
            }
        }

        // The backdrop changes with the level band: levels below 11 use the reef image, and all
        // later ones use the open-water image.
        if (passLevel < 11) {
            backgroundImage = BitmapFactory.decodeResource(getResources(), R.drawable.backdropreef1);
        } else
            backgroundImage = BitmapFactory.decodeResource(getResources(), R.drawable.backdropopen2);

        // gameStart is true, so each fish gets a random X across 25..775 rather than a screen
        // edge, and the school starts spread over the whole world.
        for (int i = 0; i < maxfishSchool; i++)
            FishStartRandomize(i, true);

        // Every level and every retry starts at 33 health. Each eat adds 5 times the combo
        // multiplier, and the level ends when health reads exactly 100.
        foodchain.setHealth(33);
        // World centre. update() will then set the backdrop to (200, 150) and the player's screen
        // position to (400, 300).
        fishPlayer.setDIPX(400);
        fishPlayer.setDIPY(300);

        // Starts the 150 tick "Level N" zoom, which also works as the predator grace period. The
        // text uses foodchain.getLevel(), not passLevel.
        screenZoomTextTimer1 = 150;
        // Reads the level from foodchain, so the zoom label matches whatever level is stored there
        // when this runs.
        screenZoomText1 = "Level " + foodchain.getLevel();

        return;
    }

    /**
     * Picks a direction and a height for one school fish. Math.ceil(Math.random() * 2) gives 1 or
     * 2 (0 only if random returns exactly 0, which falls to the else branch). Direction 1 makes
     * the speed negative so the fish swims left; anything else makes it positive. When gameStart
     * is false, the fish enters from the edge it swims away from: X 800 for left-moving fish, X 0
     * for right-moving ones.
     */
    public void FishStartRandomize(int fishIndex, boolean gameStart) {
        /* set schooling fish to appear from a random side
        at a random height */
        int moveDirection = (int) Math.ceil(Math.random() * 2);
        // 1 = right to left, 2 = left to right
        if (moveDirection == 1) // move left
        {
            // Only the sign of the speed is flipped, so each species keeps its own magnitude.
            if (fishSchoolA[fishIndex].getSpeed() > 0)
                fishSchoolA[fishIndex].setSpeed(-fishSchoolA[fishIndex].getSpeed());
        } else {
            if (fishSchoolA[fishIndex].getSpeed() < 0)
                fishSchoolA[fishIndex].setSpeed(-fishSchoolA[fishIndex].getSpeed());
        }

        // Gives Y in 25..575, the same bounds the fleeing and chasing code in update() keeps fish
        // within.
        fishSchoolA[fishIndex].setDIPY((int) Math.ceil(Math.random() * 550) + 25);
        if (gameStart) {
            /* gamestart = true */
            fishSchoolA[fishIndex].setDIPX((int) Math.ceil(Math.random() * 750) + 25);
        } else if (moveDirection == 1) {
            // A new fish starts on the edge it swims away from. update() respawns it again once X
            // passes 900 or drops below -100, 100 DIP beyond the world.
            fishSchoolA[fishIndex].setDIPX(MAX_SCREEN_X);
        } else
            fishSchoolA[fishIndex].setDIPX(0);

        return;
    }

    /**
     * Chooses the player's sprite and parameters by species id. Any id other than 1-6 builds the
     * tuna, which is how LevelStart's id 7 is handled. Ids 1, 3, 4 and 5 pass the same arguments
     * as CreateZebraFish, CreateLionFish, CreateLanternFish and CreateMackerelFish. Id 2 differs
     * from CreateClownFish in its start position (400, 300) and a 0 instead of 1 in the third-last
     * argument. Id 6 differs from CreateBarracudaFish only in 0.6 versus 0.8, and the default
     * differs from CreateTunaFish only in 1 versus 0.9.
     */
    public void CreateFishPlayer(int fishID) {
/* Create player object */
        if (fishID == 1) {
            // The X and Y given here are overwritten by LevelStart's setDIPX(400) and setDIPY(300)
            // right after this returns.
            fishPlayer = new Animate(
                    BitmapFactory.decodeResource(getResources(), R.drawable.zebra),
                    0, 0, 92, 25, 5, 4,
                    0, 0.6f, 0.6f, true, 2);
        } else if (fishID == 2) {
            fishPlayer = new Animate(
                    BitmapFactory.decodeResource(getResources(), R.drawable.fishclown),
                    400, 300, 110, 55, 5, 4,
                    0, 0.6f, 0, true, 3);
        } else if (fishID == 3) {
            fishPlayer = new Animate(
                    BitmapFactory.decodeResource(getResources(), R.drawable.lionfish),
                    0, 0, 100, 80, 5, 4,
                    0, 1.2f, 1, true, 4);
        } else if (fishID == 4) {
            fishPlayer = new Animate(
                    BitmapFactory.decodeResource(getResources(), R.drawable.lanternfish),
                    0, 0, 88, 30, 5, 4,
                    0, 0.7f, 1, true, 2);
        } else if (fishID == 5) {
            fishPlayer = new Animate(
                    BitmapFactory.decodeResource(getResources(), R.drawable.mackerel),
                    0, 0, 192, 66, 5, 4,
                    0, 0.5f, 1.3f, true, 3);
        } else if (fishID == 6) {
            fishPlayer = new Animate(
                    BitmapFactory.decodeResource(getResources(), R.drawable.barracuda),
                    0, 0, 232, 77, 5, 4,
                    0, 0.6f, 2.1f, true, 5);
        } else
            fishPlayer = new Animate(
                    BitmapFactory.decodeResource(getResources(), R.drawable.tunafish),
                    0, 0, 200, 91, 5, 4,
                    0, 1, 1.9f, true, 9);
        return;
    }

    /**
     * Each Create method puts a new Animate into one school slot, replacing whatever was there.
     * Each call decodes its own copy of the bitmap. The last argument grows with the species from
     * 1 here up to 10 for the large tuna.
     */
    public void CreateCrustacean(int fishID) {
/* Create crustacean array of objects */
        fishSchoolA[fishID] = new Animate(
                BitmapFactory.decodeResource(getResources(), R.drawable.crustacean),
                0, 0, 64, 45, 5, 4,
                0, 0.5f, 0.5f, true, 1);
        return;
    }

    /**
     * These are the same arguments as player species 1, so on level 4 the player and the whole
     * school share one parameter set.
     */
    public void CreateZebraFish(int fishID) {
/* Create Zebra fish array of objects*/
        fishSchoolA[fishID] = new Animate(
                BitmapFactory.decodeResource(getResources(), R.drawable.zebra),
                0, 0, 92, 25, 5, 4,
                0, 0.6f, 0.6f, true, 2);
        return;
    }

    public void CreateClownFish(int fishID) {
/* Create Clown fish array of objects*/
        fishSchoolA[fishID] = new Animate(
                BitmapFactory.decodeResource(getResources(), R.drawable.fishclown),
                0, 0, 110, 55, 5, 4,
                0, 0.6f, 1, true, 3);
        return;
    }

    public void CreateLionFish(int fishID) {
/* Create Lion fish array of objects*/
        fishSchoolA[fishID] = new Animate(
                BitmapFactory.decodeResource(getResources(), R.drawable.lionfish),
                0, 0, 100, 80, 5, 4,
                0, 1.2f, 1, true, 4);
        return;
    }

    public void CreateAngelFish(int fishID) {
/* Create Angel fish array of objects*/
        fishSchoolA[fishID] = new Animate(
                BitmapFactory.decodeResource(getResources(), R.drawable.angelfish),
                0, 0, 155, 74, 5, 4,
                0, 1, 1.3f, true, 5);
        return;
    }

    /**
     * The last argument, 99, is the value update() tests getChainNumber() against. That test
     * routes jellyfish to the sting rule (health loss) instead of the eat-the-player rule.
     */
    public void CreateJellyFish(int fishID) {
/* Create Jelly fish array of objects*/
        fishSchoolA[fishID] = new Animate(
                BitmapFactory.decodeResource(getResources(), R.drawable.jellyfish),
                0, 0, 82, 98, 5, 4,
                0, 1.2f, 0.2f, true, 99);
        return;
    }

    public void CreateLanternFish(int fishID) {
/* Create Lantern fish array of objects*/
        fishSchoolA[fishID] = new Animate(
                BitmapFactory.decodeResource(getResources(), R.drawable.lanternfish),
                0, 0, 88, 30, 5, 4,
                0, 0.7f, 1, true, 2);
        return;
    }

    public void CreateMackerelFish(int fishID) {
/* Create Mackerel fish array of objects*/
        fishSchoolA[fishID] = new Animate(
                BitmapFactory.decodeResource(getResources(), R.drawable.mackerel),
                0, 0, 192, 66, 5, 4,
                0, 0.5f, 1.3f, true, 3);
        return;
    }

    /**
     * CreateSmallCodFish uses the same sprite and values except 0.4 instead of 0.6 in the ninth
     * argument.
     */
    public void CreateCodFish(int fishID) {
/* Create Cod fish array of objects*/
        fishSchoolA[fishID] = new Animate(
                BitmapFactory.decodeResource(getResources(), R.drawable.cod),
                0, 0, 200, 80, 5, 4,
                0, 0.6f, 1.5f, true, 4);
        return;
    }

    public void CreateSmallCodFish(int fishID) {
/* Create small Cod fish array of objects*/
        fishSchoolA[fishID] = new Animate(
                BitmapFactory.decodeResource(getResources(), R.drawable.cod),
                0, 0, 200, 80, 5, 4,
                0, 0.4f, 1.5f, true, 4);
        return;
    }

    public void CreateBarracudaFish(int fishID) {
/* Create Barracuda fish array of objects*/
        fishSchoolA[fishID] = new Animate(
                BitmapFactory.decodeResource(getResources(), R.drawable.barracuda),
                0, 0, 232, 77, 5, 4,
                0, 0.8f, 2.1f, true, 5);
        return;
    }

    public void CreateTunaFish(int fishID) {
/* Create Tuna fish array of objects*/
        fishSchoolA[fishID] = new Animate(
                BitmapFactory.decodeResource(getResources(), R.drawable.tunafish),
                0, 0, 200, 91, 5, 4,
                0, 0.9f, 1.9f, true, 9);
        return;
    }

    /**
     * Same sprite as CreateTunaFish but with larger values (1.3, 2.2 and 10 instead of 0.9, 1.9
     * and 9). Levels 19-20 give the player the tuna set while this school slot range uses the
     * larger one.
     */
    public void CreateLargeTunaFish(int fishID) {
/* Create large Tuna fish array of objects*/
        fishSchoolA[fishID] = new Animate(
                BitmapFactory.decodeResource(getResources(), R.drawable.tunafish),
                0, 0, 200, 91, 5, 4,
                0, 1.3f, 2.2f, true, 10);
        return;
    }

    /**
     * Nothing is needed here: render() reads getWidth() and getHeight() on every frame.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // at this point the surface is created and
        // we can safely start the game loop
        if (thread.getState() != Thread.State.NEW) {
            // The surface is back after surfaceDestroyed, which ended the loop and released the
            // fish and bitmaps: rebuild them, restarting the level, and start a new loop thread.
            lifeRemaining = BitmapFactory.decodeResource(getResources(), R.drawable.lifeicon);
            lifeGone = BitmapFactory.decodeResource(getResources(), R.drawable.lifegoneicon);
            // Restarts the current level from scratch (fish, health 33, centred player).
            // levelDescription keeps whatever value it had when the surface went away.
            LevelStart(foodchain.getLevel());
            thread = new MainThread(getHolder(), this);
        }
        // Runs on first creation and after every rebuild. Calling start() on a Thread that has
        // already run throws IllegalThreadStateException, which is why a fresh MainThread is made
        // above.
        thread.setRunning(true);
        thread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "Surface is being destroyed");
        boolean retry = true;
        // tell the thread to shut down and wait for it to finish
        // this is a clean shutdown
        thread.setRunning(false);
        // join() is retried until it returns normally. An InterruptedException only resends the
        // stop request and loops again, so this method does not return while the thread is alive.
        while (retry) {
            try {
                thread.join();
                // if this is successful we shut down successfully
                retry = false;
            } catch (InterruptedException e) {
                // try again and again
                thread.setRunning(false);
            }
        }
        Log.d(TAG, "Thread was shut down cleanly");
        // cleanup
        for (int i = 0; i < maxfishSchool; i++)
            fishSchoolA[i] = null;
        fishPlayer = null;
        backgroundImage = null;
        lifeRemaining = null;
        lifeGone = null;
        // Stops looping sound 3 along with the game loop; SoundManager's id numbering is its own.
        SoundManager.stopLoopSound(3);
    }

    /**
     * On ACTION_DOWN, a touch dismisses the description page. Sound 2 plays on every touch-down,
     * including during play. Returning true consumes the whole gesture, so later move and up
     * events also reach this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (levelDescription) {
                levelDescription = false;
            }
            SoundManager.playSound(2);
        }

        return true;

    }

    public void render(Canvas canvas) {

        // A new filter on every frame turns on anti-aliasing and bitmap filtering, which smooths
        // the stretched backdrop and sprites.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));

        if (!levelDescription) {

            // The source is the 400 by 300 DIP world window at (backdropX, backdropY). Stretching
            // it to the full view makes one world DIP twice the size of one unit of the 800 by 600
            // screen coordinates used for sprites.
            if (backgroundImage != null) {
                // Create source rect (Srect) and destination rect (Drect) from backdrop
                Rect Srect = new Rect(backdropX, backdropY,
                        backdropX + (MAX_SCREEN_X / 2),
                        backdropY + (MAX_SCREEN_Y / 2)
                );

                Rect Drect = new Rect(0, 0,
                        this.getWidth(), this.getHeight()
                );
                canvas.drawBitmap(backgroundImage, Srect, Drect, null);
            }

            // The player is hidden while a life-loss delay runs. While zoom text shows it blinks,
            // hidden whenever timerFlashFlag is on, so the player flashes for the first 150 ticks
            // of a level.
            if ((lifeLostTimer == 0) && (!(timerFlashFlag && (screenZoomTextTimer1 > 0)))) {
                /* skip displaying if flashing */
                fishPlayer.draw(canvas, backdropX, backdropY);
            }
            // Every school slot is drawn with the current backdrop offset, so all 15 must be
            // non-null here.
            for (int i = 0; i < maxfishSchool; i++) {
                fishSchoolA[i].draw(canvas, backdropX, backdropY);
            }

            renderText(canvas);
        } else {

            // The description page draws the whole backdrop bitmap (null source rect) across the
            // view at alpha 80 of 255, so the white text stays readable over it.
            Paint imgFadePaint = new Paint();
            // 0 = fully transparent, 255=opaque
            imgFadePaint.setARGB(80, 255, 255, 255);
            if (backgroundImage != null) {
                RectF Drect = new RectF(0, 0, this.getWidth(), this.getHeight());
                canvas.drawBitmap(backgroundImage, null, Drect, imgFadePaint);
            }
            renderLevelDescription(canvas, foodchain.getLevel());
        }
    }

    /**
     * Positions and text sizes are given in DIP and converted by foodchain for the current screen.
     * The score line sits below the health and lives row.
     */
    public void renderText(Canvas canvas) {
        // draw health, lives, score and any active messages to the screen
        Paint scorePaint = new Paint();
        scorePaint.setARGB(255, 255, 255, 255);
        scorePaint.setTextSize(foodchain.getDipsToXPixels(30));
        canvas.drawText("Health:", foodchain.getDipsToXPixels(10), foodchain.getDipsToYPixels(35), scorePaint);
        canvas.drawText("Lives:", foodchain.getDipsToXPixels(525), foodchain.getDipsToYPixels(35), scorePaint);
        canvas.drawText("Score: " + foodchain.getScore(), foodchain.getDipsToXPixels(10),
                foodchain.getDipsToYPixels(80), scorePaint);

        lasttime = System.currentTimeMillis();
        /* Renders health bar */
        renderBar(canvas, 120, 10, 250, 30, (int) foodchain.getHealth());

        /* Renders lives*/
        renderLives(canvas, 615, 13, foodchain.getLives());

        // The zoom grows and fades together. At timer 150 the size is 60 DIP and alpha 255; at
        // timer 50 the size is 60 + 100 * 0.8 = 140 and alpha is 85, so the text ends large and
        // nearly invisible.
        if (screenZoomTextTimer1 > 0) {
            scorePaint.setARGB((int) (screenZoomTextTimer1 * 1.7f), 250, 50, 50);
            scorePaint.setTextSize(foodchain.getDipsToXPixels(60 + ((150 - screenZoomTextTimer1) * 0.8f)));
            scorePaint.setTextAlign(Paint.Align.CENTER);
            scorePaint.setTypeface(Typeface.DEFAULT_BOLD);
            // Centred on DIP (400, 300).
            canvas.drawText(screenZoomText1, foodchain.getDipsToXPixels(400),
                    foodchain.getDipsToYPixels(300), scorePaint);
        }

        if (screenRiseTextTimer1 > 0) {
            scorePaint.setARGB((int) (screenRiseTextTimer1 * 1.7f), 250, 250, 50);
            scorePaint.setTextSize(foodchain.getDipsToXPixels(30));
            scorePaint.setTextAlign(Paint.Align.CENTER);
            scorePaint.setTypeface(Typeface.DEFAULT);
            // Maps the label's world position to screen units as 2 * (world - backdrop), the same
            // mapping update() applies to sprites. For example, DIPX 350 with backdropX 200 gives
            // 300.
            canvas.drawText(screenRiseText1, foodchain.getDipsToXPixels(
                    (screenRiseTextDIPX1 - backdropX) * 2),
                    foodchain.getDipsToYPixels((screenRiseTextDIPY1 - backdropY) * 2), scorePaint);

        }
        return;
    }

    /**
     * Draws a horizontal bar in DIP: a green base across the full width, a red overlay from the
     * filled fraction to the right edge, then a black outline on top. A percent of 100 or more
     * skips the red part.
     */
    public void renderBar(Canvas canvas, int leftEdge, int topEdge, int barWidth,
                          int barHeight, int percent) {
        int pixLeftEdge = foodchain.getDipsToXPixels(leftEdge);
        int pixTopEdge = foodchain.getDipsToYPixels(topEdge);
        int pixRightEdge = foodchain.getDipsToXPixels(leftEdge + barWidth);
        int pixBottomEdge = foodchain.getDipsToYPixels(topEdge + barHeight);

        Paint barPaint = new Paint();
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setARGB(180, 80, 150, 30);
        RectF Drect = new RectF(pixLeftEdge, pixTopEdge, //left edge, top edge
                pixRightEdge, pixBottomEdge); // right edge, bottom edge
        // draw the bar of the bar-chart width of "barWidth"
        canvas.drawRect(Drect, barPaint);

        // draw the missing part of the bar-chart in red
        if (percent < 100) {
            barPaint.setARGB(180, 250, 30, 30);
            // The integer division truncates before the offset is added. For the health bar at 33
            // percent: 250 * 33 / 100 = 82, plus 120 plus 0.5 gives 202.5 DIP as the start of the
            // red part.
            Drect = new RectF(foodchain.getDipsToXPixels((barWidth * percent / 100) + leftEdge + 0.5f),
                    pixTopEdge, pixRightEdge, pixBottomEdge);
            canvas.drawRect(Drect, barPaint);
        }
        // draw border of bar-chart of "barWidth"
        barPaint.setStyle(Paint.Style.STROKE);

        barPaint.setARGB(180, 0, 0, 0);
        Drect = new RectF(pixLeftEdge, pixTopEdge, pixRightEdge, pixBottomEdge);
        canvas.drawRect(Drect, barPaint);
        return;
    }

    /**
     * Always draws exactly three slots, 55 DIP apart, with a full icon for each life up to three.
     * For example, numLives 2 shows two full icons and one gone icon; 4 or more still shows three
     * full icons, and 0 or less shows three gone icons.
     */
    public void renderLives(Canvas canvas, int leftEdge, int topEdge, int numLives) {
        int pixLeftEdge = foodchain.getDipsToXPixels(leftEdge);
        int pixTopEdge = foodchain.getDipsToYPixels(topEdge);
        // horizontal spacing between life icons
        int pixXwidth = foodchain.getDipsToXPixels(55);

        if (numLives > 0) {
            canvas.drawBitmap(lifeRemaining, pixLeftEdge, pixTopEdge, null);
        } else {
            canvas.drawBitmap(lifeGone, pixLeftEdge, pixTopEdge, null);
        }
        if (numLives > 1) {
            canvas.drawBitmap(lifeRemaining, pixLeftEdge + pixXwidth, pixTopEdge, null);
        } else {
            canvas.drawBitmap(lifeGone, pixLeftEdge + pixXwidth, pixTopEdge, null);
        }
        if (numLives > 2) {
            canvas.drawBitmap(lifeRemaining, pixLeftEdge + (pixXwidth * 2), pixTopEdge, null);
        } else {
            canvas.drawBitmap(lifeGone, pixLeftEdge + (pixXwidth * 2), pixTopEdge, null);
        }
    }

    /**
     * Draws the level title, five centred description lines and the touch prompt. The description
     * lines are at DIP Y 160, 210, 260, 310 and 360, 50 apart, in 40 DIP text; the title and
     * prompt are at Y 90 and 550 in 60 DIP text.
     */
    public void renderLevelDescription(Canvas canvas, int passLevel) {

        textWave += 0.2f;
        if (textWave > 359) textWave = 0;
        int wave = 0;

        Paint scorePaint = new Paint();
        scorePaint.setARGB(255, 220, 220, 255);

        // The blue shadow, offset 3 by 3, separates the pale text from the faded backdrop behind
        // it.
        scorePaint.setShadowLayer(3.0f, 3.0f, 3.0f, Color.BLUE);

        scorePaint.setTextSize(foodchain.getDipsToXPixels(60));
        scorePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Level " + passLevel, foodchain.getDipsToXPixels(400),
                foodchain.getDipsToYPixels(90) + wave, scorePaint);
        canvas.drawText("Touch screen to continue", foodchain.getDipsToXPixels(400),
                foodchain.getDipsToYPixels(550) + wave, scorePaint);

        scorePaint.setTextSize(foodchain.getDipsToXPixels(40));
        String des1 = "";
        String des2 = "";
        String des3 = "";
        String des4 = "";
        String des5 = "";

        // A level outside 1-20 matches no branch and draws five empty lines under the title.
        if (passLevel == 1) {
            des1 = "You begin your journey near the bottom";
            des2 = "of the food chain as a small Zebrafish";
            des3 = "in the warm waters of the Indian Ocean.";
            des4 = "Food is plentiful in the form of crustaceans";
            des5 = "and there are no predators.";
        } else if (passLevel == 2) {
            des1 = "Your journey as a Zebrafish continues";
            des2 = "although a few predators in the form of";
            des3 = "Clownfish have appeared in the local";
            des4 = "waters. Food is still plentiful but be";
            des5 = "careful not to get eaten.";
        } else if (passLevel == 3) {
            des1 = "The water is getting crowded with bigger";
            des2 = "fish. There are more Clownfish predators";
            des3 = "and also the appearance of the occasional";
            des4 = "larger Lionfish. Crustaceans are not as";
            des5 = "plentiful as they once were.";
        } else if (passLevel == 4) {
            des1 = "You continue your journey up the food";
            des2 = "chain now as a Clownfish. Food is ";
            des3 = "plentiful in the form of Zebra fish and";
            des4 = "there are no predators to worry about ";
            des5 = "for now.";
        } else if (passLevel == 5) {
            des1 = "Food is still plentiful but it has";
            des2 = "now attracted the larger Lionfish.";
            des3 = "Keep well away from the larger";
            des4 = "predators as they are hungry too.";
            des5 = "";
        } else if (passLevel == 6) {
            des1 = "Food is harder to find as there are even";
            des2 = "larger fish in the waters now. The faster";
            des3 = "and larger Angelfish have wandered into";
            des4 = "the area so be careful.";
            des5 = "";
        } else if (passLevel == 7) {
            des1 = "You now control a Lionfish in the warm";
            des2 = "coral waters of the Indian Ocean. The";
            des3 = "faster and larger Angelfish have increased";
            des4 = "in numbers but there are still plenty";
            des5 = "of Clownfish to eat.";
        } else if (passLevel == 8) {
            des1 = "You are still a Lionfish but now you";
            des2 = "have wandered into waters containing";
            des3 = "stinging Jellyfish. Beware of their";
            des4 = "stings as they will decrease your";
            des5 = "health.";
        } else if (passLevel == 9) {
            des1 = "The Angelfish have found you again and";
            des2 = "the waters are getting very crowded with";
            des3 = "the stinging Jellyfish still around. Your";
            des4 = "food, in the form of Clownfish, are in";
            des5 = "short supply.";
        } else if (passLevel == 10) {
            des1 = "You are near the bottom of the food chain";
            des2 = "in these local waters. Clownfish food is";
            des3 = "now in very short supply. Survive this";
            des4 = "last level in the Indian Ocean.";
            des5 = "";
        } else if (passLevel == 11) {
            des1 = "Welcome to the deep waters of the Atlantic";
            des2 = "Ocean. You are now starting a new journey";
            des3 = "as one of the smallest fish in these dark";
            des4 = "cold waters. You now control a Lanternfish";
            des5 = "with plenty of crustaceans to eat.";
        } else if (passLevel == 12) {
            des1 = "Mackerel have now wandered into your";
            des2 = "local waters. They are fairly docile";
            des3 = "and easy to avoid. Food is still";
            des4 = "plentiful in the form of crustaceans";
            des5 = "to eat.";
        } else if (passLevel == 13) {
            des1 = "Atlantic Cod have now appeared. In";
            des2 = "these waters you are easy food for";
            des3 = "these bigger fish. Your food is";
            des4 = "now becoming harder to find.";
            des5 = "";
        } else if (passLevel == 14) {
            des1 = "Beware of the Barracuda. These fish";
            des2 = "are fast and agile but for now there";
            des3 = "are not very many to worry about.";
            des4 = "The waters are crowded and you are";
            des5 = "near the bottom of the food chain";
        } else if (passLevel == 15) {
            des1 = "You are now a Mackerel in the Atlantic.";
            des2 = "Food is plentiful but there are large";
            des3 = "and fast predators. The fast and agile";
            des4 = "Barracudas must be avoided at all times.";
            des5 = "";
        } else if (passLevel == 16) {
            des1 = "Survival is more difficult as your food";
            des2 = "is getting harder to find. More Cod and";
            des3 = "and Barracudas have wandered into the";
            des4 = "local area.";
            des5 = "";
        } else if (passLevel == 17) {
            des1 = "You now control a Barracuda fish.";
            des2 = "Atlantic Cod are plentiful to eat";
            des3 = "but the waters are full of the fast";
            des4 = "and agile dominant Tuna.";
            des5 = "";
        } else if (passLevel == 18) {
            des1 = "The Tuna are dominating the waters";
            des2 = "and Atlantic Cod are getting hard";
            des3 = "to find. The waters are crowded";
            des4 = "but you are fast and agile.";
            des5 = "";
        } else if (passLevel == 19) {
            des1 = "You have now reached a position";
            des2 = "very near the top of the food";
            des3 = "chain as a large Tuna fish. Food";
            des4 = "is everywhere, you only have to";
            des5 = "avoid Tuna that are larger than you.";
        } else if (passLevel == 20) {
            des1 = "Food is once again is short supply";
            des2 = "and the waters are crowded with";
            des3 = "Tuna larger than yourself.";
            des4 = "Dodge around the predators to survive.";
            des5 = "";
        }

        canvas.drawText(des1, foodchain.getDipsToXPixels(400),
                foodchain.getDipsToYPixels(160) + wave, scorePaint);
        canvas.drawText(des2, foodchain.getDipsToXPixels(400),
                foodchain.getDipsToYPixels(210) + wave, scorePaint);
        canvas.drawText(des3, foodchain.getDipsToXPixels(400),
                foodchain.getDipsToYPixels(260) + wave, scorePaint);
        canvas.drawText(des4, foodchain.getDipsToXPixels(400),
                foodchain.getDipsToYPixels(310) + wave, scorePaint);
        canvas.drawText(des5, foodchain.getDipsToXPixels(400),
                foodchain.getDipsToYPixels(360) + wave, scorePaint);

        return;
    }

    /**
     * One game tick, skipped entirely while the description page shows. The order is: health decay
     * and the start of life loss; the due sensor, level-end and life-loss timers; countdowns;
     * player steering and clamping; the backdrop and player screen position; then every school
     * fish's eat, flee, chase, move and respawn rules.
     */
    public void update() {
        if (!levelDescription) {
            // Health drops by 0.01 per tick below 100, so 100 ticks cost one point. At 100 it
            // stops decaying, so a completed level holds its full bar during the 3 second wait.
            if (foodchain.getHealth() < 100) {
                foodchain.addHealth(-0.01f);
            }

            // The lifeLostTimer == 0 guard makes sure running out of health starts one life loss,
            // not one per tick.
            if ((foodchain.getHealth() == 0) && (lifeLostTimer == 0)) {
                lifeLostTimer = System.currentTimeMillis();
                // show zoom text; the lost life is handled after 3 seconds
                screenZoomTextTimer1 = 150; // magic number same as level gone
                // Lives are checked before the decrement, so the player with one life left sees
                // "Game Over".
                if (foodchain.getLives() > 1)
                    screenZoomText1 = "Life Lost";
                else
                    screenZoomText1 = "Game Over";
                foodchain.setLives(foodchain.getLives() - 1);
            }

            /* checks to see if sensor timer must be enabled again */
            if ((System.currentTimeMillis() - timerSensorEnabled > 500)
                    && (timerSensorEnabled != 0)) {
                foodchain.setSensorEnabled(true);
                // Reset to 0 so the sensor is switched on once per eat, not on every later tick.
                timerSensorEnabled = 0;
            }

            //  checks time to see if level increment should occur
            if ((System.currentTimeMillis() - levelEndTimer > 3000)
                    && (levelEndTimer != 0)) {
                // Level 20 is the last level; completing it again replays level 20, because the
                // level is only raised below 20.
                if (foodchain.getLevel() < 20) {
                    foodchain.setLevel(foodchain.getLevel() + 1);
                }
                // A new highest level reached is stored in foodchain and saved at once through
                // startscreen.
                if (foodchain.getLevel() > foodchain.getMaxLevel()) {
                    foodchain.setMaxLevel(foodchain.getLevel());
                    startscreen.saveUserSettings();
                }

                // The next level is built while levelDescription is set, so it sits behind the
                // description page until a touch.
                LevelStart(foodchain.getLevel());
                levelEndTimer = 0;
                levelDescription = true;

                // Both times are whole seconds since the level began; the next level's time starts
                // here.
                if ((System.currentTimeMillis() - startTimer) / 1000 < foodchain.getFastLevel()) {
                    // The time measured includes the description page and the 3 second completion
                    // wait, because startTimer is reset at this point and not when play resumes.
                    foodchain.setFastLevel((int) ((System.currentTimeMillis() - startTimer) / 1000));
                }
                startTimer = System.currentTimeMillis();
            }
            if ((System.currentTimeMillis() - lifeLostTimer > 3000)
                    && (lifeLostTimer != 0)) {
                // Counted when the 3 second delay ends, not when the life was lost.
                foodchain.setLivesLost(foodchain.getLivesLost() + 1);
                // A retry rebuilds the level but leaves levelDescription false, so play resumes at
                // once behind the "Level N" zoom. startTimer is not reset, so retries count toward
                // that level's time.
                if (foodchain.getLives() > 0) {
                    LevelStart(foodchain.getLevel());
                } else {
                    if (foodchain.getScore() > foodchain.getHighScore())
                        foodchain.setHighScore(foodchain.getScore());
                    //end game
                    // This assumes the panel was created with an Activity as its Context. Any
                    // other Context throws ClassCastException here.
                    ((Activity) getContext()).finish();

                }
                // Reset so the life-loss check and player steering resume.
                lifeLostTimer = 0;

            }

            // decrement text timers
            screenZoomTextTimer1 -= 1;
            // Both countdowns stop at 0, and renderText and the grace checks test for 0 or above
            // 0.
            if (screenZoomTextTimer1 < 0) screenZoomTextTimer1 = 0;

            screenRiseTextTimer1 -= 1;
            if (screenRiseTextTimer1 < 0) {
                // The label rises only while its timer is still positive; at 0 it stays where it
                // was and is not drawn.
                screenRiseTextTimer1 = 0;
            } else if (screenRiseTextTimer1 > 0) {
                // Makes bonus text rise up
                screenRiseTextDIPY1 -= 0.5f;
            }

            // timerFlashFlag flips on the tick after the counter passes 20, giving 21 ticks on and
            // 21 ticks off.
            timerFlash = timerFlash + 1;
            if (timerFlash > 20) {
                timerFlash = 0;
                if (!timerFlashFlag) timerFlashFlag = true;
                else timerFlashFlag = false;
            }

            // Steering is frozen while a life-loss delay runs. The backdrop and school still
            // update below.
            if (lifeLostTimer == 0) {
                // Update fish player based on phone sensor input
                // Update x and y position based on tilt and direction
                int xChange = (int) foodchain.getRoll();
                // Roll is clamped to plus or minus 8 DIP per tick, and the player moves opposite
                // to it. For example, a roll of 5 moves the player 5 DIP left and turns it to face
                // left.
                if (xChange > 8) xChange = 8;
                if (xChange < -8) xChange = -8;
                // Set fish player left-right
                fishPlayer.setDIPX(fishPlayer.getDIPX() - (xChange));
                // Set fish player direction left-right
                if (xChange < 0) {
                    // set heading right for left (roll < 0)
                    fishPlayer.setFaceRight(true);
                } else if (xChange > 0) {
                    // set heading left for right (roll > 0)
                    fishPlayer.setFaceRight(false);
                }

                // Update fish player based on phone sensor input (pitch/ nose up down)
                int yChange = (int) foodchain.getPitch();
                // The first real pitch reading becomes the baseline, so steering is relative to
                // how the device was held then. For example, baseline 3 and pitch 10 give 7. After
                // the clamp to 8 it is halved with integer division, so the player moves 3 DIP
                // down. A pitch of 999 gives no vertical move.
                if (yChange != 999) {
                    if (firstPitch == 999) {
                        // Only change first pitch value
                        firstPitch = yChange;
                    }
                    yChange = yChange - firstPitch;
                } else yChange = 0;
                if (yChange > 8) yChange = 8;
                if (yChange < -8) yChange = -8;
                fishPlayer.setDIPY(fishPlayer.getDIPY() + (yChange / 2));

                // limit fish player x and y position
                if (fishPlayer.getDIPX() > MAX_SCREEN_X) fishPlayer.setDIPX(MAX_SCREEN_X);
                // X is clamped to 0..800 and Y to 0..600, the world bounds the backdrop window can
                // reach.
                if (fishPlayer.getDIPX() <= 0) fishPlayer.setDIPX(0);
                if (fishPlayer.getDIPY() > MAX_SCREEN_Y) fishPlayer.setDIPY(MAX_SCREEN_Y);
                if (fishPlayer.getDIPY() <= 0) fishPlayer.setDIPY(0);
            }
            // centre backdrop on fish player
            backdropX = (int) fishPlayer.getDIPX() - 200;
            // Subtracting half of the 400 by 300 window puts the player in the middle of it. For
            // example, a player at (500, 100) gives (300, -50), which the clamps below turn into
            // (300, 0).
            backdropY = (int) fishPlayer.getDIPY() - 150;

            // limit backdrop to game screen boundaries
            if (backdropX < 0) {
                backdropX = 0;
            }
            if (backdropX > 400) {
                backdropX = 400;
            }
            if (backdropY < 0) {
                backdropY = 0;
            }
            if (backdropY > 300) {
                backdropY = 300;
            }

            // fish player x,y screen at min and max scroll points
            if (fishPlayer.getDIPX() <= 200) {
                // Screen X is 2 * (DIPX - backdropX), written out by range. At DIPX 150 the
                // backdrop is pinned at 0, giving 300. At DIPX 700 it is pinned at 400, giving
                // (700 - 400) * 2 = 600. Between 200 and 600 the player stays at the screen
                // centre, 400.
                fishPlayer.setX(fishPlayer.getDIPX() * 2);
            } else if (fishPlayer.getDIPX() >= 600) {
                fishPlayer.setX((fishPlayer.getDIPX() - 400) * 2);
            } else fishPlayer.setX(400);

            // Same rule vertically: 2 * DIPY up to 150, 2 * (DIPY - 300) from 450, otherwise the
            // centre, 300.
            if (fishPlayer.getDIPY() <= 150) fishPlayer.setY(fishPlayer.getDIPY() * 2);
            else if (fishPlayer.getDIPY() >= 450) fishPlayer.setY((fishPlayer.getDIPY() - 300) * 2);
            else fishPlayer.setY(300);

            /* Move fish school, check get eaten, check fish caught */
            for (int iF = 0; iF < maxfishSchool; iF++) {
                // Set when a fish is near the player, either fleeing as prey or closing in as a
                // predator, and doubles its horizontal step below.
                boolean tooClose = false;
                // A fish with a lower chain number than the player is prey. A higher one is a
                // predator, and 99 marks a jellyfish. Equal numbers match neither branch, and that
                // fish just swims on.
                if (fishPlayer.getChainNumber() > fishSchoolA[iF].getChainNumber()) {
                    // player eats fish id iF because of higher value
                    if ((Math.abs(fishPlayer.getDIPX() - fishSchoolA[iF].getDIPX()) < 20) &&
                            (Math.abs(fishPlayer.getDIPY() - fishSchoolA[iF].getDIPY()) < 20)) {
                        // check if multiplier applies by time since the last fish eaten
                        if ((System.currentTimeMillis() - bonusTime) < TIME_BONUS_MULTIPLY) {
                            // increase bonus if time since last bite was less than 2 seconds (2000mS)
                            bonusMultiplier += 1;
                            // store highcombo if a new record reached
                            if (bonusMultiplier > foodchain.getHighCombo()) {
                                // The combo record is kept in foodchain whenever the current chain
                                // of quick eats passes it.
                                foodchain.setHighCombo(bonusMultiplier);
                            }
                            // The rising "xN" label appears only for combos of 2 or more. A single
                            // eat resets the multiplier to 1 with no label.
                            screenRiseText1 = "x" + bonusMultiplier;
                            screenRiseTextDIPX1 = fishPlayer.getDIPX();
                            screenRiseTextDIPY1 = fishPlayer.getDIPY();
                            screenRiseTextTimer1 = 150;
                        } else {
                            // no bonus fish rising for single fish caught
                            bonusMultiplier = 1;

                        }
                        // Stamped on every eat, so each quick eat extends the combo window from
                        // its own time.
                        bonusTime = System.currentTimeMillis();
                        /* Disable sensor after eating a fish; it is
                        enabled again after 500ms */
                        foodchain.setSensorEnabled(false);
                        // Tilt input is off for the next 500 ms after each eat; the check near the
                        // top of update() switches it back on.
                        timerSensorEnabled = System.currentTimeMillis();
                        SoundManager.playSound(1); // eat fish sound
                        foodchain.setFishEaten(foodchain.getFishEaten() + 1);

                        // moves id to new position on screen at random direction
                        FishStartRandomize(iF, false);

                        // The score scales with combo and level. For example, the third quick eat
                        // on level 4 adds 3 * 10 * 4 = 120 points and 3 * 5 = 15 health.
                        foodchain.addScore(bonusMultiplier * 10 * foodchain.getLevel());
                        foodchain.addHealth(bonusMultiplier * 5);

                        // The level completes only when health reads exactly 100 and no zoom text
                        // is showing. levelEndTimer then starts the 3 second wait handled near the
                        // top of update().
                        if (foodchain.getHealth() == 100) {
                            /* Reached max 100% health represents end of level */
                            if (screenZoomTextTimer1 == 0) {
                                /* only when no zoom text is showing */
                                levelEndTimer = System.currentTimeMillis();
                                screenZoomTextTimer1 = 150;
                                screenZoomText1 = "Level Complete";
                            }
                        }

                    } else {
                        /* Prey fish near the player swims away from it */
                        if ((Math.abs(fishPlayer.getDIPX() - fishSchoolA[iF].getDIPX()) < 100) &&
                                (Math.abs(fishPlayer.getDIPY() - fishSchoolA[iF].getDIPY()) < 50)) {

                            // Prey within 100 DIP horizontally and 50 vertically flees. It moves 1
                            // DIP away from the player's height, held inside 25..575, and is then
                            // stepped at double speed below.
                            tooClose = true;
                            if (fishPlayer.getDIPY() < fishSchoolA[iF].getDIPY()) {
                                // fish below player, move further down
                                if (fishSchoolA[iF].getDIPY() < 575)
                                    fishSchoolA[iF].setDIPY(fishSchoolA[iF].getDIPY() + 1);
                            } else {
                                if (fishSchoolA[iF].getDIPY() > 25)
                                    fishSchoolA[iF].setDIPY(fishSchoolA[iF].getDIPY() - 1);
                            }

                            // fish right of player heading towards it: turn away
                            if ((fishPlayer.getDIPX() < fishSchoolA[iF].getDIPX()) && (fishSchoolA[iF].getSpeed() < 0))
                            {
                                // Reversing the sign turns a fish heading toward the player so it
                                // now swims away; one already swimming away keeps its direction.
                                fishSchoolA[iF].setSpeed(0 - fishSchoolA[iF].getSpeed());
                            }
                            // fish left of player heading towards it: turn away
                            if ((fishPlayer.getDIPX() > fishSchoolA[iF].getDIPX()) && (fishSchoolA[iF].getSpeed() > 0))
                            {
                                fishSchoolA[iF].setSpeed(0 - fishSchoolA[iF].getSpeed());
                            }

                        }
                    }
                } else {
                    /* Bigger fish: jellyfish sting, others eat the player on
                    contact or close in on the player when near */
                    if ((fishPlayer.getChainNumber() < fishSchoolA[iF].getChainNumber())) {
                        // Biting check depending on species, Jellyfish is special case
                        if (fishSchoolA[iF].getChainNumber() == 99) {
                            // If jellyfish (ID 99) contact means reduce health
                            if (Math.abs(fishPlayer.getDIPX() - fishSchoolA[iF].getDIPX()) < 20
                                    && (Math.abs(fishPlayer.getDIPY() - fishSchoolA[iF].getDIPY()) < 70)) {
                                // Health reduced by jellyfish sting
                                foodchain.addHealth(-0.5f);  // stings
                                // The sting costs 0.5 health on every tick of overlap, so staying
                                // 20 ticks in reach costs 10 health. A jellyfish never takes a
                                // life directly. Its reach is 70 DIP vertically instead of the 20
                                // used for eating.
                                SoundManager.playSound(4);  // jellyfish sting
                            }
                        } else if ((Math.abs(fishPlayer.getDIPX() - fishSchoolA[iF].getDIPX()) < 20) &&
                                (Math.abs(fishPlayer.getDIPY() - fishSchoolA[iF].getDIPY()) < 20)) {
                            // Contact costs a life only when no zoom text is showing, so each
                            // level start and each earlier loss gives a grace period.
                            if (screenZoomTextTimer1 == 0) {
                                // If timer is zero then flash message and remove life
                                if (foodchain.getLives() > 1)
                                    screenZoomText1 = "Life Lost";
                                else
                                    screenZoomText1 = "Game Over";

                                lifeLostTimer = System.currentTimeMillis();
                                screenZoomTextTimer1 = 150; // magic number same as level gone
                                foodchain.setLives(foodchain.getLives() - 1);
                                // Sound 3 plays here for a catch; a loss from running out of
                                // health near the top of update() plays no sound.
                                SoundManager.playSound(3); // die sound
                            }
                        } else if ((Math.abs(fishPlayer.getDIPX() - fishSchoolA[iF].getDIPX()) < 100) &&
                                (Math.abs(fishPlayer.getDIPY() - fishSchoolA[iF].getDIPY()) < 50))
                        {
                            // A predator near the player also gets the double-speed step below.
                            tooClose = true;

                            if (fishSchoolA[iF].getChainNumber() != 99) {
                                // Only a predator heading toward the player moves 1 DIP per tick
                                // toward the player's height; one swimming away only gets the
                                // speed boost.
                                if (((fishPlayer.getDIPX() < fishSchoolA[iF].getDIPX()) && (fishSchoolA[iF].getSpeed() < 0))
                                        || ((fishPlayer.getDIPX() > fishSchoolA[iF].getDIPX()) && (fishSchoolA[iF].getSpeed() > 0))) {

                                    if (fishPlayer.getDIPY() < fishSchoolA[iF].getDIPY()) {
                                        // predator heading at player closes in vertically
                                        if (fishSchoolA[iF].getDIPY() < 575)
                                            fishSchoolA[iF].setDIPY(fishSchoolA[iF].getDIPY() - 1);
                                    } else {
                                        if (fishSchoolA[iF].getDIPY() > 25)
                                            fishSchoolA[iF].setDIPY(fishSchoolA[iF].getDIPY() + 1);
                                    }
                                }
                            }
                        }
                    }
                }
                // A fish with speed -0.6 moves -1.2 DIP this tick while near the player, and -0.6
                // otherwise.
                if (tooClose) {
                    // fish near the player swim at double speed
                    fishSchoolA[iF].setDIPX(fishSchoolA[iF].getDIPX() + fishSchoolA[iF].getSpeed() * 2);
                } else {
                    fishSchoolA[iF].setDIPX(fishSchoolA[iF].getDIPX() + fishSchoolA[iF].getSpeed());
                }

                // Fish more than 100 DIP outside the 0..800 world respawn at an edge, so they are
                // fully off the visible window before they reappear.
                if (fishSchoolA[iF].getDIPX() > 900) {
                    FishStartRandomize(iF, false);
                }
                if (fishSchoolA[iF].getDIPX() < -100) {
                    FishStartRandomize(iF, false);
                }
                // Facing follows the speed sign, including after the flee reversal above; a speed
                // of 0 faces left.
                if (fishSchoolA[iF].getSpeed() > 0)
                    fishSchoolA[iF].setFaceRight(true);
                else
                    fishSchoolA[iF].setFaceRight(false);

                // adjust fish school x and y to backdrop
                fishSchoolA[iF].setX(fishSchoolA[iF].getDIPX() * 2 -
                        ((backdropX - 200) * 2) - 400);
                // Both lines simplify to 2 * (world - backdrop), the same mapping as the player.
                // For example, DIPX 250 with backdropX 100 gives 300, and DIPY 200 with backdropY
                // 150 gives 100.
                fishSchoolA[iF].setY(fishSchoolA[iF].getDIPY() * 2 -
                        ((backdropY - 150) * 2) - 300);
                // Passes the current time to each fish's own update after its position is set for
                // this tick.
                fishSchoolA[iF].update(System.currentTimeMillis());
            }
            // The player is updated last, after its screen position has been set above.
            fishPlayer.update(System.currentTimeMillis());
        }
    }
}
