/*
 * Drives the subject and discovery lists, where most rows take their type from an item's show
 * type. getItemViewType passes the show type straight through for subject, metro, component and
 * album items, and assigns fixed types to classify, empty, gift, HTML and card items. createHolder
 * maps each type to a layout and a holder, and falls back to a blank row when no case matches. The
 * stored trumpetState preference decides whether the notice row (111) is shown or replaced by a
 * thin spacer (52), and the page type changes both the HTML item type and the blank-row holder.
 */
package com.galtator.store.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.activity.BaseActivity;
import com.galtator.store.bean.AlbumListInfo;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.CardInfo;
import com.galtator.store.bean.ClassifyInfo;
import com.galtator.store.bean.ComponentInfo;
import com.galtator.store.bean.DiscoverMetroInfo;
import com.galtator.store.bean.EmptyInfo;
import com.galtator.store.bean.GiftInfo;
import com.galtator.store.bean.HtmlInfo;
import com.galtator.store.bean.SubjectInfo;
import com.galtator.store.helper.AppPrefs;
import com.galtator.store.holder.AppCardHolder;
import com.galtator.store.holder.BannerVideoHolder;
import com.galtator.store.holder.BannerViewHolder;
import com.galtator.store.holder.BaseHolder;
import com.galtator.store.holder.BlankHolder;
import com.galtator.store.holder.CardViewHolder;
import com.galtator.store.holder.ClassifyHolder;
import com.galtator.store.holder.GameViewHolder;
import com.galtator.store.holder.GameWorldHolder;
import com.galtator.store.holder.GiftCodeHolder;
import com.galtator.store.holder.GiftCountHolder;
import com.galtator.store.holder.HeaderHolder;
import com.galtator.store.holder.HotWordHolder;
import com.galtator.store.holder.InterfixHolder;
import com.galtator.store.holder.InterfixHolder2;
import com.galtator.store.holder.MetroHolder;
import com.galtator.store.holder.NoticeHolder;
import com.galtator.store.holder.PicCardHolder;
import com.galtator.store.holder.RankHolder;
import com.galtator.store.holder.SubjectTitleHolder;
import com.galtator.store.holder.SubjectViewHolder;
import com.galtator.store.holder.VideoCardHolder;
import com.galtator.store.holder.VideoCardHolder2;
import com.galtator.store.holder.WelfareHolder;
import com.galtator.store.util.DensityUtils;

/**
 * 专题列表适配器
 */
public class SubjectAdapter extends BaseListAdapter{
    public SubjectAdapter(BaseActivity context, long fromPageId, int pageType, RecyclerView recyclerView) {
        super(context, recyclerView);
        this.fromPageId = fromPageId;
        this.pageType = pageType;
    }

