/*
 * Base for a search screen with a query field, a suggestion panel over the content and a result
 * fragment below. onCreate reads intent extras, binds the toolbar and field, and adds the
 * fragments before the first search runs. Each edit queues the trimmed text as message 0, which
 * handleMessage3 passes to the subclass's searchWith. Suggestion lists come back through
 * ResultListener and are queued as message 1, which refreshes and shows or hides the panel.
 * Submitting wraps the text in a HotWordInfo and showResult swaps it into content_frame.
 */
package com.galtator.store.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.api.DataCallback;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.HotWordInfo;
import com.galtator.store.fragment.BaseFragment;
import com.galtator.store.fragment.PageFragment;
import com.galtator.store.helper.StatisticsHelper;

import java.util.List;

public abstract class BaseSearchActivity extends BaseActivity
  implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener
{
  protected BaseFragment autoFillFragment;
  protected View autoFillView;
  protected BaseInfo baseInfo;
  protected int currentIndex = -1;
  private View downloadButton;
  protected boolean fromLauncherWork;
  protected BaseFragment resultFragment;
  protected int screenWidth;
  protected EditText searchEdit;
  /**
   * Read from the "type" extra, default 0; passed as the list type of the default result fragment.
   */
  protected int searchType;
  /**
   * Read from the "from" extra, default 200.
   */
  protected int sourceType;
  protected Toolbar toolbar;
  private View backButton;
  /**
   * When true, onCreate shows results for baseInfo at once instead of waiting for input.
   */
  protected boolean search;
  
  public BaseSearchActivity() {}
  
  private void hideKeyboard()
  {
    // With no focused view there is no window token to hide the keyboard from.
    if (getCurrentFocus() == null) {
      return;
    }
    InputMethodManager imm = (InputMethodManager)getSystemService("input_method");
    imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
  }
  
  private boolean isAutoFillVisible()
  {
    // 0 is View.VISIBLE; INVISIBLE, set by hideAutoFill, counts as hidden.
    return autoFillView.getVisibility() == 0;
  }
  
  private void postAutoFillList(List<BaseInfo> paramList)
  {
    // Dropping still-queued lists means only the newest one not yet handled reaches
    // updateAutoFill.
    handler.removeMessages(1);
    final Message localMessage = handler.obtainMessage(1);
    localMessage.obj = paramList;
    handler.sendMessage(localMessage);
  }
  
  private void requestSuggestion(String paramString)
  {
    // Fast typing collapses queued queries to the latest text, so searchWith skips stale prefixes
    // that were never handled.
    handler.removeMessages(0);
    Message localMessage = handler.obtainMessage(0);
    localMessage.obj = paramString;
    handler.sendMessage(localMessage);
  }
  
  private void searchHotWord(String paramString, int paramInt, boolean paramBoolean)
  {
    // Typed text becomes a HotWordInfo so it follows the same showResult path as a chosen item.
    showResult(new HotWordInfo(paramString), paramInt, paramBoolean);
  }
  
  private void showAutoFill()
  {
    if (!isAutoFillVisible()) {
      autoFillView.setVisibility(View.VISIBLE);
    }
  }
  
  private void showKeyboard()
  {
    ((InputMethodManager)getSystemService("input_method")).showSoftInput(getCurrentFocus(), 2);
  }
  
  private void updateAutoFill(List<BaseInfo> paramList)
  {
    // Uses the field's current text, not the query the list came from, so a list arriving after
    // the field was cleared hides the panel.
    String str = searchEdit.getText().toString().trim();
    
    if (TextUtils.isEmpty(str)) hideAutoFill();
    else if ((paramList == null) || (paramList.size() == 0)) hideAutoFill();
    else {
      			showAutoFill();
      			// Each non-empty update logs event 502 with the query and id 0, recorded as "-1".
      			startResultPage(502, 504, str, 0L);
    }
    // The fragment gets the list even when the panel is hidden, including null.
    autoFillFragment.updateList(paramList);
  }
  
  protected abstract  BaseFragment createResultFragment();
  
  protected abstract BaseFragment getExistingFragment();
  
  protected abstract int getAutoFillType();
  
  protected abstract int getResultType();
  
  protected abstract boolean handleBack();
  
  protected abstract void searchWith(String paramString);
  
  public void startResultPage(int paramInt1, int paramInt2, String paramString, long paramLong)
  {
    // An id of 0 is logged as "-1"; any other id as its decimal text, e.g. 42 becomes "42".
    StatisticsHelper.logEventText(this, paramInt1, paramInt2, paramString, paramLong == 0L ? "-1" : "" + paramLong);
  }
  
  public void afterTextChanged(Editable paramEditable) {}
  
  public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {}
  
