/*
 * Draws a caption, an icon and a numeric value for one node and records the icon's centre as the
 * anchor that EnergyFlow routes particles through. draw() picks one of three geometries from
 * layout, in a stacked or expanded variant set by setExpanded; anchors change only when draw()
 * runs. loadIcon() sizes the bitmap from valuePaint's current text size, so that paint must be set
 * up first, and the branches tested against 1 and 2 read the icon with no null check, so it must
 * be loaded before they draw.
 */
package app.livefeed2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import au.id.mcdonalds.ixlavia.ApplicationContext;
import au.id.mcdonalds.ixlavia.R;

public class InfoLabel {
    private Paint valuePaint;
    private Paint labelPaint;

    private float anchorX;
    private float anchorY;

    private String valueText;
    private boolean expanded;

    private String label;

    private int layout;
    Bitmap icon;

    private ApplicationContext appContext = ApplicationContext.getInstance();

    public InfoLabel() {
        valuePaint = new Paint();
        labelPaint = new Paint();
        labelPaint.setTextSize(appContext.getResources().getDimensionPixelSize(R.dimen.livefeed_titleText_textSize));
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        Paint linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        // Defaults to 3, the value the last draw branch is tested against; setLayout changes it.
        layout = 3;

    }

    private void drawIcon(Canvas canvas, Bitmap icon, float centerX, float heightTopBottom) {
        canvas.drawBitmap(icon, ( centerX - (icon.getWidth()/2) ), ( heightTopBottom - (icon.getHeight()/2) ),
                null);

    }

    /**
     * Centres the text's measured ink box on the point rather than its baseline, which needs left
     * alignment, so the paint is switched to LEFT for good. Example: bounds width 40, left 2,
     * height 10, bottom 1 at (100, 50) draws from x = 100 - 20 - 2 = 78 on baseline 50 + 5 - 1 =
     * 54. Null text draws nothing.
     */
    private void drawText(Canvas canvas, Paint paint, String text, float centerX, float heightTopBottom) {
        if (text != null) {
            Rect bounds = new Rect();
            paint.setTextAlign(Paint.Align.LEFT);
            paint.getTextBounds(text,0,text.length(),bounds);
            canvas.drawText(text, centerX - bounds.width()/2f - bounds.left, heightTopBottom + bounds.height()/2f - bounds.bottom, paint);
        }
    }

