/*
 * Finds a stored virtual region by its id and returns it in its plain VirtualRegion form.
 */
package io.alderix.sdk.entity;

public class VirtualRegionRepository extends BaseRepository<VirtualRegionRealm, VirtualRegion> {

    public VirtualRegion findById(String id) {
        VirtualRegionRealm virtualRegionRealm = getRealm().where(VirtualRegionRealm.class).equalTo("id", id).findFirst();
        // Returns null when no record matches.
        return virtualRegionRealm == null ? null : virtualRegionRealm.getRawObject();
    }

}
