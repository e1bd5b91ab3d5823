/*
 * Numbers each kind of event message and maps between a kind, its number and an empty message
 * object of the matching class. valueOf(int) turns a number into a constant, and createMessage
 * returns a new instance of the class that matches that constant, such as CacheExpiredEvent for
 * CACHE_EXPIRED_EVENT.
 */
package com.telralix.nexus.plugins.smartproxy.event.protocol;

import org.fusesource.hawtbuf.proto.Message;

public enum EventMessageType
{
  /**
   * The second argument is the number that getNumber reports and valueOf reads, so the values 0 to
   * 7 must stay unique and unchanged for the two directions to agree.
   */
  ITEM_CREATED_EVENT("ITEM_CREATED_EVENT", 0), ITEM_DELETED_EVENT("ITEM_DELETED_EVENT", 1), ITEM_UPDATED_EVENT(
      "ITEM_UPDATED_EVENT", 2), CACHE_CLEARED_EVENT("CACHE_CLEARED_EVENT", 3), PUBLISH_STATUS_EVENT(
      "PUBLISH_STATUS_EVENT", 4), CACHE_EXPIRED_EVENT("CACHE_EXPIRED_EVENT", 5), PREFIX_FILE_PUBLISHED_EVENT(
      "PREFIX_FILE_PUBLISHED_EVENT", 6), PREFIX_FILE_UNPUBLISHED_EVENT("PREFIX_FILE_UNPUBLISHED_EVENT", 7);

  private final String name;
  private final int value;

  EventMessageType(String name, int value)
  {
    this.name = name;
    this.value = value;
  }

  public final int getNumber()
  {
    return value;
  }

  @Override
  public final String toString()
  {
    return name;
  }

  public static EventMessageType valueOf(int value)
  {
    switch (value)
    {
      case 0:
        return ITEM_CREATED_EVENT;
      case 1:
        return ITEM_DELETED_EVENT;
      case 2:
        return ITEM_UPDATED_EVENT;
      case 3:
        return CACHE_CLEARED_EVENT;
      case 4:
        return PUBLISH_STATUS_EVENT;
      case 5:
        return CACHE_EXPIRED_EVENT;
      case 6:
        return PREFIX_FILE_PUBLISHED_EVENT;
      case 7:
        return PREFIX_FILE_UNPUBLISHED_EVENT;
      default:
        // A number outside 0..7 gives null, so callers need to check the result before calling
        // createMessage on it.
        return null;
    }
  }

  public Message createMessage()
  {
    switch (this)
    {
      case ITEM_CREATED_EVENT:
        return new ItemCreatedEvent();
      case ITEM_DELETED_EVENT:
        return new ItemDeletedEvent();
      case ITEM_UPDATED_EVENT:
        return new ItemUpdatedEvent();
      case CACHE_CLEARED_EVENT:
        return new CacheClearedEvent();
      case PUBLISH_STATUS_EVENT:
        return new PublishStatusEvent();
      case CACHE_EXPIRED_EVENT:
        return new CacheExpiredEvent();
      case PREFIX_FILE_PUBLISHED_EVENT:
        return new PrefixFilePublishedEvent();
      case PREFIX_FILE_UNPUBLISHED_EVENT:
        return new PrefixFileUnpublishedEvent();
      default:
        return null;
    }
  }
}
