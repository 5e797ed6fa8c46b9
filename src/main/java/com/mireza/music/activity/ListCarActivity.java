/*
 * Fetches a vehicle list from a SOAP web service as a JSON string and splits it into top-level
 * entries (ParentID 0) and child entries. The children are shown in mListView, and each row has a
 * button that, after a confirm dialog, opens PayActivity with that entry's id and name. initViews
 * starts the request, and its callback fills listcxpp and vehicleLists, which every later handler
 * reads. initDatas wires three buttons into a cascade: btn_pp picks a top-level entry and fills
 * listcxyear, btn_xhh picks a name and fills listsxxh, and btn_xh picks a factory date; each
 * choice swaps in an adapter over a narrower set. Each popup opens only when the list it reads is
 * non-null and non-empty, so the choices must come in that order.
 */
package com.mireza.music.activity;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.google.gson.Gson;
import com.mireza.music.R;
import com.mireza.music.adapter.BaseAdapterHelper;
import com.mireza.music.adapter.QuickAdapter;
import com.mireza.music.bean.CarBean;
import com.mireza.music.bean.UrlBean;
import com.mireza.music.entity.VehicleListRoot;
import com.mireza.music.listener.NetworkCallBack;
import com.mireza.music.utils.WebServiceUtil;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 根据车型列出车
 */
@ContentView(R.layout.activity_list_car)
public class ListCarActivity extends BaseActivity {
    /**
     * Shows the current set of child entries; its adapter is replaced, not updated, on each filter
     * choice.
     */
    @ViewInject(R.id.list_item_2)
    private ListView mListView;
    /**
     * The adapter currently set on mListView; each filter handler clears it and then assigns a new
     * one built over the filtered list.
     */
    private QuickAdapter mAdapter;
    /**
     * Top-level entries (ParentID 0) as CarBean(name, id as text); it feeds the btn_pp popup and
     * the parent-name column of every row, and stays null until the request succeeds.
     */
    private ArrayList<CarBean> listcxpp;
    /**
     * Every entry with a non-zero ParentID, kept unfiltered so each btn_pp or btn_xhh choice
     * filters from the full set.
     */
    private ArrayList<VehicleListRoot.VehicleListBean> vehicleLists;
    /**
     * Children of the chosen top-level entry that also carry the chosen name; set by a btn_xhh
     * choice, reset to null by a btn_pp choice, and read by the btn_xh popup.
     */
    ArrayList<VehicleListRoot.VehicleListBean> listsxxh;
    /**
     * Opens the top-level entry popup and then shows the chosen name.
     */
    @ViewInject(R.id.btn_frg3_pp)
    private Button btn_pp;
    /**
     * Opens the factory-date popup built from listsxxh and then shows the chosen date.
     */
    @ViewInject(R.id.btn_frg3_xh)
    private Button btn_xh;
    /**
     * Opens the name popup built from listcxyear and then shows the chosen name.
     */
    @ViewInject(R.id.btn_frg3_xhh)
    private Button btn_xhh;
    /**
     * One CarBean per child of the chosen top-level entry, holding name, parent id text and date
     * text; filled by a btn_pp choice and read by the btn_xhh popup.
     */
    private ArrayList<CarBean> listcxyear;

