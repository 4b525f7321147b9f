/*
 * Runs the frame loop for a LiveFeedView. Each iteration locks the canvas, lets the view update
 * and draw, sleeps to hold about 40 frames per second, and runs extra update-only steps when a
 * frame overran, then posts the canvas. It also counts frames and once a second pushes a rolling
 * FPS average to the view's debug text. setRunning(true) must come before start, and
 * setRunning(false) ends the loop after the current iteration.
 */
package app.livefeed;

import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

import java.text.DecimalFormat;

public class RenderThread extends Thread {
    private static final String TAG = RenderThread.class.getSimpleName();

    private LiveFeedView view;
    private SurfaceHolder surfaceHolder;

    //For FPS
    private long lastUpdateMillis = 0;
    private long totalFrames = 0;
    /**
     * Update-only catch-up steps since the last sample; each sample folds them into totalFrames.
     */
    private long pendingFrames = 0;
    private int framesThisSecond = 0;
    private long frameCounter = 0;
    private DecimalFormat fpsFormat = new DecimalFormat("0.##");
    /**
     * Written from the view's surface callbacks and read each loop iteration, so it must stay
     * volatile for the loop to see the change.
     */
    private volatile boolean running;
    /**
     * A ring of the last ten per-second frame counts; it is allocated in run, so updateFps must
     * only run from the loop.
     */
    private double[] frameTimes;
    private long sampleCount = 0;
    /**
     * Starting at 0 makes the very first frame trigger a sample, so the first reported FPS is 1.
     */
    private long lastSampleMillis = 0;
    private double averageFps = 0;


    public RenderThread(SurfaceHolder surfaceHolder, LiveFeedView view) {
        this.surfaceHolder = surfaceHolder;
        this.view = view;
    }

    private void updateFps() {
        framesThisSecond++;
        frameCounter++;

        // Adding (now - last) to last just leaves lastUpdateMillis equal to the current time.
        lastUpdateMillis += System.currentTimeMillis() - lastUpdateMillis;

        // A sample is taken once at least 1000 ms have passed, and its FPS is the whole count of
        // frames drawn in that window.
        if (lastUpdateMillis >= lastSampleMillis + 1000) {
            double currentFps = (framesThisSecond / 1);
            // sampleCount modulo 10 overwrites the oldest bucket; the 13th sample (sampleCount 12)
            // goes to bucket 2.
            int sampleBucket = (int) sampleCount % 10;
            frameTimes[sampleBucket] = currentFps;
            sampleCount++;
            double rollingAverageFps = 0;
            for (int i=0; i<10; i++) {
                rollingAverageFps += frameTimes[i];
            }

            // Unfilled buckets are still zero, so dividing by the number of samples so far gives
            // the true mean; samples of 38, 40 and 39 average to 39.
            if (sampleCount < 10) {
                //Still working out the average from the first few samples
                rollingAverageFps = rollingAverageFps / sampleCount;
            } else {
                rollingAverageFps = rollingAverageFps / 10;
            }

            averageFps = rollingAverageFps;

            totalFrames += pendingFrames;
            pendingFrames = 0;
            lastUpdateMillis = 0;
            framesThisSecond = 0;
            // The next one-second window starts from now.
            lastSampleMillis = lastUpdateMillis = System.currentTimeMillis();


            String fpsString = fpsFormat.format(averageFps);
            view.setDebugText("FPS: " + fpsString);

        }
    }




    public void setRunning(boolean running) {
        this.running = running;
    }


    @Override
    public void run() {
        Canvas c;
        Log.d(TAG, "Starting game loop");
        // 40 fps gives a frame budget of 1000 / 40 = 25 ms, and at most 15 catch-up updates are
        // run per frame.
        int expectedFps = 40;
        int framesToSkip = 15;
        long t;
        int frameSkips;


        //Initialise stats elements
        frameTimes = new double[10];
        for (int i=0; i<10; i++) {
            frameTimes[i] = 0;
        }
        Log.d(TAG + ".initTimingElements()","Timing elements for stats initialised");


        //This is the core of the engine, all actions are made with this loop
        while (running) {
            //Exception catching
            c = null;
            try {
                // lockCanvas can return null; drawFrame then returns early and the finally block
                // skips posting.
                c = surfaceHolder.lockCanvas();
                synchronized (surfaceHolder) {
                    t = System.currentTimeMillis();

                    view.updateElements();
                    view.drawFrame(c);


                    //Delay (if needed)
                    int delay = (int) (1000 / expectedFps - (System.currentTimeMillis() - t));
                    // If update and draw took 10 ms, delay is 15 and the thread sleeps 15 ms while
                    // still holding the holder lock and the canvas.
                    if (delay  > 0) {
                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException e) {
                            //Interrupted
                        }
                    }
                    // A 60 ms frame gives a delay of -35, so two catch-up updates run (-35 to -10
                    // to 15); these steps advance the animation without drawing.
                    frameSkips = 0;
                    //Dropping frames to compensate
                    while (delay < 0 && frameSkips < framesToSkip) {
                        view.updateElements();
                        delay += (1000/expectedFps);
                        frameSkips++;
                    }

                    //Do stats
                    pendingFrames += frameSkips;
                    // Only drawn frames count toward FPS; catch-up steps go into pendingFrames
                    // instead.
                    updateFps();
                }
            } finally {
                // The canvas is posted even if updating or drawing threw, so the surface is never
                // left locked.
                if (c != null) {
                    surfaceHolder.unlockCanvasAndPost(c);
                }
            }
        }

        Log.d(TAG, "Thread exited");
    }
}
