/*
 * Shows a vehicle list fetched from a SOAP web service and lets the user narrow it with three
 * cascading popup filters before confirming one vehicle. initViews requests the list once and
 * splits it into top-level entries (listcxpp) and child entries (vehicleLists). The btn_pp,
 * btn_xhh and btn_xh handlers set up in initDatas each derive the next narrower list from the
 * previous choice and rebuild the ListView adapter. Confirming a row either opens PayActivity or
 * calls selectCar. selectCar posts the choice to the service, clears plugin files under external
 * storage, stores the choice in shared preferences and starts a plugin download.
 */
package com.mireza.music.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mireza.music.R;
import com.mireza.music.activity.LoginActivity;
import com.mireza.music.activity.PayActivity;
import com.mireza.music.adapter.BaseAdapterHelper;
import com.mireza.music.adapter.QuickAdapter;
import com.mireza.music.bean.CarBean;
import com.mireza.music.bean.SharePerfenceBean;
import com.mireza.music.bean.UrlBean;
import com.mireza.music.entity.SwitchCarEntity;
import com.mireza.music.entity.VehicleListRoot;
import com.mireza.music.listener.NetworkCallBack;
import com.mireza.music.utils.DownPluginUtils;
import com.mireza.music.utils.SharedPreferencesUtils;
import com.mireza.music.utils.WebServiceUtil;
import com.zhy.android.percent.support.PercentLinearLayout;

import java.io.File;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.xutils.view.annotation.ViewInject;

/**
 * The list fields stay null until the vehicle-list request succeeds, and each filter handler
 * checks its source list for null or empty before it opens a popup, so clicks made before that
 * point do nothing.
 */
public class Fragment_third extends BaseFragment {
    /**
     * Adapter currently attached to listView2. It is non-null whenever a filter popup can open,
     * because it is first assigned in the same success callback that fills listcxpp. Each filter
     * choice calls clear on it and replaces it with an adapter over the narrower list.
     */
    private QuickAdapter mAdapter;
    @ViewInject(R.id.list_item_2)
    private ListView listView2;
    @ViewInject(R.id.pll_frag3)
    private PercentLinearLayout pll_frag3;
    @ViewInject(R.id.btn_head)
    private Button btn_head;
    @ViewInject(R.id.btn_frg3_pp)
    private Button btn_pp;
    @ViewInject(R.id.btn_frg3_xhh)
    private Button btn_xhh;
    @ViewInject(R.id.btn_frg3_xh)
    private Button btn_xh;
    String yxcx;
    /**
     * Test-user flag read once in initViews, with default "true". Only the confirmation dialog
     * reached through btn_xh consults this cached copy; the other confirmation dialogs read the
     * preference again at click time.
     */
    String istestuser;
    /**
     * Top-level entries of the vehicle list (ParentID 0), each a CarBean of name and ID text, read
     * back through getCName and getCcode. It backs the btn_pp popup, and every row binding uses it
     * to turn a ParentID into a display name.
     */
    private ArrayList<CarBean> listcxpp;
    /**
     * Children of the chosen btn_pp entry, each a CarBean of name, ParentID text and FactoryDate
     * text, rebuilt on each btn_pp choice. It backs the btn_xhh popup, whose choice is matched
     * back against vehicleLists by ParentID and name.
     */
    private ArrayList<CarBean> listcxyear;
    /**
     * Children matching both the chosen btn_pp entry and the chosen btn_xhh name. It serves as the
     * ListView source and also as the btn_xh popup source. A btn_pp choice sets it back to null.
     */
    ArrayList<VehicleListRoot.VehicleListBean> listsxxh;
    /**
     * Avatar URL and user name from shared preferences. When both are empty, initViews treats the
     * user as signed out and skips the network request.
     */
    public String headurl;
    public String headname;
    String Pluginsurl;
    /**
     * VehicleFile of the row most recently bound by the adapter built in initViews. The btn_xh
     * confirmation continues for non-test users only when this is not the empty string.
     */
    private String pluginurl;
    /**
     * Every vehicle-list entry whose ParentID is not 0, kept in reply order. The initial ListView
     * shows it unfiltered, and the btn_pp and btn_xhh choices search it.
     */
    private ArrayList<VehicleListRoot.VehicleListBean> vehicleLists;

