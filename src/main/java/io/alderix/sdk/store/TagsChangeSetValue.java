/*
 * Stores a TagsChangeSet and substitutes a new empty one when nothing is stored, so fetch, get and
 * fetchChangeSet never return null.
 */
package io.alderix.sdk.store;

import io.alderix.sdk.model.TagsChangeSet;
import io.alderix.sdk.storage.StorageProvider;

public class TagsChangeSetValue extends DomainValue<TagsChangeSet> {
    public TagsChangeSetValue(StorageProvider provider) {
        super(provider, TagsChangeSet.class);
    }

    public TagsChangeSet fetchChangeSet(boolean force) {
        TagsChangeSet set = super.fetch(force);
        if (set == null) {
            set = new TagsChangeSet();
        }
        return set;
    }

    /**
     * Overriding fetch sends get() through the null substitution as well; fetchChangeSet calls
     * super.fetch, which avoids recursion.
     */
    @Override
    public TagsChangeSet fetch(boolean force) {
        return fetchChangeSet(force);
    }
}
