/*
 * Base class for RecyclerView row holders. The constructor records the screen width in pixels,
 * then passes the view and any extra arguments to initViews. Later, the adapter calls bind with a
 * record and a click listener.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galtator.store.adapter.BaseListAdapter;
import com.galtator.store.bean.BaseInfo;

public abstract class BaseHolder extends RecyclerView.ViewHolder{
    protected BaseListAdapter adapter;
    protected int screenWidth;

    public BaseHolder(View view, Object... params){
        super(view);
        screenWidth = view.getContext().getResources().getDisplayMetrics().widthPixels;
        // initViews runs inside this constructor, before a subclass's field initializers and
        // constructor body, so it can use screenWidth but not fields the subclass assigns
        // afterwards.
        initViews(view,params);
    }

    public void release(){
        adapter = null;
    }

    protected abstract void initViews(View v,Object... params);

    public abstract void bind(Context context, BaseInfo record, View.OnClickListener clickListener);

    public void onDetached(){}

    public void onRecycled(){}

    public void onInfoChanged(BaseInfo info){}

    public void onInfoBound(BaseInfo info){}

    public abstract void reset();

}
