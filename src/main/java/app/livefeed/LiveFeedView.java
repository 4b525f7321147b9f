/*
 * Draws a live energy diagram on a SurfaceView: three labelled nodes for grid, inverter and house,
 * a middle node that every particle flow passes through, a touch ripple, a status line and an
 * optional debug overlay. surfaceCreated starts or replaces a RenderThread and then builds every
 * drawing component. The thread repeatedly calls updateElements and drawFrame on this view while
 * holding the surface holder lock. setSimulatedValues turns power readings into label values and
 * flow rates, and it does nothing until surfaceCreated has built the labels. surfaceDestroyed
 * stops the thread and waits for it, and the component fields are shared between the UI-thread
 * callbacks and the render thread.
 */
package app.livefeed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.livefeed2.EnergyFlow;
import app.livefeed2.Explosion;
import app.livefeed2.InfoLabel;
import au.id.mcdonalds.ixlavia.R;

public class LiveFeedView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = LiveFeedView.class.getSimpleName();

    /**
     * Kept only so surfaceCreated can pass it to each EnergyFlow it builds.
     */
    private Context context;
    /**
     * Created in surfaceCreated and replaced there once it has terminated, because a Java thread
     * can only be started once.
     */
    private RenderThread renderThread;

    //Animation components
    private Explosion touchRipple;
    /**
     * The labels, midNode and flows stay null until surfaceCreated runs, and every method here
     * null-checks them before use.
     */
    private InfoLabel gridSource;
    private InfoLabel inverterSource;
    private InfoLabel houseSource;
    private InfoLabel midNode;
    /**
     * Each flow runs from its first label through midNode to its last: import is grid to house,
     * export is inverter to grid, and generate is inverter to house.
     */
    private EnergyFlow importFlow;
    private EnergyFlow exportFlow;
    private EnergyFlow generateFlow;


    //Paints for the status and debug text
    Paint statusPaint;
    /**
     * Built in surfaceCreated and used only by the debug overlay in drawFrame.
     */
    Paint debugPaint;

    //Debug Overlay = FPS and Lines diagram
    private boolean debugVisible = false;

    //Whether the text sizes still have to be fitted to the canvas
    boolean textSizeSet = true;


    /**
     * Replaced by the status argument of setSimulatedValues; a null status makes drawFrame skip
     * the status line.
     */
    private String statusText = "";
    /**
     * Written by the render thread once per FPS sample with the formatted rolling average.
     */
    private String debugText = "";

    /**
     * A null linePaint keeps the debug overlay off until surfaceCreated has built it.
     */
    Paint linePaint;

    public LiveFeedView(Context context) {
        super(context);
        this.context = context;

        // Registering as the holder callback ties the render thread's lifetime to surface creation
        // and destruction.
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        setFocusable(true);
    }

    /**
     * Called once per frame by the render thread with the canvas from lockCanvas, which can be
     * null. Draw order matters: the background goes first and the labels last, so labels sit on
     * top of the particles.
     */
    public void drawFrame(Canvas c) {
        if (c == null) return;

        // Filling the whole canvas first erases the previous frame; without it moving particles
        // would leave trails.
        c.drawColor(getResources().getColor(R.color.background_material_dark));

        //Ripple
        if (touchRipple != null) touchRipple.draw(c);

        //Particles
        if (importFlow != null) importFlow.draw(c);
        if (generateFlow != null) generateFlow.draw(c);
        if (exportFlow != null) exportFlow.draw(c);

        //Labels and other elements
        if (gridSource != null) gridSource.draw(c);
        if (inverterSource != null) inverterSource.draw(c);
        if (houseSource != null) houseSource.draw(c);
        if (midNode != null) {
            midNode.draw(c);
        }

        //Status text
        if (this.statusText != null && this.statusPaint != null) {
            Rect bounds = new Rect();
            //Not ideal - get the text bounds so we know how high to make the text box.
            this.statusPaint.getTextBounds(statusText, 0, this.statusText.length(), bounds);
            // The status text is centred horizontally and raised by its own height from the
            // bottom; for example, in a 1000 px tall view with a 30 px text height the baseline
            // sits at y = 970.
            c.drawText(this.statusText, this.getWidth() / 2, this.getHeight() - bounds.height(), this.statusPaint);
        }


        //Debug stuff
        if (debugVisible && importFlow != null && exportFlow != null && generateFlow != null && linePaint != null) {
        //Debug text (current particles, FPS etc)
            c.drawText("aliveElectrons Importing = " + importFlow.particleCount(), 10, 20, debugPaint);
            c.drawText("aliveElectrons Exporting  = " + exportFlow.particleCount(), 10, 60, debugPaint);
            c.drawText("aliveElectrons Generating = " + generateFlow.particleCount(), 10, 100, debugPaint);
            // The four debug lines sit 40 px apart. The border that follows is four segments, each
            // given as a start and end point pair, drawn at width - 1 and height - 1 so the right
            // and bottom edges stay on the canvas.
            c.drawText(debugText, 10, 140, debugPaint);

            //Border
            c.drawLines(new float[] {
                    0, 0,
                    c.getWidth() - 1, 0,
                    c.getWidth() - 1, 0,
                    c.getWidth() - 1, c.getHeight() - 1,
                    c.getWidth() - 1, c.getHeight() - 1,
                    0, c.getHeight() - 1,
                    0, c.getHeight() - 1,
                    0, 0}, linePaint);
        }
        //Set font sizes etc once the labels exist
        if (houseSource != null && inverterSource != null && gridSource != null && textSizeSet) {
            // This fitting runs on the first frame after surfaceCreated sets textSizeSet. The
            // panel is a sixth of the canvas width in landscape and a third in portrait, so a 1200
            // px landscape canvas gives 200 px and a 720 px portrait canvas gives 240 px.
            boolean isLandscape = getResources().getBoolean(R.bool.is_landscape);

            //Need to know how wide to make the panel for resizing calculations
            int panelWidth = isLandscape ? c.getWidth() / 6 : c.getWidth() / 3;

            Rect bounds = new Rect();

            // Starting at size 20, the size grows by 1 until the measured width of "Consuming" (9
            // characters) is at least panelWidth. The loop stops at the first size that reaches
            // it, and if the panel is narrower than the size-20 text, size 20 is kept.
            Paint p = new Paint();
            p.setTextSize(20);
            p.getTextBounds("Consuming", 0, 9, bounds);

            //Grow the text until it fills the panel width
            while (bounds.width() < panelWidth) {
                p.setTextSize(p.getTextSize() + 1);
                p.getTextBounds("Consuming", 0, 9, bounds);
            }
            Log.d("MARK1", "==================================");
            Log.d("MARK1", "ScreenWidth Width = " + c.getWidth());
            Log.d("MARK1", "Screen Scale = " + panelWidth);
            Log.d("MARK1", "TextBounds Width = " + bounds.width());
            Log.d("MARK1", "TextSize = " + p.getTextSize());

            // Label text gets the fitted size and value text gets twice that, truncated to a whole
            // number; a fitted size of 48 gives values at 96.
            gridSource.getLabelPaint().setTextSize(p.getTextSize());
            houseSource.getLabelPaint().setTextSize(p.getTextSize());
            inverterSource.getLabelPaint().setTextSize(p.getTextSize());

            gridSource.getValuePaint().setTextSize((int) (p.getTextSize() * 2));
            houseSource.getValuePaint().setTextSize((int) (p.getTextSize() * 2));
            inverterSource.getValuePaint().setTextSize((int) (p.getTextSize() * 2));

            //Reload icons after scaling

            gridSource.loadIcon(R.drawable.livefeed_production);
            houseSource.loadIcon(R.drawable.livefeed_house2);
            inverterSource.loadIcon(R.drawable.livefeed_panel3);

            // Clearing the flag keeps the fitting loop and icon reloads from running on every
            // frame.
            textSizeSet = false;
        }
    }

    /**
     * Called from the render thread; drawFrame shows the text only while the debug overlay is
     * visible.
     */
    public void setDebugText(String debugText) {
        this.debugText = debugText;
    }

    /**
     * The new state takes effect on the next drawFrame.
     */
    public void toggleDebugOverlay() {
        this.debugVisible = !this.debugVisible;
    }

    //Runs on the render thread
    public void updateElements() {
        // A finished ripple is no longer advanced, but drawFrame still draws it until a touch
        // replaces it.
        if (touchRipple != null && touchRipple.isActive()) {
            touchRipple.update();
        }

        //Particle instances
        if (importFlow != null) {
            importFlow.update();
        }
        if (generateFlow != null) {
            generateFlow.update();
        }
        if (exportFlow != null) {
            exportFlow.update();
        }

        if (houseSource != null) {
            getHolder().getSurfaceFrame();
        }

        if (inverterSource != null) {
            getHolder().getSurfaceFrame();
        }

        if (gridSource != null) {
            getHolder().getSurfaceFrame();
        }
    }


    /**
     * The labels and flows exist once surfaceCreated has run. A first poll can answer before that
     * (a device on the LAN replies within milliseconds); its values are dropped, and the update
     * task brings them again a second later.
     */
    public void setSimulatedValues(int grid, int export, int generation, int consumption, String status) {
        if (gridSource == null) return;
        statusText = status;
        // A positive grid reading means importing. The sample call (1555, 0, 445, 2000) shows
        // "Importing" 1555 and sets generate to 445, import to 1555 and export to 0. A grid value
        // of zero or below takes the export branch, where the generate flow follows consumption
        // instead of generation.
        if (grid > 0) {
            gridSource.setValueAndLabel(grid, "Importing");
            generateFlow.setFlowRate(generation);
            importFlow.setFlowRate(grid);
            exportFlow.setFlowRate(0);
        } else {
            gridSource.setValueAndLabel(export, "Exporting");
            generateFlow.setFlowRate(consumption);
            exportFlow.setFlowRate(export);
            importFlow.setFlowRate(0);
        }
        // The inverter and house labels are set the same way in both branches.
        inverterSource.setValueAndLabel(generation, "Generating");
        houseSource.setValueAndLabel(consumption, "Consuming");

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //State 1 means the previous ripple has finished
            if (touchRipple == null || touchRipple.getState() == 1) {

                // A new ripple starts only if none exists yet or the previous one reports state 1,
                // so taps during a running ripple are ignored. The touch point is truncated to
                // whole pixels.
                touchRipple =
                        new Explosion(
                                200,
                                (int) event.getX(),
                                (int) event.getY()
                        );
            }
        }
        // Returning true for every event keeps this view receiving the rest of each gesture.
        return true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Anchors and text fitting are only recomputed from surfaceCreated, not here.
        Log.d(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The orientation comes from a resource boolean and is passed to each label's
        // calculateAnchors.
        boolean isLandscape = getResources().getBoolean(R.bool.is_landscape);
        if (renderThread == null) renderThread = new RenderThread(this.getHolder(), this);

        //Start the render thread, or replace it if it has already finished
        if (renderThread.getState() == Thread.State.NEW) {
            // The thread starts before the components below exist; the null checks in
            // updateElements and drawFrame cover any frames drawn in the meantime.
            renderThread.setRunning(true);
            renderThread.start();
        } else {
            // A thread that surfaceDestroyed stopped and joined is terminated and cannot be
            // restarted, so a fresh one is made. A thread that is still running is left as it is.
            if (renderThread.getState() == Thread.State.TERMINATED) {
                renderThread = new RenderThread(this.getHolder(), this);
                renderThread.setRunning(true);
                renderThread.start();
            }
        }

        //Drawing components
        gridSource = new InfoLabel();
        // The initial values and labels are placeholders that the setSimulatedValues call at the
        // end of this method overwrites.
        gridSource.setValueAndLabel(1000, "Grid");
        gridSource.getValuePaint().setColor(Color.WHITE);
        // This resource size is only a starting point; drawFrame refits the value text on the next
        // frame.
        gridSource.getValuePaint().setTextSize(getResources().getDimensionPixelSize(R.dimen.livefeed_wattsText_textSize));
        gridSource.getValuePaint().setTextAlign(Paint.Align.CENTER);
        gridSource.loadIcon(R.drawable.livefeed_production);
        gridSource.setLayout(1);
        gridSource.calculateAnchors(isLandscape);

        inverterSource = new InfoLabel();
        inverterSource.setValueAndLabel(2000, "Inverter");
        inverterSource.getValuePaint().setColor(Color.GREEN);
        inverterSource.getValuePaint().setTextSize(getResources().getDimensionPixelSize(R.dimen.livefeed_wattsText_textSize));
        inverterSource.getValuePaint().setTextAlign(Paint.Align.CENTER);
        inverterSource.loadIcon(R.drawable.livefeed_panel3);
        inverterSource.setLayout(2);
        inverterSource.calculateAnchors(isLandscape);


        houseSource = new InfoLabel();
        houseSource.setValueAndLabel(3000, "House");
        houseSource.getValuePaint().setColor(Color.RED);
        houseSource.getValuePaint().setTextSize(getResources().getDimensionPixelSize(R.dimen.livefeed_wattsText_textSize));
        houseSource.getValuePaint().setTextAlign(Paint.Align.CENTER);
        houseSource.loadIcon(R.drawable.livefeed_house2);
        houseSource.setLayout(3);
        houseSource.calculateAnchors(isLandscape);
        // Setting the flag makes the next drawFrame refit the text for the labels just built.
        textSizeSet = true;

        // midNode gets a layout and anchors but no value; it serves only as the waypoint all three
        // flows pass through.
        midNode = new InfoLabel();
        midNode.setLayout(3);
        midNode.calculateAnchors(isLandscape);

        // The speed is read as a pixel size, so it scales with screen density.
        int particleSpeed = getResources().getDimensionPixelSize(R.dimen.livefeed_electron_speed);
        importFlow = new EnergyFlow(context,0,  gridSource, midNode, houseSource, particleSpeed);
        exportFlow = new EnergyFlow(context, 0, inverterSource, midNode, gridSource, particleSpeed);
        generateFlow = new EnergyFlow(context, 0, inverterSource, midNode, houseSource, particleSpeed);


        statusPaint = new Paint();
        statusPaint.setTextAlign(Paint.Align.CENTER);
        statusPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.livefeed_statusText_textSize));
        statusPaint.setColor(Color.WHITE);

        debugPaint = new Paint();
        debugPaint.setColor(Color.WHITE);
        debugPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.livefeed_debugOverlay_textSize));

        linePaint = new Paint();
        linePaint.setColor(Color.GREEN);

        // Seeds sample figures through the normal value path; grid 1555 is positive, so it takes
        // the importing branch.
        setSimulatedValues(1555, 0, 445, 2000, "Sample Data");


    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "Surface is being destroyed");
        // join can be interrupted, so the loop retries until the thread has actually ended and is
        // no longer drawing on the surface being destroyed.
        boolean retry = true;

        while (retry) {
            try {
                // The volatile running flag makes the render loop exit after its current
                // iteration.
                renderThread.setRunning(false);
                renderThread.join();
                retry = false;
            } catch (InterruptedException e) {

            }
        }
        Log.d(TAG, "Thread was shut down cleanly");
    }
}
