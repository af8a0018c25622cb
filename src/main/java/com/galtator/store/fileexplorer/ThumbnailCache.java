/*
 * Loads icons and labels for file items on a five-thread pool and caches them per file path under
 * soft references. loadItem checks the cache and otherwise calls loadMetadata, which fills the
 * item directly for videos (category 3) and APKs (category 6) and returns null for every other
 * category, so those are never cached. The callback runs on the worker thread after every attempt,
 * whether or not anything was loaded.
 */
package com.galtator.store.fileexplorer;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.dalrarel.lib.util.BitmapUtil;
import com.galtator.store.App;
import com.galtator.store.helper.PackageUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThumbnailCache {

    /**
     * Keyed by FileItem.path; entries the garbage collector has reclaimed read as misses and are
     * rebuilt.
     */
    public Map<String, SoftReference<ThumbnailEntry>> thumbCache = new ConcurrentHashMap<>();

    public static ThumbnailCache instance;
    private ExecutorService executor = Executors.newFixedThreadPool(5);

    class ThumbnailEntry {
        String label;
        Drawable icon;
    }

    public interface LoadCallback {
        void onLoaded();
    }

    private ThumbnailEntry loadMetadata(final FileItem item) {
        ThumbnailEntry entry = new ThumbnailEntry();
        switch (item.category) {
            case 3:
                // 视频：生成缩略图
                Bitmap tmp = ThumbnailUtils.createVideoThumbnail(item.path, MediaStore.Video.Thumbnails.MINI_KIND);
                // The thumbnail is scaled to 60 by 60 before the source bitmap is recycled.
                item.icon = BitmapUtil.zoomDrawable(BitmapUtil.convertBitmap2Drawable(tmp), 60, 60);
                if (tmp != null) {
                    tmp.recycle();
                }
                entry.icon = item.icon;
                return entry;

            case 6:
                // 安装包：读取图标、名称与版本
                PackageUtils.ApkInfo info = PackageUtils.getApkInfo(App.getInstance().getApplicationContext(), Uri.parse(item.path));
                item.icon = info.icon;
                // E.g. label "Foo" and versionName "1.2" give "Foo - 1.2（已安装）" when
                // isVersionAtLeast returns true for that package name and version code, and the
                // 未安装 suffix otherwise.
                item.label = info.label + " - " + info.versionName + (PackageUtils.isVersionAtLeast(info.packageName, info.versionCode) ? "（已安装）" : "（未安装）");
                entry.icon = item.icon;
                entry.label = item.label;
                return entry;

            default:
                return null;
        }
    }

    public static ThumbnailCache getInstance() {
        if (instance == null) {
            instance = new ThumbnailCache();
        }
        return instance;
    }

    public void loadItem(final FileItem item, final int position, final LoadCallback callback) {
        final String path = item.path;
        executor.submit(new Runnable() {
            @Override
            public void run() {
                ThumbnailEntry entry = null;
                // A cache hit copies both fields into the item, so a video entry, which has no
                // label, sets the item's label to null.
                SoftReference<ThumbnailEntry> ref = thumbCache.get(path);
                if (ref != null) {
                    entry = ref.get();
                    if (entry != null) {
                        item.icon = entry.icon;
                        item.label = entry.label;
                    }
                }

                // Loads only on a miss, which includes a cleared soft reference.
                if (entry == null && (entry = loadMetadata(item)) != null) {
                    thumbCache.put(path, new SoftReference<>(entry));
                }

                callback.onLoaded();
            }
        });
    }
}
