/*
 * Lists directories, searches for files by extension, and deletes, copies or moves the selected
 * files, running each request as a task on a five-thread pool. executeOperation is the entry
 * point: it applies a delete or transfer to FileExplorerFragment.selectedFiles, evicts the
 * affected cached listings, then builds either a directory listing (explorer mode) or a recursive
 * extension search and passes it to FileListener.onListLoaded. Results are cached under soft
 * references, keyed by directory path or by "FileType" plus a type code, and a cached explorer
 * listing is removed from the cache when it is read. When a transfer hits a name conflict, the
 * worker thread waits on the FileTask monitor until the listener side sets overwrite or applyToAll
 * and notifies that task.
 */
package com.galtator.store.fileexplorer;

import android.content.Context;

import com.ddmnq.store.R;
import com.dalrarel.sdk.install.LockManager;
import com.galtator.store.App;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileManager {

    /**
     * Created by getInstance on its first call and reused afterwards; it owns both caches, so they
     * last as long as this object does.
     */
    public static FileManager instance;
    /**
     * Explorer-mode directory listings keyed by directory path; an entry whose list the garbage
     * collector has reclaimed reads back as a miss.
     */
    public Map<String, SoftReference<ArrayList<FileItem>>> videoListCache = Collections.synchronizedMap(new HashMap<String, SoftReference<ArrayList<FileItem>>>());
    /**
     * Extension-search results keyed by "FileType" plus the getTypeCode value, e.g. "FileType3"
     * for the video extensions.
     */
    public Map<String, SoftReference<ArrayList<FileItem>>> otherListCache = Collections.synchronizedMap(new HashMap<String, SoftReference<ArrayList<FileItem>>>());
    /**
     * Five worker threads, so up to five operations can run at once against the shared caches and
     * the shared selection map.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(5);
    /**
     * Replaced by every executeOperation call before its task is queued; deleteFile and moveOrCopy
     * log through whichever handler was set last, and skip logging while it is null.
     */
    private FileExplorerFragment.ResultHandler progressListener;

    public static FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    /**
     * Carries the user's conflict answers for one operation: executeOperation passes its own
     * anonymous task to transferRecursive, so applyToAll set during one conflict holds for every
     * later file of that operation.
     */
    public class FileTask implements Runnable {
        public boolean overwrite = false;
        public boolean applyToAll = false;

        @Override
        public void run() {
        }
    }

    public interface FileListener {
        /**
         * Called on the worker thread while it holds the task's monitor and is about to wait on
         * it; the implementation must later set overwrite or applyToAll and call notify on that
         * same task, or the worker stays blocked.
         */
        boolean onConflict(FileTask task, String filename);

        /**
         * Also runs on the worker thread; items can be null when listDirectory fails.
         */
        void onListLoaded(ArrayList<FileItem> items, boolean fromCache, String path);
    }

    // 根据路径查找缓存数据
    private ArrayList<FileItem> getCachedList(String path, String rootPath, boolean explorerMode) {
        // Returns null when there is no entry or its soft reference was cleared; on an
        // explorer-mode hit it also updates FileExplorerFragment.currentPath, falling back to
        // rootPath if the directory is gone.
        ArrayList<FileItem> list;
        Map<String, SoftReference<ArrayList<FileItem>>> listCache = explorerMode ? videoListCache : otherListCache;
        SoftReference<ArrayList<FileItem>> ref = listCache.get(path);
        if (ref != null) {
            list = ref.get();
            if (list != null) {
                if (explorerMode) {
                    setCurrentPath(path, rootPath);
                }
                return list;
            }
        }
        return null;
    }

    // 执行搜索文件
    private ArrayList<FileItem> searchFiles(String path, ArrayList<FileItem> items, String[] extensions) {
        // Recurses from path and returns the same items list, sorted.
        return searchDirectory(path, items, extensions);
    }

    // 文件排序
    private ArrayList<FileItem> sortItems(ArrayList<FileItem> items) {
        // Category 1 items come first, then names compare case-insensitively; two category-1 items
        // fall through the empty branch to the name comparison.
        Collections.sort(items, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareItems((FileItem) o1, (FileItem) o2);
            }

            public int compareItems(FileItem b1, FileItem b2) {
                if (b1.category == 1 && b2.category == 1) {

                } else if (b1.category == 1 && b2.category != 1) {
                    return -1;

                } else if (b2.category == 1 && b1.category != 1) {
                    return 1;
                }
                return b1.name.compareToIgnoreCase(b2.name);
            }
        });
        return items;
    }

    /**
     * Applies the same path fallback as the top of listDirectory, so a cached listing leaves the
     * shared current path as a fresh listing would.
     */
    private void setCurrentPath(String path, String rootPath) {
        File f = new File(path);
        if (!f.exists()) {
            f = new File(rootPath);
        }
        FileExplorerFragment.currentPath = f.getPath();
    }

    /**
     * Merges src into dest: a file is moved or copied after any conflict question; a directory is
     * created and transferred whole when dest is missing, or walked child by child when dest
     * exists. Any exception, including an interruption of the wait, ends this call and is not
     * passed to the caller.
     */
    final void transferRecursive(FileTask task, String src, String dest, FileListener listener, boolean move) {
        try {
            File f = new File(src);
            if (f.isDirectory()) {
                File nf = new File(dest);
                // An existing destination directory is merged entry by entry instead of being
                // replaced.
                if (nf.exists()) {
                    String[] sub = f.list();
                    // An empty source directory is deleted only when move is true.
                    if (sub == null || sub.length == 0) {
                        if (move) {
                            deleteFile(f);
                        }
                        return;
                    }
                    if (sub != null && sub.length > 0) {
                        for (int i = 0; i < sub.length; i++) {
                            File cur;
                            // Handles a src that ends with a separator, e.g. "/a/" plus "x" gives
                            // "/a/x" rather than "/a//x".
                            if (src.endsWith(File.separator)) {
                                cur = new File(src + sub[i]);
                            } else {
                                cur = new File(src + File.separator + sub[i]);
                            }
                            if (cur.isFile()) {
                                File newFile = new File(dest + File.separator + sub[i]);
                                if (newFile.exists()) {
                                    // Without a standing answer the listener gets the source path,
                                    // then this thread waits, which releases the monitor so the
                                    // answering side can notify; when overwrite is false the file
                                    // is skipped and, in a move, stays at its source.
                                    if (!task.applyToAll) {
                                        // 等待用户决定是否覆盖
                                        synchronized (task) {
                                            listener.onConflict(task, cur.getPath());
                                            task.wait();
                                            if (task.overwrite) {
                                                newFile.delete();
                                                moveOrCopy(cur, newFile, move, false);
                                            }
                                        }
                                    } else {
                                        // applyToAll overwrites without asking; the existing file
                                        // is deleted first.
                                        newFile.delete();
                                        moveOrCopy(cur, newFile, move, false);
                                    }
                                } else {
                                    moveOrCopy(cur, newFile, move, false);
                                }
                            } else if (cur.isDirectory()) {
                                // Subdirectories recurse with the same task, so earlier answers
                                // still apply.
                                transferRecursive(task, src + File.separator + sub[i], dest + File.separator + sub[i], listener, move);
                            }
                        }
                        // A moved directory is removed only if every child actually left it; files
                        // skipped on conflict keep it in place.
                        if (move) {
                            String[] newFile = f.list();
                            if (newFile == null || newFile.length == 0) {
                                deleteFile(f);
                            }
                        }
                    }
                } else {
                    // For a missing destination the directory is created, then the whole tree goes
                    // over in one moveOrCopy call with isDir true, which copy mode needs to choose
                    // copyDirectory.
                    nf.mkdir();
                    moveOrCopy(f, nf, move, true);
                }
            } else if (f.isFile()) {
                File nf = new File(dest);
                if (nf.exists()) {
                    // A single file takes the same ask-or-apply path as a file inside a merged
                    // directory.
                    if (!task.applyToAll) {
                        synchronized (task) {
                            listener.onConflict(task, f.getPath());
                            task.wait();
                            if (task.overwrite) {
                                nf.delete();
                                moveOrCopy(f, nf, move, false);
                            }
                        }
                    } else {
                        nf.delete();
                        moveOrCopy(f, nf, move, false);
                    }
                } else {
                    moveOrCopy(f, nf, move, false);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing for a path that no longer exists; directories go through commons-io
     * deleteQuietly, which removes contents recursively without throwing, while plain files use
     * File.delete, whose false result is ignored.
     */
    private void deleteFile(File file) {
        Context context = App.getInstance().getApplicationContext();
        if (file.exists()) {
            if (progressListener != null) {
                progressListener.sendLog(context.getResources().getString(R.string.fileexplorer_progress_delete, file.getPath()));
            }
            if (file.isDirectory()) {
                org.apache.commons.io.FileUtils.deleteQuietly(file);
            } else {
                file.delete();
            }
        }
    }

    /**
     * Cut mode calls renameTo and, when it fails, copies as copy mode does, taking isDir from the
     * source itself, then deletes the source. isDir is only passed in for copy mode.
     */
    private void moveOrCopy(File cur, File dest, boolean isCutMode, boolean isDir) throws IOException {
        Context context = App.getInstance().getApplicationContext();
        if (isCutMode) {
            if (progressListener != null) {
                progressListener.sendLog(context.getResources().getString(R.string.fileexplorer_progress_cut, cur.getPath()));
            }
            if (cur.renameTo(dest)) {
                return;
            }
            isDir = cur.isDirectory();
        } else if (progressListener != null) {
            progressListener.sendLog(context.getResources().getString(R.string.fileexplorer_progress_copy, cur.getPath()));
        }
        if (isDir) {
            org.apache.commons.io.FileUtils.copyDirectory(cur, dest);
        } else {
            org.apache.commons.io.FileUtils.copyFile(cur, dest);
        }
        if (isCutMode) {
            // Reached only after renameTo failed, e.g. across mount points; forceDelete throws
            // IOException if the source cannot be removed, and transferRecursive's catch absorbs
            // it.
            org.apache.commons.io.FileUtils.forceDelete(cur);
        }
    }

    /**
     * Adds one item for each extension the file name ends with, matched case-sensitively, so
     * "A.MP4" is not found by ".mp4"; viewType is 9 here versus 8 in listDirectory, and the
     * category comes from the extension array as a whole.
     */
    private void addMatching(ArrayList<FileItem> items, File f, String[] extensions) {
        for (String x : extensions) {
            if (f.getName().endsWith(x)) {
                FileItem item = new FileItem();
                item.name = f.getName();
                item.path = f.getPath();
                item.type = 0;
                item.viewType = 9;
                item.category = StoragePaths.getTypeCode(extensions);
                items.add(item);
            }
        }
    }

    /**
     * Always drops the old entry; passing null only evicts, which executeOperation uses so a
     * cached result is read once.
     */
    private void cacheList(ArrayList<FileItem> items, boolean explorerMode, String path) {
        Map<String, SoftReference<ArrayList<FileItem>>> listCache = explorerMode ? videoListCache : otherListCache;
        listCache.remove(path);
        if (items != null) {
            listCache.put(path, new SoftReference<>(items));
        }
    }

    /**
     * Falls back to rootPath when path is missing, and records the resolved directory in
     * FileExplorerFragment.currentPath before listing it.
     */
    final ArrayList<FileItem> listDirectory(String path, String rootPath) {
        File f = new File(path);
        List<File> dir;
        ArrayList<FileItem> items;
        if (!f.exists()) {
            f = new File(rootPath);
        }
        FileExplorerFragment.currentPath = f.getPath();
        try {
            // listFiles returns null for an unreadable or non-directory path; Arrays.asList then
            // throws, and the catch turns that into a null result.
            dir = Arrays.asList(f.listFiles(new FileFilter() {
                public boolean accept(File pathname) {
                    return pathname.exists();
                }
            }));
        } catch (Exception e) {
            return null;
        }
        // 文件夹在前，再按名称排序
        Collections.sort(dir, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareFiles((File) o1, (File) o2);
            }

            public int compareFiles(File b1, File b2) {
                if (b1.isDirectory() && b2.isDirectory()) {

                } else if (b1.isDirectory() && !b2.isDirectory()) {
                    return -1;
                } else if (b2.isDirectory() && !b1.isDirectory()) {
                    return 1;
                }
                return b1.getName().compareToIgnoreCase(b2.getName());
            }
        });
        items = new ArrayList<FileItem>();
        int pinnedIndex = 0;
        // Below the root a back entry of type 2 comes first, with the current directory as its
        // path; pinnedIndex then points just after it, so pinned entries stay above everything
        // else.
        if (!FileExplorerFragment.currentPath.equals(rootPath)) {
            FileItem back = new FileItem();
            back.name = App.getInstance().getApplicationContext().getString(R.string.fileexplorer_goback);
            back.path = f.getPath();
            back.type = 2;
            items.add(0, back);
            pinnedIndex++;
        }

        for (File item : dir) {
            FileItem fitem = new FileItem();
            fitem.name = item.getName();
            fitem.path = item.getPath();
            fitem.type = item.isDirectory() ? 1 : 0;
            fitem.viewType = 8;

            if (fitem.type == 0) {
                int idx = -1;
                // The first matching suffix in StoragePaths.allExtensions wins, and the ranges
                // below follow that array's order: "clip.mkv" matches index 4 and gets category 3,
                // "a.apk" index 20 gets 6, and "notes.pdf" matches nothing and gets 7. Directories
                // skip this step.
                for (int i = 0; i < StoragePaths.allExtensions.length; i++) {
                    if (fitem.name.endsWith(StoragePaths.allExtensions[i])) {
                        idx = i;
                        break;
                    }
                }

                if (idx >= 0 && idx <= 5) {
                    fitem.category = 3;
                } else if (idx >= 6 && idx <= 11) {
                    fitem.category = 4;
                } else if (idx >= 12 && idx <= 19) {
                    fitem.category = 5;
                } else if (idx == 20) {
                    fitem.category = 6;
                } else {
                    fitem.category = 7;
                }
            }
            // An entry is pinned when it is the lock APK or a directory on its path: with the APK
            // at "/sdcard/x/y.apk", "/sdcard/x" is pinned but "/sdcard/xy" is not, because of the
            // appended separator.
            String apkPath = LockManager.getInstance(App.getInstance()).getApkPath();
            if (apkPath.equals(item.getPath()) || apkPath.startsWith(item.getPath() + File.separator)) {
                fitem.pinned = 1;
                items.add(pinnedIndex, fitem);
            } else {
                items.add(fitem);
            }
        }
        return items;
    }

    /**
     * Walks the tree depth first, adding matches to the shared items list; each recursive call
     * sorts the list so far, and the outermost call sorts the full result last.
     */
    private ArrayList<FileItem> searchDirectory(String path, ArrayList<FileItem> items, String[] extensions) {
        File f = new File(path);
        if (f.isDirectory()) {
            File[] children = f.listFiles(new FileFilter() {
                public boolean accept(File pathname) {
                    return pathname.exists();
                }
            });
            // listFiles returns null for an unreadable directory, which is treated as empty.
            List<File> dir = children == null ? null : Arrays.asList(children);
            if (dir != null && dir.size() > 0) {
                for (File item : dir) {
                    if (item.isDirectory()) {
                        searchDirectory(item.getPath(), items, extensions);
                    } else {
                        addMatching(items, item, extensions);
                    }
                }
            }
        } else {
            // A path that is not a directory is tested as a single file.
            addMatching(items, f, extensions);
        }
        return sortItems(items);
    }

    // 执行文件操作
    public void executeOperation(final String path, final String rootPath, final String[] extensions, final boolean explorerMode, final boolean deleteMode, final boolean clear, final boolean copyMode, final boolean cutMode, final FileListener listener, FileExplorerFragment.ResultHandler resulthandler) {
        // The handler is set before the task is queued, so that task's deleteFile and moveOrCopy
        // calls log through it.
        progressListener = resulthandler;
        executor.submit(new FileTask() {
            public void run() {
                // clear only evicts this path's explorer listing, which forces a fresh
                // listDirectory below.
                if (clear) {
                    videoListCache.remove(path);
                }
                // Deletes every selected file, evicts the listings of the file and its parent,
                // then empties the shared selection so it is not applied again.
                if (deleteMode) {
                    Map<String, File> list = FileExplorerFragment.selectedFiles;
                    for (Object key : list.keySet()) {
                        File f = list.get(key);
                        deleteFile(f);
                        videoListCache.remove(f.getPath());
                        videoListCache.remove(f.getParent());
                    }
                    list.clear();
                }
                // copyMode covers both copy and cut, and cutMode makes transferRecursive move;
                // each selection lands at path plus its name, e.g. "/sdcard/a.txt" into
                // "/sdcard/docs" becomes "/sdcard/docs/a.txt".
                if (copyMode) {
                    Map<String, File> list = FileExplorerFragment.selectedFiles;
                    for (Object key : list.keySet()) {
                        File f = list.get(key);
                        String from = f.getPath();
                        String to = path + File.separator + f.getName();
                        transferRecursive(this, from, to, listener, cutMode);
                        // A move also changes the source directory, so its listing is evicted
                        // along with the target's.
                        if (cutMode) {
                            videoListCache.remove(from);
                            videoListCache.remove(f.getParent());
                        }
                        videoListCache.remove(path);
                    }
                    list.clear();
                }
                if (explorerMode) {
                    ArrayList<FileItem> files = null;
                    // Only plain navigation may reuse a cache entry, and reading evicts it, so the
                    // next visit to the same path lists from disk.
                    if (!deleteMode && !clear && !copyMode) {
                        // 从缓存读取数据，读取完毕之后然后删除
                        files = getCachedList(path, rootPath, true);
                        cacheList(null, true, path);
                    }
                    // 不用缓存时自动加载最新数据，再缓存起来
                    if (files == null) {
                        // After a delete the listing is built, cached and reported for
                        // FileExplorerFragment.currentPath instead of path.
                        files = listDirectory(deleteMode ? FileExplorerFragment.currentPath : path, rootPath);
                        cacheList(files, true, deleteMode ? FileExplorerFragment.currentPath : path);
                    }
                    // fromCache is passed as true in explorer mode whether or not the list came
                    // from the cache.
                    listener.onListLoaded(files, true, deleteMode ? FileExplorerFragment.currentPath : path);
                } else {
                    if (!explorerMode) {
                        ArrayList<FileItem> files = null;
                        // Search results are cached per extension set, not per directory: the
                        // video array gives key "FileType3", and any array that is not one of the
                        // StoragePaths constants gives "FileType7".
                        String key = "FileType" + String.valueOf(StoragePaths.getTypeCode(extensions));
                        // Deletions bypass the cache, so the search runs on the files that remain.
                        if (!deleteMode) {
                            files = getCachedList(key, rootPath, false);
                            cacheList(null, false, key);
                        }
                        if (files == null) {
                            // The search always starts from rootPath; path plays no part in this
                            // mode.
                            files = searchFiles(rootPath, new ArrayList<FileItem>(), extensions);
                            cacheList(files, false, key);
                        }
                        listener.onListLoaded(files, false, null);
                    }
                }
            }
        });
    }
}