    public void draw(Canvas canvas) {
        if (expanded) {
            Rect labelBounds = new Rect();
            // Spacing is measured from fixed sample strings, not the current label and value, so
            // rows stay put as the numbers change.
            labelPaint.getTextBounds("Consuming",0,9,labelBounds);
            Rect valueBounds = new Rect();
            valuePaint.getTextBounds("99999",0, 5, valueBounds);

            if (androidx.room.d_2.r(layout, 1)) {
                int centerX = canvas.getWidth()/4;
                drawText( canvas, labelPaint, label, centerX, labelBounds.height() );
                anchorX = centerX;
                anchorY = (int) (  labelBounds.height() * 1.5 + icon.getHeight()/2 );
                drawIcon(  canvas, icon, centerX, (int) (  labelBounds.height() * 1.5 + icon.getHeight()/2 )  );
                drawText( canvas, valuePaint, valueText, centerX, (int) (labelBounds.height()*1.5+icon.getHeight()+((valueBounds.height()/4)*3))  );
            } else if (androidx.room.d_2.r(layout, 2)) {
                int centerX = ((canvas.getWidth()/4)*3);
                drawText( canvas, labelPaint, label, centerX, labelBounds.height() );
                anchorX = centerX;
                anchorY = (int) (  labelBounds.height() * 1.5 + icon.getHeight()/2 );
                drawIcon( canvas, icon, centerX, (int) (  labelBounds.height() * 1.5 + icon.getHeight()/2 )  );
                int y = ((int) (labelBounds.height()*1.5)) + icon.getHeight();
                y = y + ((valueBounds.height()/4)*3);
                drawText( canvas, valuePaint, valueText, centerX, y );

            } else if (androidx.room.d_2.r(layout, 3)) {
                // Without an icon nothing is drawn and the anchor falls back to halfway across and
                // a third of the way down.
                if (this.icon != null) {
                    // Measures the actual value once setValueAndLabel has run.
                    if (valueText != null) {
                        valuePaint.getTextBounds(valueText,0,valueText.length(),valueBounds);
                    }

                    int labelIconStartX;
                    int maxLeft = canvas.getWidth()/2 - (icon.getWidth()/2);

                    // Places the label's centre so its right edge sits 20 px left of the icon;
                    // valueStartX below mirrors this, putting the value's left edge 20 px right of
                    // the icon.
                    labelIconStartX = maxLeft - (labelBounds.width()/2) - 20;

                    // One shared row for label, icon and value, 1.5 label heights plus half an
                    // icon above the bottom edge.
                    int labelIconY = canvas.getHeight() - ( (int) ((labelBounds.height()*1.5))) - icon.getHeight()/2;

                    drawText(canvas, labelPaint, label, labelIconStartX, labelIconY);
                    int iconX = (canvas.getWidth()/2);
                    drawIcon(canvas, icon, iconX, labelIconY);
                    anchorX = iconX;
                    anchorY = labelIconY;
                    int valueStartX = (canvas.getWidth()/2) + (icon.getWidth()/2) + (valueBounds.width()/2) + 20;

                    int valueY = labelIconY;
                    drawText(canvas, valuePaint, valueText, valueStartX, valueY);

                } else {
                    anchorX = canvas.getWidth()/2;
                    anchorY = canvas.getHeight()/3;
                }
            }

        // Not expanded
        } else {
            Rect labelBounds = new Rect();
            labelPaint.getTextBounds("Consuming",0,9,labelBounds);
            Rect valueBounds = new Rect();
            valuePaint.getTextBounds("99999",0, 5, valueBounds);

            if (androidx.room.d_2.r(layout, 1)) {
                int centerX = canvas.getWidth()/4;
                drawText( canvas, labelPaint, label, centerX, (int) (labelBounds.height()*1.5) );
                // Icon centre sits two label heights plus half an icon below the top; it also
                // becomes the anchor.
                int y = (labelBounds.height()*2) + (icon.getHeight()/2);
                drawIcon( canvas, icon, centerX, y );
                anchorX = centerX;
                anchorY = y;
                y = (labelBounds.height() * 2) + icon.getHeight();
                y = y + ( (valueBounds.height()/4)*3 );
                drawText( canvas, valuePaint, valueText, centerX, y  );
            } else if (androidx.room.d_2.r(layout, 2)) {
                int centerX = ((canvas.getWidth()/4)*3);
                drawText( canvas, labelPaint, label, centerX, (int) (labelBounds.height()*1.5) );
                int y = (labelBounds.height()*2) + (icon.getHeight()/2);
                drawIcon( canvas, icon, centerX, y );
                anchorX = centerX;
                anchorY = y;
                y = (labelBounds.height() * 2) + icon.getHeight();
                y = y + ( (valueBounds.height()/4)*3 );
                drawText( canvas, valuePaint, valueText, centerX, y );

            } else if (androidx.room.d_2.r(layout, 3)) {
                int centerX = canvas.getWidth()/2;
                // Stacked upwards from the bottom: label two label heights up, the icon above it,
                // then the value above the icon.
                int lIY = canvas.getHeight() - (labelBounds.height()*2);
                drawText(canvas, labelPaint, label, centerX, lIY);
                if (this.icon != null) {
                    int y = canvas.getHeight() - ((int) (labelBounds.height()*2.5)) - (icon.getHeight()/2);
                    drawIcon(canvas, icon, centerX, y);
                    anchorX = centerX;
                    anchorY = y;
                    int valueY = canvas.getHeight() - ( (int) (labelBounds.height()*2.5)) - icon.getHeight() - ((valueBounds.height()/4)*3);
                    drawText(canvas, valuePaint, valueText, centerX, valueY);
                } else {
                    anchorX = canvas.getWidth()/2;
                    anchorY = canvas.getHeight()/2;
                }
            }
        }
    }

    /**
     * Returns the live paint, so size or colour set by callers applies to later draws.
     */
    public Paint getLabelPaint() {
        return this.labelPaint;
    }

    public Paint getValuePaint() {
        return this.valuePaint;
    }

    public float getAnchorX() {
        return this.anchorX;
    }

    public float getAnchorY() {
        return this.anchorY;
    }

    /**
     * Decodes the resource and scales it uniformly so its larger side becomes half the width of
     * the sample "99999" in valuePaint. Example: sample width 100 gives a 50 px target; a 200 x
     * 100 icon gets scales 0.25 and 0.5, takes 0.25 and ends 50 x 25. Later text-size changes do
     * not rescale it.
     */
    public void loadIcon(int icon) {
        this.icon = BitmapFactory.decodeResource(appContext.getResources(), icon);
        Rect valueBounds = new Rect();
        valuePaint.getTextBounds("99999",0, 5, valueBounds);

        // New width & height
        int newWidth = (valueBounds.width()/4)*2;
        int newHeight = (valueBounds.width()/4)*2;

        // Calculate the max changes
        float maxScaleWidth = newWidth / (float) this.icon.getWidth();
        float maxScaleHeight = newHeight/ (float)this.icon.getHeight();
        float totalScale = Math.min(maxScaleWidth, maxScaleHeight);

        // Scale
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(totalScale,totalScale);

        // Recreate the new Bitmap
        this.icon = Bitmap.createBitmap(this.icon, 0, 0, this.icon.getWidth(), this.icon.getHeight(), scaleMatrix, true);

    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Picks the geometry draw() places the anchors with: the expanded one, which keeps layout 3 on
     * one row near the bottom, in landscape, and the stacked one in portrait.
     */
    public void calculateAnchors(boolean isLandscape) {
        setExpanded(isLandscape);
    }

    public void setValueAndLabel(int value, String label) {
        this.valueText=String.valueOf(value);
        this.label = label;
    }

    public void setLayout(int layout) {
        this.layout=layout;
    }
}
