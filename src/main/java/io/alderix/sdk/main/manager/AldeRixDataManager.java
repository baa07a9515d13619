/*
 * Names the data manager type within this package without adding any members.
 */
package io.alderix.sdk.main.manager;

import io.alderix.sdk.main.DataManager;

public interface AldeRixDataManager extends DataManager {

}
