/*
 * Shows one category card: an icon, the category title and up to six subcategory labels. Each
 * label is tagged with its subcategory record, or with -1 when the slot is empty. A click on the
 * card opens ClassifyDetailActivity at index 0. A click on a filled label opens it at that
 * subcategory's list position plus one. Both pass the parent record kept in info, so the detail
 * screen gets the same parent id and full record whichever entry was clicked.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.activity.ClassifyDetailActivity;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.ClassifyInfo;
import com.galtator.store.helper.GlideImageLoader;

import java.util.List;

public class ClassifyHolder extends BaseHolder implements View.OnClickListener {
    private LinearLayout container;
    private ImageView icon;
    private TextView allName, name1, name2, name3, name4, name5, name6;
    private BaseInfo info;

    public ClassifyHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    @Override
    public void bind(Context context, BaseInfo info, View.OnClickListener clickListener) {
        GlideImageLoader.loadUrl(context,info.getImageUrl(),icon);
        this.info = info;
        allName.setText(info.getTitle());

        List<BaseInfo> infos = info.getInfoList();
        if(infos != null && infos.size() > 5) {
            name6.setText(infos.get(5).getTitle());
            name6.setTag(infos.get(5));
        } else {
            name6.setText("");
            name6.setTag(-1);
        }

        if(infos != null && infos.size() > 4) {
            name5.setText(infos.get(4).getTitle());
            name5.setTag(infos.get(4));
        } else {
            name5.setText("");
            name5.setTag(-1);
        }

        if(infos != null && infos.size() > 3) {
            name4.setText(infos.get(3).getTitle());
            name4.setTag(infos.get(3));
        } else {
            name4.setText("");
            name4.setTag(-1);
        }

        if(infos != null && infos.size() > 2) {
            name3.setText(infos.get(2).getTitle());
            name3.setTag(infos.get(2));
        } else {
            name3.setText("");
            name3.setTag(-1);
        }

        if(infos != null && infos.size() > 1) {
            name2.setText(infos.get(1).getTitle());
            name2.setTag(infos.get(1));
        } else {
            name2.setText("");
            name2.setTag(-1);
        }

        if(infos != null && infos.size() > 0) {
            name1.setText(infos.get(0).getTitle());
            name1.setTag(infos.get(0));
        } else {
            name1.setText("");
            name1.setTag(-1);
        }

        container.setOnClickListener(this);
        name1.setOnClickListener(this);
        name2.setOnClickListener(this);
        name3.setOnClickListener(this);
        name4.setOnClickListener(this);
        name5.setOnClickListener(this);
        name6.setOnClickListener(this);
    }

    @Override
    protected void initViews(View v, Object... params) {
        container = v.findViewById(R.id.ll_all);
        icon = v.findViewById(R.id.iv_icon);
        allName = v.findViewById(R.id.tv_all_name);
        name1 = v.findViewById(R.id.tv_name1);
        name2 = v.findViewById(R.id.tv_name2);
        name3 = v.findViewById(R.id.tv_name3);
        name4 = v.findViewById(R.id.tv_name4);
        name5 = v.findViewById(R.id.tv_name5);
        name6 = v.findViewById(R.id.tv_name6);
    }

    @Override
    public void reset() {

    }

    /**
     * Finds info in the bound record's sub-list by equals. It returns 0 when info is null, when
     * the list is null or empty, or when info is absent. Because onClick adds one, a missing entry
     * and the first entry both lead to index 1.
     */
    public int indexOfInfo(BaseInfo info) {
        if(info != null && this.info.getInfoList()!=null && this.info.getInfoList().size()>0) {
            List<BaseInfo> infos = this.info.getInfoList();
            if (infos.contains(info)) {
                return infos.indexOf(info);
            }
        }
        return 0;
    }

    @Override
    public void onClick(View view) {
        // The whole card opens the detail screen at index 0, the position before the first
        // subcategory.
        if(view == container) {
            ClassifyDetailActivity.start(view.getContext(), info.getTitle(), info.getsId(), 800, 3, 0, info);
            return;
        }

        Object tagObj = view.getTag();
        if(tagObj.equals("-1") || tagObj == null) return;
        // Empty slots carry the Integer -1, fail the ClassifyInfo test and do nothing. Entries
        // that are BaseInfo but not ClassifyInfo are ignored as well.
        if(info != null && (tagObj instanceof ClassifyInfo)) {
            BaseInfo bInfo = (BaseInfo) tagObj;
            // The title comes from the clicked subcategory but the id from the parent. For
            // example, the second subcategory gives indexOfInfo 1, so the index passed is 2.
            ClassifyDetailActivity.start(view.getContext(), bInfo.getTitle(), info.getsId(), 800,
                    3, indexOfInfo(bInfo) + 1, info);
        }
    }
}
