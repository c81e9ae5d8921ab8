/*
 * Tests the rank list against an HTTP rank service. The expected rows, votes and times are fetched
 * with plain URL reads through get, and the screen and plugin are checked against them. One test
 * votes and expects the count to rise both on screen and on the server. Another votes until the
 * server's last-modified time changes, then forces a new-mark check and expects the consumption
 * tab to show its mark. The rest cut the network to see the error view, and check gzip decoding
 * and a JSON round trip of the rank list.
 */
package com.calvetec.savior.ads;

import static com.calvetec.savior.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.calvetec.savior.Host;
import com.calvetec.savior.activity.HomePageActivity;
import com.calvetec.savior.view.CheckStateButton;
import com.easy.battery.saver.R;
import com.telnotra.plugin.download.DownloadListener;
import com.telnotra.plugin.download.DownloadManager;
import com.telnotra.plugin.download.DownloadResult;
import com.telnotra.plugin.download.impl.JsonDownloadTask;
import com.telnotra.plugin.http.WebServiceClient;
import com.telnotra.plugin.tree.recsystem.PrefSettings;
import com.telnotra.plugin.tree.recsystem.RecsysPlugin;
import com.telnotra.plugin.tree.recsystem.model.RankItem;
import com.telnotra.plugin.tree.recsystem.model.Ranks;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RanksActivityTest {
	/**
	 * Base of the rank service's endpoints; RANK is the list for this app's package.
	 */
	private static final String SERVER = "http://www.rankhub.example/Services/";
	private static final String RANK = SERVER + "Rank/api.ashx?rk=com.easy.battery.saver";

	@Test
	public void listsServerRankAndVoteRaisesCountOnServerAndScreen() throws Exception {
		Host.setUp();
		PackageInfo installed = new PackageInfo();
		// An installed package that the server's list is expected to contain. Its row should read
		// Installed, and it is the row that gets voted on.
		installed.packageName = "com.example.syncscheduler";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		JSONArray apps = get(RANK).getJSONArray("ranks_data");

		RanksActivity ranks = Robolectric.setupActivity(RanksActivity.class);
		ListView list = (ListView) ranks.findViewById(R.id.rank_list);
		// Rows load in the background, so the test waits for the first one. One child per server
		// entry holds only while every row fits on screen.
		Host.idleUntil(() -> list.getChildCount() > 0);
		assertEquals(apps.length(), list.getChildCount());
		int row = -1;
		for (int i = 0; i < apps.length(); i++) {
			assertEquals(apps.getJSONObject(i).getString("app_name"), text(list.getChildAt(i), R.id.name_txt));
			assertEquals(apps.getJSONObject(i).getString("votes"), text(list.getChildAt(i), R.id.vote_txt));
			// Keeps the index of the installed package's row. If no entry matches, row stays -1,
			// getChildAt returns null and the next check fails.
			row = installed.packageName.equals(apps.getJSONObject(i).getString("package_name")) ? i : row;
		}
		assertEquals("Installed", text(list.getChildAt(row), R.id.download_btn));
		assertEquals(View.GONE, ranks.findViewById(R.id.exception_view).getVisibility());

		// The vote count before the tap, taken from the same server read the rows were checked
		// against.
		int votes = apps.getJSONObject(row).getInt("votes");
		list.getChildAt(row).findViewById(R.id.vote_txt).performClick();
		final int voted = row;
		// The vote goes to the server and back, so the test waits until the row shows one more.
		// row is copied to a final local so the lambda can use it.
		Host.idleUntil(() -> text(list.getChildAt(voted), R.id.vote_txt).equals(String.valueOf(votes + 1)));
		assertEquals(String.valueOf(votes + 1), text(list.getChildAt(row), R.id.vote_txt));
		// After voting, the row's vote view is disabled and the server's count must match the
		// screen.
		assertFalse(list.getChildAt(row).findViewById(R.id.vote_txt).isEnabled());
		assertEquals(votes + 1, votesOnServer(installed.packageName));
	}

	@Test
	public void consumptionTabMarkFollowsRankLastModified() throws Exception {
		Host.setUp();
		HomePageActivity home = (HomePageActivity) Host.launch();
		CheckStateButton consumption = (CheckStateButton) home.findViewById(R.id.tab_consuming);
		// A fresh launch shows the consumption tab's new mark, and opening the rank list clears
		// it.
		assertTrue(consumption.isShowNew());

		Robolectric.setupActivity(RanksActivity.class);
		Host.idleUntil(() -> !consumption.isShowNew());
		assertFalse(consumption.isShowNew());
		RecsysPlugin plugin = RecsysCenter.getInstance().getPlugin();
		// Turning the plugin's flag back on does not by itself bring the tab's mark back.
		plugin.setTopsaverShowNewMark(true);
		assertFalse(consumption.isShowNew());

		long seen = get(SERVER + "rank/lastmodified.ashx?rk=com.easy.battery.saver").getLong("last_modified");
		String second = get(RANK).getJSONArray("ranks_data").getJSONObject(1).getString("package_name");
		// Votes for the second app until the server's last-modified time moves past the one just
		// read, so the next check has a newer time to find.
		while (get(SERVER + "rank/lastmodified.ashx?rk=com.easy.battery.saver").getLong("last_modified") == seen) {
			assertTrue(get(SERVER + "rank/vote.ashx?pn=" + second + "&&rid=1").getBoolean("vote_result"));
		}
		// Backdating the last retrieval by a full check interval makes the check due now.
		PrefSettings.setLastRetrieveRankTime(home, System.currentTimeMillis() - PrefSettings.RANK_NEW_MARK_CHECK_INTERVAL);
		plugin.checkRankNewMarkAsync();
		Host.idleUntil(consumption::isShowNew);
		assertTrue(consumption.isShowNew());
	}

	@Test
	public void withoutNetworkShowsErrorState() throws Exception {
		Host.setUp();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the rank screen must show its error view and tip, hide the
		// progress and leave the list without an adapter.
		shadowOf(connectivity).setActiveNetworkInfo(null);

		RanksActivity ranks = Robolectric.setupActivity(RanksActivity.class);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.VISIBLE, ranks.findViewById(R.id.err_view).getVisibility());
		assertEquals(View.GONE, ranks.findViewById(R.id.loading_progress).getVisibility());
		assertEquals(ranks.getString(R.string.rank_err_tips), text(ranks.getWindow().getDecorView(), R.id.exception_txt));
		assertNull(((ListView) ranks.findViewById(R.id.rank_list)).getAdapter());
	}

	@Test
	public void rankJsonDownloadsReadsGzippedAndReadsBackWhenSaved() throws Exception {
		Host.setUp();
		DownloadResult[] got = new DownloadResult[1];
		// The listener stores the finished result in a one-slot array, which the waiting lambda
		// below can read.
		DownloadManager.getInstance().scheduleDownload(new JsonDownloadTask(RANK, new DownloadListener() {
			public void onDownloadStart(String url) {}
			public void onDownloadFinished(String url, DownloadResult result) { got[0] = result; }
		}));
		Host.idleUntil(() -> got[0] != null);
		assertTrue(got[0].success);
		String json = ((JsonDownloadTask.JsonDownloadResult) got[0]).json.toString();

		// The downloaded JSON is gzipped by hand and wrapped in an entity marked gzip.
		// decodeEntityAsString must turn it back into the same text.
		ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(gzipped)) {
			out.write(json.getBytes("UTF-8"));
		}
		ByteArrayEntity entity = new ByteArrayEntity(gzipped.toByteArray(), ContentType.APPLICATION_JSON);
		entity.setContentEncoding("gzip");
		assertEquals(json, WebServiceClient.decodeEntityAsString(entity));

		Ranks ranks = Ranks.RankFactory.generateRanks(json);
		RankItem first = ranks.getRanks().get(0);
		// covert2json output is parsed again, and the first item's market rate, market URL, icon
		// URL and description must survive the round trip.
		RankItem saved = Ranks.RankFactory.generateRanks(ranks.covert2json().toString()).getRanks().get(0);
		assertEquals(first.getMarketRate(), saved.getMarketRate(), 0);
		assertEquals(first.getMarketUrl(), saved.getMarketUrl());
		assertEquals(first.getIconUrl(), saved.getIconUrl());
		assertEquals(first.getDescription(), saved.getDescription());
	}

	/**
	 * Returns the current vote count for packageName from a fresh server read, or -1 if the list
	 * lacks that package.
	 */
	private static int votesOnServer(String packageName) throws Exception {
		JSONArray apps = get(RANK).getJSONArray("ranks_data");
		for (int i = 0; i < apps.length(); i++) {
			if (apps.getJSONObject(i).getString("package_name").equals(packageName)) {
				return apps.getJSONObject(i).getInt("votes");
			}
		}
		return -1;
	}

	/**
	 * Reads the whole response from url as UTF-8 and parses it as one JSON object. The stream is
	 * closed even if parsing throws.
	 */
	private static JSONObject get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		} finally {
			in.close();
		}
	}
}
