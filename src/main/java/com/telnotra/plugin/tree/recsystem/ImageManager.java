/*
 * Keeps downloaded images in a cache folder on external storage, with each file named by
 * DownloadManager.url2fileName(url, true), so each URL maps to one file path. isImageFileExist and
 * getDrawableFromFile look up that path, and reading a file through getDrawableFromFile resets its
 * modified time to now. trimImageFolder starts a background task that deletes files whose modified
 * time is at least a week old. It spares the icon and image files of the current and future
 * TopSaver, which it reads from PrefSettings. The modified time therefore serves as the last-used
 * mark that the trim checks.
 */
package com.telnotra.plugin.tree.recsystem;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.telnotra.plugin.download.DownloadManager;
import com.telnotra.plugin.log.PluginLogTrace;
import com.telnotra.plugin.tree.recsystem.model.TopSaver;
import com.telnotra.plugin.utils.FileUtil;

import java.io.File;
import java.io.FileFilter;

/**
 * 图片缓存管理类
 *
 */
public class ImageManager {

	/**
	 * Evaluated once, when the class loads, from the external storage root at that moment.
	 */
	public static final String FILE_ROOT_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.recsys";
	
	public static final String FILE_IMAGE_CACHE_FOLDER = FILE_ROOT_FOLDER + "/.img";


	/**
	 * Check weather an image has downloaded.
	 * 
	 * @param url
	 *            Download url
	 * @return True if ok, otherwise false.
	 */
	public static boolean isImageFileExist(String url) {
		boolean result = false;
		if (!TextUtils.isEmpty(FILE_IMAGE_CACHE_FOLDER)
				&& !TextUtils.isEmpty(url)) {

			// Creates the folder if it is missing, even though the caller only asked whether a
			// file exists.
			FileUtil.ensureDir(FILE_IMAGE_CACHE_FOLDER);

			File file = new File(FILE_IMAGE_CACHE_FOLDER,
					DownloadManager.url2fileName(url, true));
			// An empty or null URL skips the disk and returns false.
			result = file.exists();
		}

		return result;
	}
	
	
	/**
	 * 将下载的图片文件转换为Drawable对象返回
	 * @param context
	 * @param url
	 * @return Drawable对象
	 */
	public static Drawable getDrawableFromFile(Context context, String url) {
		Drawable drawable = null;
		
		if (!TextUtils.isEmpty(url)) {
			File file = new File(FILE_IMAGE_CACHE_FOLDER,
					DownloadManager.url2fileName(url, true));
			// Returns null when the URL is empty or the file is absent, so callers must handle
			// null.
			if (file.exists()) {
				// 设置文件的最后修改日期为当前系统时间，以免被清理程序删除
				file.setLastModified(System.currentTimeMillis());

				BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(),
						file.getAbsolutePath());
				drawable = bitmapDrawable.getCurrent();
			}
		}
		
		return drawable;
	}

	/**
	 * 清理图片文件夹下的过期文件
	 * 
	 */
	public static void trimImageFolder(Context context) {
		// AsyncTask.execute runs doInBackground on a worker thread and returns at once, so nothing
		// here waits for the deletions.
		TrimImageFolderTask task = new TrimImageFolderTask(context);
		task.execute();
	}

	/**
	 * 异步清理图片缓存文件夹
	 * 
	 */
	static class TrimImageFolderTask extends AsyncTask<Void, Void, Void> {
		private Context context;
		public TrimImageFolderTask(Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// getCurrentTopSaver may also erase a stored value that fails to parse.
			TopSaver currentTopSaver = PrefSettings.getCurrentTopSaver(context);
			// The four names are final so the anonymous FileFilter can read them. A missing
			// TopSaver yields "", which no listed file name equals, so nothing is spared on its
			// behalf.
			final String iconFileName; 
			if (currentTopSaver != null) {
				iconFileName = DownloadManager.url2fileName(currentTopSaver.getIconUrl(), true);
			} else {
				iconFileName = "";
			}
			
			final String imageFileName; 
			if (currentTopSaver != null) {
				imageFileName = DownloadManager.url2fileName(currentTopSaver.getImageUrl(), true);
			} else {
				imageFileName = "";
			}
			
			final TopSaver futureTopSaver = PrefSettings.getFutureTopSaver(context);
			final String futureIcon;
			if (futureTopSaver != null) {
				futureIcon = DownloadManager.url2fileName(futureTopSaver.getIconUrl(), true);
			} else {
				futureIcon = "";
			}
			
			final String futureImageFileName;
			if (futureTopSaver != null) {
				futureImageFileName = DownloadManager.url2fileName(futureTopSaver.getImageUrl(), true);
			} else {
				futureImageFileName = "";
			}
			
			File file = new File(FILE_IMAGE_CACHE_FOLDER);
			// 检查imageCache文件夹是否存在
			if (file.exists()) {
				File[] files = file.listFiles(new FileFilter() {

					@Override
					public boolean accept(File pathname) {

						if (pathname != null) {

							// Common Logic
							long current = System.currentTimeMillis();
							long time = pathname.lastModified();
							long gap = current - time;
							// 604,800,000 ms. Example: a file last touched 8 days ago has a gap of
							// 691,200,000 and passes the age test, while one touched 6 days ago
							// has 518,400,000 and is kept. A modified time in the future gives a
							// negative gap and is also kept.
							long week = 7 * 24 * 3600 * 1000L; // 一周时间
							boolean olderThanAWeek = (gap >= week);

							return !iconFileName.equals(pathname.getName())
									&& !imageFileName.equals(pathname
											.getName())
									&& !futureIcon.equals(pathname
											.getName())
									&& !futureImageFileName.equals(pathname
											.getName())
									&& olderThanAWeek;
						} else {
							return false;
						}

					}
				});

				// 检测imageCache文件夹下的所有文件，删除超过7天没有使用的文件
				if (files != null && files.length > 0) {
					for (int i = 0; i < files.length; i++) {

						File tmp = files[i];
						PluginLogTrace.d("DOWNLOAD", "删除图片: " + tmp.getAbsolutePath());
						tmp.delete();
					}
					
					PluginLogTrace.d("DOWNLOAD", "删除/.recsys/.img/文件夹下超过7天没有使用的文件：" + files.length + "张");
					
				} else {
					PluginLogTrace.d("DOWNLOAD", "/.recsys/.img/没有发现需要删除的文件");
				}
			}

			return null;
		}
	}
	
}
