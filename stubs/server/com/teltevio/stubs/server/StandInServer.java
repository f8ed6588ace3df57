// Stand-in for the app's four remote hosts (recipe-sites search, images, recipe import, synch): one local HTTP server routed by path.
package com.teltevio.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.teltevio.server.sitesearch.SiteRecipeProto.SiteRecipeData;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

/**
 * Paths (the app puts the server base URL in place of each host):
 * <ul>
 * <li>GET /sites_search/get_initial_data: site list and counts (JSON)</li>
 * <li>POST /sites_search: search, a gzip binary reply (SearchManager.parseResponse)</li>
 * <li>GET /files/favicons/{siteId}.png: site icon</li>
 * <li>GET /recipes/{siteId}/{recipeId}.html: recipe page (the hits' urls); /recipes/{siteId}/: site index</li>
 * <li>GET /sites/{siteId}/{recipeId}.jpg: thumbnail (images host)</li>
 * <li>POST /auto_import_recipe: urlToImport=&lt;text with a recipe page url&gt; fetches that page and gives the
 * SiteRecipeData read from its markup (the form of {@link #page}); 404 when the page can't be read or holds no recipe</li>
 * <li>POST /webapi/synchMessageV1 and GET /webapi/pics/{uuid}: synch host, see {@link SynchHost}</li>
 * </ul>
 */
public class StandInServer implements HttpHandler {
	static final int MAX_LOAD = 1000, PARTIAL_LOAD = 5;
	private static final Pattern FAVICON = Pattern.compile("/files/favicons/(\\d+)\\.png");
	private static final Pattern THUMBNAIL = Pattern.compile("/sites/(\\d+)/(\\d+)\\.jpg");
	private static final Pattern PAGE = Pattern.compile("/recipes/(\\d+)/(?:(\\d+)\\.html)?");
	private static final Pattern URL_IN_TEXT = Pattern.compile("https?://\\S+");
	private static final Pattern RECIPE = Pattern.compile("<h1>(.*?)</h1>(?:<img src=\"([^\"]*)\"[^>]*>)?<p>(.*?)</p>"
			+ "<p>(.*?) - ([^\\s<]+) \\+ ([^\\s<]+)(?: - .*?)?</p><ul>(.*?)</ul><ol>(.*?)</ol>", Pattern.DOTALL);
	private static final Pattern ITEM = Pattern.compile("<li>(.*?)</li>", Pattern.DOTALL);

	static class Site {
		int id;
		String name, language;
	}

	static class SiteRecipe {
		int id, siteId, rating, nbrRatings, nbrComments;
		boolean hasPic;
		String title, portions, prepTime, cookTime, presentation;
		String[] ingredients, steps;

		String text() {
			return presentation + " " + String.join(" ", ingredients) + " " + String.join(" ", steps);
		}
	}

