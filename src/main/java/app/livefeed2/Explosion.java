/*
 * Bursts a fixed number of Spark objects from one point and tracks when all have faded. update()
 * advances only active sparks, and draw() paints only active ones.
 */
package app.livefeed2;

import android.graphics.Canvas;
import android.util.Log;

public class Explosion {

    private Spark[] sparks;
    private int state; // 0 = active, 1 = finished

    public Explosion(int numSparks, int posX, int posY) {
        Log.d("c", "Explosion created at "+posX+","+posY);
        state=0;
        sparks = new Spark[numSparks];
        for (int i = 0; i < sparks.length; i++) {
            sparks[i] = new Spark(posX, posY);
        }
    }

    public void draw(Canvas canvas) {
        for (int i = 0; i < sparks.length; i++) {
            if (sparks[i].isActive()) {
                sparks[i].draw(canvas);
            }
        }
    }

    public int getState() {
        return this.state;
    }

    public boolean isActive() {
        return state == 0;
    }

    public void update() {
        // A spark that finishes during this pass still counts as active, so the explosion turns
        // finished on the first update that finds none active.
        if (state != 1) {
            boolean stillActive = false;
            for (int i = 0; i < sparks.length; i++) {
                if (sparks[i].isActive()) {
                    sparks[i].update();
                    stillActive = true;
                }
            }
            if (!stillActive) {
                this.state = 1;
            }

        }
    }

}