  protected BaseFragment getFragment()
  {
    return autoFillFragment;
  }
  
  protected boolean readIntentExtras()
  {
    // The returned search flag decides both the soft input mode and how performFirstSearch
    // behaves.
    sourceType = getIntent().getIntExtra("from", 200);
    searchType = getIntent().getIntExtra("type", 0);
    baseInfo = ((BaseInfo)getIntent().getParcelableExtra("baseInfo"));
    search = getIntent().getBooleanExtra("search", false);
    fromLauncherWork = getIntent().getBooleanExtra("isFromLauncherWork", false);
    screenWidth = getResources().getDisplayMetrics().widthPixels;
    return search;
  }
  
  protected void notifyFragment(int paramInt, boolean paramBoolean1, boolean paramBoolean2) {
    super.notifyFragment(paramInt, paramBoolean1, paramBoolean2);
    // The result fragment reloads alongside whatever the base activity refreshes.
    if (resultFragment != null) resultFragment.loadPage(paramInt, paramBoolean1, paramBoolean2);
  }
  
  protected void handleMessage3(Message paramMessage)
  {
	  // what 0 carries a query String from requestSuggestion; what 1 carries a list from
	  // postAutoFillList.
	  switch(paramMessage.what) {
	  case 0:
		  		searchWith((String) paramMessage.obj);
	  	break;
	  case 1:
            updateAutoFill((List)paramMessage.obj);
		  	break;
	  default:
		  break;
	  }

  }
  
  protected void initToolbar()
  {
    toolbar = ((Toolbar)findViewById(R.id.toolbar));
    backButton = findViewById(R.id.action_back);
    downloadButton = findViewById(R.id.action_download);
    setSupportActionBar(toolbar);
    // The title is hidden because the toolbar uses its own back and download views.
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    backButton.setOnClickListener(this);
    downloadButton.setOnClickListener(this);
  }
  
  protected void initSearchEdit()
  {
    searchEdit = ((EditText)findViewById(R.id.edittext_search));
    searchEdit.setOnEditorActionListener(this);
    searchEdit.addTextChangedListener(this);
    searchEdit.setOnClickListener(this);
  }
  
  public void showResult(BaseInfo paramBaseInfo, int paramInt, boolean paramBoolean)
  {
    // A subclass may supply its own fragment; on null a default PageFragment is built from the
    // info, logged as event 503.
    resultFragment = createResultFragment();
    
    if (resultFragment == null) {
      startResultPage(503, paramInt, paramBaseInfo.getTitle(), paramBaseInfo.getsId());
      resultFragment = 
				PageFragment.newInstance(PageFragment.createArgsWithInfo(paramInt, paramInt, getResultType(), 2, paramBaseInfo));
    }
    
    FragmentManager localFragmentManager = getSupportFragmentManager();
    FragmentTransaction localT = localFragmentManager.beginTransaction();
    
    // Popping the previous entry first means repeated searches replace the one result entry
    // instead of piling up.
    if (localFragmentManager.getBackStackEntryCount() > 0) localFragmentManager.popBackStack();
    localT.addToBackStack(String.valueOf(searchType));
    localT.replace(R.id.content_frame, resultFragment, String.valueOf(getResultType()));
    localT.commit();
    
    // Clearing the text fires onTextChanged with empty input, which hides the panel; the hint
    // keeps the title so an empty submit repeats it.
    searchEdit.setText("");
    searchEdit.setHint(paramBaseInfo.getTitle());
    
    hideAutoFill();
    hideKeyboard();
  }
  
  public void onClick(View paramView)
  {
    switch (paramView.getId())
    {
    default: 
      break;
    case R.id.action_back: 
      // The result of handleBack is ignored for the toolbar button.
      handleBack();
      break;
    
    case R.id.action_download: 
      hideAutoFill();
      
      String str = searchEdit.getText().toString().trim();
      // An empty field falls back to the hint, i.e. the last searched or initial title.
      if (TextUtils.isEmpty(str)) str = searchEdit.getHint().toString().trim();
      if (!TextUtils.isEmpty(str))
        searchHotWord(str, 504, true);
      break;
    
		// Tapping an empty field copies the hint in with the cursor at its end; a missing hint
		// leaves str2 empty and nothing changes.
		case R.id.edittext_search:{
			str = searchEdit.getText().toString().trim();
      String str2 = "";
      try
      {
        str2 = searchEdit.getHint().toString().trim();
      } catch (NullPointerException localNullPointerException) {
        ;
      }
      if ((TextUtils.isEmpty(str)) && (!TextUtils.isEmpty(str2))) {
        searchEdit.setText(str2);
        searchEdit.setSelection(str2.length());
      }
      break;
		}
    }
  }
  
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    
    boolean bool = readIntentExtras();
    setStatusBarTint(R.color.colorPrimary);
    // keyboard hidden when searching right away, shown otherwise; window resizes for it
    getWindow().setSoftInputMode(bool ? 18 : 20);
    
