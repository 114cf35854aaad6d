/*
 * Implementations report through one boolean method whether a feature is enabled.
 */
package app.build;

public interface FeatureFlag {
  boolean isEnabled();
}
