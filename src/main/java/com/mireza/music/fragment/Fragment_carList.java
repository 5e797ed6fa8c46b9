/*
 * Loads the vehicle catalogue from a SOAP service, shows it as a car picker and lets a logged-in
 * user bind a chosen model to the account. initViews fetches the list, splits entries into brands
 * (ParentID 0) and models (any other ParentID), and builds a three-tab drop-down menu whose
 * content view holds an alphabetic index list, a search result list and a plain model list. The
 * drop-down popups report back through onItemClick, which refilters the model list by brand or
 * year, or confirms a model. Confirming either calls selectCar, which registers the model on the
 * server and downloads its plugin file, or opens PayActivity when the stored test-user flag is not
 * "false". NAMES, CARS, vehicleListRoot and the adapters stay null until the first successful
 * response, so the later steps depend on it.
 */
package com.mireza.music.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lovejjfg.powerrecycle.AdapterLoader;
import com.lovejjfg.powerrecycle.PowerAdapter;
import com.mireza.music.R;
import com.mireza.music.activity.LoginActivity;
import com.mireza.music.activity.PayActivity;
import com.mireza.music.adapter.BaseAdapterHelper;
import com.mireza.music.adapter.QuickAdapter;
import com.mireza.music.bean.SharePerfenceBean;
import com.mireza.music.bean.UrlBean;
import com.mireza.music.carfilter.CarBean;
import com.mireza.music.carfilter.ClearEditText;
import com.mireza.music.entity.SwitchCarEntity;
import com.mireza.music.entity.VehicleListRoot;
import com.mireza.music.filter.CarModelActivity;
import com.mireza.music.filter.DigitalUtil;
import com.mireza.music.filter.Girl;
import com.mireza.music.filter.IndexBar;
import com.mireza.music.filter.SearchAdapter;
import com.mireza.music.listener.NetworkCallBack;
import com.mireza.music.utils.DownPluginUtils;
import com.mireza.music.utils.SharedPreferencesUtils;
import com.mireza.music.utils.WebServiceUtil;
import com.mireza.music.view.FirstView;
import com.mireza.music.view.MyItemClickListener;
import com.mireza.music.view.SecView;
import com.mireza.music.view.ThirdView;
import com.yyydjk.library.DropDownMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.xutils.view.annotation.ViewInject;

/**
 * 车型列表Fragment
 */
public class Fragment_carList extends BaseFragment implements MyItemClickListener {
    /**
     * One CarBean per model entry (non-zero ParentID), kept in step with quickAdapter: onItemClick
     * clears both and refills them from vehicleListRoot, while fillNameAndSort reads it once to
     * build the index list. Null until the first successful response.
     */
    ArrayList<CarBean> NAMES;
    /**
     * Model beans handed to SearchAdapter for the text search; filled once in onSuccess and not
     * rebuilt by the brand or year filters.
     */
    ArrayList<VehicleListRoot.VehicleListBean> CARS;
    @ViewInject(R.id.dropDownMenu)
    DropDownMenu mDropDownMenu;
    @ViewInject(R.id.et_search)
    ClearEditText et_search;
    private RecyclerView mRv;
    private ListView mRv1;
    private QuickAdapter<CarBean> quickAdapter;
    private IndexBar indexBar;
    private TextView mTvLetter;
    /**
     * Sorted entries behind the alphabetic RecyclerView; positions here are the positions the
     * index bar scrolls to and the click handler reads.
     */
    private ArrayList<Girl> mPersons;
    /**
     * Drives the delayed hide of the letter overlay in showTextView; pending hides are cancelled
     * there before a new one is posted.
     */
    private Handler mHander = new Handler();
    /**
     * Distinct first letters shown on the index bar, with "#" standing for names that start with a
     * digit; sorted in fillNameAndSort.
     */
    private ArrayList<String> letters;
    private SearchAdapter searchAdapter;
    Context mContext;
    /**
     * Login state read from preferences; both being empty means not logged in. The click handlers
     * read these fields at click time, so the refresh in onResume reaches them.
     */
    public String headurl, headname;
    ProgressDialog dialog;
    /**
     * Tab titles; stays null until a response arrives, and initViews uses that to decide whether
     * to send the request.
     */
    private String headers[];
    private List<View> popupViews;
    ListView mListView;
    IndexAdapter indexAdapter;
    /**
     * vehicleListBean1 holds the brand last picked in the first tab; the year filter matches
     * models against its ID.
     */
    VehicleListRoot.VehicleListBean vehicleListBean1, vehicleListBean2, vehicleListBean3;
    /**
     * Whole parsed response; each filter in onItemClick rescans its list instead of keeping
     * separate per-brand lists.
     */
    VehicleListRoot vehicleListRoot;
    /**
     * Model and year popups, kept so a brand choice can replace their entries through addData and
     * clearData.
     */
    SecView secView;
    ThirdView thirdView;

