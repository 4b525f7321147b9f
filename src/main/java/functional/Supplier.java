/*
 * Functional interface whose single method returns an untyped Object.
 */
package functional;

@FunctionalInterface public interface Supplier {
	Object get();
}
