package versioning;

public final class KotlinVersionProvider {
  /**
   * Returns the version of the Kotlin standard library if present on the host, otherwise null.
   */
  public static String getKotlinVersion() {
    // Without Kotlin on the classpath this throws NoClassDefFoundError, so null is returned.
    try {
      return kotlin.KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError e) {
      return null;
    }
  }
}
