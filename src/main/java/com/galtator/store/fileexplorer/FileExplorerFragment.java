/*
 * Shows a file browser over one storage root, with two modes: plain directory browsing, or (when
 * fromSource is 9) a flat list of files matching one extension set. Every load, refresh, delete,
 * copy or move goes through startOperation to the shared FileManager, which reports back through
 * FileListenerImpl; ResultHandler carries those callbacks to the thread that created it, where the
 * adapter, path bar, toolbar and progress views are updated. The flags editMode, copyMode, cutMode
 * and defaultDirMode, together with the static selectedFiles map and defaultDirPath, decide which
 * toolbar panel is shown, which rows show checkboxes and how taps and the back key act.
 * onActivityCreated must finish binding views before any of this runs; when storage is not
 * accessible those views are never bound, and the entry points check storageReady first.
 */
package com.galtator.store.fileexplorer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.fileexplorer.FileManager.FileListener;
import com.galtator.store.fileexplorer.FileManager.FileTask;
import com.galtator.store.fileexplorer.ThumbnailCache.LoadCallback;
import com.galtator.store.fragment.BaseListFragment;
import com.galtator.store.helper.GlideImageLoader;
import com.galtator.store.support.SnackbarHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileExplorerFragment extends BaseListFragment implements DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener, View.OnClickListener
{
  /**
   * What ResultHandler switches on; the progress-log message is sent and handled with the literal
   * 6 rather than a named constant.
   */
  private static final int MSG_UPDATE_FILESIZE = 4;
  private static final int MSG_OPEN_COMPLETED = 1;
  private static final int MSG_READ_LIST = 2;
  private static final int MSG_FILE_CONFLICT = 5;

  /**
   * Replaced in onActivityCreated by the storage path for pathType. Back navigation stops here,
   * and the path bar labels it "sdcard".
   */
  private String rootPath = "/";

  /**
   * Static, so it is shared by every instance of this fragment. It is the directory that paste,
   * mkdir, rename and parent navigation work relative to.
   */
  public static String currentPath = "";
  /**存放选中的文件*/
  public static Map<String, File> selectedFiles = new HashMap<String, File>();

  private HorizontalScrollView pathScrollView;
  private LinearLayout pathLayout;
  private LinearLayout pathContainer;
  private ListView listView;
  /**
   * Created in onActivityCreated, so it stays null when storage is not accessible.
   */
  private FileAdapter adapter2;
  private FileListener fileListener;
  public android.support.v7.app.ActionBar actionBar;
  /**编辑模式*/
  public boolean editMode = false;
  /**是否复制*/
  public boolean copyMode = false;
  /**是否剪切*/
  public boolean cutMode = false;

  public View editPanel;
  public View pastePanel;
  public View frontPanel;
  
  public View dirPanel;
  public View saveDirButton;
  
  public View mkdirButton;
  public View renameButton;

  private ProgressBar progressBar;
  private EditText mkdirInput;
  private EditText renameInput;
  private Dialog mkdirDialog;
  private Dialog deleteDialog;
  private Dialog progressDialog;
  private Dialog deleteDialogApp;
  private Dialog renameDialog;

  /**
   * Decided once in onCreateView; it guards every path that touches views bound in
   * onActivityCreated.
   */
  public boolean storageReady;
 
  private FileManager fileManager;
  private ResultHandler resultHandler;
  private ThumbnailCache iconLoader;
  private LoadCallback iconListener;
  /**
   * Remembers the extension set of the last filtered scan, so a delete confirmed from the scan
   * view can run the same scan again.
   */
  private String[] filterTypes;

  private int fileType;
  /**
   * Picks which storage StoragePaths checks and whose path becomes rootPath; it stays 0 when no
   * arguments were given.
   */
  private int pathType;
  public int fromSource;
  public boolean defaultDirMode = false;
  
  /**
   * Empty means no directory has been picked in default-directory mode; otherwise holds the single
   * picked path.
   */
  private String defaultDirPath = "";

  /**
   * Builds the arguments that onCreateView reads back under the keys "from", "type" and "path".
   */
  public static Bundle createArgs(int from, int fileType, int pathType)
  {
    Bundle args = new Bundle();
    args.putInt("from", from);
    args.putInt("type", fileType);
    args.putInt("path", pathType);
    return args;
  }
  
  /**
   * Receives FileManager results and forwards them to ResultHandler instead of touching views
   * directly.
   */
  class FileListenerImpl implements FileListener
  {
    @Override
    public void onListLoaded(ArrayList<FileItem> filelist, boolean loadlist, String currentPath)
    {
      // The list is queued before the completion message on the same handler, so the rows are
      // replaced before the progress indicators are hidden.
      resultHandler.sendList(filelist, loadlist, currentPath);
      resultHandler.sendEmptyMessage(MSG_OPEN_COMPLETED);
    }

    @Override
    public boolean onConflict(FileTask lock, String overlayPath)
    {
      // Hands the blocked task to the UI thread, where OverlayDialog shows the choice; this method
      // returns false every time.
      resultHandler.sendOverlay(lock, overlayPath);
      return false;
    }
  }

  class IconListenerImpl implements LoadCallback
  {
    @Override
    public void onLoaded()
    {
      // The thumbnail or label of some row has changed, so the handler redraws the whole list.
      resultHandler.sendEmptyMessage(MSG_UPDATE_FILESIZE);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle args)
  {
    // A Handler built with no Looper argument binds to the current thread's looper; here that is
    // the thread running onCreateView, so results posted from other threads run on it.
    resultHandler = new ResultHandler();
    fileManager = FileManager.getInstance();
    fileListener = new FileListenerImpl();
    iconLoader = ThumbnailCache.getInstance();
    iconListener = new IconListenerImpl();

    // Without arguments only fromSource is set, to -1; fileType and pathType keep 0.
    if (null != getArguments())
    {
      fromSource = getArguments().getInt("from");
      fileType = getArguments().getInt("type");
      pathType = getArguments().getInt("path");
    }
    else
    {
      fromSource = -1;
    }
    storageReady = StoragePaths.isStorageAccessible(pathType);
    // When storage cannot be read, a no-content layout is inflated instead, and onActivityCreated
    // then skips all view binding.
    View rootView = inflater.inflate(storageReady ? R.layout.fileexplorer_fragment_main
        : R.layout.layout_no_content,
        parent,
        false);
    if (!storageReady)
    {
      TextView tv = (TextView) rootView.findViewById(R.id.text_no_content);
      tv.setText(R.string.fileexplorer_extsd_unmount);
      // There is nothing to retry here, so the reload button is hidden and only the unmounted
      // message shows.
      rootView.findViewById(R.id.btn_reload).setVisibility(View.GONE);
      rootView.setVisibility(View.VISIBLE);
    }
    return rootView;
  }

  @Override
  protected List<? extends BaseInfo> fetchData(boolean isLoadMore)
  {
    return null;
  }

  @Override
  protected void showData(List<? extends BaseInfo> data, boolean supportLoadMore)
  {
  }

  @Override
  protected void onHandleMessage(Message msg)
  {
    super.onHandleMessage(msg);
  }

  /**
   * On back, runs registerScrollListener to undo the current mode or go up one level; this method
   * returns false for every key.
   */
  public boolean handleKeyDown(int keyCode, KeyEvent event)
  {
    if (KeyEvent.KEYCODE_BACK == keyCode)
    {
      registerScrollListener();
      return false;
    }
    return false;
  }

  /**
   * Handles a back press in priority order: finish if storage is unavailable, then leave edit
   * mode, then leave default-directory mode, then go up one directory, and finish only at
   * rootPath. Copy mode is not left here, so going back keeps the pending selection.
   */
  public void registerScrollListener()
  {
    if (!storageReady)
    {
      // Checked first because without storage the views, adapter and action bar panels were never
      // bound.
      activity.finish();
      return;
    }

    // Press Cancel First
    if (editMode)
    {
      editMode = false;
      selectedFiles.clear();
      updateToolbar();
      adapter2.notifyDataSetChanged();

    }
    else if (defaultDirMode)
    {
      defaultDirPath = "";
      defaultDirMode = false;
      updateToolbar();
      adapter2.notifyDataSetChanged();
    }
    else
    {
      // Example: rootPath "/storage/emulated/0" and currentPath "/storage/emulated/0/Download"
      // loads "/storage/emulated/0"; once currentPath equals rootPath the activity finishes.
      if (!currentPath.equals(rootPath))
      {
        goToParentDir();
      }
      else
      {
        activity.finish();
      }
    }
  }

  @Override
  protected void refreshData()
  {
  }

  /**
   * Dispatches a toolbar action by its view id; each branch sets the mode flags first, then calls
   * updateToolbar and redraws rows so checkboxes and panels match the new mode.
   */
  public void onActionClicked(int actionId)
  {
    // Only mkdir, default-dir, cancel, cancel-dir and save-dir work with an empty selection;
    // rename, copy, cut, paste and delete show a warning and stop.
    if ((selectedFiles == null
        || selectedFiles.size() == 0)
        && (actionId != R.id.mkdir_btn)
        && (actionId != R.id.default_dir)
        && (actionId != R.id.cancel_btn)
        && (actionId != R.id.cancel_dir)
        && (actionId != R.id.save_dir))
    {
      SnackbarHelper.show(R.string.fileexplorer_select_warning);
      return;
    }

    switch (actionId)
    {
      case R.id.mkdir_btn:
        // The dialog's buttons report to this fragment's onClick, which tells the dialogs apart by
        // comparing against the mkdirDialog field.
        View mkdirView = LayoutInflater.from(activity).inflate(R.layout.fileexplorer_dialog_makefolder, null);
        mkdirInput = (EditText) mkdirView.findViewById(R.id.mkdir_foldername);
        mkdirDialog = new AlertDialog.Builder(activity).setView(mkdirView).setTitle(R.string.fileexplorer_mkfolder_title)
            .setPositiveButton(R.string.btn_ok, this)
            .setNegativeButton(R.string.btn_cancel, this).create();
        mkdirDialog.show();
      break;
      case R.id.rename_file:
        // Takes the first key of the map; the rename button is only shown when exactly one file is
        // selected, so this is that file.
        String path = selectedFiles.keySet().iterator().next();
        String oldFileName = selectedFiles.get(path).getName();
        View renameView = LayoutInflater.from(activity).inflate(R.layout.fileexplorer_dialog_makefolder, null);
        TextView mkTitle = (TextView) renameView.findViewById(R.id.mkdir_title);
        mkTitle.setText(R.string.fileexplorer_rename_editor_title);
        renameInput = (EditText) renameView.findViewById(R.id.mkdir_foldername);
        renameInput.setText(oldFileName);
        renameDialog = new AlertDialog.Builder(activity).setView(renameView).setTitle(R.string.fileexplorer_mkfolder_title)
            .setPositiveButton(R.string.btn_ok, this)
            .setNegativeButton(R.string.btn_cancel, this).create();
        renameDialog.setTitle(R.string.fileexplorer_rename_title);
        // Any dismissal of the rename dialog, confirmed or not, ends edit mode through onDismiss.
        renameDialog.setOnDismissListener(this);
        renameDialog.show();
      break;
      case R.id.copy_file:
        // Copy mode keeps selectedFiles across directory changes, because MSG_READ_LIST clears the
        // selection only when copyMode is false.
        copyMode = true;
        editMode = false;
        updateToolbar();
        adapter2.notifyDataSetChanged();
      break;
      case R.id.paste_btn:
        editMode = false;
        // copyMode is cleared before the call, but cutMode is cleared only after it, because
        // startOperation passes cutMode to FileManager and it must still say whether this paste
        // moves or copies.
        copyMode = false;
        updateToolbar();
        // copy is true, so a non-cancelable copying dialog is shown until MSG_OPEN_COMPLETED
        // dismisses it.
        startOperation(currentPath, null, true, false, false, true);
        cutMode = false;
        adapter2.notifyDataSetChanged();
      break;
      case R.id.cut_file:
        // Cut is copy mode plus cutMode, so the paste panel and copy-mode selection handling are
        // shared; only the title and the move flag differ.
        cutMode = true;
        copyMode = true;
        editMode = false;
        updateToolbar();
        adapter2.notifyDataSetChanged();
      break;
      case R.id.default_dir:
        defaultDirMode = true;
        updateToolbar();
        adapter2.notifyDataSetChanged();
      break;
      case R.id.cancel_dir:
        defaultDirPath = "";
        defaultDirMode = false;
        updateToolbar();
        adapter2.notifyDataSetChanged();
      break;
      case R.id.save_dir:
        // Stores the picked directory with LockManager as the APK path, then reloads the current
        // directory with saveDir set.
        com.dalrarel.sdk.install.LockManager.getInstance(activity).setApkPath(defaultDirPath);
        defaultDirPath = "";
        defaultDirMode = false;
        updateToolbar();
        startOperation(currentPath, null, true, false, true, false);
      break;
      case R.id.cancel_btn:
        editMode = false;
        copyMode = false;
        cutMode = false;
        selectedFiles.clear();
        updateToolbar();
        adapter2.notifyDataSetChanged();
      break;
      case R.id.delete_file:
        // The confirmation dialog differs by source: 8 uses deleteDialog and 9 uses
        // deleteDialogApp, so onClick can tell whether to reload a directory or rerun the filtered
        // scan. Other sources show no dialog.
        switch (fromSource)
        {
          case 8:
            deleteDialog = new AlertDialog.Builder(activity).setTitle(R.string.fileexplorer_delfile_title)
                .setMessage(R.string.fileexplorer_delfile_confirm)
                .setPositiveButton(R.string.btn_ok, this)
                .setNegativeButton(R.string.btn_cancel, this).create();
            deleteDialog.show();

          break;

          case 9:
            deleteDialogApp = new AlertDialog.Builder(activity).setTitle(R.string.fileexplorer_delfile_title)
                .setMessage(R.string.fileexplorer_delfile_confirm)
                .setPositiveButton(R.string.btn_ok, this)
                .setNegativeButton(R.string.btn_cancel, this).create();
            deleteDialogApp.show();
          break;
        }
      break;
    }
  }

  /**
   * Asks the user how to handle a file that already exists at the destination while a FileManager
   * task waits on the FileTask monitor.
   */
  class OverlayDialog extends Dialog implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener
  {
    private Context context;
    private FileTask lock;
    private String overlayPath;

    public OverlayDialog(Context context, FileTask lock, String overlayPath)
    {
      super(context);
      this.context = context;
      this.lock = lock;
      this.overlayPath = overlayPath;
    }

    /**
     * Built as a separate AlertDialog whose buttons call back into this object, so onClick has the
     * lock and path at hand. It is not cancelable, so the user must pick a button and the waiting
     * task always gets an answer.
     */
    public Dialog buildDialog()
    {
      String overlayMsg;
      Resources res = context.getResources();
      overlayMsg = res.getString(R.string.fileexplorer_overlay_message, overlayPath);
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      return builder.setTitle(R.string.fileexplorer_overlay_title).setMessage(overlayMsg)
          .setPositiveButton(R.string.btn_ok, OverlayDialog.this)
          .setNeutralButton(R.string.fileexplorer_overlay_all, OverlayDialog.this)
          .setNegativeButton(R.string.btn_cancel, OverlayDialog.this)
          .setCancelable(false).create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
      switch (which)
      {
        case DialogInterface.BUTTON_POSITIVE:
          synchronized (lock)
          {
            lock.overwrite = true;
            lock.applyToAll = false;
            lock.notify();
          }

          break;

        case DialogInterface.BUTTON_NEUTRAL:
          synchronized (lock)
          {
            lock.applyToAll = true;
            lock.overwrite = true;
            lock.notify();
          }
        break;

        case DialogInterface.BUTTON_NEGATIVE:
          synchronized (lock)
          {
            lock.overwrite = false;
            lock.applyToAll = false;
            lock.notify();
          }
          dialog.dismiss();
        break;
      }
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
    }

  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    if (dialog == mkdirDialog)
    {
      switch (which)
      {
        case DialogInterface.BUTTON_POSITIVE:
          String inputFolder = mkdirInput.getText().toString().trim();
          // Rejects an empty name or one containing the path separator, so the new folder is
          // always a direct child of currentPath.
          if (TextUtils.isEmpty(inputFolder) || inputFolder.contains(File.separator))
          {
            SnackbarHelper.show(R.string.fileexplorer_rename_error);
            dialog.dismiss();
            break;
          }
          // Example: currentPath "/sdcard/Docs" and input "notes" give "/sdcard/Docs/notes".
          String destinationPath = currentPath + File.separator + inputFolder;
          File destinationFolder = new File(destinationPath);
          if (!destinationFolder.exists())
          {
            destinationFolder.mkdirs();
            // Reloads the current directory so the new folder appears in the list.
            startOperation(currentPath, null, true, false, true, false);
          }
          else
          {
            SnackbarHelper.show(R.string.fileexplorer_mkdir_error);
            // An existing name only shows the error and returns; nothing is created.
            return;
          }
        break;
        case DialogInterface.BUTTON_NEGATIVE:
          dialog.dismiss();
        break;
      }
    }
    else if (dialog == renameDialog)
    {
      switch (which)
      {
        case DialogInterface.BUTTON_POSITIVE:
          String inputFolder = renameInput.getText().toString().trim();
          if (TextUtils.isEmpty(inputFolder) || inputFolder.contains(File.separator))
          {
            SnackbarHelper.show(R.string.fileexplorer_rename_error);
            dialog.dismiss();
            break;
          }
          // The new name is placed in currentPath, so the renamed file stays in the directory
          // being shown.
          String newFileName = currentPath + File.separator + inputFolder;
          File newFile = new File(newFileName);
          File oldFile = new File(selectedFiles.keySet().iterator().next());
          if (!newFile.exists())
          {
            oldFile.renameTo(newFile);
            // Reloads the list; the dismissal that follows clears the selection and leaves edit
            // mode through onDismiss.
            startOperation(currentPath, null, true, false, true, false);
          }
          else
          {
            SnackbarHelper.show(R.string.fileexplorer_rename_error);
            dialog.dismiss();
            return;
          }
        break;
        case DialogInterface.BUTTON_NEGATIVE:
          dialog.dismiss();
        break;
      }
    }
    else
    {
      switch (which)
      {
        case DialogInterface.BUTTON_POSITIVE:
          editMode = false;
          // deleteDialog belongs to directory browsing, so the directory is listed again;
          // otherwise the delete came from a filtered scan, which runs again with the saved
          // filterTypes and no path bar.
          if (dialog == deleteDialog)
          {
            startOperation(null, null, true, true, false, false);
          }
          else
          {
            startOperation(null, filterTypes, false, true, false, false);
          }
        break;
        case DialogInterface.BUTTON_NEGATIVE:
          dialog.dismiss();
        break;
      }
    }
  }

  /**
   * Shows the progress UI that fits the operation, then hands everything to FileManager together
   * with the current cutMode. Deletes with a selection and copies get a modal, non-cancelable
   * dialog; plain loads show the inline progress bar. MSG_OPEN_COMPLETED hides both.
   */
  private void startOperation(String target, String[] filterTypes, boolean loadList, boolean delete, boolean saveDir,
      boolean copy)
  {
    // With an empty selection there is nothing to delete, so no dialog is shown.
    if (delete && selectedFiles.size() != 0)
    {
      View deleteProcessbar = LayoutInflater.from(activity).inflate(R.layout.fileexplorer_dialog_deleting, null);
      TextView mkdirText = (TextView) deleteProcessbar.findViewById(R.id.message);
      mkdirText.setText(R.string.fileexplorer_deleting);
      // The dialog view keeps the message id so handler message 6 can replace its text with
      // progress lines.
      progressDialog = new AlertDialog.Builder(activity).setView(deleteProcessbar).create();
      progressDialog.setCancelable(false);
      progressDialog.show();
    }

    if (copy)
    {
      View copyProcessbar = LayoutInflater.from(activity).inflate(R.layout.fileexplorer_dialog_deleting, null);
      TextView mkdirText = (TextView) copyProcessbar.findViewById(R.id.message);
      mkdirText.setText(R.string.fileexplorer_copying);
      progressDialog = new AlertDialog.Builder(activity).setView(copyProcessbar).create();
      progressDialog.setCancelable(false);
      progressDialog.show();
    }

    if (!delete && !copy)
    {
      progressBar.setVisibility(View.VISIBLE);
    }

    fileManager.executeOperation(target, rootPath, filterTypes, loadList, delete, saveDir, copy, cutMode, fileListener, resultHandler);
  }

  /**
   * Starts the first load. fromSource 9 scans from rootPath for the extension set picked by
   * fileType, using the same numbers as category (3 video, 4 text, 5 image, 6 apk). Any other
   * fileType loads nothing.
   */
  private void unregisterScrollListener()
  {
    // Cleared before each first load, so a new scan starts from an empty cache.
    fileManager.videoListCache.clear();

    if (fromSource != 9)
    {
      // Any source except 9 browses the current directory with the path bar.
      startOperation(currentPath, null, true, false, false, false);
    }
    else
    {
      switch (fileType)
      {
        case 3:
          filterTypes = StoragePaths.videoExtensions;
          // Scans from rootPath with loadList false, so the result shows without a path bar.
          // Example: fileType 5 keeps imageExtensions in filterTypes for a later delete rescan.
          startOperation(rootPath, StoragePaths.videoExtensions, false, false, false, false);
        break;

        case 4:
          filterTypes = StoragePaths.textExtensions;
          startOperation(rootPath, StoragePaths.textExtensions, false, false, false, false);
        break;

        case 5:
          filterTypes = StoragePaths.imageExtensions;
          startOperation(rootPath, StoragePaths.imageExtensions, false, false, false, false);
        break;

        case 6:
          filterTypes = StoragePaths.apkExtensions;
          startOperation(rootPath, StoragePaths.apkExtensions, false, false, false, false);

        break;

        default:
        break;
      }
    }
  }

  /**
   * Holds the rows of the current listing and handles both row taps and checkbox taps, using view
   * tags to find the item or file behind a view.
   */
  class FileAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener
  {
    /**
     * Never null; setItems replaces its contents in place.
     */
    private ArrayList<FileItem> items = new ArrayList<FileItem>();

    public FileItem getFileItem(int index)
    {
      return items != null ? items.get(index) : null;
    }

    public void setItems(ArrayList<FileItem> list)
    {
      // A null list is ignored and the current rows stay.
      if (list != null)
      {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
      }
    }

    @Override
    public int getCount()
    {
      return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position)
    {
      return getFileItem(position);
    }

    @Override
    public long getItemId(int position)
    {
      return 0;
    }

    /**
     * type 0 rows are drawn by createDirView and opened with a viewer when tapped. Types 1 and
     * 2 are drawn by createFileView and navigate when tapped. Both use the same layout, so
     * recycled views work for either.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      FileItem item = getFileItem(position);
      switch (item.type)
      {
        case 0:
          return createDirView(position, convertView, parent);
        case 1:
        case 2:
          return createFileView(position, convertView, parent);
        default:
        break;
      }
      return null;
    }

    /**
     * Opens a file with whatever app handles ACTION_VIEW for the given MIME type; any exception,
     * such as no app for the type, is caught and ignored.
     */
    private void openFile(String path, String mimeType)
    {
      File file = new File(path);
      Intent myIntent = new Intent();
      // Needed because the intent may be started from a non-activity context.
      myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      myIntent.setAction(Intent.ACTION_VIEW);
      Uri uri = Uri.fromFile(file);
      myIntent.setDataAndType(uri, mimeType);
      try
      {
        startActivity(myIntent);
      }
      catch (Exception e)
      {
      }
    }

    private View createFileView(int position, View convertView, ViewGroup parent)
    {
      FileViewHolder viewHolder = null;
      if (null == convertView)
      {
        convertView = LayoutInflater.from(activity).inflate(R.layout.fileexplorer_list_item, null);
        viewHolder = new FileViewHolder();
        viewHolder.nameView = (TextView) convertView.findViewById(R.id.item_path);
        viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_checkbox);
        viewHolder.iconView = (ImageView) convertView.findViewById(R.id.item_icon);
        // The holder is stored under its own tag key so the row's other tag, the FileItem, can sit
        // on the same view.
        convertView.setTag(R.id.tag_viewholder, viewHolder);
      }
      else
      {
        viewHolder = (FileViewHolder) convertView.getTag(R.id.tag_viewholder);
      }

      FileItem item = getFileItem(position);
      // type 2 is the entry that goes to the parent directory; it never shows a checkbox.
      boolean isDirectory = (item.type == 2);
      String path = item.path;
      String name = item.name;

      viewHolder.nameView.setText(name);
      // The same checkbox shows both edit selection and the default-directory pick, depending on
      // which mode is active.
      viewHolder.checkBox.setChecked(selectedFiles.containsKey(path) || path.equals(defaultDirPath));
      // The checkbox carries its File so the click handler finds the path without the row's item.
      viewHolder.checkBox.setTag(R.id.checkbox_tag_file, new File(path));
      viewHolder.checkBox.setOnClickListener(this);
      viewHolder.checkBox.setVisibility((editMode || defaultDirMode) && !isDirectory ? View.VISIBLE : View.GONE);
      // Parent entries get the default folder icon; other folders are orange when pinned is 1.
      viewHolder.iconView.setImageResource(isDirectory ? R.drawable.ic_folder_default : (item.pinned == 1 ? R.drawable.ic_folder_orange
          : R.drawable.ic_folder));
      convertView.setTag(R.id.tag_fileinfo, item);
      convertView.setOnClickListener(this);
      convertView.setOnLongClickListener(this);
      return convertView;
    }

    private View createDirView(int position, View convertView, ViewGroup parent)
    {
      String path;
      String name;
      int fileKind;
      FileViewHolder viewHolder = null;
      if (null == convertView)
      {
        convertView = LayoutInflater.from(activity).inflate(R.layout.fileexplorer_list_item, null);
        viewHolder = new FileViewHolder();
        viewHolder.nameView = (TextView) convertView.findViewById(R.id.item_path);
        viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_checkbox);
        viewHolder.iconView = (ImageView) convertView.findViewById(R.id.item_icon);
        convertView.setTag(R.id.tag_viewholder, viewHolder);
      }
      else
      {
        viewHolder = (FileViewHolder) convertView.getTag(R.id.tag_viewholder);
      }

      FileItem item = getFileItem(position);
      name = item.name;
      fileKind = item.category;
      path = item.path;
      viewHolder.nameView.setText(name);
      // File rows show a checkbox only in edit mode, so in default-directory mode only folder rows
      // can be picked.
      viewHolder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
      viewHolder.checkBox.setChecked(selectedFiles.containsKey(path));
      viewHolder.checkBox.setTag(R.id.checkbox_tag_file, new File(path));
      viewHolder.checkBox.setOnClickListener(this);

      switch (fileKind)
      {
        // image
        case 5:
          // Images are loaded by Glide straight from the file path as a file URL.
          GlideImageLoader.loadUrl(getContext(), "file://" + item.path, viewHolder.iconView);
        break;
        // apk
        case 6:
          // Icon and label are read from the APK in the background; when done, iconListener
          // triggers a redraw and this branch then finds them filled in.
          if (item.icon == null || item.label == null)
          {
            iconLoader.loadItem(item, position, iconListener);
          }
          viewHolder.iconView.setImageDrawable(item.icon == null ? getResources().getDrawable(R.drawable.ic_explorer_apk)
              : item.icon);
          // Example: label "Maps" and name "maps.apk" show as "Maps" then "maps.apk" on the next
          // line.
          viewHolder.nameView.setText(item.label != null ? item.label + '\n' + item.name : item.name);
        break;
        // text
        case 4:
          viewHolder.iconView.setImageResource(R.drawable.ic_explorer_text);
        break;
        // video
        case 3:
          if (item.icon == null)
          {
            iconLoader.loadItem(item, position, iconListener);
          }
          // Until the video thumbnail loads this sets null, clearing any icon left on a recycled
          // view.
          viewHolder.iconView.setImageDrawable(item.icon);
        break;
        // others
        case 7:
          viewHolder.iconView.setImageResource(R.drawable.ic_explorer_others);
        break;
        default:
        break;
      }

      convertView.setTag(R.id.tag_fileinfo, item);
      convertView.setOnClickListener(this);
      convertView.setOnLongClickListener(this);
      return convertView;
    }

    /**
     * Row views and checkboxes share this listener and are told apart by id.
     */
    @Override
    public void onClick(View v)
    {
      FileItem item = (FileItem) v.getTag(R.id.tag_fileinfo);
      if (v.getId() != R.id.item_checkbox)
      {
        String path = item.path;
        boolean backItem = (item.type == 2);
        // A folder or parent row navigates. In edit mode only the parent row acts: it leaves edit
        // mode and goes up, keeping the selection in copy mode; other folders are ignored so the
        // selection is not lost.
        if (item.type != 0)
        {
          if (editMode)
          {
            if (backItem)
            {
              editMode = false;
              if (!copyMode)
              {
                selectedFiles.clear();
              }
              startOperation(new File(currentPath).getParent(), null, true, false, false, false);
            }

            return;
          }

          // Outside edit mode this runs in default-directory mode too, so the user can browse
          // while picking.
          startOperation(backItem ? new File(currentPath).getParent() : path, null, true, false, false, false);
        }
        else if (!editMode && !defaultDirMode)
        {
          String mimeType;
          switch (item.category)
          {
            case 5:
              mimeType = "image/*";
            break;

            case 4:
              mimeType = "text/*";
            break;

            case 3:
              mimeType = "video/*";
            break;

            case 6:
              mimeType = "application/vnd.android.package-archive";
            break;

            default:
              // Categories without a known MIME type are not opened.
              return;
          }
          openFile(path, mimeType);
        }
      }
      else
      {
        CheckBox checkBox = (CheckBox) v;
        File file = (File) checkBox.getTag(R.id.checkbox_tag_file);
        String path = file.getPath();
        if (editMode)
        {
          // Protected paths cannot be selected; the box is unchecked again.
          if (StoragePaths.isProtectedPath(path))
          {
            checkBox.setChecked(false);
            return;
          }
          if (selectedFiles.containsKey(path))
          {
            checkBox.setChecked(false);
            selectedFiles.remove(path);
          }
          else
          {
            checkBox.setChecked(true);
            selectedFiles.put(path, file);
          }

          // Rename works on one file only, so its button shows only when exactly one is selected.
          renameButton.setVisibility(selectedFiles.size() == 1 ? View.VISIBLE : View.GONE);
        }
        if (defaultDirMode)
        {
          // Default-directory mode is single choice: tapping the picked path clears it, tapping
          // another replaces it.
          if (path.equals(defaultDirPath))
          {
            checkBox.setChecked(false);
            defaultDirPath = "";
          }
          else
          {
            checkBox.setChecked(true);
            defaultDirPath = path;
          }
          saveDirButton.setVisibility(TextUtils.isEmpty(defaultDirPath) ? View.GONE : View.VISIBLE);
          // Redraws all rows so the previously picked checkbox shows unchecked.
          notifyDataSetChanged();
        }
      }
    }

    @Override
    @SuppressLint("DefaultLocale")
    public boolean onLongClick(View v)
    {
      // Returning true consumes the long press, so no click follows it.
      return true;
    }
  }

  /**
   * Handles taps on path bar crumbs, each tagged with its full path by createPathView.
   */
  @Override
  public void onClick(View v)
  {
    if (v.getId() == R.id.currentItem)
    {
      editMode = false;
      // In copy mode the selection is kept so it can be pasted in the target directory.
      if (!copyMode)
      {
        selectedFiles.clear();
      }
      startOperation((String) v.getTag(), null, true, false, false, false);
    }
  }

  @Override
  public void onDismiss(DialogInterface dialog)
  {
    // Fires on every dismissal of the rename dialog, so both confirm and cancel leave edit mode
    // with an empty selection.
    if (dialog == renameDialog)
    {
      editMode = false;
      selectedFiles.clear();
      updateToolbar();
      adapter2.notifyDataSetChanged();

    }
  }

  class FileViewHolder
  {
    TextView nameView;
    CheckBox checkBox;
    ImageView iconView;
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Each resume runs the first load again, so the listing reflects changes made while away.
    if (storageReady)
    {
      unregisterScrollListener();
    }
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    selectedFiles.clear();
  }

  @Override
  public void onActivityCreated(Bundle saveState)
  {
    super.onActivityCreated(saveState);

    // Nothing is bound without storage; later callbacks check storageReady before using these
    // views.
    if (!storageReady)
    {
      return;
    }

    currentPath = StoragePaths.getStoragePath(pathType);
    rootPath = StoragePaths.getStoragePath(pathType);

    listView = (ListView) getView().findViewById(R.id.listview);

    actionBar = activity.getSupportActionBar();
    // The mode panels and buttons live in the action bar's custom view, which the activity has to
    // set before this runs.
    editPanel = actionBar.getCustomView().findViewById(R.id.editbtn_panel);
    pastePanel = actionBar.getCustomView().findViewById(R.id.pastebtn_panel);
    frontPanel = actionBar.getCustomView().findViewById(R.id.front_panel);
    
    dirPanel = actionBar.getCustomView().findViewById(R.id.dir_panel);
    saveDirButton = activity.getSupportActionBar().getCustomView().findViewById(R.id.save_dir);

    mkdirButton = activity.getSupportActionBar().getCustomView().findViewById(R.id.mkdir_btn);
    renameButton = activity.getSupportActionBar().getCustomView().findViewById(R.id.rename_file);

    pathContainer = (LinearLayout) getView().findViewById(R.id.topview);
    pathScrollView = (HorizontalScrollView) getView().findViewById(R.id.current_scrollview);
    pathLayout = (LinearLayout) getView().findViewById(R.id.current_filepath);
    progressBar = (ProgressBar) getView().findViewById(R.id.loadinglist);
    adapter2 = new FileAdapter();
    listView.setAdapter(adapter2);

    // Binding must finish before this first load, since startOperation and the handler use the
    // progress bar and adapter.
    unregisterScrollListener();
  }

  /**
   * new File(...).getParent() strips the last segment, e.g. "/sdcard/Docs/a" becomes
   * "/sdcard/Docs".
   */
  private void goToParentDir()
  {
    startOperation(new File(currentPath).getParent(), null, true, false, false, false);
  }

  /**
   * Applies FileManager results on the thread that created it; each send method first removes a
   * pending message of the same kind, so only the newest one is delivered.
   */
  public class ResultHandler extends Handler
  {
    @Override
    @SuppressLint("NewApi")
    public void handleMessage(Message msg)
    {
      TextView progressText;
      switch (msg.what)
      {
        case MSG_OPEN_COMPLETED:
          if (progressDialog != null && progressDialog.isShowing())
          {
            progressDialog.dismiss();
          }
          // INVISIBLE rather than GONE keeps the layout from shifting when the bar hides.
          progressBar.setVisibility(View.INVISIBLE);

        break;
        case MSG_FILE_CONFLICT:
          FileTask lock = (FileTask) msg.obj;
          String overlayPath = msg.getData().getString("overlaypath", "");
          // The lock goes into the dialog so its buttons can wake the waiting task.
          new OverlayDialog(activity, lock, overlayPath).buildDialog().show();

        break;
        case MSG_READ_LIST:
          ArrayList<FileItem> list = (ArrayList<FileItem>) msg.obj;
          if (null != list)
          {
            boolean loadlist = msg.getData().getBoolean("loadlist");
            String currentPath = msg.getData().getString("currentPath");
            adapter2.setItems(list);
            // Filtered scans send loadlist false, which hides the path bar; directory listings
            // rebuild it for their path.
            updatePathBar(loadlist ? currentPath : null);
            if (!copyMode)
            {
              selectedFiles.clear();
            }
            updateToolbar();

            if (loadlist)
            {
              // Posted so the scroll happens after the new crumbs are laid out, keeping the
              // deepest crumb visible.
              post(new Runnable()
              {
                @Override
                public void run()
                {
                  pathScrollView.fullScroll(View.FOCUS_RIGHT);
                }
              });
            }
          }
          else
          {
            // A null list means the directory could not be read; the old rows stay.
            SnackbarHelper.show(R.string.fileexplorer_readfile_error);
          }

        break;

        case MSG_UPDATE_FILESIZE:
          adapter2.notifyDataSetChanged();

        break;

        case 6:
          String log = msg.getData().getString("log");
          // Only shown while a delete or copy dialog is open; otherwise the log line is dropped.
          if (progressDialog != null && progressDialog.isShowing())
          {
            progressText = (TextView) progressDialog.findViewById(R.id.message);
            progressText.setText(log);
          }
        break;

        default:
        break;
      }
    }

    /**
     * Called from FileListenerImpl.onConflict with the blocked task and the path in conflict.
     */
    private void sendOverlay(FileTask lock, String overlayPath)
    {
      removeMessages(MSG_FILE_CONFLICT);
      Message msg = obtainMessage(MSG_FILE_CONFLICT);
      msg.obj = lock;
      msg.getData().putString("overlaypath", overlayPath);
      sendMessage(msg);
    }

    /**
     * Passes the path in the message data because the handler shows the path that came with the
     * list.
     */
    private void sendList(ArrayList<FileItem> list, boolean loadlist, String currentPath)
    {
      removeMessages(MSG_READ_LIST);
      Message msg = obtainMessage(MSG_READ_LIST);
      msg.obj = list;
      msg.getData().putString("currentPath", currentPath);
      msg.getData().putBoolean("loadlist", loadlist);
      sendMessage(msg);
    }

    public void sendLog(String log)
    {
      removeMessages(6);
      Message msg = obtainMessage(6);
      msg.getData().putString("log", log);
      sendMessage(msg);
    }
  }

  /**
   * Rebuilds the breadcrumb bar by walking from path up through its parents until it reaches
   * rootPath, inserting each crumb at index 0 so the root ends up leftmost. The walk ends only
   * when path equals rootPath, so path is expected to lie at or under rootPath.
   */
  private void updatePathBar(String path)
  {
    if (pathLayout.getChildCount() != 0)
    {
      pathLayout.removeAllViews();
    }
    pathContainer.setVisibility(path == null ? View.GONE : View.VISIBLE);
    if (path == null)
    {
      return;
    }

    while (true)
    {
      File filePath = new File(path);
      FileItem item = new FileItem();
      item.name = filePath.getName();
      item.path = filePath.getPath();
      if (path.equals(rootPath))
      {
        // The root crumb is labelled "sdcard". Example: rootPath "/storage/emulated/0" and path
        // "/storage/emulated/0/Download/a" give crumbs sdcard, Download, a.
        item.name = path.replace(rootPath, "sdcard");
        pathLayout.addView(createPathView(item), 0);
        break;
      }
      pathLayout.addView(createPathView(item), 0);
      path = filePath.getParent();
    }
  }

  private View createPathView(FileItem item)
  {
    View view = LayoutInflater.from(activity).inflate(R.layout.fileexplorer_item_currentview, null);
    TextView currentItemView = (TextView) view.findViewById(R.id.currentItem);
    currentItemView.setText(item.name);
    // The tag holds the full path that the fragment's onClick loads when this crumb is tapped.
    currentItemView.setTag(item.path);
    currentItemView.setClickable(true);
    currentItemView.setOnClickListener(this);
    return view;
  }

  /**
   * Makes the action bar match the mode flags. The title gives edit mode priority, then copy or
   * cut, then default-directory mode. The front panel shows only when no mode is active, and the
   * save button needs a picked path.
   */
  private void updateToolbar()
  {
    actionBar.setTitle(editMode ? R.string.fileexplorer_title_edit : (copyMode ? (cutMode ? R.string.fileexplorer_title_cut
        : R.string.fileexplorer_title_copy) : (defaultDirMode ? R.string.fileexplorer_title_default_dir
        : R.string.fileexplorer_title)));
    editPanel.setVisibility(editMode ? View.VISIBLE : View.GONE);
    pastePanel.setVisibility(copyMode ? View.VISIBLE : View.GONE);
    dirPanel.setVisibility(defaultDirMode ? View.VISIBLE : View.GONE);
    frontPanel.setVisibility(editMode || copyMode || defaultDirMode ? View.GONE : View.VISIBLE);
    saveDirButton.setVisibility(defaultDirMode && !TextUtils.isEmpty(defaultDirPath) ? View.VISIBLE : View.GONE);
    // Shown for the whole of edit mode here; checkbox taps then narrow it to exactly one
    // selection.
    renameButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
  }
 
}
