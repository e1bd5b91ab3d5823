/*
 * Stand-in for the host's content generator: makes an item's content when it is read, for items
 * stored with the generator's id.
 */
package org.sonatype.nexus.proxy.item;

import org.sonatype.nexus.proxy.LocalStorageException;
import org.sonatype.nexus.proxy.repository.Repository;

public interface ContentGenerator
{
  String getGeneratorId();

  ContentLocator generateContent(Repository repository, String path, StorageFileItem item)
      throws LocalStorageException;
}