    @Override
    public int getItemViewType(int position) {
        int type = -1;
        BaseInfo baseInfo = getItem(position);
        // For these four classes the show type is returned as is, without asking the base adapter.
        // An unknown show type therefore still reaches createHolder, where it becomes a blank row
        // unless the base adapter knows it.
        if (baseInfo instanceof SubjectInfo||baseInfo instanceof DiscoverMetroInfo||baseInfo instanceof ComponentInfo||baseInfo instanceof AlbumListInfo) {
            type = baseInfo.getShowType();
            if(type == 111)  {//喇叭小红点判断
                // With trumpetState 0, which is also the default when nothing is stored, the
                // notice row keeps type 111. Any other stored value, say 1, turns it into type 52,
                // a 1 dp blank spacer.
                if((Integer) AppPrefs.getInstance().get("trumpetState",0) == 0){
                    return type;
                }else{
                    type = 52;
                }

            }
            return type;
        } else if (baseInfo instanceof ClassifyInfo) {
            // Classify type 0 becomes the title row (36, RankHolder) and type 1 the discovery row
            // (35, ClassifyHolder); any other value defers to the base adapter.
            switch(((ClassifyInfo) baseInfo).getClassifyType()){
                case 0:
                    type =  36;
                    break;
                case 1:
                    type =  35;
                    break;
            }
        } else if (baseInfo instanceof EmptyInfo) {
            // Only empty type 3 is handled here, as header row 47; other empty types defer to the
            // base adapter.
            switch(((EmptyInfo) baseInfo).getEmptyType()){
                case 3:
                    type = 47;
                    break;
            }
        } else if (baseInfo instanceof GiftInfo) {
            type = 45;
        } else if (baseInfo instanceof HtmlInfo) {
            // On page 205 HtmlInfo becomes 49, and on every other page 48; both use InterfixHolder2.
            if (pageType == 205) {
                type = 49;
            } else {
                type = 48;
            }
        } else if(baseInfo instanceof CardInfo){
            type = 53;
        }
        if (type != -1)
            return type;

        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public BaseHolder createHolder(ViewGroup parent, int viewType) {

        View itemView;
        // This inner-recycler view is inflated before anything else. It is kept for the cases that
        // do not inflate their own layout (107, 101, 315, 102, 103, 104, 100, 108 and 223), and it
        // goes unused when the base adapter supplies the holder.
        itemView = inflater.inflate(R.layout.layout_item_subject_innerrecycler, parent, false);
        BaseHolder holder = super.createHolder(parent, viewType);
        if (holder != null) {
            return holder;
        }
        // The cases that reuse the inner-recycler view differ only in holder class and the numbers
        // passed to it.
        switch (viewType) {
            case 45:
                itemView = inflater.inflate(R.layout.layout_item_gift_list, parent, false);
                holder = new GiftCodeHolder(itemView, this);
                break;
            case 225:
                itemView = inflater.inflate(R.layout.layout_item_subalbum, parent, false);
                holder = new SubjectViewHolder(itemView);
                break;
            case 110:
                itemView = inflater.inflate(R.layout.layout_item_subject_appbanner, parent, false);
                holder = new BannerViewHolder(itemView, 0, 0);
                break;
            case 107:
                holder = new HotWordHolder(itemView, 0, 0, this);
                break;
            case 117:
                itemView = inflater.inflate(R.layout.layout_item_subject_gameworld, parent, false);
                holder = new GameViewHolder(itemView, 0, 0, this);
                break;
            case 101:
                holder = new VideoCardHolder2(itemView, 2, 2, this);
                break;
            case 315:
                holder = new GameWorldHolder(itemView, 0, 0, this);
                break;
            case 102:
            case 103:
                holder = new InterfixHolder(itemView, 0, 0, this);
                break;
            case 104:
                holder = new PicCardHolder(itemView, 1, 0, this);
                break;
            case 100:
                holder = new MetroHolder(itemView, 2, 720, this);
                break;
            case 108:
                holder = new BannerVideoHolder(itemView, 1, 0, this);
                break;
            case 207:
                itemView = inflater.inflate(R.layout.layout_item_subject_gift, parent, false);
                holder = new WelfareHolder(itemView);
                break;
            case 53:
                itemView = inflater.inflate(R.layout.layout_item_minecard, parent, false);
                holder = new CardViewHolder(itemView);
                break;
            case 111:
                itemView = inflater.inflate(R.layout.layout_item_subject_notice, parent, false);
                holder = new NoticeHolder(itemView, this);
                break;
            case 223:
                holder = new VideoCardHolder(itemView, 1, 0, this);
                break;
            case 222:
                itemView = inflater.inflate(R.layout.layout_item_gift_grid, parent, false);
                holder = new GiftCountHolder(itemView, this);
                break;

            case 35:
            itemView = inflater.inflate(R.layout.layout_item_discovery, parent, false);
            holder = new ClassifyHolder(itemView);
            break;
            case 36:
                itemView = inflater.inflate(R.layout.layout_item_classify_title, parent, false);
                holder = new RankHolder(itemView);
                break;

            // Show types 106 and 113 share the grid card layout and SubjectTitleHolder.
            case 106:
            case 113:
                itemView = inflater.inflate(R.layout.layout_item_subject_gridcard, parent, false);
                holder = new SubjectTitleHolder(itemView);
                break;

            case 228:
                itemView = inflater.inflate(R.layout.layout_item_discover, parent, false);
                holder = new AppCardHolder(itemView, this);
                break;
            case 47:
                itemView = inflater.inflate(R.layout.layout_item_discovermetro_header, parent, false);
                holder = new HeaderHolder(itemView);
                break;
            // Both HTML types share one layout and holder, so 48 and 49 differ only in the type
            // number that getItemViewType reports.
            case 48:
            case 49:
                itemView = inflater.inflate(R.layout.layout_item_interfix, parent, false);
                holder = new InterfixHolder2(itemView, this);
                break;
            case 52://空白间隙

                // The spacer is a bare TextView, full width and exactly 1 dp tall, used for the
                // notice row when trumpetState is not 0.
                itemView = new TextView(context);
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        DensityUtils.dp2px(context, 1.0F));
                itemView.setLayoutParams(lp);
                holder = new BlankHolder(itemView,this);
                break;
        }

        // Any type with no case here, including show types this adapter does not know, gets a
        // blank row on a bare TextView instead of a null holder.
        if (holder == null) {
            itemView = new TextView(parent.getContext());
            // On page 102 the blank holder gets an extra argument of 1; every other page uses the
            // two-argument form.
            if (pageType == 102) {
                holder = new BlankHolder(itemView,this,1);
            } else {
                holder = new BlankHolder(itemView, this);
            }

        }
        trackHolder(holder);
        return holder;
    }

    @Override
    protected void handleClick(View v) {
        super.handleClick(v);
    }

    @Override
    public int getPageId() {
        return pageType;
    }

}