    /**
     * Only starts the request; listcxpp stays null until the callback runs, so until then the
     * btn_pp guard keeps its popup closed.
     */
    @Override
    protected void initViews() {
        //初始化车型
        SoapObject soap1 = new SoapObject(UrlBean.targetNameSpace, UrlBean.getVehicleList);
        // The list stays empty until onSuccess sets an adapter. Since back is held on this screen,
        // onFailure tells the user and closes it.
        WebServiceUtil.getInstance().GetString(UrlBean.WSDL, UrlBean.targetNameSpace, UrlBean.getVehicleList, soap1, new NetworkCallBack() {
            // Parses the response, splits the entries, and sets the first adapter, which shows
            // every child entry before any filter is chosen.
            @Override
            public void onSuccess(String s) {
                // Logs the raw response text before parsing.
                Log.d("打印", s);
                Gson gson = new Gson();
                VehicleListRoot vehicleListRoot = gson.fromJson(s, VehicleListRoot.class);
                // A null root or null list goes through onFailure, so the user sees the same toast
                // and the screen closes; the return keeps the split loop below from reading a null
                // list.
                if (vehicleListRoot == null || vehicleListRoot.getVehicleList() == null) {
                    onFailure("request data err");
                    return;
                }
                // Both lists are created fresh on each success, so entries from an earlier
                // response are not kept.
                listcxpp = new ArrayList<>();
                vehicleLists = new ArrayList<>();
                for (int i = 0; i < vehicleListRoot.getVehicleList().size(); i++) {
                    // Worked example: entries {ID 1, ParentID 0, "A"}, {ID 5, ParentID 1, "B"},
                    // {ID 6, ParentID 1, "B"} give listcxpp = [("A","1")] and vehicleLists = [5,
                    // 6].
                    if (vehicleListRoot.getVehicleList().get(i).getParentID() == 0) {
                        // The id is stored as text because every later match compares it with
                        // getParentID() + "".
                        listcxpp.add(new CarBean(vehicleListRoot.getVehicleList().get(i).getVehicleName(), vehicleListRoot.getVehicleList().get(i).getID() + ""));
                    } else {
                        vehicleLists.add(vehicleListRoot.getVehicleList().get(i));
                    }
                }
                // Rows use the caritem layout; the three filter handlers build adapters with the
                // same convert body, so a change to row content has to be made in all four.
                mAdapter = new QuickAdapter<VehicleListRoot.VehicleListBean>(ListCarActivity.this, R.layout.caritem, vehicleLists) {
                    @Override
                    protected void convert(BaseAdapterHelper helper, final VehicleListRoot.VehicleListBean item) {
                        // Numbers and other values are joined with "" so setText receives a
                        // String.
                        helper.setText(R.id.tv_cxid, item.getID() + "");
                        helper.setText(R.id.tv_xh, item.getVehicleName() + "");
                        // Looks up the parent's name by comparing each top-level id text with this
                        // row's ParentID text; for ParentID 1 the entry ("A","1") matches and
                        // tv_parid shows "A". The loop has no break, so with several matches the
                        // last one wins, and with none tv_parid is not set by this call.
                        for (int i = 0; i < listcxpp.size(); i++) {
                            if (listcxpp.get(i).getCcode().equals(item.getParentID() + "")) {
                                helper.setText(R.id.tv_parid, listcxpp.get(i).getCName() + "");
                            }
                        }
                        // The factory date is shown as its text form, the same form btn_xh later
                        // compares.
                        helper.setText(R.id.tv_ccnf, item.getFactoryDate() + "");

                        // The listener is set again each time a row is bound, and it captures the
                        // final item of that binding, so the dialog acts on the entry shown in
                        // that row.
                        helper.getView(R.id.btn_selectcar).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //构建一个对话框对象，用来通知用户
                                AlertDialog.Builder builder = new AlertDialog.Builder(ListCarActivity.this);
                                //设置弹框的标题
                                builder.setTitle("提示");
                                //设置显示内容
                                builder.setMessage("确定选择此种车型?");
                                //为builder设置取消按钮
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancel only closes the dialog; the list and filters stay
                                        // as they were.
                                        dialog.dismiss();
                                    }
                                });

                                //为builder设置确定按钮
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // finish() does not leave this method, so the intent below
                                        // is still built and started after it.
                                        finish();
                                        Intent intent = new Intent(ListCarActivity.this, PayActivity.class);
                                        // PayActivity receives the id under "VehicleId" and the
                                        // name under "VehicleName"; the other three dialogs use
                                        // the same keys.
                                        intent.putExtra("VehicleId", item.getID());
                                        intent.putExtra("VehicleName", item.getVehicleName());
                                        startActivity(intent);
                                    }
                                });
                                //最后将对话框创建出来
                                builder.show();
                            }
                        });

                    }
                };
                // Setting the adapter here, inside the callback, is what first fills the list.
                mListView.setAdapter(mAdapter);

            }

            @Override
            public void onFailure(String error) {
                // Reached on network failure and, through the null check above, on a response
                // without a vehicle list; the screen closes after the toast.
                showToast("连接失败,请检查网络!");
                finish();
            }
        });

    }

    //初始化数据
    @Override
    protected void initDatas(Intent intent) {
        //车品牌
        btn_pp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the request succeeds listcxpp is null, and with no top-level entries it
                // is empty; either way the click does nothing.
                if (listcxpp != null && listcxpp.size() > 0) {
                    // A new popup is made on each click; it is final so the row listener inside
                    // can dismiss it after a choice.
                    final ListPopupWindow mListPop = new ListPopupWindow(ListCarActivity.this);
                    // Popup rows use the item_listcar layout and list every top-level entry in
                    // response order.
                    QuickAdapter<CarBean> popAdapter = new QuickAdapter<CarBean>(ListCarActivity.this, R.layout.item_listcar, listcxpp) {
                        @Override
                        protected void convert(final BaseAdapterHelper helper, final CarBean item) {
                            // Each popup row shows only the entry's name; its id is read from item
                            // when the row is chosen.
                            helper.setText(R.id.tv_cpp, item.getCName());
                            helper.getView(R.id.tv_cpp).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A new btn_pp choice clears btn_xh and btn_xhh, and the year
                                    // choices of listsxxh, because their earlier selections were
                                    // made from the previous parent's entries.
                                    btn_xh.setText("");
                                    btn_xhh.setText("");
                                    listsxxh = null;
                                    // helper.getPosition() indexes the same listcxpp the popup
                                    // adapter was built on, so this should be the name of item.
                                    btn_pp.setText(listcxpp.get(helper.getPosition()).getCName());
                                    //gengxinsx
                                    listcxyear = new ArrayList<>();
                                    for (int i = 0; i < vehicleLists.size(); i++) {
                                        if (item.getCcode().equals(vehicleLists.get(i).getParentID() + "")) {
                                            // The second CarBean argument is the parent id text,
                                            // not the child's own id; the btn_xhh filter relies on
                                            // this when it reads getCcode().
                                            listcxyear.add(new CarBean(vehicleLists.get(i).getVehicleName() + "", vehicleLists.get(i).getParentID() + "", vehicleLists.get(i).getFactoryDate() + ""));
                                        }
                                    }
                                    // Collects the same children as listcxyear but as full
                                    // entries, so the rows can show id, name and date.
                                    ArrayList<VehicleListRoot.VehicleListBean> lists = new ArrayList<>();
                                    for (int i = 0; i < vehicleLists.size(); i++) {
                                        if ((vehicleLists.get(i).getParentID() + "").equals(item.getCcode())) {
                                            lists.add(vehicleLists.get(i));
                                        }
                                    }
                                    // Logs how many children the chosen top-level entry has.
                                    Log.e("lists size", lists.size() + "");
                                    // The old adapter is cleared before the list view is given the
                                    // new one.
                                    mAdapter.clear();
                                    // Same row layout and content as the first adapter, but over
                                    // only the chosen entry's children.
                                    mAdapter = new QuickAdapter<VehicleListRoot.VehicleListBean>(ListCarActivity.this, R.layout.caritem, lists) {
                                        @Override
                                        protected void convert(BaseAdapterHelper helper, final VehicleListRoot.VehicleListBean item) {
                                            helper.setText(R.id.tv_cxid, item.getID() + "");
                                            helper.setText(R.id.tv_xh, item.getVehicleName() + "");
                                            // Same parent-name lookup as the first adapter; here
                                            // every row has the chosen parent, so it always
                                            // resolves to the btn_pp text.
                                            for (int i = 0; i < listcxpp.size(); i++) {
                                                if (listcxpp.get(i).getCcode().equals(item.getParentID() + "")) {
                                                    helper.setText(R.id.tv_parid, listcxpp.get(i).getCName() + "");
                                                }
                                            }
                                            helper.setText(R.id.tv_ccnf, item.getFactoryDate() + "");

                                            // As in the first adapter, the dialog acts on the
                                            // captured item of this row.
                                            helper.getView(R.id.btn_selectcar).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    //构建一个对话框对象，用来通知用户
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(ListCarActivity.this);
                                                    //设置弹框的标题
                                                    builder.setTitle("提示");
                                                    //设置显示内容
                                                    builder.setMessage("确定选择此种车型?");
                                                    //为builder设置取消按钮
                                                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });

                                                    //为builder设置确定按钮
                                                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Here the activity is started before finish(); both
                                                            // run either way, since neither call returns early.
                                                            Intent intent = new Intent(ListCarActivity.this, PayActivity.class);
                                                            intent.putExtra("VehicleId", item.getID());
                                                            intent.putExtra("VehicleName", item.getVehicleName());
                                                            startActivity(intent);
                                                            finish();
                                                        }
                                                    });
                                                    //最后将对话框创建出来
                                                    builder.show();
                                                }
                                            });

                                        }
                                    };
                                    // Swapping the adapter replaces what the list shows; the
                                    // earlier adapter is no longer referenced by mListView.
                                    mListView.setAdapter(mAdapter);

                                    // The popup closes only after the list has been rebuilt.
                                    mListPop.dismiss();
                                }
                            });

                        }
                    };
                    mListPop.setAdapter(popAdapter);
                    // The popup is as wide as btn_pp and as tall as its rows need.
                    mListPop.setWidth(btn_pp.getWidth());
                    mListPop.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
                    // Anchoring to btn_pp places the popup at that button; being modal, it takes
                    // focus and is dismissed by a touch outside it.
                    mListPop.setAnchorView(btn_pp);
                    mListPop.setModal(true);
                    mListPop.show();
                }
            }
        });
        //车型号
        btn_xhh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a btn_pp choice whose top-level entry has at least one child; before that
                // listcxyear is null, and with no children it is empty.
                if (listcxyear != null && listcxyear.size() > 0) {
                    final ListPopupWindow mListPop = new ListPopupWindow(ListCarActivity.this);
                    // Popup rows use the item_cpp layout and list one name per child, including
                    // repeats.
                    QuickAdapter<CarBean> popAdapter = new QuickAdapter<CarBean>(ListCarActivity.this, R.layout.item_cpp, listcxyear) {
                        @Override
                        protected void convert(final BaseAdapterHelper helper, final CarBean item) {
                            // Shows the name stored first in each CarBean.
                            helper.setText(R.id.tv_cpp, item.getCName());
                            helper.getView(R.id.tv_cpp).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Reads the name by position from listcxyear, the list this
                                    // popup was built on.
                                    btn_xhh.setText(listcxyear.get(helper.getPosition()).getCName());
                                    // The date shown on btn_xh came from the previous listsxxh, so
                                    // it is cleared now that listsxxh is rebuilt.
                                    btn_xh.setText("");
                                    //gengxinsx
                                    listsxxh = new ArrayList<>();
                                    for (int i = 0; i < vehicleLists.size(); i++) {
                                        // Both parent and name must match. item.getCcode() here is
                                        // the parent id, stored second by the btn_pp choice, and
                                        // item.getCName() is the vehicle name stored first.
                                        if ((vehicleLists.get(i).getParentID() + "").equals(item.getCcode())
                                                && (vehicleLists.get(i).getVehicleName() + "").equals(item.getCName())) {
                                            // Worked example: parent "1" and name "B" keep entries
                                            // 5 and 6; a child named "C" under the same parent
                                            // would be left out.
                                            listsxxh.add(vehicleLists.get(i));
                                        }
                                    }
                                    // The adapter built by the previous filter step is cleared
                                    // before being replaced.
                                    mAdapter.clear();
                                    // The rows now show only entries matching both the chosen
                                    // parent and the chosen name.
                                    mAdapter = new QuickAdapter<VehicleListRoot.VehicleListBean>(ListCarActivity.this, R.layout.caritem, listsxxh) {
                                        @Override
                                        protected void convert(BaseAdapterHelper helper, final VehicleListRoot.VehicleListBean item) {
                                            helper.setText(R.id.tv_cxid, item.getID() + "");
                                            helper.setText(R.id.tv_xh, item.getVehicleName() + "");
                                            // The parent-name lookup is repeated in each adapter
                                            // because each convert body is separate.
                                            for (int i = 0; i < listcxpp.size(); i++) {
                                                if (listcxpp.get(i).getCcode().equals(item.getParentID() + "")) {
                                                    helper.setText(R.id.tv_parid, listcxpp.get(i).getCName() + "");
                                                }
                                            }
                                            helper.setText(R.id.tv_ccnf, item.getFactoryDate() + "");

                                            helper.getView(R.id.btn_selectcar).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    //构建一个对话框对象，用来通知用户
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(ListCarActivity.this);
                                                    //设置弹框的标题
                                                    builder.setTitle("提示");
                                                    //设置显示内容
                                                    builder.setMessage("确定选择此种车型?");
                                                    //为builder设置取消按钮
                                                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });

                                                    //为builder设置确定按钮
                                                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Same confirm action as the other rows: start
                                                            // PayActivity with id and name, then close this
                                                            // screen.
                                                            Intent intent = new Intent(ListCarActivity.this, PayActivity.class);
                                                            intent.putExtra("VehicleId", item.getID());
                                                            intent.putExtra("VehicleName", item.getVehicleName());
                                                            startActivity(intent);
                                                            finish();
                                                        }
                                                    });
                                                    //最后将对话框创建出来
                                                    builder.show();
                                                }
                                            });

                                        }
                                    };
                                    // The list now shows the name-filtered set; the popup closes
                                    // after the swap.
                                    mListView.setAdapter(mAdapter);
                                    mListPop.dismiss();
                                }
                            });

                        }
                    };
                    mListPop.setAdapter(popAdapter);
                    // The popup matches btn_xhh's width and is anchored to it.
                    mListPop.setWidth(btn_xhh.getWidth());
                    mListPop.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
                    mListPop.setAnchorView(btn_xhh);
                    mListPop.setModal(true);
                    mListPop.show();
                }
            }
        });
        //年份
        btn_xh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens only after a btn_xhh choice produced at least one entry; a btn_pp choice
                // sets listsxxh to null, which closes this path until btn_xhh is chosen again.
                if (listsxxh != null && listsxxh.size() > 0) {
                    final ListPopupWindow mListPop = new ListPopupWindow(ListCarActivity.this);
                    // Popup rows list listsxxh directly, one row per entry, so two entries with
                    // the same date give two identical rows and either gives the same filter.
                    QuickAdapter<VehicleListRoot.VehicleListBean> popAdapter = new QuickAdapter<VehicleListRoot.VehicleListBean>(ListCarActivity.this, R.layout.item_cpp, listsxxh) {
                        @Override
                        protected void convert(final BaseAdapterHelper helper, final VehicleListRoot.VehicleListBean item) {
                            // Each row shows the factory date text; this is the only popup whose
                            // rows are full entries rather than CarBean objects.
                            helper.setText(R.id.tv_cpp, item.getFactoryDate() + "");
                            helper.getView(R.id.tv_cpp).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // btn_xh shows the date as text, in the same form used for the
                                    // comparison below.
                                    btn_xh.setText(item.getFactoryDate() + "");
                                    //gengxinsx
                                    ArrayList<VehicleListRoot.VehicleListBean> lists = new ArrayList<>();
                                    // The year filter keeps the entries of listsxxh, those of the
                                    // chosen top-level entry and name, that share the date.
                                    for (int i = 0; i < listsxxh.size(); i++) {
                                        // Both sides go through + "", so the dates compare as text.
                                        if ((listsxxh.get(i).getFactoryDate() + "").equals(item.getFactoryDate() + "")) {
                                            lists.add(listsxxh.get(i));
                                        }
                                    }
                                    // Logs how many vehicles share the chosen date.
                                    Log.e("lists size", lists.size() + "");
                                    // The name-filtered adapter is cleared; listsxxh itself is
                                    // kept, so another date can be picked from the same set.
                                    mAdapter.clear();
                                    // The rows shown are entries of the chosen parent and name
                                    // with the chosen date.
                                    mAdapter = new QuickAdapter<VehicleListRoot.VehicleListBean>(ListCarActivity.this, R.layout.caritem, lists) {
                                        @Override
                                        protected void convert(BaseAdapterHelper helper, final VehicleListRoot.VehicleListBean item) {
                                            helper.setText(R.id.tv_cxid, item.getID() + "");
                                            helper.setText(R.id.tv_xh, item.getVehicleName() + "");
                                            // Same parent-name lookup as in the other row
                                            // adapters.
                                            for (int i = 0; i < listcxpp.size(); i++) {
                                                if (listcxpp.get(i).getCcode().equals(item.getParentID() + "")) {
                                                    helper.setText(R.id.tv_parid, listcxpp.get(i).getCName() + "");
                                                }
                                            }
                                            helper.setText(R.id.tv_ccnf, item.getFactoryDate() + "");

                                            helper.getView(R.id.btn_selectcar).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    //构建一个对话框对象，用来通知用户
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(ListCarActivity.this);
                                                    //设置弹框的标题
                                                    builder.setTitle("提示");
                                                    //设置显示内容
                                                    builder.setMessage("确定选择此种车型?");
                                                    //为builder设置取消按钮
                                                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });

                                                    //为builder设置确定按钮
                                                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Starts PayActivity with the row's id and name,
                                                            // then closes this screen.
                                                            Intent intent = new Intent(ListCarActivity.this, PayActivity.class);
                                                            intent.putExtra("VehicleId", item.getID());
                                                            intent.putExtra("VehicleName", item.getVehicleName());
                                                            startActivity(intent);
                                                            finish();
                                                        }
                                                    });
                                                    //最后将对话框创建出来
                                                    builder.show();
                                                }
                                            });
                                        }
                                    };
                                    // The list now shows only entries with the chosen date.
                                    mListView.setAdapter(mAdapter);
                                    // Dismisses the date popup after the list is rebuilt.
                                    mListPop.dismiss();
                                }
                            });

                        }
                    };
                    mListPop.setAdapter(popAdapter);
                    // The popup matches btn_xh's width and is anchored to it.
                    mListPop.setWidth(btn_xh.getWidth());
                    mListPop.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
                    mListPop.setAnchorView(btn_xh);
                    mListPop.setModal(true);
                    mListPop.show();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key down with repeat count 0 is consumed, so it does not take the default back
        // action; the screen can still close itself through onFailure or a confirmed selection.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            return true;//可以屏蔽返回键

        }

        // Other keys, and back down events with a non-zero repeat count, get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
