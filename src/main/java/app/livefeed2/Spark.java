/*
 * One square fragment of an Explosion that drifts at constant velocity and fades out; each
 * update() moves it, lowers its alpha and marks it finished once transparent or too old.
 */
package app.livefeed2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class Spark {
    private float posX;
    private float posY;
    private float height;
    private float width;

    private double velocityX;
    private double velocityY;

    private Paint paint;
    private int color;
    private int maxLife;
    private int age;

    private int state; //0 = active, 1 = finished

    public Spark(int startX, int startY) {
        posX = startX;
        posY = startY;
        state = 0;
        width = randomInRange(1, 5);
        height = width;
        maxLife = 200;
        age = 0;

        // Each component is uniform in [-10, 10); a combined speed above 10 is cut by 30 percent,
        // so (8, 8) becomes (5.6, 5.6).
        velocityX = (Math.random() * 20 + 0 - 10);
        velocityY = (Math.random() * 20 + 0 - 10);

        if ( ((velocityX*velocityX)+(velocityY*velocityY)) > 100) {
            velocityX = velocityX * 0.7;
            velocityY = velocityY * 0.7;
        }


        color=Color.argb(255,randomInRange(0,255),randomInRange(0,255),randomInRange(0,255));

        paint = new Paint();
    }

    static int randomInRange(int low, int high) {
        return (int) ( low + (Math.random() * (high - low + 1)));
    }

    public void draw(Canvas canvas) {
        paint.setColor(color);
        canvas.drawRect(posX, posY, posX+width, posY+height, paint);
    }

    public boolean isActive() {
        return state == 0;
    }

    public void update() {
        if (state != 1) {
            posX = (float) (posX+velocityX);
            posY = (float) (posY+velocityY);

            //Fade effect.
            int alpha = (color>>> 24);
            alpha = alpha - 2;
            if (alpha <= 0) {
                this.state = 1;
            } else {
                // Keeps the RGB bits and puts the reduced alpha in the top byte.
                color = color&0x00FFFFFF;
                color = color + (alpha<<24);
                paint.setAlpha(alpha);
                age++;
            }

            if (age >= maxLife) {
                this.state = 1;
            }
        }
    }

}
