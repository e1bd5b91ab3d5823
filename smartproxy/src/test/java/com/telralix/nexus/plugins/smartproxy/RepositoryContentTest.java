package com.telralix.nexus.plugins.smartproxy;

import org.junit.Rule;
import org.junit.Test;

import static com.telralix.nexus.plugins.smartproxy.Nodes.call;
import static com.telralix.nexus.plugins.smartproxy.Nodes.content;
import static org.junit.Assert.assertEquals;

/**
 * Repository content over HTTP: deployed to a hosted repository, served back, and fetched through
 * a proxy of it on a second node.
 */
public class RepositoryContentTest
{
  @Rule
  public Nodes nodes = new Nodes();

  @Test
  public void deployedItemIsServedAndProxied() throws Exception {
    String r = content(nodes.node("a", "R.type=hosted\n"), "R");
    assertEquals("201 ", call("PUT", r + "/g/a/1/a-1.jar", "one"));
    assertEquals("200 one", call("GET", r + "/g/a/1/a-1.jar", null));

    String p = content(nodes.node("b", "P.type=proxy\nP.remoteUrl=" + r + "/\n"), "P");
    assertEquals("200 one", call("GET", p + "/g/a/1/a-1.jar", null));
    assertEquals("404", call("GET", p + "/g/a/1/missing.jar", null).substring(0, 3));
  }



}
