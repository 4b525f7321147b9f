package app.db;

/**
 * Creates a database instance to use.
 */
public interface OpenHelperFactory {
    /**
     * Creates an instance of {@link OpenHelper} with the given configuration.
     *
     * @param configuration The configuration which should be used to create an {@link OpenHelper}.
     * @see DatabaseConfiguration
     */
    OpenHelper create(DatabaseConfiguration configuration);
}