	private final Map<Integer, Site> sites = new LinkedHashMap<Integer, Site>();
	private final List<SiteRecipe> recipes = new ArrayList<SiteRecipe>();
	private final SynchHost synch = new SynchHost(this);
	private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stand-in-server");
		t.setDaemon(true);
		return t;
	});
	private HttpServer http;

	private StandInServer() {
		site(1, "Cuisine Facile", "fr");
		site(2, "Recettes du Marché", "fr");
		site(3, "Home Kitchen", "en");
		recipe(101, 1, 4, 120, 14, true, "Tarte aux pommes", "6 parts", "PT20M", "PT35M",
				"Une tarte simple aux pommes fondantes.",
				"1 pâte brisée|4 pommes|50 g de sucre|30 g de beurre",
				"Étaler la pâte dans le moule.|Disposer les pommes en lamelles.|Saupoudrer de sucre, parsemer de beurre et cuire 35 minutes à 180 °C.");
		recipe(102, 1, 5, 310, 42, true, "Quiche lorraine", "4 personnes", "PT15M", "PT40M",
				"La quiche classique aux lardons.",
				"1 pâte brisée|200 g de lardons|3 oeufs|25 cl de crème",
				"Faire revenir les lardons.|Battre les oeufs avec la crème.|Verser sur la pâte avec les lardons et cuire 40 minutes.");
		recipe(103, 1, 3, 45, 0, false, "Soupe de potiron", "4 bols", "PT15M", "PT30M",
				"Une soupe douce pour l'automne.",
				"1 kg de potiron|1 oignon|1 l de bouillon|10 cl de crème",
				"Couper le potiron en cubes.|Cuire avec l'oignon dans le bouillon 30 minutes.|Mixer et ajouter la crème.");
		recipe(201, 2, 4, 88, 9, true, "Ratatouille", "6 personnes", "PT30M", "PT1H",
				"Les légumes du soleil mijotés.",
				"2 courgettes|1 aubergine|2 poivrons|4 tomates|1 oignon|huile d'olive",
				"Couper les légumes en dés.|Les faire revenir un à un dans l'huile d'olive.|Réunir et laisser mijoter une heure.");
		recipe(202, 2, 5, 500, 61, false, "Crêpes de la Chandeleur", "15 crêpes", "PT10M", "PT20M",
				"Une pâte à crêpes sans repos.",
				"250 g de farine|4 oeufs|50 cl de lait|1 pincée de sel",
				"Mélanger la farine et les oeufs.|Ajouter le lait peu à peu.|Cuire les crêpes dans une poêle chaude.");
		recipe(203, 2, 4, 150, 20, true, "Gratin dauphinois", "6 personnes", "PT20M", "PT1H15M",
				"Pommes de terre fondantes à la crème.",
				"1 kg de pommes de terre|50 cl de crème|1 gousse d'ail|sel et poivre",
				"Frotter le plat avec l'ail.|Disposer les pommes de terre en rondelles.|Couvrir de crème et cuire 1 h 15 à 160 °C.");
		recipe(301, 3, 4, 75, 6, true, "Apple crumble", "6 servings", "PT15M", "PT40M",
				"A warm apple dessert with a crunchy topping.",
				"6 apples|150 g flour|100 g butter|100 g brown sugar",
				"Slice the apples into a baking dish.|Rub the flour, butter and sugar into crumbs.|Cover the apples and bake 40 minutes.");
		recipe(302, 3, 3, 30, 2, false, "Pumpkin soup", "4 bowls", "PT15M", "PT30M",
				"A smooth soup for cold days.",
				"1 kg pumpkin|1 onion|1 l stock|100 ml cream",
				"Dice the pumpkin.|Simmer with the onion in the stock for 30 minutes.|Blend and stir in the cream.");
		recipe(303, 3, 5, 220, 35, true, "Chocolate chip cookies", "24 cookies", "PT15M", "PT12M",
				"Chewy cookies full of chocolate.",
				"225 g butter|200 g sugar|2 eggs|300 g flour|300 g chocolate chips",
				"Cream the butter and sugar, then beat in the eggs.|Stir in the flour and chocolate chips.|Bake spoonfuls 12 minutes at 180 °C.");
	}

	private void site(int id, String name, String language) {
		Site site = new Site();
		site.id = id;
		site.name = name;
		site.language = language;
		sites.put(id, site);
	}

	private void recipe(int id, int siteId, int rating, int nbrRatings, int nbrComments, boolean hasPic, String title,
			String portions, String prepTime, String cookTime, String presentation, String ingredients, String steps) {
		SiteRecipe r = new SiteRecipe();
		r.id = id;
		r.siteId = siteId;
		r.rating = rating;
		r.nbrRatings = nbrRatings;
		r.nbrComments = nbrComments;
		r.hasPic = hasPic;
		r.title = title;
		r.portions = portions;
		r.prepTime = prepTime;
		r.cookTime = cookTime;
		r.presentation = presentation;
		r.ingredients = ingredients.split("\\|");
		r.steps = steps.split("\\|");
		recipes.add(r);
	}

	/** Binds 127.0.0.1 on a free port and starts serving. */
	public static StandInServer start() throws IOException {
		StandInServer server = new StandInServer();
		server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.http.createContext("/", server);
		server.http.setExecutor(server.executor);
		server.http.start();
		return server;
	}

	/** The base URL to put in the app's server setting, e.g. http://127.0.0.1:40123. */
	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Matcher m;
		try {
			if (path.equals("/sites_search/get_initial_data")) {
				reply(ex, 200, "application/json; charset=UTF-8", initialData().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/sites_search")) {
				reply(ex, 200, "application/octet-stream", search(form(ex)));
			} else if ((m = FAVICON.matcher(path)).matches() && sites.containsKey(Integer.valueOf(m.group(1)))) {
				reply(ex, 200, "image/png", image("png", 16, 16, Integer.parseInt(m.group(1)) * 0.29f));
			} else if ((m = THUMBNAIL.matcher(path)).matches() && find(m.group(1), m.group(2)) != null && find(m.group(1), m.group(2)).hasPic) {
				reply(ex, 200, "image/jpeg", image("jpg", 120, 90, Integer.parseInt(m.group(2)) * 0.13f));
			} else if ((m = PAGE.matcher(path)).matches() && sites.containsKey(Integer.valueOf(m.group(1)))
					&& (m.group(2) == null || find(m.group(1), m.group(2)) != null)) {
				String html = m.group(2) == null ? siteIndex(sites.get(Integer.valueOf(m.group(1)))) : page(find(m.group(1), m.group(2)));
				reply(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/auto_import_recipe")) {
				String text = form(ex).get("urlToImport");
				m = URL_IN_TEXT.matcher(text == null ? "" : text);
				SiteRecipeData r = m.find() ? importPage(m.group()) : null;
				if (r == null) {
					reply(ex, 404, "text/plain", "NOT FOUND".getBytes(StandardCharsets.US_ASCII));
				} else {
					reply(ex, 200, "application/octet-stream", r.toByteArray());
				}
			} else if (path.equals("/webapi/synchMessageV1")) {
				byte[] answer = synch.message(SynchHost.part(ex.getRequestBody().readAllBytes(),
						ex.getRequestHeaders().getFirst("Content-Type")));
				if (answer == null) {
					reply(ex, 403, "text/plain", "NO SESSION".getBytes(StandardCharsets.US_ASCII));
				} else {
					reply(ex, 200, "application/octet-stream", answer);
				}
			} else if (path.startsWith("/webapi/pics/") && synch.picture(path.substring(13)) != null) {
				reply(ex, 200, "application/octet-stream", synch.picture(path.substring(13)));
			} else {
				reply(ex, 404, "text/plain", "NOT FOUND".getBytes(StandardCharsets.US_ASCII));
			}
		} catch (Exception e) {
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void reply(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	static byte[] gzip(byte[] data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
			out.write(data);
		}
		return bytes.toByteArray();
	}

	/** A solid-colour image of the given hue. */
	private static byte[] image(String format, int width, int height, float hue) throws IOException {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[width * height];
		Arrays.fill(pixels, Color.HSBtoRGB(hue, 0.55f, 0.85f));
		img.setRGB(0, 0, width, height, pixels, 0, width);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(img, format, bytes);
		return bytes.toByteArray();
	}

	private SiteRecipe find(String siteId, String recipeId) {
		for (SiteRecipe r : recipes) {
			if (r.siteId == Integer.parseInt(siteId) && r.id == Integer.parseInt(recipeId)) {
				return r;
			}
		}
		return null;
	}

	private String pageUrl(SiteRecipe r) {
		return baseUrl() + "/recipes/" + r.siteId + "/" + r.id + ".html";
	}

	private String initialData() {
		int withComments = 0, withPics = 0;
		for (SiteRecipe r : recipes) {
			withComments += r.nbrComments > 0 ? 1 : 0;
			withPics += r.hasPic ? 1 : 0;
		}
		StringBuilder json = new StringBuilder("{\"maxLoad\":" + MAX_LOAD + ",\"partialLoadSize\":" + PARTIAL_LOAD
				+ ",\"totalRecipeWithComment\":" + withComments + ",\"totalRecipeWithPics\":" + withPics + ",\"sites\":[");
		for (Site site : sites.values()) {
			int count = 0;
			for (SiteRecipe r : recipes) {
				count += r.siteId == site.id ? 1 : 0;
			}
			json.append(site.id == 1 ? "" : ",").append("{\"siteId\":").append(site.id).append(",\"siteName\":\"").append(site.name)
					.append("\",\"siteUrl\":\"").append(baseUrl()).append("/recipes/").append(site.id).append("/\",\"language\":\"")
					.append(site.language).append("\",\"flags\":0,\"clientUserAgent\":\"Mozilla/5.0 (Linux; Android 14)\",\"totalNbrRecipes\":")
					.append(count).append('}');
		}
		return json.append("]}").toString();
	}

	private static String fold(String s) {
		return java.text.Normalizer.normalize(s.toLowerCase(), java.text.Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

	private static int occurrences(String text, String word) {
		int n = 0;
		for (int i = text.indexOf(word); i >= 0; i = text.indexOf(word, i + 1)) {
			n++;
		}
		return n;
	}

	/**
	 * Matches every keyword of q in the title and text; filters by sites, p and c; sorts by s (1 relevance,
	 * 4 rating, otherwise popularity); per-site counts ignore the site filter.
	 */
	private byte[] search(Map<String, String> params) throws IOException {
		List<String> words = new ArrayList<String>();
		for (String word : fold(params.getOrDefault("q", "")).split("[\\s,;.']+")) {
			if (!word.isEmpty()) {
				words.add(word);
			}
		}
		Set<Integer> siteFilter = new HashSet<Integer>();
		for (String id : params.getOrDefault("sites", "").split(",")) {
			if (!id.isEmpty()) {
				siteFilter.add(Integer.valueOf(id));
			}
		}
		Map<Integer, Integer> perSite = new LinkedHashMap<Integer, Integer>();
		for (Integer siteId : sites.keySet()) {
			perSite.put(siteId, 0);
		}
		final Map<SiteRecipe, Integer> scores = new HashMap<SiteRecipe, Integer>();
		List<SiteRecipe> hits = new ArrayList<SiteRecipe>();
		int withPics = 0, withComments = 0;
		for (SiteRecipe r : recipes) {
			int score = 0;
			for (String word : words) {
				int n = 3 * occurrences(fold(r.title), word) + occurrences(fold(r.text()), word);
				score = n == 0 || score < 0 ? -1 : score + n;
			}
			if (score < 0 || "1".equals(params.get("p")) && !r.hasPic || "1".equals(params.get("c")) && r.nbrComments == 0) {
				continue;
			}
			perSite.put(r.siteId, perSite.get(r.siteId) + 1);
			if (siteFilter.isEmpty() || siteFilter.contains(r.siteId)) {
				scores.put(r, score);
				hits.add(r);
				withPics += r.hasPic ? 1 : 0;
				withComments += r.nbrComments > 0 ? 1 : 0;
			}
		}
		Comparator<SiteRecipe> order;
		if ("1".equals(params.get("s"))) {
			order = Comparator.comparing((SiteRecipe r) -> -scores.get(r));
		} else if ("4".equals(params.get("s"))) {
			order = Comparator.comparing((SiteRecipe r) -> -r.rating).thenComparing(r -> -r.nbrRatings);
		} else {
			order = Comparator.comparing((SiteRecipe r) -> -r.nbrRatings);
		}
		hits.sort(order.thenComparing(r -> r.id));
		int n = Math.min(hits.size(), "1".equals(params.get("fl")) ? MAX_LOAD : PARTIAL_LOAD);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(1);
		out.writeInt(n);
		out.writeInt(hits.size());
		BitSet hasPic = new BitSet();
		for (int i = 0; i < n; i++) {
			out.writeInt(hits.get(i).id);
			hasPic.set(i, hits.get(i).hasPic);
		}
		for (int i = 0; i < n; i++) {
			out.writeByte(hits.get(i).rating);
		}
		for (int i = 0; i < n; i++) {
			out.writeShort(hits.get(i).nbrRatings);
		}
		for (int i = 0; i < n; i++) {
			out.writeShort(hits.get(i).nbrComments);
		}
		for (int i = 0; i < n; i++) {
			out.writeShort(hits.get(i).siteId);
		}
		byte[] bits = Arrays.copyOf(hasPic.toByteArray(), (n + 7) / 8);
		out.writeInt(bits.length);
		out.write(bits);
		out.writeByte(perSite.size());
		for (Map.Entry<Integer, Integer> site : perSite.entrySet()) {
			out.writeShort(site.getKey());
			out.writeInt(site.getValue());
		}
		out.writeInt(withPics);
		out.writeInt(withComments);
		for (int i = 0; i < 2 * n; i++) {
			byte[] text = (i < n ? hits.get(i).title : pageUrl(hits.get(i - n))).getBytes(StandardCharsets.UTF_8);
			out.writeInt(text.length);
			out.write(text);
		}
		return gzip(bytes.toByteArray());
	}

	private String page(SiteRecipe r) {
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(r.title)
				.append("</title></head><body><p><a href=\"/recipes/").append(r.siteId).append("/\">").append(sites.get(r.siteId).name)
				.append("</a></p><h1>").append(r.title).append("</h1>");
		if (r.hasPic) {
			html.append("<img src=\"/sites/").append(r.siteId).append('/').append(r.id).append(".jpg\" alt=\"\">");
		}
		html.append("<p>").append(r.presentation).append("</p><p>").append(r.portions).append(" - ").append(r.prepTime)
				.append(" + ").append(r.cookTime).append(" - ").append(r.rating).append("/5 (").append(r.nbrRatings)
				.append(") - ").append(r.nbrComments).append(" comments</p><ul>");
		for (String ingredient : r.ingredients) {
			html.append("<li>").append(ingredient).append("</li>");
		}
		html.append("</ul><ol>");
		for (String step : r.steps) {
			html.append("<li>").append(step).append("</li>");
		}
		return html.append("</ol></body></html>").toString();
	}

	private String siteIndex(Site site) {
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(site.name)
				.append("</title></head><body><h1>").append(site.name).append("</h1><ul>");
		for (SiteRecipe r : recipes) {
			if (r.siteId == site.id) {
				html.append("<li><a href=\"").append(r.id).append(".html\">").append(r.title).append("</a></li>");
			}
		}
		return html.append("</ul></body></html>").toString();
	}

	/** The recipe of the page at url, read from its markup as the import host's page parser does; null when none. */
	private static SiteRecipeData importPage(String url) {
		try {
			Matcher m = RECIPE.matcher(new String(fetch(new URL(url)), StandardCharsets.UTF_8));
			if (!m.find()) {
				return null;
			}
			SiteRecipeData.Builder data = SiteRecipeData.newBuilder().setTitle(m.group(1)).setPresentation(m.group(3))
					.setPortionName(m.group(4)).setPrepTime(m.group(5)).setCookTime(m.group(6))
					.setIngredients(items(m.group(7))).setInstructions(items(m.group(8))).setUrl(url);
			if (m.group(2) != null) {
				data.setImage1(com.google.protobuf.ByteString.copyFrom(fetch(new URL(new URL(url), m.group(2)))));
			}
			return data.build();
		} catch (IOException e) {
			return null;
		}
	}

	private static byte[] fetch(URL url) throws IOException {
		try (InputStream in = url.openStream()) {
			return in.readAllBytes();
		}
	}

	/** The texts of a list's items, one a line. */
	private static String items(String list) {
		List<String> items = new ArrayList<String>();
		for (Matcher m = ITEM.matcher(list); m.find();) {
			items.add(m.group(1));
		}
		return String.join("\n", items);
	}
}
