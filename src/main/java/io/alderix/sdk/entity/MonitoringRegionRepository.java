/*
 * Stores MonitoringRegion values as MonitoringRegionRealm rows using only inherited BaseRepository
 * operations.
 */
package io.alderix.sdk.entity;

public class MonitoringRegionRepository extends BaseRepository<MonitoringRegionRealm, MonitoringRegion> {
}
