package app.chart;

/**
 * Lets an object supply a title; SeriesList accepts series of this type.
 */
public interface Titled {

    String getTitle();

}
