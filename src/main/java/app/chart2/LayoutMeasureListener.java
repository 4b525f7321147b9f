package app.chart2;

import android.view.ViewTreeObserver;

class LayoutMeasureListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ColumnPreviewFragment owner;

    LayoutMeasureListener(ColumnPreviewFragment owner) {
        this.owner = owner;
    }

    /**
     * Removes itself first so later layout passes start no second task; measured size is only
     * known after layout, hence waiting for it.
     */
    @Override
    public void onGlobalLayout() {

        // remove the listener before we get called a second time!
        owner.graphView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        // read graph width and height
        owner.graphWidth = owner.graphView.getMeasuredWidth();
        owner.graphHeight = owner.graphView.getMeasuredHeight();

        // start the graph update task
        owner.graphTask = new UpdateGraphTask(owner, null);
        owner.graphTask.execute();
    }
}
