package android.support.v4.media;

/**
 * StringBuilder helper: m_2.a(title, " (") starts a builder with the two texts for callers to
 * append to.
 */
public class m_2 {
    public static StringBuilder a(String first, String second) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        builder.append(second);
        return builder;
    }
}
