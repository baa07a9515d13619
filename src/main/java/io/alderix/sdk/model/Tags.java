package io.alderix.sdk.model;

/**
 * Represents the Tags Change in the last detection cycle, contains what tags are currently on the
 * device and tags that are not more, together with the last time we've seen them
 */
public class Tags {

  private TagsChangeSet mPreviousTagsChangeSet;
  private TagsChangeSet mCurrentTagsChangeSet;
  /**
   * Both change sets are kept by reference, not copied, so later changes to their tag sets show
   * through.
   */
  public Tags(TagsChangeSet previosTagsChangeSet, TagsChangeSet currentagsChangeSet) {
    this.mPreviousTagsChangeSet = previosTagsChangeSet;
    this.mCurrentTagsChangeSet = currentagsChangeSet;
  }

  public TagsChangeSet getPreviousTagsChangedSet() {
    return mPreviousTagsChangeSet;
  }

  public TagsChangeSet getCurrentTagsChangedSet() {
    return mCurrentTagsChangeSet;
  }
}