    // The init calls below look up views, so they must follow setContentView.
    setContentView(R.layout.layout_activity_search);
    
    initToolbar();
    initSearchEdit();
    initAutoFill();
    initFragments();
    
    // Runs last because it uses searchEdit, baseInfo and the fragments set up above.
    performFirstSearch();
  }
  
  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    // Returning false keeps the options menu from showing.
    return false;
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
    searchEdit.removeTextChangedListener(this);
  }
  
  public boolean onEditorAction(TextView paramTextView, int paramInt, KeyEvent paramKeyEvent)
  {
    // Action 3 is EditorInfo.IME_ACTION_SEARCH; returning false when nothing is searched leaves
    // the key to default handling.
    if ((paramTextView.getId() == R.id.edittext_search) && 
      (paramInt == 3)) {
      hideAutoFill();
      
      String str = searchEdit.getText().toString().trim();
      if (TextUtils.isEmpty(str)) str = searchEdit.getHint().toString().trim();
      if (!TextUtils.isEmpty(str))
      {
        searchHotWord(str, 504, true);
        return true;
      }
    }
    
    return false;
  }
  
  public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    // 4 is KEYCODE_BACK: an open panel closes first, then the subclass may consume it, else
    // default back handling runs.
    if (paramInt == 4) {
      if (isAutoFillVisible()) {
        hideAutoFill();
        return true;
      }if (handleBack()) {
        return true;
      }
    }
    
    return super.onKeyDown(paramInt, paramKeyEvent);
  }
  
  protected void onResume()
  {
    super.onResume();
  }
  
  public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
    String str = searchEdit.getText().toString().trim();
    
    // input made only of quotes or wildcards is ignored
    if ((str.equals("\"")) || (str.equals("\"\"")) || (str.equals("%")) || (str.equals("*"))) {
      return;
    }
    // Empty input hides the panel at once; other text is queued so the query runs on the handler.
    if (TextUtils.isEmpty(str)) updateAutoFill(null); else {
    	requestSuggestion(str);
    }
  }
  
  protected void initAutoFill() {
    autoFillView = findViewById(R.id.content_autofill);
    autoFillView.setVisibility(View.INVISIBLE);
    // Suggestion results reach this activity through this listener.
    infoListener = new ResultListener();
  }
  
  protected void initFragments() {
    resultFragment = getExistingFragment();
    
    if (resultFragment == null) {
      // baseInfo from the intent must be non-null when no existing fragment is found, as its title
      // and id are logged.
      startResultPage(searchType, sourceType, baseInfo.getTitle(), baseInfo.getsId());
      resultFragment = 
					PageFragment.newInstance(PageFragment.createArgs(sourceType, sourceType, searchType, 2));
    }
    
    // The result fragment is added, while the panel's fragment replaces whatever content_autofill
    // holds.
    getSupportFragmentManager().beginTransaction().add(R.id.content_frame, resultFragment).commit();
    autoFillFragment = PageFragment.newInstance(PageFragment.createArgs(sourceType, sourceType, getAutoFillType(), 2));
    getSupportFragmentManager().beginTransaction().replace(R.id.content_autofill, autoFillFragment).commit();
  }
  
  protected void performFirstSearch() {
    try {
      String str = baseInfo.getTitle();
      
      // Without an immediate search the title becomes the hint; from the launcher it is also typed
      // in, which queues a suggestion query.
      if (!search)
      {
        searchEdit.setHint(str);
        
        if (fromLauncherWork) {
          searchEdit.setText(str);
          searchEdit.setSelection(str.length());
        }
        
        showKeyboard();
      } else {
        // Posting defers showResult until onCreate has returned and the initial transactions are
        // committed.
        handler.post(new Runnable()
        {
          public void run() {
						showResult(baseInfo, sourceType, false);
          }
        });
      }
    } catch (Exception localException) {
      // Any exception here is only logged, leaving the screen without a first search.
      Log.e("BaseSearchActivity", "soFirstSearch error" + localException.getMessage());
    }
  }
  
  public void hideAutoFill()
  {
    if (isAutoFillVisible()) {
      autoFillView.setVisibility(View.INVISIBLE);
    }
  }
  
  class ResultListener extends DataCallback
  {
    
    ResultListener() {}
    
    public void onInfoListRemoved(List<BaseInfo> infoList)
    {
      // Lists with zero or one entry are ignored, so a single match leaves the panel as it was.
      if ((infoList != null) && (infoList.size() > 1)) postAutoFillList(infoList);
    }
  }
}
