/*
 * Builds an EventPoster directly with local node id B and one handler that records paths, then
 * posts the same event object twice. The first post, with C already on its received-by list,
 * reaches the handler and appends B; the second finds B on the list and is dropped.
 */
package com.telralix.nexus.plugins.smartproxy.event.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.common.eventbus.Subscribe;
import com.telralix.nexus.plugins.smartproxy.event.EventHandler;
import com.telralix.nexus.plugins.smartproxy.event.protocol.ItemCreatedEvent;
import com.telralix.nexus.plugins.smartproxy.event.protocol.ReceivedBy;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * An event that comes back to a node it has passed is dropped.
 */
public class EventPosterTest
{
  public static class Handler
      implements EventHandler<ItemCreatedEvent>
  {
    final List<String> handled = new ArrayList<>();

    @Override
    @Subscribe
    public void handle(final ItemCreatedEvent event) {
      handled.add(event.getPath());
    }
  }

  @Test
  public void eventComingBackIsDropped() {
    Handler handler = new Handler();
    EventPoster poster = new EventPoster(() -> "B", Collections.singletonList(handler));

    ItemCreatedEvent event = new ItemCreatedEvent().setNodeId("A").setRepoId("R").setPath("/a");
    // C sits at index 0, so B is expected at index 1 once posting records the local node.
    event.getReceivedByList().add(new ReceivedBy().setNodeId("C"));
    poster.post(event);
    assertEquals(List.of("/a"), handler.handled);
    assertEquals("B", event.getReceivedBy(1).getNodeId());

    // back at B, e.g. published again by a node that subscribes to B
    poster.post(event.setPath("/b"));
    // The path was changed to /b, so a second delivery would show up in the list; it still holds
    // only /a.
    assertEquals(List.of("/a"), handler.handled);
  }
}