    @Override
    public int getContentViewId() {
        return R.layout.frag_carlist;
    }

    /**
     * Reads the cached sign-in and vehicle preferences. It then either shows only the login
     * button, or starts the asynchronous vehicle-list request whose callback fills listcxpp,
     * vehicleLists and mAdapter. The login button listener is set in both cases.
     */
    @Override
    protected void initViews() {
        headurl = SharedPreferencesUtils.getParam(getActivity(), SharePerfenceBean.Headurl, "").toString();
        headname = SharedPreferencesUtils.getParam(getActivity(), SharePerfenceBean.username, "").toString();
        // A missing IsTestUser preference yields "true", so the user counts as a test user until a
        // stored value reads "false".
        istestuser = SharedPreferencesUtils.getParam(getActivity(), SharePerfenceBean.IsTestUser, "true").toString();
        yxcx = SharedPreferencesUtils.getParam(getActivity(), SharePerfenceBean.YXCX, "").toString();
        Pluginsurl = SharedPreferencesUtils.getParam(getActivity(), SharePerfenceBean.Pluginsurl, "").toString();
        // With both values empty, pll_frag3 is hidden, btn_head is shown and no request is made.
        // listcxpp then stays null, so none of the filter buttons in initDatas opens a popup. If
        // either value is set, the list is requested.
        if ("".equals(headurl) && "".equals(headname)) {
            pll_frag3.setVisibility(View.GONE);
            btn_head.setVisibility(View.VISIBLE);
        } else {
            // The getVehicleList request carries no properties; the reply reaches the callback
            // below as a single string.
            SoapObject soap1 = new SoapObject(UrlBean.targetNameSpace, UrlBean.getVehicleList);
            WebServiceUtil.getInstance().GetString(UrlBean.WSDL, UrlBean.targetNameSpace, UrlBean.getVehicleList, soap1, new NetworkCallBack() {
                @Override
                public void onSuccess(String s) {
                    // The reply is parsed as JSON into VehicleListRoot. An empty reply makes Gson
                    // return null. A null root or a missing list returns early and leaves every
                    // list field null, so the filters stay closed.
                    Gson gson = new Gson();
                    VehicleListRoot vehicleListRoot = gson.fromJson(s, VehicleListRoot.class);
                    if (vehicleListRoot == null || vehicleListRoot.getVehicleList() == null) {
                        return;
                    }
                    // Both lists are created before the loop, so whenever listcxpp is non-null,
                    // vehicleLists is too; the btn_pp handler relies on this when it searches
                    // vehicleLists.
                    listcxpp = new ArrayList<>();
                    vehicleLists = new ArrayList<>();
                    // Splits entries by ParentID. Example: {ID 1, ParentID 0, name A}, {ID 5,
                    // ParentID 1, name B} and {ID 6, ParentID 1, name B} give listcxpp [(A, "1")]
                    // and vehicleLists [5, 6]. Only ParentID 0 counts as top level, so any deeper
                    // entry also lands in vehicleLists under its own ParentID.
                    for (int i = 0; i < vehicleListRoot.getVehicleList().size(); i++) {
                        if (vehicleListRoot.getVehicleList().get(i).getParentID() == 0) {
                            // The ID is stored as text because every later match compares it with
                            // ParentID turned into text by concatenating it with the empty string.
                            listcxpp.add(new CarBean(vehicleListRoot.getVehicleList().get(i).getVehicleName(), vehicleListRoot.getVehicleList().get(i).getID() + ""));
                        } else {
                            vehicleLists.add(vehicleListRoot.getVehicleList().get(i));
                        }
                    }
                    // Initial row binding: each non-top-level entry shows its ID, name, parent
                    // name, factory date and a select button. The filter handlers build adapters
                    // with the same binding over their narrower lists.
                    mAdapter = new QuickAdapter<VehicleListRoot.VehicleListBean>(getActivity(), R.layout.caritem, vehicleLists) {
                        @Override
                        protected void convert(BaseAdapterHelper helper, VehicleListRoot.VehicleListBean item) {
                             //ID
                            helper.setText(R.id.tv_cxid, item.getID() + "");
                            // 类型名称
                            helper.setText(R.id.tv_xh, item.getVehicleName() + "");
                            // Linear scan of listcxpp comparing each code with ParentID as text.
                            // In the example, ParentID 1 matches "1" and A is shown. When nothing
                            // matches, tv_parid is not set in this call.
                            for (int i = 0; i < listcxpp.size(); i++) {
                                if (listcxpp.get(i).getCcode().equals(item.getParentID() + "")) {
                                    helper.setText(R.id.tv_parid, listcxpp.get(i).getCName() + "");
                                }
                            }
                            helper.setText(R.id.tv_ccnf, item.getFactoryDate() + "");
                            // The select button asks for confirmation first; cancelling only
                            // dismisses the dialog and changes nothing.
                            helper.getView(R.id.btn_selectcar).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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
                                            // IsTestUser is read again at click time instead of
                                            // using the istestuser field. Only the exact text
                                            // "false" leads to selectCar; "true", a missing value
                                            // or anything else opens PayActivity.
                                            String testuser = SharedPreferencesUtils.getParam(getActivity(), SharePerfenceBean.IsTestUser, "true").toString();
                                            if ("false".equals(testuser)) {
                                                selectCar(item.getVehicleName(), item.getID() + "");
                                            } else {
                                                // PayActivity receives the entry's ID and name under
                                                // the keys VehicleId and VehicleName.
                                                Intent intent = new Intent(getActivity(), PayActivity.class);
                                                intent.putExtra("VehicleId", item.getID());
                                                intent.putExtra("VehicleName", item.getVehicleName());
                                                startActivity(intent);
                                            }

                                        }
                                    });
                                    builder.show();

                                }
                            });
                            // Runs on every bind, so pluginurl ends up holding the VehicleFile of
                            // whichever row this adapter bound last.
                            pluginurl = item.getVehicleFile();
                        }
                    };
                    // Until a filter choice is made, the ListView shows every child entry from
                    // vehicleLists.
                    listView2.setAdapter(mAdapter);
                }

                // A failed request changes nothing: the ListView gets no adapter and listcxpp
                // stays null, so no filter popup opens.
                @Override
                public void onFailure(String s) {
                }
            });
        }

        // Registered whether or not the user is signed in; it opens LoginActivity.
        btn_head.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivity(new Intent(getActivity(), LoginActivity.class));
                                        }
                                    }

        );

    }

    @Override
    protected void initDatas() {
        btn_pp.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          if (listcxpp != null && listcxpp.size() > 0) {
                                              // A new popup is built on every click; the row click
                                              // handler dismisses it once a choice is applied.
                                              final ListPopupWindow mListPop = new ListPopupWindow(getActivity());

                                              mListPop.setAdapter(new QuickAdapter<CarBean>(getActivity(), R.layout.item_cpp, listcxpp) {
                                                  @Override
                                                  protected void convert(final BaseAdapterHelper helper, final CarBean item) {
                                                      // Each popup row shows a CarBean name. The click
                                                      // handler takes the displayed name from listcxpp at
                                                      // helper.getPosition(), and the captured item
                                                      // supplies the code used for filtering.
                                                      helper.setText(R.id.tv_cpp, item.getCName());
                                                      helper.getView(R.id.tv_cpp).setOnClickListener
                                                              (new View.OnClickListener() {
                                                                  @Override
                                                                  public void onClick(View v) {
                                                                      // Choosing a top-level entry shows its name on
                                                                      // btn_pp and blanks both lower buttons, because
                                                                      // their earlier choices belonged to another parent.
                                                                      btn_pp.setText(listcxpp.get(helper.getPosition()).getCName());
                                                                      btn_xh.setText("");
                                                                      btn_xhh.setText("");
                                                                      // listsxxh goes back to null, so btn_xh stays closed
                                                                      // until a new btn_xhh choice. listcxyear is rebuilt
                                                                      // instead, so btn_xhh can open right away.
                                                                      listsxxh = null;
                                                                      listcxyear = new ArrayList<>();
                                                                      // Adds one CarBean per child of the chosen entry and
                                                                      // does not merge names. With entries 5 and 6 both
                                                                      // named B, the btn_xhh popup lists B twice.
                                                                      for (int i = 0; i < vehicleLists.size(); i++) {
                                                                          if (item.getCcode().equals("" + vehicleLists.get(i).getParentID())) {
                                                                              listcxyear.add(new CarBean(vehicleLists.get(i).getVehicleName() + "", vehicleLists.get(i).getParentID() + "", vehicleLists.get(i).getFactoryDate() + ""));
                                                                          }
                                                                      }

                                                                      // The same children as full entries, for the
                                                                      // ListView; in the example, choosing A gives [5, 6].
                                                                      // An entry with no children yields an empty ListView
                                                                      // and an empty listcxyear, so btn_xhh then does not
                                                                      // open.
                                                                      ArrayList<VehicleListRoot.VehicleListBean> lists = new ArrayList<>();
                                                                      for (int i = 0; i < vehicleLists.size(); i++) {
                                                                          if ((vehicleLists.get(i).getParentID() + "").equals(item.getCcode())) {
                                                                              lists.add(vehicleLists.get(i));
                                                                          }

                                                                      }
                                                                      // Logs the filtered count at error level under the
                                                                      // tag "lists size".
                                                                      Log.e("lists size", lists.size() + "");
                                                                      // The old adapter is cleared before the field is
                                                                      // pointed at a new adapter over the filtered list.
                                                                      mAdapter.clear();
                                                                      // Same row binding as in initViews, except that
                                                                      // pluginurl is not updated, so it keeps the value
                                                                      // left by the initial list.
                                                                      mAdapter = new QuickAdapter<VehicleListRoot.VehicleListBean>(getActivity(), R.layout.caritem, lists) {
                                                                          @Override
                                                                          protected void convert(BaseAdapterHelper helper, VehicleListRoot.VehicleListBean item) {
                                                                              //ID
                                                                              helper.setText(R.id.tv_cxid, item.getID() + "");
                                                                              // 类型名称
                                                                              helper.setText(R.id.tv_xh, item.getVehicleName() + "");
                                                                              for (int i = 0; i < listcxpp.size(); i++) {
                                                                                  if (listcxpp.get(i).getCcode().equals(item.getParentID() + "")) {
                                                                                      helper.setText(R.id.tv_parid, listcxpp.get(i).getCName() + "");
                                                                                  }
                                                                              }
                                                                              helper.setText(R.id.tv_ccnf, item.getFactoryDate() + "");
                                                                              helper.getView(R.id.btn_selectcar).setOnClickListener(new View.OnClickListener() {
                                                                                  @Override
                                                                                  public void onClick(View v) {
                                                                                      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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
                                                                                              String testuser = SharedPreferencesUtils.getParam(getActivity(), SharePerfenceBean.IsTestUser, "true").toString();
                                                                                              if ("false".equals(testuser)) {
                                                                                                  selectCar(item.getVehicleName(), item.getID() + "");
                                                                                              } else {
                                                                                                  Intent intent = new Intent(getActivity(), PayActivity.class);
                                                                                                  intent.putExtra("VehicleId", item.getID());
                                                                                                  intent.putExtra("VehicleName", item.getVehicleName());
                                                                                                  startActivity(intent);
                                                                                              }

                                                                                          }
                                                                                      });
                                                                                      builder.show();

                                                                                  }
                                                                              });
                                                                          }
                                                                      };
                                                                      listView2.setAdapter(mAdapter);

                                                                      mListPop.dismiss();

                                                                  }
                                                              });
                                                  }
                                              });
                                              // The popup takes the button's width, wraps its
                                              // content height, drops from the button as anchor,
                                              // and is modal so it holds input focus until
                                              // dismissed.
                                              mListPop.setWidth(btn_pp.getWidth());
                                              mListPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                                              mListPop.setAnchorView(btn_pp);
                                              mListPop.setModal(true);
                                              mListPop.show();
                                          }

                                      }
                                  }
        );
        btn_xhh.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                                  // Opens only after a btn_pp choice has filled
                                                  // listcxyear with at least one entry.
                                                  if(listcxyear != null && listcxyear.size() > 0) {
                                                  final ListPopupWindow mListPop = new ListPopupWindow(getActivity());
                                                  mListPop.setAdapter(new QuickAdapter<CarBean>(getActivity(), R.layout.item_cpp, listcxyear) {
                                                      @Override
                                                      protected void convert(final BaseAdapterHelper helper, final CarBean item) {
                                                          helper.setText(R.id.tv_cpp, item.getCName());
                                                          helper.getView(R.id.tv_cpp).setOnClickListener(new View.OnClickListener() {
                                                              @Override
                                                              public void onClick(View v) {
                                                                  // Shows the chosen name on btn_xhh and blanks
                                                                  // btn_xh, whose date choice belonged to the previous
                                                                  // name.
                                                                  btn_xhh.setText(listcxyear.get(helper.getPosition()).getCName());
                                                                  btn_xh.setText("");
                                                                  listsxxh = new ArrayList<>();
                                                                  // Keeps children whose ParentID text equals the
                                                                  // bean's code and whose name equals the bean's name.
                                                                  // In the example, either B row selects the same set
                                                                  // [5, 6]; the btn_xh date filter then tells them
                                                                  // apart.
                                                                  for (int i = 0; i < vehicleLists.size(); i++) {
                                                                      if ((vehicleLists.get(i).getParentID() + "").equals(item.getCcode()) && (vehicleLists.get(i).getVehicleName() + "").equals(item.getCName())) {
                                                                          listsxxh.add(vehicleLists.get(i));
                                                                      }
                                                                  }
                                                                  Log.e("lists size", listsxxh.size() + "");
                                                                  // Same adapter swap as the btn_pp handler. The new
                                                                  // adapter wraps listsxxh itself, so the ListView and
                                                                  // the btn_xh popup draw on one list.
                                                                  mAdapter.clear();
                                                                  mAdapter = new QuickAdapter<VehicleListRoot.VehicleListBean>(getActivity(), R.layout.caritem,listsxxh) {
                                                                      @Override
                                                                      protected void convert(BaseAdapterHelper helper, VehicleListRoot.VehicleListBean item) {
                                                                          //ID
                                                                          helper.setText(R.id.tv_cxid, item.getID() + "");
                                                                          // 类型名称
                                                                          helper.setText(R.id.tv_xh, item.getVehicleName() + "");
                                                                          for (int i = 0; i < listcxpp.size(); i++) {
                                                                              if (listcxpp.get(i).getCcode().equals(item.getParentID() + "")) {
                                                                                  helper.setText(R.id.tv_parid, listcxpp.get(i).getCName() + "");
                                                                              }
                                                                          }
                                                                          helper.setText(R.id.tv_ccnf, item.getFactoryDate() + "");
                                                                          helper.getView(R.id.btn_selectcar).setOnClickListener(new View.OnClickListener() {
                                                                              @Override
                                                                              public void onClick(View v) {
                                                                                  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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
                                                                                          String testuser = SharedPreferencesUtils.getParam(getActivity(), SharePerfenceBean.IsTestUser, "true").toString();
                                                                                          if ("false".equals(testuser)) {
                                                                                              selectCar(item.getVehicleName(), item.getID() + "");
                                                                                          } else {
                                                                                              Intent intent = new Intent(getActivity(), PayActivity.class);
                                                                                              intent.putExtra("VehicleId", item.getID());
                                                                                              intent.putExtra("VehicleName", item.getVehicleName());
                                                                                              startActivity(intent);
                                                                                          }

                                                                                      }
                                                                                  });
                                                                                  builder.show();

                                                                              }
                                                                          });
                                                                      }
                                                                  };
                                                                  listView2.setAdapter(mAdapter);
                                                                  mListPop.dismiss();
                                                              }
                                                          });
                                                      }
                                                  });
                                                  mListPop.setWidth(btn_xhh.getWidth());
                                                  mListPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                                                  mListPop.setAnchorView(btn_xhh);
                                                  mListPop.setModal(true);
                                                  mListPop.show();
                                              }
                                      }
                                  }
        );
        btn_xh.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           // Opens only after a btn_xhh choice. A later btn_pp
                                           // choice sets listsxxh to null and closes this path
                                           // again.
                                           if (listsxxh != null && listsxxh.size() > 0) {
                                               final ListPopupWindow mListPop = new ListPopupWindow(getActivity());
                                               // Popup rows show each entry's factory date, one row
                                               // per entry, so entries sharing a date appear more
                                               // than once.
                                               mListPop.setAdapter(new QuickAdapter<VehicleListRoot.VehicleListBean>(getActivity(), R.layout.item_cpp, listsxxh) {
                                                   @Override
                                                   protected void convert(final BaseAdapterHelper helper, final VehicleListRoot.VehicleListBean item) {
                                                       helper.setText(R.id.tv_cpp, item.getFactoryDate() + "");
                                                       helper.getView(R.id.tv_cpp).setOnClickListener(new View.OnClickListener() {
                                                           @Override
                                                           public void onClick(View v) {
                                                               // Shows the chosen date on btn_xh and keeps every
                                                               // listsxxh entry whose date text equals it. In the
                                                               // example, with entry 5 dated d1 and entry 6 dated
                                                               // d2, choosing d1 leaves [5]. Dates compare as
                                                               // strings, so two null dates both read "null" and
                                                               // match.
                                                               btn_xh.setText(listsxxh.get(helper.getPosition()).getFactoryDate() + "");
                                                               ArrayList<VehicleListRoot.VehicleListBean> lists = new ArrayList<>();
                                                               for (int i = 0; i < listsxxh.size(); i++) {
                                                                   if ((listsxxh.get(i).getFactoryDate() + "").equals(listsxxh.get(helper.getPosition()).getFactoryDate() + "")) {
                                                                       lists.add(listsxxh.get(i));
                                                                   }
                                                               }
                                                               // listsxxh is left untouched, so btn_xh can still
                                                               // offer every date for the chosen name after this
                                                               // swap.
                                                               mAdapter.clear();
                                                               mAdapter = new QuickAdapter<VehicleListRoot.VehicleListBean>(getActivity(), R.layout.caritem, lists) {
                                                                   @Override
                                                                   protected void convert(BaseAdapterHelper helper, VehicleListRoot.VehicleListBean item) {
                                                                       //ID
                                                                       helper.setText(R.id.tv_cxid, item.getID() + "");
                                                                       // 类型名称
                                                                       helper.setText(R.id.tv_xh, item.getVehicleName() + "");
                                                                       for (int i = 0; i < listcxpp.size(); i++) {
                                                                           if (listcxpp.get(i).getCcode().equals(item.getParentID() + "")) {
                                                                               helper.setText(R.id.tv_parid, listcxpp.get(i).getCName() + "");
                                                                           }
                                                                       }
                                                                       helper.setText(R.id.tv_ccnf, item.getFactoryDate() + "");
                                                                       helper.getView(R.id.btn_selectcar).setOnClickListener(new View.OnClickListener() {
                                                                           @Override
                                                                           public void onClick(View v) {
                                                                               AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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
                                                                                       // 测试用户进入支付页面，非测试用户按当前已选车型给出提示
                                                                                       if ("true".equals(istestuser)) {
                                                                                           // This branch follows the istestuser value cached in
                                                                                           // initViews. A value that is neither "true" nor
                                                                                           // "false" matches no branch, and confirming then
                                                                                           // does nothing.
                                                                                           Intent intent = new Intent(getActivity(), PayActivity.class);
                                                                                           intent.putExtra("VehicleId", item.getID());
                                                                                           intent.putExtra("VehicleName", item.getVehicleName());
                                                                                           startActivity(intent);
                                                                                       } else if ("false".equals(istestuser) && (!"".equals(pluginurl))) {
                                                                                           // The non-test branch also requires pluginurl to
                                                                                           // differ from the empty string; a null pluginurl
                                                                                           // passes, because "".equals(null) is false. YXCX
                                                                                           // holds the vehicle name that selectCar stores after
                                                                                           // a successful reply.
                                                                                           String vname = SharedPreferencesUtils.getParam(getActivity(), SharePerfenceBean.YXCX, "").toString();
                                                                                           // A non-empty stored name equal to this entry's name
                                                                                           // shows a notice that the vehicle is already bought
                                                                                           // and stops. An empty stored name or a different
                                                                                           // name falls to the payment dialog below.
                                                                                           if (!"".equals(vname) && item.getVehicleName().equals(vname)) {
                                                                                               AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                                                                               builder.setTitle("提示");
                                                                                               builder.setMessage("此车型已购买!");
                                                                                               builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                                                                   @Override
                                                                                                   public void onClick(DialogInterface dialog, int which) {
                                                                                                       dialog.dismiss();
                                                                                                   }
                                                                                               });
                                                                                               builder.show();
                                                                                           } else if ("false".equals(istestuser) && (!item.getVehicleName().equals(vname))) {
                                                                                               // Second confirmation for a vehicle that needs
                                                                                               // payment. Its OK button reads IsTestUser again:
                                                                                               // "false" calls selectCar, any other value opens
                                                                                               // PayActivity.
                                                                                               AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                                                                               builder.setTitle("提示");
                                                                                               builder.setMessage("车型需要付费!");
                                                                                               builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                                                                   @Override
                                                                                                   public void onClick(DialogInterface dialog, int which) {
                                                                                                       dialog.dismiss();
                                                                                                   }
                                                                                               });
                                                                                               builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                                                                   @Override
                                                                                                   public void onClick(DialogInterface dialog, int which) {
                                                                                                       String testuser = SharedPreferencesUtils.getParam(getActivity(), SharePerfenceBean.IsTestUser, "true").toString();
                                                                                                       if ("false".equals(testuser)) {
                                                                                                           selectCar(item.getVehicleName(), item.getID() + "");
                                                                                                       } else {
                                                                                                           Intent intent = new Intent(getActivity(), PayActivity.class);
                                                                                                           intent.putExtra("VehicleId", item.getID());
                                                                                                           intent.putExtra("VehicleName", item.getVehicleName());
                                                                                                           startActivity(intent);
                                                                                                       }

                                                                                                   }
                                                                                               });
                                                                                               builder.show();
                                                                                           }
                                                                                       }

                                                                                   }
                                                                               });
                                                                               builder.show();

                                                                           }
                                                                       });

                                                                   }
                                                               };
                                                               listView2.setAdapter(mAdapter);
                                                               mListPop.dismiss();
                                                           }
                                                       });

                                                   }
                                               });
                                               mListPop.setWidth(btn_xh.getWidth());
                                               mListPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                                               mListPop.setAnchorView(btn_xh);
                                               mListPop.setModal(true);
                                               mListPop.show();
                                           }
                                       }
                                   }

        );
    }

    /**
     * Registers the chosen vehicle with the service through a VehicleModify SOAP call and handles
     * the JSON reply. VehicleName is what gets stored under YXCX on success. If the stored
     * WeChatToken or the given VehicleId is empty, nothing is sent and no message appears.
     */
    private void selectCar(final String VehicleName, String VehicleId) {
        SharedPreferencesUtils.getParam(getActivity(), SharePerfenceBean.YXCX, "").toString();
        String appToken = SharedPreferencesUtils.getParam(getActivity(), SharePerfenceBean.WeChatToken, "").toString();
        if (!"".equals(appToken) && !"".equals(VehicleId)) {
            SoapObject soap = new SoapObject(UrlBean.targetNameSpace, "VehicleModify");
            soap.addProperty("AppToken", appToken);
            soap.addProperty("VehicleId", VehicleId);
            soap.addProperty("Android", "y");
            // Wechat is "n" only when the login type is "QQ"; "Wechat", an empty value or any
            // other value sends "y". The preference is read once per comparison.
            if ("QQ".equals(SharedPreferencesUtils.getParam(getActivity(), SharePerfenceBean.Login_type, "").toString())) {
                soap.addProperty("Wechat", "n");
            } else if ("Wechat".equals(SharedPreferencesUtils.getParam(getActivity(), SharePerfenceBean.Login_type, "").toString())) {
                soap.addProperty("Wechat", "y");
            } else {
                soap.addProperty("Wechat", "y");
            }
            // OS_ID comes from TelephonyManager.getDeviceId, which needs the phone-state
            // permission and throws SecurityException without it.
            soap.addProperty("OS_ID", ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());

            // Posts to the same WSDL endpoint and namespace as the list request, after
            // setIsDebug(true) on the shared WebServiceUtil instance.
            WebServiceUtil.getInstance().setIsDebug(true).GetString(UrlBean.WSDL, UrlBean.targetNameSpace, "VehicleModify", soap, new NetworkCallBack() {
                @Override
                public void onSuccess(String s) {
                    Gson gson = new Gson();
                    SwitchCarEntity entity = gson.fromJson(s, SwitchCarEntity.class);
                    // A non-null VehicleFile marks success; any other reply is routed by its code.
                    // The previous .zip and .txt plugin files are removed before the name and
                    // expiry are stored and the new download starts.
                    if (entity.getVehicleFile() != null) {
                        // Only files directly inside the Plugins folder under the external storage
                        // root are touched.
                        String sdPath = Environment.getExternalStorageDirectory().getPath();
                        deletePluginFiles(sdPath + "/HibyMusic/Plugins/");
                        SharedPreferencesUtils.setParam(getActivity(), SharePerfenceBean.YXCX, VehicleName);
                        // Enddata keeps the first 10 characters of Expiration; a 19-character
                        // timestamp keeps its leading 10. A shorter Expiration throws
                        // StringIndexOutOfBoundsException, and a null one throws
                        // NullPointerException, before the download starts.
                        SharedPreferencesUtils.setParam(getActivity(), SharePerfenceBean.Enddata, entity.getExpiration().substring(0, 10));
                        // An HTTP scheme prefix is put in front of VehicleFile before it is passed
                        // to DownPluginUtils along with the activity.
                        DownPluginUtils.getInstance().download("http://" + entity.getVehicleFile(), getActivity());
                    } else {
                        // Codes 1 to 5 each show a notice whose buttons only dismiss it; any other
                        // code shows nothing and stores nothing.
                        switch (entity.getCode()) {

                            // Code 1 is the only notice with two buttons, and both only dismiss
                            // it.
                            case 1:
                                AlertDialog.Builder builder3 = new AlertDialog.Builder(getActivity());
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

                                break;
                            case 2:
                                AlertDialog.Builder builder4 = new AlertDialog.Builder(getActivity());
                                builder4.setTitle("提示");
                                builder4.setMessage("订单无效!");
                                builder4.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder4.show();
                                break;

                            case 3:
                                AlertDialog.Builder builder5 = new AlertDialog.Builder(getActivity());
                                builder5.setTitle("提示");
                                builder5.setMessage("无车型文件");
                                builder5.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder5.show();
                                break;

                            case 4:
                                AlertDialog.Builder builder6 = new AlertDialog.Builder(getActivity());
                                builder6.setTitle("提示");
                                builder6.setMessage("支付无效!");
                                builder6.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder6.show();
                                break;
                            case 5:
                                AlertDialog.Builder builder7 = new AlertDialog.Builder(getActivity());
                                builder7.setTitle("提示");
                                builder7.setMessage("禁止操作!");
                                builder7.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder7.show();
                                break;

                        }

                    }
                }

                @Override
                public void onFailure(String s) {
                    // A transport failure shows a short toast asking the user to check the
                    // network; no preference or file changes, so the user can confirm again.
                    Toast.makeText(context, "连接失败,请检查网络!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * 删除目录中的 .zip 和 .txt 文件
     */
    public void deletePluginFiles(String fileAbsolutePath) {
        // Works one level deep: subdirectories and their contents are skipped, and only regular
        // files directly in the directory are checked.
        File file = new File(fileAbsolutePath);    //获取其file对象
        // listFiles also returns null when the path is a plain file or cannot be read, not only
        // when it is missing.
        File[] subFile = file.listFiles();
        // 目录不存在时没有可删除的文件
        if (subFile == null) {
            return;
        }

        for (int iFileLength = 0; iFileLength < subFile.length; iFileLength++) {
            // 判断是否为文件夹
            if (!subFile[iFileLength].isDirectory()) {
                String fileName = subFile[iFileLength].getName();
                // Names are trimmed and lower-cased before the check, so "Data.ZIP " matches while
                // "x.zip.bak" does not.
                if (fileName.trim().toLowerCase().endsWith(".zip")
                        || fileName.trim().toLowerCase().endsWith(".txt")) {
                    File zipfile = new File(subFile[iFileLength].getAbsolutePath());
                    // The result of delete is ignored, so a file that cannot be removed stays
                    // without any report and the loop moves on to the next entry.
                    zipfile.delete();
                }
            }
        }
    }
}
