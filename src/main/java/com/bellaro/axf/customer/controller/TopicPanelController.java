/*
 * Runs a tabbed panel of activity lists: current, history, health and, only when logged in,
 * "mine". Each list sits on its own page of a ViewPager. topicPagerChanged clears the matching
 * shared list in TopicPanelContent and starts an action named after one of the four getter
 * methods. connect runs that public no-argument method by reflection. The getter fetches the list
 * through TopicPanelBL and posts it to the handler, with message.what equal to the page index. The
 * handler appends the data, binds the list, shows or hides the empty text, recolours the tabs and
 * moves the pager. init must run before initAction, and initAction before any page change, because
 * they create the views, handler, tab map and pages.
 */
package com.bellaro.axf.customer.controller;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.controller.HomeController;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.customer.activity.TopicDetailActivity;
import com.bellaro.axf.customer.bl.TopicPanelBL;
import com.bellaro.axf.customer.entity.ExActivity;
import com.bellaro.axf.customer.util.TabOnClickListener;
import com.bellaro.axf.customer.util.TopicPanelActivityListAdapter;
import com.bellaro.axf.customer.util.TopicPanelContent;
import com.bellaro.axf.customer.util.TopicPanelOnPageChangeListener;
import com.bellaro.axf.customer.util.TopicPanelViewPagerAdapter;
import com.bellaro.axf.customer.util.TopicScrollListener;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.ui.ScreenParam;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TopicPanelController extends HomeController{
    private ViewPager viewPager;  //对应的viewPager

    /**
     * Index order is a contract: 0 now, 1 history, 2 health, 3 mine. The same numbers are given to
     * the tab listeners and used as message.what. The fourth page exists only when logged in.
     */
    private List<View> pagers;//viewpager中的界面

    private ListView nowListView;
    private TopicPanelActivityListAdapter nowAdapter;

    private ListView hisListView;
    private TopicPanelActivityListAdapter hisAdapter;

    private ListView helListView;
    private TopicPanelActivityListAdapter helAdapter;

    private ListView mineListView;
    private TopicPanelActivityListAdapter mineAdapter;

    private TextView none_activity_now;
    private TextView none_activity_his;
    private TextView none_activity_hel;
    private TextView none_activity_mine;

    // 顶部菜单布局
    private TextView tvNow;
    private TextView tvHis;
    private TextView tvHel;
    private TextView tvMine;

    /**
     * Keys are the tab views' ids converted to strings. The handler compares them with the
     * selected tab's id to find which labels to grey out.
     */
    private Map<String,TextView> tvMap;

    public List<View> getPagers() {
        return pagers;
    }

    public Map<String, TextView> getTvMap() {
        return tvMap;
    }

    public TopicPanelController(Activity activity, View view) {
        super(activity, view);
    }

    @Override
    public void init() {
        viewPager = (ViewPager) this.view.findViewById(R.id.tab_view);
        // 顶部菜单布局
        tvNow = (TextView)this.view.findViewById(R.id.tvNow);// 当前要约
        tvHis = (TextView)this.view.findViewById(R.id.tvHis);// 历史要约
        tvHel = (TextView)this.view.findViewById(R.id.tvHel);// 健康要约
        tvMine = (TextView)this.view.findViewById(R.id.tvMine);// 我的要约

        // When logged out, the "mine" tab is hidden, and initAction later gives it no listener,
        // map entry or page.
        if(!ViewContent.isLogin){// 未登录 去掉"我的要约"项
            tvMine.setVisibility(View.GONE);
            View tvMineLine = activity.findViewById(R.id.tvMineLine);
        }
    }

    /**
     * Stores the chosen sub-page under "subName" in the current screen's parameter map. initAction
     * reads the same key back from a ScreenParam to pick its starting page.
     */
    private void changeScreen(String subName){
        now.getParam().param.put("subName",subName);
    }

    public void initAction() {
        now.getParam().param.put("name", ViewContent.CS);
        // The handler must exist before the topicPagerChanged call at the end of this method,
        // because every getter posts to mHandler.
        mHandler = new TopicPanelHandler();
        tvNow.setOnClickListener(new TabOnClickListener(this, 0));
        tvHis.setOnClickListener(new TabOnClickListener(this, 1));
        tvHel.setOnClickListener(new TabOnClickListener(this, 2));

        tvMap = new HashMap<String, TextView>();
        tvMap.put(String.valueOf(tvNow.getId()), tvNow);
        tvMap.put(String.valueOf(tvHis.getId()), tvHis);
        tvMap.put(String.valueOf(tvHel.getId()), tvHel);
        // 列表界面=========================================
        pagers = new ArrayList<View>();
        LayoutInflater inflater = activity.getLayoutInflater();
        pagers.add(inflater.inflate(R.layout.cs_topic_panel_now_pager, null)); // 当前要约
        pagers.add(inflater.inflate(R.layout.cs_topic_panel_his_pager, null)); // 历史要约
        pagers.add(inflater.inflate(R.layout.cs_topic_panel_hel_pager, null)); // 健康要约

        // Logged in, there are four pages and four map entries; logged out, there are three of
        // each.
        if(ViewContent.isLogin) {  // 已登陆显示"我的要约"
            tvMine.setOnClickListener(new TabOnClickListener(this, 3));
            tvMap.put(String.valueOf(tvMine.getId()), tvMine);
            pagers.add(inflater.inflate(R.layout.cs_topic_panel_mine_pager, null));// 登陆后显示
        }
        // =====================================================
        viewPager.setAdapter(new TopicPanelViewPagerAdapter(pagers, this));
        viewPager.setOnPageChangeListener(new TopicPanelOnPageChangeListener(this));

        //根据页面跳转参数来初始化视图
        Serializable s = getSerializable();
        if(s==null){
            topicPagerChanged(0);
        }else{
            ScreenParam sc = (ScreenParam) s;
            String subName = sc.param.get("subName");
            if(TopicPanelContent.NOW.equals(subName)){
                topicPagerChanged(0);
            }else if(TopicPanelContent.HIS.equals(subName)){
                topicPagerChanged(1);
            }else if(TopicPanelContent.HEL.equals(subName)){
                topicPagerChanged(2);
            }else if(TopicPanelContent.MIN.equals(subName)){
                topicPagerChanged(3);
            }else {
                topicPagerChanged(0);
            }
        }
    }

    public LayoutInflater getInflater(){
        return activity.getLayoutInflater();
    }

    /**
     * 要约显示页切换触发
     * @param position
     */
    public void topicPagerChanged(int position) {
        View view = pagers.get(position);

        // 当前要约
        if(position ==0){
            changeScreen(TopicPanelContent.NOW);
            TopicPanelContent.nowListIndex = 0;
            TopicPanelContent.nowList.clear();
            actionStart("getNowList");
        }
        // 历史要约
        else if(position ==1){
            changeScreen(TopicPanelContent.HIS);
            TopicPanelContent.hisListIndex = 0;
            TopicPanelContent.hisList.clear();
            actionStart("getHisList");
        }
        // 健康要约
        else if(position ==2){
            changeScreen(TopicPanelContent.HEL);
            TopicPanelContent.helListIndex = 0;
            TopicPanelContent.helList.clear();
            actionStart("getHelList");
        }
        // 我的要约
        else if(ViewContent.isLogin && position ==3){
            changeScreen(TopicPanelContent.MIN);
            TopicPanelContent.mineListIndex = 0;
            TopicPanelContent.mineList.clear();
            actionStart("getMineList");
        }
    }

    /**
     * 跳转到活动详细页面
     * @param position
     * @param flg
     */
    public void jumpToDetail(int position, String flg){
        // The flag strings match the ones the handler gives each adapter and scroll listener.
        // position indexes straight into that shared list, and the chosen item is handed to the
        // detail screen through ViewContent.exa.
        ExActivity exa = null;
        if ("NOW".equals(flg)){
            exa = TopicPanelContent.nowList.get(position);
        } else if ("HIS".equals(flg)){
            exa = TopicPanelContent.hisList.get(position);
        } else if ("HEL".equals(flg)){
            exa = TopicPanelContent.helList.get(position);
        } else if (ViewContent.isLogin && "MINE".equals(flg)) {
            exa = TopicPanelContent.mineList.get(position);
        }
        ViewContent.exa = exa;
        super.jumpScreen(true, true, TopicDetailActivity.class, null);
    }

    @Override
    public void connect(String methodName){
        // getMethod finds only public methods, so the four getters must stay public and take no
        // arguments. Reflection errors, and any exception the getter throws (wrapped in
        // InvocationTargetException), go to ExceptionBusiness.commitException instead of
        // propagating.
        try{
            Method method = this.getClass().getMethod(methodName);
            method.invoke(this);
        }catch (Exception e) {
            ExceptionBusiness.commitException(e);
        }
    }

    // 取得当前要约列表
    public void getNowList(){
        // what = 0 selects the handler case and page for this list. The bundle key "now_list" must
        // match the key the handler reads. ArrayList is Serializable, so it can go into the
        // Bundle.
        ArrayList<ExActivity> result = TopicPanelBL.getNowExActivityList();
        Message message = new Message();
        message.what=0;
        Bundle b = new Bundle();
        b.putSerializable("now_list",result);
        message.setData(b);
        mHandler.sendMessage(message);
    }

    // 取得历史要约列表
    public void getHisList(){
        // Same pattern as getNowList: what = 1 and key "his_list".
        ArrayList<ExActivity> result = TopicPanelBL.getHistoryExActivityList();
        Message message = new Message();
        message.what=1;
        Bundle b = new Bundle();
        b.putSerializable("his_list",result);
        message.setData(b);
        mHandler.sendMessage(message);
    }

    // 取得健康要约列表
    public void getHelList(){
        // Same pattern: what = 2 and key "hel_list".
        ArrayList<ExActivity> result = TopicPanelBL.getHealthExActivityList();
        Message message = new Message();
        message.what=2;
        Bundle b = new Bundle();
        b.putSerializable("hel_list",result);
        message.setData(b);
        mHandler.sendMessage(message);
    }

    // 取得"我的要约列表"
    public void getMineList(){
        // Same pattern: what = 3 and key "mine_list". It only reaches the handler when
        // topicPagerChanged allowed position 3.
        ArrayList<ExActivity> result = TopicPanelBL.getMineExActivityList();
        Message message = new Message();
        message.what=3;
        Bundle b = new Bundle();
        b.putSerializable("mine_list",result);
        message.setData(b);
        mHandler.sendMessage(message);
    }

    /**
     * Receives the messages posted by the four getters and applies each result to the page whose
     * index equals msg.what.
     */
    private class TopicPanelHandler extends AxfHandler {
        public TopicPanelHandler(){
            super(TopicPanelController.this);
        }

        @Override
        public void childHandlerMessage(Message msg) {
            TextView tv = null;
            // msg.what serves as both page index and switch case, so it must be within the size of
            // pagers.
            View pager = pagers.get(msg.what);
            switch(msg.what){
                case 0: {
                    tv = (TextView) getViewById(R.id.tvNow);
                    // The list view and empty-text view are looked up inside the inflated page,
                    // not the activity, because each page has its own layout.
                    nowListView = (ListView) pager.findViewById(R.id.now_topic_list);
                    none_activity_now = (TextView)pager.findViewById(R.id.none_activity_now);
                    // A new adapter is built on every message, tagged with the flag that
                    // jumpToDetail and the scroll listener use for this tab.
                    nowAdapter = new TopicPanelActivityListAdapter(TopicPanelController.this,"NOW");

                    ArrayList<ExActivity> now_list = (ArrayList<ExActivity>)msg.getData().getSerializable("now_list");
                    // Only a non-empty result is appended, bound and given a scroll listener.
                    // Visibility then depends on the total size of the shared list. Example: after
                    // topicPagerChanged clears it, a fetch of 0 items leaves size 0, so the empty
                    // text shows and the list is hidden. A fetch of 5 shows the list.
                    if(now_list.size()!=0){
                        TopicPanelContent.nowList.addAll(now_list);
                        nowListView.setAdapter(nowAdapter);
                        nowAdapter.notifyDataSetChanged();
                        nowListView.setOnScrollListener(new TopicScrollListener(TopicPanelController.this, nowListView, "NOW"));
                    }
                    if (TopicPanelContent.nowList.size() == 0){
                        none_activity_now.setVisibility(View.VISIBLE);
                        nowListView.setVisibility(View.GONE);
                    }else {
                        none_activity_now.setVisibility(View.GONE);
                        nowListView.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case 1: {
                    tv = (TextView) getViewById(R.id.tvHis);
                    // The history case repeats the current-list steps with the "HIS" flag and the
                    // history views.
                    hisListView = (ListView) pager.findViewById(R.id.his_topic_list);
                    none_activity_his = (TextView)pager.findViewById(R.id.none_activity_his);

                    hisAdapter = new TopicPanelActivityListAdapter(TopicPanelController.this,"HIS");

                    ArrayList<ExActivity> his_list = (ArrayList<ExActivity>)msg.getData().getSerializable("his_list");
                    if(his_list.size()!=0){
                        TopicPanelContent.hisList.addAll(his_list);
                        hisListView.setAdapter(hisAdapter);
                        hisAdapter.notifyDataSetChanged();
                        hisListView.setOnScrollListener(new TopicScrollListener(TopicPanelController.this, hisListView, "HIS"));
                    }
                    if (TopicPanelContent.hisList.size() == 0){
                        none_activity_his.setVisibility(View.VISIBLE);
                        hisListView.setVisibility(View.GONE);
                    }else {
                        none_activity_his.setVisibility(View.GONE);
                        hisListView.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case 2: {
                    tv = (TextView) getViewById(R.id.tvHel);
                    // The health case repeats the same steps with the "HEL" flag.
                    helListView = (ListView) pager.findViewById(R.id.hel_topic_list);
                    none_activity_hel = (TextView)pager.findViewById(R.id.none_activity_hel);

                    helAdapter = new TopicPanelActivityListAdapter(TopicPanelController.this,"HEL");

                    ArrayList<ExActivity> hel_list = (ArrayList<ExActivity>)msg.getData().getSerializable("hel_list");
                    if(hel_list.size()!=0){
                        TopicPanelContent.helList.addAll(hel_list);
                        helListView.setAdapter(helAdapter);
                        helAdapter.notifyDataSetChanged();
                        helListView.setOnScrollListener(new TopicScrollListener(TopicPanelController.this, helListView, "HEL"));
                    }
                    if (TopicPanelContent.helList.size() == 0){
                        none_activity_hel.setVisibility(View.VISIBLE);
                        helListView.setVisibility(View.GONE);
                    }else {
                        none_activity_hel.setVisibility(View.GONE);
                        helListView.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case 3: {
                    tv = (TextView) getViewById(R.id.tvMine);
                    // The "mine" case repeats the same steps with the "MINE" flag; it is reached
                    // only when logged in.
                    mineListView = (ListView) pager.findViewById(R.id.mine_topic_list);
                    none_activity_mine = (TextView)pager.findViewById(R.id.none_activity_mine);

                    mineAdapter = new TopicPanelActivityListAdapter(TopicPanelController.this,"MINE");

                    ArrayList<ExActivity> mine_list = (ArrayList<ExActivity>)msg.getData().getSerializable("mine_list");
                    if(mine_list.size()!=0){
                        TopicPanelContent.mineList.addAll(mine_list);
                        mineListView.setAdapter(mineAdapter);
                        mineAdapter.notifyDataSetChanged();
                        mineListView.setOnScrollListener(new TopicScrollListener(TopicPanelController.this, mineListView, "MINE"));
                    }
                    if (TopicPanelContent.mineList.size() == 0){
                        none_activity_mine.setVisibility(View.VISIBLE);
                        mineListView.setVisibility(View.GONE);
                    }else {
                        none_activity_mine.setVisibility(View.GONE);
                        mineListView.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
            // The selected tab is coloured green. Every other entry in tvMap whose key differs
            // from the selected id turns grey, so exactly one tab looks active.
            tv.setTextColor(Color.parseColor("#3faa6d"));
            Map<String,TextView> tvMap = getTvMap();
            Set<Map.Entry<String,TextView>> set = tvMap.entrySet();
            Iterator<Map.Entry<String,TextView>> it = set.iterator();
            while(it.hasNext()){
                Map.Entry<String,TextView> entry = it.next();
                String key = entry.getKey();
                if(!String.valueOf(tv.getId()).equals(key)){
                    TextView t = entry.getValue();
                    t.setTextColor(Color.parseColor("#4b4848"));
                }
            }


            // The pager is moved to msg.what so that the shown page matches the list just loaded,
            // including on the first load from initAction.
            ViewPager viewPager = (ViewPager) getViewById(R.id.tab_view);
            viewPager.setCurrentItem(msg.what);
        }
    }
}
