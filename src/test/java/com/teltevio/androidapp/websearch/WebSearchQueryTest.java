package com.teltevio.androidapp.websearch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.teltevio.androidapp.AppSettings;
import com.teltevio.androidapp.TestSupport;
import com.teltevio.androidapp.services.ServiceRegistry;
import com.teltevio.stubs.server.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The search query as the gateway builds it and the search manager sends it, and the reading of the reply.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSearchQueryTest {

  /** A search host that records the posted forms and answers with the status and body the test sets. */
  private HttpServer host;
  /**
   * The handler runs on the server's own thread, so both lists are synchronized; likewise the
   * volatile status and body written by the test are seen by the handler.
   */
  private final List<String> forms = Collections.synchronizedList(new ArrayList<String>());
  /** The result the app held when each request arrived: the previous request was handled by then. */
  private final List<SearchResults> resultOnArrival = Collections.synchronizedList(new ArrayList<SearchResults>());
  private volatile int status = 200;
  private volatile byte[] body;

  @Before
  public void setUp() throws Exception {
    // The default reply is version 1 with no hits, so requests made while the service starts get a
    // readable answer.
    body = gzip(reply(1, 0, 0));
    // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
    host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    host.createContext("/sites_search", exchange -> {
      Map<String, String> form = new TreeMap<String, String>();
      for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
        // The limit of 2 keeps an '=' inside a value from splitting it further.
        String[] field = pair.split("=", 2);
        // A TreeMap orders keys alphabetically, so the recorded text has a fixed form such as
        // "{c=0, fl=0, p=0, s=2, sites=3}".
        form.put(field[0], URLDecoder.decode(field[1], "UTF-8"));
      }
      // The result is recorded before this reply is sent, so it shows what the app made of the
      // earlier requests.
      resultOnArrival.add(ServiceRegistry.getWebSearchManager().getResult());
      forms.add(form.toString());
      exchange.sendResponseHeaders(status, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    host.start();
    AppSettings.setServerBaseUrl("http://127.0.0.1:" + host.getAddress().getPort());
    // The service starts only after the base URL names this host.
    TestSupport.startMainService();
  }

  @After
  public void tearDown() throws Exception {
    host.stop(0);
    TestSupport.reset();
  }

  /**
   * A reply of the search host: one hit (recipe 7 of site 3, with a picture, "Pâté en croûte") when hits is 1, its
   * hit count field declaring declaredHits.
   */
  private static byte[] reply(int version, int hits, int declaredHits) throws IOException {
    // DataOutputStream writes big-endian numbers. Each string is written as a 4-byte length
    // followed by its UTF-8 bytes, so "Pâté en croûte" gives a length of 17, since each of its
    // three accented letters takes two bytes.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeByte(version);
    // The declared count is written apart from the real count of hits, so a test can send a count
    // field that disagrees with the hits that follow.
    out.writeInt(declaredHits);
    out.writeInt(hits);
    for (int i = 0; i < hits; i++) {
      out.writeInt(7);
      out.writeByte(4);
      out.writeShort(10);
      out.writeShort(2);
      out.writeShort(3);
    }
    out.writeInt(hits);
    for (int i = 0; i < hits; i++) {
      out.writeByte(1);
    }
    out.writeByte(1);
    out.writeShort(3);
    out.writeInt(hits);
    out.writeInt(hits);
    out.writeInt(hits);
    // With hits 0 no strings are written; otherwise the title and the URL are written once.
    for (String text : hits == 0 ? new String[0] : new String[] {"Pâté en croûte", "http://example.org/7.html"}) {
      byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
      out.writeInt(utf8.length);
      out.write(utf8);
    }
    return bytes.toByteArray();
  }

  private static byte[] gzip(byte[] data) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Closing the stream writes the gzip trailer before the bytes are taken.
    try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
      out.write(data);
    }
    return bytes.toByteArray();
  }

  private String sent(int count) {
    // The wait is for exactly count forms, so an extra request sent earlier would make the
    // returned form the wrong one.
    TestSupport.idleUntil(() -> forms.size() == count);
    return forms.get(count - 1);
  }

  @Test
  public void gatewayBuildsTheQuerySent() {
    SearchFilter gateway = ServiceRegistry.getWebSearchFilter();
    SearchManager search = ServiceRegistry.getWebSearchManager();

    gateway.setSiteChecked(3, true);
    assertEquals("{c=0, fl=0, p=0, s=2, sites=3}", sent(1));
    gateway.setKeywords("tarte");
    // Adding keywords adds q and changes s from 2 to 1.
    assertEquals("{c=0, fl=0, p=0, q=tarte, s=1, sites=3}", sent(2));
    gateway.setSiteChecked(1, true);
    // Sites are listed in the order they were checked, giving "3,1".
    assertEquals("{c=0, fl=0, p=0, q=tarte, s=1, sites=3,1}", sent(3));
    // The refresh must follow the reply to the two-site query, or it could repeat an older query.
    TestSupport.idleUntil(() -> search.getResult() != null && search.getResult().getQuery().getSiteFilters().size() == 2);
    search.refresh(true);
    // A refresh asking for the full load sends the same fields with fl=1.
    assertEquals("{c=0, fl=1, p=0, q=tarte, s=1, sites=3,1}", sent(4));
    gateway.setKeywords("");
    assertEquals("{c=0, fl=0, p=0, q=, s=2, sites=3,1}", sent(5));
    // Blank keywords send no request of their own, so the sixth form comes from unchecking site 3
    // and still has an empty q.
    gateway.setKeywords("  ");
    gateway.setSiteChecked(3, false);
    assertEquals("{c=0, fl=0, p=0, q=, s=2, sites=1}", sent(6));
    gateway.setSiteChecked(1, false);
    // Once no site is checked, the sites field is left out entirely.
    assertEquals("{c=0, fl=0, p=0, q=, s=2}", sent(7));
  }

  @Test
  public void readsTheServersReply() throws Exception {
    StandInServer server = StandInServer.start();
    try {
      AppSettings.setServerBaseUrl(server.baseUrl());
      SearchFilter gateway = ServiceRegistry.getWebSearchFilter();
      SearchManager search = ServiceRegistry.getWebSearchManager();
      gateway.setSiteChecked(1, true);
      gateway.setSiteChecked(2, true);
      TestSupport.idleUntil(() -> search.getResult() != null && search.getResult().getQuery().getSiteFilters().size() == 2);

      SearchResults result = search.getResult();
      // The total counts 6 hits, but the first, partial load returns only 5 of them.
      assertEquals(6, result.getTotal());
      SearchHit[] hits = result.getHits();
      assertEquals(5, hits.length);
      int[] ids = new int[5];
      boolean[] pics = new boolean[5];
      for (int i = 0; i < 5; i++) {
        ids[i] = hits[i].getRecipeId();
        pics[i] = hits[i].hasPic();
      }
      assertArrayEquals(new int[] {202, 102, 203, 101, 201}, ids);
      assertArrayEquals(new boolean[] {false, true, true, true, true}, pics);
      assertEquals("Crêpes de la Chandeleur", hits[0].getTitle());
      assertEquals(server.baseUrl() + "/recipes/2/202.html", hits[0].getUrl());
      assertEquals(2, hits[0].getSiteId());
      // Copying the counts into a TreeMap gives a fixed order for the comparison.
      assertEquals("{1=3, 2=3, 3=3}", new TreeMap<Integer, Integer>(result.getSiteCounts()).toString());

      search.refresh(true);
      TestSupport.idleUntil(() -> search.getResult().getHits().length == 6);
      SearchHit last = search.getResult().getHits()[5];
      assertEquals("Soupe de potiron", last.getTitle());
      assertFalse(last.hasPic());
      assertTrue(search.getResult().getQuery().isFullLoad());
    } finally {
      server.stop();
    }
  }

  @Test
  public void unreadableRepliesKeepThePreviousResult() throws Exception {
    SearchFilter gateway = ServiceRegistry.getWebSearchFilter();
    SearchManager search = ServiceRegistry.getWebSearchManager();
    // The first four replies are unreadable in turn: an error status, version 2, a declared count
    // of 1000 with one hit, and a body that is not gzipped.
    status = 500;
    gateway.setKeywords("error");
    sent(1);
    status = 200;
    body = gzip(reply(2, 1, 1));
    gateway.setKeywords("version");
    sent(2);
    body = gzip(reply(1, 1, 1000));
    gateway.setKeywords("count");
    sent(3);
    body = reply(1, 1, 1);
    gateway.setKeywords("plain");
    sent(4);
    body = gzip(reply(1, 1, 1));
    gateway.setKeywords("good");
    sent(5);
    TestSupport.idleUntil(() -> search.getResult() != null);

    for (int i = 0; i < 5; i++) {
      // A null result on every arrival shows that none of the first four replies ever became the
      // result.
      assertNull(resultOnArrival.get(i));
    }
    SearchHit hit = search.getResult().getHits()[0];
    assertEquals("good", search.getResult().getQuery().getKeywords());
    assertEquals("Pâté en croûte", hit.getTitle());
    assertEquals(7, hit.getRecipeId());
    assertEquals(3, hit.getSiteId());
    assertTrue(hit.hasPic());
  }
}
