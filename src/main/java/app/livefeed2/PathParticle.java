/*
 * Moves one coloured dot along a Path by a fixed step per call. advance() samples the point at the
 * distance travelled, then steps forward; once past the path's length the particle reports
 * finished, which EnergyFlow uses to drop it.
 */
package app.livefeed2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;

public class PathParticle {

    private Paint paint;
    private int radius;

    PathMeasure pathMeasure;
    float distance;
    float speed;

    float[] position;
    float[] tangent;

    private int color;

    private int state;


    public PathParticle(Context ctx, Path path, int particleRadius, int particleSpeed) {
        pathMeasure = new PathMeasure(path, false);
        // Speed is particleSpeed or one more, picked at random.
        speed = randomInRange(particleSpeed,particleSpeed+1);
        position = new float[2];
        tangent = new float[2];
        color = Color.argb(255, randomInRange(0, 255), randomInRange(0, 255), randomInRange(0, 255));
        radius = particleRadius;
        paint = new Paint();
    }

    static int randomInRange(int low, int high) {
        return (int) ( low + (Math.random() * (high - low + 1)));
    }

    public void draw(Canvas canvas) {
        // Before the first advance() the position is still (0, 0), so nothing is drawn.
        if (( position[0] + position[1]) == 0) {
            //PathMeasure hasn't started yet.
            return;
        }
        paint.setColor(color);
        canvas.drawCircle(position[0], position[1], radius, paint);
    }

    public boolean isActive() {
        return this.state == 0;
    }

    public boolean isFinished() {
        return this.state == 1;
    }


    public void advance() {
        pathMeasure.getPosTan(distance, position, tangent);
        distance = distance + speed;
        // Example: length 100 and speed 30 sample 0, 30, 60 and 90; the fourth call reaches 120
        // and finishes it.
        if (distance>pathMeasure.getLength()) {
            this.state = 1;
        }
    }
}
