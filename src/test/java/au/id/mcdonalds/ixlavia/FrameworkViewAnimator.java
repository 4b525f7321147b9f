package au.id.mcdonalds.ixlavia;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's ViewAnimator shadow keeps the displayed child in a field of its own, while
 * ViewSwitcher.getNextView reads the framework's, which then never moves: ImageSwitcher puts every
 * image into the same child and shows the empty one. This shadow declares no methods, so the
 * framework's ViewAnimator runs as on a device, for every Robolectric run (robolectric.properties).
 */
@Implements(ViewAnimator.class)
public class FrameworkViewAnimator extends ShadowViewGroup {
}
