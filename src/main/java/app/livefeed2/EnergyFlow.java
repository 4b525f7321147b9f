/*
 * Animates dots flowing along a three-point route through the anchors of three InfoLabel
 * instances. update() advances every PathParticle, drops finished ones, and at most once per 100
 * ms turns the flow rate into new particles sized by how much has built up; draw() renders the
 * active ones. Anchors are read when a particle spawns, so routes follow wherever the labels last
 * drew their icons.
 */
package app.livefeed2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.Log;

import au.id.mcdonalds.ixlavia.R;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

public class EnergyFlow {
    private InfoLabel startNode;
    private InfoLabel midNode;
    private InfoLabel endNode;

    private List particles = new ArrayList();

    private float flowRate;
    private DateTime pulseCounter = new DateTime();

    private float carry = 0;

    private int particleSpeed;
    private int pipeWidth;
    private int particleRadius;
    private int electronRadius;

    private Path path;

    private Context context;

    public EnergyFlow(Context ctx, int flowRate, InfoLabel startNode, InfoLabel midNode, InfoLabel endNode, int particleSpeed) {
        Log.d("b", "Energy created");

        context = ctx;
        this.startNode = startNode;
        this.midNode = midNode;
        this.endNode = endNode;
        this.flowRate = flowRate;

        pipeWidth = ctx.getResources().getDimensionPixelSize(R.dimen.livefeed_pipeline_width);
        electronRadius = ctx.getResources().getDimensionPixelSize(R.dimen.livefeed_electron_radius);

        this.particleSpeed = particleSpeed;
    }

    /**
     * For non-negative bounds returns a uniform int in [low, high], since Math.random() stays
     * below 1 and the cast truncates.
     */
    static int randomInRange(int low, int high) {
        return (int) ( low + (Math.random() * (high - low + 1)));

    }

    public int particleCount() {
        return particles.size();
    }

    public void draw(Canvas canvas) {

        for (Object o : particles) {
            PathParticle p = (PathParticle) o;
            if (p.isActive()) {
                p.draw(canvas);
            }
        }
    }

    public void update(){
        // Removals go to a copy so the loop below can walk the original list while entries are
        // dropped.
        List updatedParticles = new ArrayList(this.particles);

        for (Object o : particles) {
            PathParticle p = (PathParticle) o;
            p.advance();
            if (p.isFinished()) {
                updatedParticles.remove(p);
            }
        }
        // Particles spawned below are added after this swap, so they are first advanced on the
        // next call.
        particles = updatedParticles;

        // Pulse out new particles once the pulse interval has passed
        DateTime nowDateTime = new DateTime();
        if (pulseCounter.isBefore(nowDateTime)) {
            pulseCounter = nowDateTime.plusMillis(100);

            carry += flowRate/10;

            // Bigger carries spawn bigger, costlier particles: 10000 or more gives six electron
            // radii, 1000 four, 100 two, otherwise one radius at a cost of 20. Example: rate 250
            // adds 25, spawning two small particles (25 to 5, then 5 to -15); the deficit carries
            // into the next pulse.
            while (carry >= 1) {
                if (carry >= 10000) {
                    particleRadius = electronRadius*3*2;
                    carry = carry - 10000;
                } else if (carry >= 1000) {
                    particleRadius = electronRadius*2*2;
                    carry = carry - 1000;
                } else if (carry >= 100) {
                    particleRadius = electronRadius*2;
                    carry = carry - 100;
                } else {
                    particleRadius = electronRadius;
                    carry = carry - 20;
                }

                // Each vertex lands at random within pipeWidth of its node's anchor on both axes,
                // spreading particles across the pipe.
                path = new Path();
                path.moveTo(randomInRange((int) startNode.getAnchorX() - pipeWidth, (int) startNode.getAnchorX() + pipeWidth), randomInRange((int) startNode.getAnchorY() - pipeWidth, (int) startNode.getAnchorY() + pipeWidth));
                path.lineTo(randomInRange((int) midNode.getAnchorX() - pipeWidth, (int) midNode.getAnchorX() + pipeWidth), randomInRange((int) midNode.getAnchorY() - pipeWidth, (int) midNode.getAnchorY() + pipeWidth));
                path.lineTo(randomInRange((int) endNode.getAnchorX() - pipeWidth, (int) endNode.getAnchorX() + pipeWidth), randomInRange((int) endNode.getAnchorY() - pipeWidth, (int) endNode.getAnchorY() + pipeWidth));

                PathParticle p = new PathParticle(this.context, path, particleRadius, this.particleSpeed);
                particles.add(p);
            }
        }
    }


    public void setFlowRate(int flowRate) {
        this.flowRate = flowRate;
    }
}
