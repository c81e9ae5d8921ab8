package com.example.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Replacement server for the recommendations at http://www.rankhub.example/ (RecsysApi of
 * com.telnotra.plugin). From the small data set it holds for one product, this app's package: the
 * TopSaver with its version (304 when the client already has it), the rank of a few apps ordered
 * by votes, voting (every vote is counted and kept; last_modified moves when the order changes),
 * the rank's last_modified, and the images these name as plain PNGs sent with their Content-Length.
 * An unknown product, rank or image gets 404.
 */
public class RankHubServer extends ReplacementServer {
	private static final String PRODUCT = "com.easy.battery.saver";
	private static final int RANK_ID = 1;
	private static final RankHubServer sInstance = new RankHubServer();

	private final JSONObject mTopSaver;
	private final List<JSONObject> mRank = new ArrayList<JSONObject>();
	/** Each image's colour, width and height. */
	private final Map<String, int[]> mImages = new LinkedHashMap<String, int[]>();
	private long mLastModified = System.currentTimeMillis();

	private RankHubServer() {
		super("www.rankhub.example");
		try {
			mTopSaver = app("Wi-Fi Timer", "com.example.wifitimer", 4.5, 812,
					"Turns Wi-Fi off on a timetable you set and back on when you need it.", "wifitimer.png")
					.put("current_vc", 3).put("apk_size", "1.2 MB").put("app_image", "/images/wifitimer_banner.png");
			mRank.add(app("Screen Dimmer", "com.example.screendimmer", 4.0, 25, "Dims the screen below the lowest setting.",
					"screendimmer.png").put("downloads", "120,000").put("is_featured", true));
			mRank.add(app("Sync Scheduler", "com.example.syncscheduler", 3.5, 24, "Syncs accounts in batches.",
					"syncscheduler.png").put("downloads", "56,000"));
			mRank.add(app("Data Switch", "com.example.dataswitch", 3.0, 7, "Mobile data on and off from the home screen.",
					"dataswitch.png").put("downloads", "9,800"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		mImages.put("wifitimer.png", new int[] { 0xF57C00, 96, 96 });
		mImages.put("wifitimer_banner.png", new int[] { 0x00897B, 480, 200 });
		mImages.put("screendimmer.png", new int[] { 0x3949AB, 96, 96 });
		mImages.put("syncscheduler.png", new int[] { 0xC2185B, 96, 96 });
		mImages.put("dataswitch.png", new int[] { 0x7CB342, 96, 96 });
	}

	public static void start() throws IOException {
		sInstance.listen();
	}

	/** An app of the data set, under the keys both the TopSaver and the rank rows are read by. */
	private static JSONObject app(String name, String packageName, double grade, int votes, String description,
			String icon) throws JSONException {
		return new JSONObject().put("app_name", name).put("package_name", packageName).put("grade", grade)
				.put("votes", votes).put("market_rate", grade).put("rate", grade).put("description", description)
				.put("app_description", description).put("icon", "/images/" + icon).put("app_icon", "/images/" + icon)
				.put("market_url", "market://details?id=" + packageName)
				.put("app_market_url", "market://details?id=" + packageName);
	}

	@Override
	protected void register(HttpServer server) {
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer(exchange, exchange.getRequestURI().getPath().toLowerCase(),
							parsePairs(exchange.getRequestURI().getRawQuery()));
				} catch (JSONException e) {
					send(exchange, 500, e.getMessage());
				}
			}
		});
	}

	private synchronized void answer(HttpExchange exchange, String path, Map<String, String> query)
			throws IOException, JSONException {
		if (path.equals("/services/topsaver/api.ashx") && PRODUCT.equals(query.get("pn"))) {
			if (String.valueOf(mTopSaver.getInt("current_vc")).equals(query.get("vc"))) {
				send(exchange, 304, null);
			} else {
				sendJson(exchange, mTopSaver);
			}
		} else if (path.equals("/services/rank/api.ashx") && PRODUCT.equals(query.get("rk"))) {
			sendJson(exchange, new JSONObject().put("rank_id", RANK_ID).put("rank_name", "Top power savers")
					.put("rank_key", PRODUCT).put("last_modified", mLastModified).put("ranks_data", new JSONArray(mRank)));
		} else if (path.equals("/services/rank/lastmodified.ashx") && PRODUCT.equals(query.get("rk"))) {
			sendJson(exchange, new JSONObject().put("last_modified", mLastModified));
		} else if (path.equals("/services/rank/vote.ashx") && String.valueOf(RANK_ID).equals(query.get("rid"))) {
			sendJson(exchange, new JSONObject().put("vote_result", vote(query.get("pn"))));
		} else if (path.startsWith("/images/") && mImages.containsKey(path.substring(8))) {
			send(exchange, 200, "image/png", png(mImages.get(path.substring(8))));
		} else {
			send(exchange, 404, "not found");
		}
	}

	/** Counts a vote for an app of the rank; the rank is kept in order of votes. */
	private boolean vote(String packageName) throws JSONException {
		for (JSONObject app : mRank) {
			if (app.getString("package_name").equals(packageName)) {
				List<JSONObject> before = new ArrayList<JSONObject>(mRank);
				app.put("votes", app.getInt("votes") + 1);
				mRank.sort(Comparator.comparingInt((JSONObject a) -> a.optInt("votes")).reversed());
				if (!mRank.equals(before)) {
					mLastModified = Math.max(System.currentTimeMillis(), mLastModified + 1);
				}
				return true;
			}
		}
		return false;
	}

	/** A PNG of one colour: { rgb, width, height }. */
	private static byte[] png(int[] image) throws IOException {
		BufferedImage png = new BufferedImage(image[1], image[2], BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < image[1]; x++) {
			for (int y = 0; y < image[2]; y++) {
				png.setRGB(x, y, image[0]);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(png, "png", out);
		return out.toByteArray();
	}

	private static void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes("UTF-8"));
	}
}
