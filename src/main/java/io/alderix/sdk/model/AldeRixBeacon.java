/*
 * Read-only view of a beacon that exposes its name and its tag array.
 */
package io.alderix.sdk.model;

public interface AldeRixBeacon {

  String[] getTags();
  String getName();

}
