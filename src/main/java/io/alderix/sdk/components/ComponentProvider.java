/*
 * Exposes the four SDK managers as getters. SdkComponent extends it with internal services, and
 * DefaultSdkComponent returns objects built once in its constructor.
 */
package io.alderix.sdk.components;

import io.alderix.sdk.main.MetadataManager;
import io.alderix.sdk.main.TagsManager;
import io.alderix.sdk.main.manager.DetectedBeaconsManager;
import io.alderix.sdk.main.manager.AldeRixDataManager;

public interface ComponentProvider {

    DetectedBeaconsManager getBeaconsManager();

    AldeRixDataManager getDataManager();

    TagsManager getTagsManager();

    MetadataManager getMetadataManager();

}
