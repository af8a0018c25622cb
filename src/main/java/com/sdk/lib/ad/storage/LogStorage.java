/*
 * Persists pending log URLs as one serialized UrlList in the file logs_opt under the app files
 * directory. load reads the file and then deletes it, so the stored list is lost unless the caller
 * saves it again. loadBatch builds on this: it takes a batch off the front and writes the rest
 * back. load, loadBatch and save are synchronized on the class, and each calls ensureFile before
 * touching cacheFile.
 */
package com.sdk.lib.ad.storage;

import android.content.Context;

import com.sdk.lib.ad.model.UrlList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class LogStorage {
	private static File cacheFile;
	
	private static int batchSize(int type) {
		// Type 0 gives a batch of 100 and any other type gives 0.
		return type == 0? 100: 0;
	}
	
	public static synchronized UrlList load(Context c) {
		ensureFile(c);
		UrlList list = null;
		try {
			if(cacheFile.exists()) {
				FileInputStream fin = new FileInputStream(cacheFile);
				try {
					ObjectInputStream in = new ObjectInputStream(fin);
					list = (UrlList) in.readObject();
					in.close();
				} finally {
					fin.close();
				}
				// Deleted after reading, so the list now lives only in memory until save writes it
				// back.
				cacheFile.delete(); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	//返回批量大小指定条数，并且保存剩下的cache到文件
	public synchronized static UrlList loadBatch(Context c, int type) {
		try {
			int batchSize = batchSize(type);
			
			UrlList list = load(c);
			if(list != null) {
				List<String> urls = list.getUrls();
				if(urls != null && urls.size() != 0) {//如果已经没有数据，返回空
					// With type 0 and 250 URLs, the last 150 are saved and the first 100 returned.
					// With 40 URLs the branch is skipped and all 40 are returned with nothing
					// saved. With batch size 0 every URL is saved and an empty list is returned.
					if(urls.size() >= batchSize) {
						// copies, since subList views cannot be serialized
						list.setUrls(new ArrayList<String>(urls.subList(batchSize, urls.size())));
						if(!save(c, list)) {
							// If the remainder could not be written, the whole list goes back to
							// the caller, because the file was already deleted by load.
							list.setUrls(urls);
							return list;
						}
						list.setUrls(new ArrayList<String>(urls.subList(0, batchSize)));
					}
					return list;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return null;
	}
	
	public static void merge(Context c, UrlList target, UrlList list) {
		ensureFile(c);
		if(list != null) {
			target.addUrls(list.getUrls());
		}
	}
	
	public synchronized static boolean save(Context c, UrlList list) {
		if(list == null) {
			return false;
		}
		
		ensureFile(c);
		
		try {
			FileOutputStream fout = new FileOutputStream(cacheFile);
			try {
				ObjectOutputStream out = new ObjectOutputStream(fout);
				out.writeObject(list);
				out.flush();
				out.close();
			} finally {
				fout.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	private static void ensureFile(Context c) {
		if(cacheFile == null) {
			String dir = c.getFilesDir().getAbsolutePath() + File.separator;
			cacheFile = new File(dir + "logs_opt");
		}
	}
}