    @Override
    public int getContentViewId() {
        return R.layout.frag_thrid;
    }

    @Override
    protected void initViews() {
        // Inflated without a parent because it only becomes visible once it is passed to
        // setDropDownMenu as the menu content after the response.
        View fifthView = LayoutInflater.from(getActivity()).inflate(R.layout.frag_carlist_bottom, null);
        indexBar = (IndexBar) fifthView.findViewById(R.id.index_bar);
        mListView = (ListView) fifthView.findViewById(R.id.lv_main);
        mRv = (RecyclerView) fifthView.findViewById(R.id.rv);
        mRv1 = (ListView) fifthView.findViewById(R.id.lv_main_search);
        mTvLetter = (TextView) fifthView.findViewById(R.id.tv_letter);
        mContext = getActivity();
        mPersons = new ArrayList<>();
        letters = new ArrayList<>();
        // The empty default matters: the login checks treat empty URL and empty name together as
        // logged out.
        headurl = SharedPreferencesUtils.getParam(getActivity(), SharePerfenceBean.Headurl, "").toString();
        headname = SharedPreferencesUtils.getParam(getActivity(), SharePerfenceBean.username, "").toString();
        dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条风格风格为圆形，旋转的  
        dialog.setCancelable(true);//设置进度条是否可以按退回键取消  
        dialog.setCanceledOnTouchOutside(false);//设置点击进度对话框外的区域对话框不消失  
        // The spinner is dismissed at the end of onSuccess, in onFailure, or straight away in the
        // else branch when the data is already loaded.
        dialog.show();
        // headers is only assigned inside onSuccess, so the request is sent only while no response
        // has been handled yet.
        if (headers == null) {
            SoapObject soap1 = new SoapObject(UrlBean.targetNameSpace, UrlBean.getVehicleList);
            WebServiceUtil.getInstance().GetString(UrlBean.WSDL, UrlBean.targetNameSpace, UrlBean.getVehicleList, soap1, new NetworkCallBack() {
                @Override
                public void onSuccess(String s) {
                    // Order must match popupViews below: brand, model, year.
                    headers = new String[]{"品牌", "车型", "年份"};
                    popupViews = new ArrayList<>();
                    NAMES = new ArrayList<>();
                    CARS = new ArrayList<>();
                    Gson gson = new Gson();
                    vehicleListRoot = gson.fromJson(s, VehicleListRoot.class);
                    // An unparsable body or missing list goes through onFailure, which closes the
                    // spinner and shows the network toast.
                    if (vehicleListRoot == null || vehicleListRoot.getVehicleList() == null) {
                        onFailure("request data err");
                        return;
                    }
                    // Entries with ParentID 0 are brands; everything else is a model. For example
                    // a brand with ID 5 and two entries with ParentID 5 yields two CarBeans here.
                    for (int i = 0; i < vehicleListRoot.getVehicleList().size(); i++) {
                        if (vehicleListRoot.getVehicleList().get(i).getParentID() != 0) {
                            NAMES.add(new CarBean(vehicleListRoot.getVehicleList().get(i).getVehicleName(), vehicleListRoot.getVehicleList().get(i).getVehicleFile(), vehicleListRoot.getVehicleList().get(i)));
                            CARS.add(vehicleListRoot.getVehicleList().get(i));
                        }
                    }
                    // The plain model list lives in the lv_main_search ListView; each row shows
                    // name, factory year and image with a select button.
                    mRv1.setAdapter(quickAdapter = new QuickAdapter<CarBean>(getActivity(), R.layout.car_item, NAMES) {
                        @Override
                        protected void convert(BaseAdapterHelper helper, CarBean item) {
                            helper.setText(R.id.tv_name, item.getName()).setText(R.id.tv_year, "" + item.getVehicleListBean().getFactoryDate());
                            // skipMemoryCache keeps these images out of Glide's memory cache; a
                            // failed load shows the launcher icon.
                            Glide.with(mContext).load(item.getImage()).error(R.mipmap.ic_launcher).skipMemoryCache(true).into((ImageView) helper.getView(R.id.iv_car));
                            helper.getView(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A logged-out user goes straight to LoginActivity without a
                                    // dialog; the index list instead shows a prompt first.
                                    if ("".equals(headurl) && "".equals(headname)) {
                                        startActivity(new Intent(getActivity(), LoginActivity.class));
                                    } else {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                        builder.setTitle("提示");
                                        builder.setMessage("确定选择此种车型?");
                                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The flag defaults to "true" when missing, so only
                                                // an explicit "false" registers the model directly;
                                                // any other value, including unset, is sent to
                                                // PayActivity.
                                                String testuser = SharedPreferencesUtils.getParam(mContext, SharePerfenceBean.IsTestUser, "true").toString();
                                                if ("false".equals(testuser)) {

                                                    selectCar(item.getVehicleListBean().getVehicleName(), "" + item.getVehicleListBean().getID());
                                                } else {
                                                    //跳转支付
                                                    Intent intent = new Intent(mContext, PayActivity.class);
                                                    intent.putExtra("VehicleId", item.getVehicleListBean().getID());
                                                    intent.putExtra("VehicleName", item.getVehicleListBean().getVehicleName());
                                                    mContext.startActivity(intent);
                                                }
                                            }
                                        });
                                        builder.show();
                                    }
                                }
                            });
                        }
                    });
                    // Both must run after the loop above, since searchCar reads CARS and addCar
                    // builds the index from NAMES.
                    searchCar();
                    addCar();
                    // The first brand entry is a synthetic bean named "全部" with default fields;
                    // onItemClick recognises it by that name, not by ID.
                    ArrayList<VehicleListRoot.VehicleListBean> lists1 = new ArrayList<VehicleListRoot.VehicleListBean>();
                    VehicleListRoot.VehicleListBean vehicleListBean = new VehicleListRoot.VehicleListBean();
                    vehicleListBean.setVehicleName("全部");
                    lists1.add(vehicleListBean);
                    for (int i = 0; i < vehicleListRoot.getVehicleList().size(); i++) {
                        if (vehicleListRoot.getVehicleList().get(i).getParentID() == 0) {
                            lists1.add(vehicleListRoot.getVehicleList().get(i));
                        }
                    }
                    // The fragment listens to all three popups; onItemClick switches on the
                    // position it receives: 1 rebuilds lists for a brand, 2 confirms a model, 3
                    // filters by year.
                    FirstView firstView = new FirstView(getActivity(), lists1);
                    firstView.setListener(Fragment_carList.this);
                    popupViews.add(firstView.firstView());

