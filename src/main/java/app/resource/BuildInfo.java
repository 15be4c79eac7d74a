/*
 * Holds one build timestamp as a Date made from a fixed count of epoch milliseconds.
 */
package app.resource;

import java.util.Date;

public abstract class BuildInfo {

  public static final Date buildTime = new Date(1779418037929L);
}