                    ArrayList<VehicleListRoot.VehicleListBean> lists2 = new ArrayList<VehicleListRoot.VehicleListBean>();
                    for (int i = 0; i < vehicleListRoot.getVehicleList().size(); i++) {
                        if (vehicleListRoot.getVehicleList().get(i).getParentID() != 0) {
                            lists2.add(vehicleListRoot.getVehicleList().get(i));
                        }
                    }
                    secView = new SecView(getActivity(), lists2);
                    secView.setListener(Fragment_carList.this);
                    popupViews.add(secView.secView());

                    // The year popup starts empty and is only filled once a specific brand is
                    // chosen.
                    ArrayList<VehicleListRoot.VehicleListBean> tlists = new ArrayList<VehicleListRoot.VehicleListBean>();
                    thirdView = new ThirdView(getActivity(), tlists);
                    thirdView.setListener(Fragment_carList.this);
                    popupViews.add(thirdView.thirdView());
                    mDropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews, fifthView);
                    // Closed only after the menu is built, so the spinner covers the whole setup.
                    dialog.dismiss();
                }

                @Override
                public void onFailure(String error) {
                    dialog.dismiss();
                    Toast.makeText(mContext, "连接失败,请检查网络!", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            dialog.dismiss();
        }

    }

    @Override
    protected void initDatas() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // 登录后回到此页时重新读取登录状态
        headurl = SharedPreferencesUtils.getParam(getActivity(), SharePerfenceBean.Headurl, "").toString();
        headname = SharedPreferencesUtils.getParam(getActivity(), SharePerfenceBean.username, "").toString();
    }

    /**
     * Binds the text search: SearchAdapter over CARS fills the lv_main list, and each edit of
     * et_search refilters it. Non-empty text shows the result list and hides the alphabetic
     * RecyclerView; clearing the field reverses that, so typing "a" then deleting it returns to
     * the index view.
     */
    private void searchCar() {
        searchAdapter = new SearchAdapter(getActivity(), CARS);
        mListView.setAdapter(searchAdapter);


        //设置搜索过滤事件监听
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Refilters on every keystroke with the full current text, not just the changed
                // range.
                searchAdapter.getFilter().filter(s);

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The switch depends only on length, so whitespace alone still counts as a search.
                if (s.length() > 0) {
                    mListView.setVisibility(View.VISIBLE);
                    mRv.setVisibility(View.GONE);
                } else {
                    mListView.setVisibility(View.GONE);
                    mRv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Builds the alphabetic list: fillNameAndSort must run first so mPersons and letters exist
     * before setList and setLetters. Touching a letter scrolls to the first matching entry;
     * tapping an entry opens CarModelActivity or asks the user to log in.
     */
    private void addCar() {
        fillNameAndSort();

        indexAdapter = new IndexAdapter();
        mRv.setAdapter(indexAdapter);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRv.setLayoutManager(linearLayoutManager);
        // Item size does not depend on content, letting the RecyclerView skip layout passes on
        // changes.
        mRv.setHasFixedSize(true);
        indexAdapter.setList(mPersons);
        indexBar.setLetters(letters);
        indexBar.setOnLetterChangeListener(new IndexBar.OnLetterChangeListener() {
            @Override
            public void onLetterChange(int position, String letter) {
                showTextView(letter);
                // "#" always scrolls to the top instead of searching, because digit-led names are
                // not matched by letter below.
                if ("#".equals(letter)) {
                    mRv.scrollToPosition(0);
                } else {
                    //滑动到指定位置
                    for (int i = 0; i < mPersons.size(); i++) {
                        Girl girl = mPersons.get(i);
                        String pinyin = girl.getPinyin();
                        String mFirstPinyin = String.valueOf(TextUtils.isEmpty(pinyin) ? girl.getName().charAt(0) : pinyin.charAt(0));
                        int sub = letter.compareToIgnoreCase(mFirstPinyin);
                        if (sub == 0) {
                            linearLayoutManager.scrollToPositionWithOffset(i, 0);
                            return;//找到后停止循环
                        }
                    }
                }
            }
        });
        indexAdapter.setOnItemClickListener(new AdapterLoader.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Log.e("Fragment_carlist", "onItemClick: " + mPersons.get(position).getName());
                // Logged-out users get a prompt whose only button opens LoginActivity; nothing
                // else is started.
                if ("".equals(headurl) && "".equals(headname)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("提示");
                    builder.setMessage("请先登录");
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                        }
                    });
                    builder.show();
                } else {
                    // Passes name, ID and parent ID as strings, so the receiving activity reads
                    // them as string extras.
                    Intent intentcar = new Intent();
                    intentcar.putExtra("carname", mPersons.get(position).getName());
                    intentcar.putExtra("carname_id", "" + mPersons.get(position).getVehicleListBean().getID());
                    intentcar.putExtra("carname_p_id", "" + mPersons.get(position).getVehicleListBean().getParentID());
                    intentcar.setClass(getActivity(), CarModelActivity.class);
                    getActivity().startActivity(intentcar);
                }
            }
        });
    }

    /**
     * Shows the chosen letter as an overlay and hides it 600 ms after the last change. Clearing
     * the handler first cancels any earlier pending hide: letters at 0 ms and 400 ms keep the
     * overlay up until 1000 ms, not 600 ms.
     */
    protected void showTextView(String letter) {
        mTvLetter.setVisibility(View.VISIBLE);
        mTvLetter.setText(letter);

        mHander.removeCallbacksAndMessages(null);
        mHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTvLetter.setVisibility(View.INVISIBLE);
            }
        }, 600);
    }

    /**
     * Appends one Girl per NAMES entry to mPersons and collects each distinct initial into
     * letters. Names that DigitalUtil.isDigital accepts fall under "#"; others use the uppercased
     * first character of their pinyin, or of the name when pinyin is empty. Both lists are sorted
     * at the end, and as "#" sorts before the capital letters in String order, a digit-led name
     * plus one with pinyin starting "b" gives ["#", "B"].
     */
    private void fillNameAndSort() {
        for (int i = 0; i < NAMES.size(); i++) {
            Girl girl = new Girl(NAMES.get(i).getName(), NAMES.get(i).getImage(), NAMES.get(i).getVehicleListBean());
            mPersons.add(girl);
            if (DigitalUtil.isDigital(girl.getName())) {//处理数字开头
                if (!letters.contains("#")) {//添加#
                    letters.add("#");
                }
            } else {
                String pinyin1 = girl.getPinyin();
                String mFirstPinyin = null;
                if (!TextUtils.isEmpty(pinyin1)) {
                    mFirstPinyin = pinyin1.substring(0, 1).toUpperCase();
                } else {
                    String name = girl.getName();
                    mFirstPinyin = name.substring(0, 1).toUpperCase();
                }
                // contains keeps each letter once, so letters stays a set even though mPersons
                // gets every entry.
                if (!letters.contains(mFirstPinyin)) {
                    letters.add(mFirstPinyin);
                }
            }
        }
        // Order comes from Girl's own compareTo; IndexHolder's section headers rely on entries
        // with the same initial sitting next to each other.
        Collections.sort(mPersons);
        Collections.sort(letters);

    }

    /**
     * Handles the popup selections. Position 1 is guarded so nothing happens before the data and
     * views exist; it records the brand, renames the tab and rebuilds the model list. Position 2
     * asks for confirmation of a model. Position 3 filters the current brand's models by year.
     * Only NAMES and quickAdapter change here; the alphabetic index and search lists keep the full
     * catalogue.
     */
    @Override
    public void onItemClick(View view, int postion, VehicleListRoot.VehicleListBean vehicle) {
        switch (postion) {
            case 1:
                if (vehicleListRoot != null) {
                    if (secView != null) {
                        if (quickAdapter != null) {
                            vehicleListBean1 = vehicle;
                            mDropDownMenu.setTabText(vehicle.getVehicleName());
                            mDropDownMenu.closeMenu();
                            // "全部" restores every model to the list and to the model popup and
                            // empties the year popup, since no single brand's years apply.
                            if ("全部".equals(vehicle.getVehicleName())) {
                                quickAdapter.clear();
                                NAMES.clear();
                                ArrayList<VehicleListRoot.VehicleListBean> lists2 = new ArrayList<VehicleListRoot.VehicleListBean>();
                                for (int i = 0; i < vehicleListRoot.getVehicleList().size(); i++) {
                                    if (vehicleListRoot.getVehicleList().get(i).getParentID() != 0) {
                                        lists2.add(vehicleListRoot.getVehicleList().get(i));
                                        NAMES.add(new CarBean(vehicleListRoot.getVehicleList().get(i).getVehicleName(), vehicleListRoot.getVehicleList().get(i).getVehicleFile(), vehicleListRoot.getVehicleList().get(i)));
                                        quickAdapter.add(new CarBean(vehicleListRoot.getVehicleList().get(i).getVehicleName(), vehicleListRoot.getVehicleList().get(i).getVehicleFile(), vehicleListRoot.getVehicleList().get(i)));
                                    }

                                }
                                quickAdapter.notifyDataSetChanged();
                                secView.addData(lists2);
                                thirdView.clearData();
                            } else {
                                quickAdapter.clear();
                                NAMES.clear();
                                ArrayList<VehicleListRoot.VehicleListBean> lists2 = new ArrayList<VehicleListRoot.VehicleListBean>();
                                for (int i = 0; i < vehicleListRoot.getVehicleList().size(); i++) {
                                    // Keeps only models whose ParentID equals the chosen brand's
                                    // ID, both for the list and for the model popup.
                                    if (vehicleListRoot.getVehicleList().get(i).getParentID() == vehicle.getID()) {
                                        lists2.add(vehicleListRoot.getVehicleList().get(i));
                                        NAMES.add(new CarBean(vehicleListRoot.getVehicleList().get(i).getVehicleName(), vehicleListRoot.getVehicleList().get(i).getVehicleFile(), vehicleListRoot.getVehicleList().get(i)));
                                        quickAdapter.add(new CarBean(vehicleListRoot.getVehicleList().get(i).getVehicleName(), vehicleListRoot.getVehicleList().get(i).getVehicleFile(), vehicleListRoot.getVehicleList().get(i)));
                                    }
                                }
                                secView.addData(lists2);
                                ArrayList<VehicleListRoot.VehicleListBean> lists3 = new ArrayList<VehicleListRoot.VehicleListBean>();
                                // 11223344 标记“全部年份”项
                                VehicleListRoot.VehicleListBean vehicleListBean = new VehicleListRoot.VehicleListBean();
                                // Case 3 compares against this same value to tell the all-years
                                // choice from a real year.
                                vehicleListBean.setFactoryDate(11223344);
                                lists3.add(vehicleListBean);
                                ArrayList<String> listtitle = new ArrayList<>();
                                // One year entry per distinct FactoryDate, taken from the first
                                // model with that year; listtitle holds the string forms for the
                                // check. Models dated 2015, 2016, 2015 give [marker, first 2015
                                // model, 2016 model].
                                for (int i = 0; i < vehicleListRoot.getVehicleList().size(); i++) {
                                    if (vehicleListRoot.getVehicleList().get(i).getParentID() == vehicle.getID()) {
                                        if (!listtitle.contains("" + vehicleListRoot.getVehicleList().get(i).getFactoryDate())) {
                                            listtitle.add("" + vehicleListRoot.getVehicleList().get(i).getFactoryDate());
                                            lists3.add(vehicleListRoot.getVehicleList().get(i));
                                        }
                                    }
                                }
                                thirdView.addData(lists3);
                                quickAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
            case 2:
                // Same confirm-then-branch flow as the list's select button, but the menu closes
                // at once while the dialog stays open.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("提示");
                builder.setMessage("确定选择此种车型?");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String testuser = SharedPreferencesUtils.getParam(mContext, SharePerfenceBean.IsTestUser, "true").toString();
                        if ("false".equals(testuser)) {
                            selectCar(vehicle.getVehicleName(), "" + vehicle.getID());
                        } else {
                            //跳转支付
                            Intent intent = new Intent(mContext, PayActivity.class);
                            intent.putExtra("VehicleId", vehicle.getID());
                            intent.putExtra("VehicleName", vehicle.getVehicleName());
                            mContext.startActivity(intent);
                        }
                    }
                });
                builder.show();

                mDropDownMenu.closeMenu();
                break;
            case 3:
                // Needs a brand picked earlier in the first tab, because both branches match
                // models against vehicleListBean1's ID.
                if (NAMES != null) {
                    quickAdapter.clear();
                    NAMES.clear();
                    // The marker entry lists every model of the brand; any other entry keeps only
                    // models whose factory date matches it.
                    if (11223344 == vehicle.getFactoryDate()) {

                        for (int i = 0; i < vehicleListRoot.getVehicleList().size(); i++) {
                            if (vehicleListRoot.getVehicleList().get(i).getParentID() == vehicleListBean1.getID()) {
                                NAMES.add(new CarBean(vehicleListRoot.getVehicleList().get(i).getVehicleName(), vehicleListRoot.getVehicleList().get(i).getVehicleFile(), vehicleListRoot.getVehicleList().get(i)));
                                quickAdapter.add(new CarBean(vehicleListRoot.getVehicleList().get(i).getVehicleName(), vehicleListRoot.getVehicleList().get(i).getVehicleFile(), vehicleListRoot.getVehicleList().get(i)));
                            }
                        }
                        quickAdapter.notifyDataSetChanged();
                    } else {
                        quickAdapter.clear();
                        NAMES.clear();
                        for (int i = 0; i < vehicleListRoot.getVehicleList().size(); i++) {
                            if (vehicleListRoot.getVehicleList().get(i).getParentID() == vehicleListBean1.getID()) {
                                // Dates are compared through their string forms, so picking 2016
                                // keeps that brand's models whose date prints as "2016".
                                if (("" + vehicle.getFactoryDate()).equals("" + vehicleListRoot.getVehicleList().get(i).getFactoryDate())) {
                                    NAMES.add(new CarBean(vehicleListRoot.getVehicleList().get(i).getVehicleName(), vehicleListRoot.getVehicleList().get(i).getVehicleFile(), vehicleListRoot.getVehicleList().get(i)));
                                    quickAdapter.add(new CarBean(vehicleListRoot.getVehicleList().get(i).getVehicleName(), vehicleListRoot.getVehicleList().get(i).getVehicleFile(), vehicleListRoot.getVehicleList().get(i)));
                                }
                            }
                        }
                        quickAdapter.notifyDataSetChanged();
                    }
                }
                mDropDownMenu.closeMenu();
                break;
        }
    }

    //选中车型
    private void selectCar(String VehicleName, String VehicleId) {
        final String YXCX = SharedPreferencesUtils.getParam(mContext, SharePerfenceBean.YXCX, "").toString();
        final String APPToken = SharedPreferencesUtils.getParam(mContext, SharePerfenceBean.WeChatToken, "").toString();
        if (!"".equals(APPToken) && !"".equals(VehicleId)) {

            SoapObject soap = new SoapObject(UrlBean.targetNameSpace, "VehicleModify");
            soap.addProperty("AppToken", APPToken);
            soap.addProperty("VehicleId", VehicleId);
            soap.addProperty("Android", "y");
            // The Wechat property is "n" only for the first login type tested; both other
            // branches, including an empty login type, send "y".
            if ("QQ".equals(SharedPreferencesUtils.getParam(mContext, SharePerfenceBean.Login_type, "").toString())) {
                soap.addProperty("Wechat", "n");
            } else if ("Wechat".equals(SharedPreferencesUtils.getParam(mContext, SharePerfenceBean.Login_type, "").toString())) {
                soap.addProperty("Wechat", "y");
            } else {
                soap.addProperty("Wechat", "y");
            }
            // OS_ID comes from TelephonyManager.getDeviceId, which needs the phone-state
            // permission at runtime.
            soap.addProperty("OS_ID", ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
            WebServiceUtil.getInstance().setIsDebug(true).GetString(UrlBean.WSDL, UrlBean.targetNameSpace, "VehicleModify", soap, new NetworkCallBack() {
                @Override
                public void onSuccess(String s) {
                    Gson gson = new Gson();
                    final SwitchCarEntity entity = gson.fromJson(s, SwitchCarEntity.class);

                    // A non-null vehicle file marks success; the old zip and txt plugin files are
                    // removed before the new download so they are not mixed with it.
                    if (entity.getVehicleFile() != null) {
                        String sdPath = Environment.getExternalStorageDirectory().getPath();
                        deletePluginFiles(sdPath + "/HibyMusic/Plugins/");
                        SharedPreferencesUtils.setParam(mContext, SharePerfenceBean.YXCX, VehicleName);
                        // Stores only the first ten characters of the expiration, so the server
                        // value must be at least that long.
                        SharedPreferencesUtils.setParam(mContext, SharePerfenceBean.Enddata, entity.getExpiration().substring(0, 10));
                        DownPluginUtils.getInstance().download("http://" + entity.getVehicleFile(), mContext);
                    } else {
                        // Codes 1 to 5 each show a matching message dialog; any other code with no
                        // vehicle file shows nothing.
                        if (entity.getCode() == 1) {
                            android.support.v7.app.AlertDialog.Builder builder3 = new android.support.v7.app.AlertDialog.Builder(mContext);
                            builder3.setTitle("提示");
                            builder3.setMessage("二维码验证过期!");
                            builder3.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder3.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder3.show();
                        } else if (entity.getCode() == 2) {
                            android.support.v7.app.AlertDialog.Builder builder4 = new android.support.v7.app.AlertDialog.Builder(mContext);
                            builder4.setTitle("提示");
                            builder4.setMessage("订单无效!");
                            builder4.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder4.show();
                        } else if (entity.getCode() == 3) {
                            android.support.v7.app.AlertDialog.Builder builder5 = new android.support.v7.app.AlertDialog.Builder(mContext);
                            builder5.setTitle("提示");
                            builder5.setMessage("无车型文件");
                            builder5.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder5.show();
                        } else if (entity.getCode() == 4) {
                            android.support.v7.app.AlertDialog.Builder builder6 = new android.support.v7.app.AlertDialog.Builder(mContext);
                            builder6.setTitle("提示");
                            builder6.setMessage("支付无效!");
                            builder6.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder6.show();
                        } else if (entity.getCode() == 5) {
                            android.support.v7.app.AlertDialog.Builder builder7 = new android.support.v7.app.AlertDialog.Builder(mContext);
                            builder7.setTitle("提示");
                            builder7.setMessage("禁止操作!");
                            builder7.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder7.show();
                        }
                    }
                }

                @Override
                public void onFailure(String error) {
                    Toast.makeText(mContext, "连接失败,请检查网络!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Deletes the direct child files whose name ends in .zip or .txt after trimming and
     * lowercasing, so "A.ZIP " matches too. listFiles returns null when the path is missing or not
     * a directory, which ends the method quietly; subdirectories are neither entered nor removed.
     */
    public void deletePluginFiles(String fileAbsolutePath) {
        File file = new File(fileAbsolutePath);//获取其file对象
        File[] subFile = file.listFiles();
        if (subFile == null) {
            return;
        }

        for (int iFileLength = 0; iFileLength < subFile.length; iFileLength++) {
            // 判断是否为文件夹
            if (!subFile[iFileLength].isDirectory()) {
                String filename = subFile[iFileLength].getName();
                // 判断是否为zip或txt结尾
                if (filename.trim().toLowerCase().endsWith(".zip") || filename.trim().toLowerCase().endsWith(".txt")) {
                    File zipfile = new File(subFile[iFileLength].getAbsolutePath());
                    zipfile.delete();
                }
            }
        }
    }

    /**
     * Row holder for the alphabetic list, using the same car_item layout as the plain list plus
     * its tv_pinyin section header.
     */
    static class IndexHolder extends RecyclerView.ViewHolder {
        private final TextView mTvPinyin;
        private final TextView mTvName;
        private final ImageView mImage;
        private final TextView mTvYear;

        public IndexHolder(View itemView) {
            super(itemView);
            mTvPinyin = (TextView) itemView.findViewById(R.id.tv_pinyin);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mImage = (ImageView) itemView.findViewById(R.id.iv_car);
            mTvYear = (TextView) itemView.findViewById(R.id.tv_year);
        }

        /**
         * Shows the section header only when this entry's initial differs from the previous
         * entry's, ignoring case. Position 0 compares against "-", which never equals an initial,
         * so the first row always has a header. Digit initials on either side become "#", so
         * consecutive digit-led names share a single "#" header.
         */
        public void onBind(List<Girl> list, int position) {
            Girl person = list.get(position);
            String pinyin = person.getPinyin();
            String name = person.getName();
            String url = person.getUrl();

            String mFirstPinyin = String.valueOf(TextUtils.isEmpty(pinyin) ? name.charAt(0) : pinyin.charAt(0));
            String mPreFirstPinyin = null;
            if (position == 0) {
                mPreFirstPinyin = "-";
            } else {
                Girl preGirl = list.get(position - 1);
                String prePinyin = preGirl.getPinyin();
                String preName = preGirl.getName();
                mPreFirstPinyin = String.valueOf(TextUtils.isEmpty(prePinyin) ? preName.charAt(0) : prePinyin.charAt(0));
            }
            if (DigitalUtil.isDigital(mFirstPinyin)) {//数字处理
                mFirstPinyin = "#";
            }
            if (DigitalUtil.isDigital(mPreFirstPinyin)) {
                mPreFirstPinyin = "#";
            }
            mTvPinyin.setVisibility(mFirstPinyin.equalsIgnoreCase(mPreFirstPinyin) ? View.GONE : View.VISIBLE);
            mTvPinyin.setText(String.valueOf(mFirstPinyin.toUpperCase()));
            mTvName.setText(name);
            mTvYear.setText("" + person.getVehicleListBean().getFactoryDate());
            // The image is loaded with the item view's context, so the holder needs no reference
            // to the fragment.
            Glide.with(itemView.getContext()).load(url).error(R.mipmap.ic_launcher).skipMemoryCache(true).into(mImage);
        }
    }

    /**
     * Feeds mPersons to the RecyclerView: creates an IndexHolder per row and delegates binding
     * with the adapter's list, filled by setList in addCar.
     */
    static class IndexAdapter extends PowerAdapter<Girl> {

        @Override
        public RecyclerView.ViewHolder onViewHolderCreate(ViewGroup parent, int viewType) {
            return new IndexHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.car_item, parent, false));
        }

        @Override
        public void onViewHolderBind(RecyclerView.ViewHolder holder, int position) {
            ((IndexHolder) holder).onBind(list, position);
        }
    }

}
