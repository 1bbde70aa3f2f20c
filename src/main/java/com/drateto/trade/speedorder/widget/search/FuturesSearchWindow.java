/*
 * A full-screen dialog for picking a futures contract in three cascading steps: category, product,
 * then contract month. The constructor reads product codes and names from config properties and
 * filters them against the category file common_FUTCAT.txt. It then selects the first product,
 * which sends a range query. The reply arrives through callback, is split into single-month and
 * spread contracts, and is passed to the handler, which fills the contract selector. Each product
 * change sends a new query, and the select button reports the current category, product code,
 * contract and matching STKItem to the listener.
 */
package com.drateto.trade.speedorder.widget.search;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.utility.Logger;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class FuturesSearchWindow extends Dialog implements ICallback {
  /**
   * Message code that callback sends to the handler once a range reply has been parsed.
   */
  private final int GET_CONTRACT_PRODUCTS = 1;
  private Context context;
  View contentView;
  /**
   * Maps product code to product name, built from the config arrays with FF and NN left out.
   */
  private Bundle idNameMapping;
  Properties configProperties;
  /**
   * Per category, the kept product codes; categoryNameList holds the names at the same indexes, so
   * one productIndex addresses both.
   */
  private ArrayList<ArrayList<String>> categorySubCodeList;
  private ArrayList<ArrayList<String>> categoryNameList;
  List<String> currentProductCodes;
  /**
   * Category name to its code list, in file order because it is a LinkedHashMap; the values are
   * the same list objects stored in categorySubCodeList.
   */
  Map<String, List<String>> categoryProducts;
  String[] categories;
  OnFuturesSearchResult searchResultListener;
  String currentCode;

  /**
   * Package number of the latest range request; callback drops replies carrying any other number,
   * so answers to an earlier product are ignored.
   */
  int requestPackageNo;
  ArrayList<FutureListItem> spreadContracts;
  ArrayList<FutureListItem> contracts;

  /**
   * Every item of the last reply not starting with "*", spreads included, so the select button can
   * find the STKItem for a contract by its code.
   */
  ArrayList<STKItem> stkItems;

  /**
   * Armed by setDefaultItem and cleared by the handler after the next reply, so a default only
   * steers one contract selection.
   */
  boolean hasDefaultItem;
  FutureListItem defaultItem;

  String[] productCodes;
  String[] productNames;

  /**
   * One contract row from a range reply; date2 is filled only for spread contracts.
   */
  public static class FutureListItem {
    public String idCode = "";
    public String productCode = "";
    public String productName = "";
    public String dateCode = "";
    public String date = "";
    public String date2 = "";
    public String deal = "";
    public String yclose = "";
  }

  // -------------Handler__定義行為--------------------------
  private Handler handler = new Handler() {
    // Runs on the looper of the thread that built the window. With a default armed, the contract
    // whose idCode matches is preselected; with no match, index stays 0, the first contract.
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case GET_CONTRACT_PRODUCTS:
          if (hasDefaultItem) {
            if (defaultItem != null) {
              int index = 0;
              for (int i = 0; i < contracts.size(); i++) {
                if (contracts.get(i).idCode.equals(defaultItem.idCode)) {
                  index = i;
                  break;
                }
              }
              updateContractList(index);
            } else
              updateContractList();
          } else
            updateContractList();
          hasDefaultItem = false;
          defaultItem = null;
          break;
        default:
          break;
      }
    };
  };

  public interface OnFuturesSearchResult {
    public void onCancel();
    public void onItemSelected(int categoryIndex, String productCode,
        FutureListItem item, STKItem stkItem);
  }

  /**
   * Without a listener, the back and select buttons only dismiss or do nothing until
   * setOnSearchResultListener is called.
   */
  public FuturesSearchWindow(@NonNull Context context) {
    this(context, null);
  }

  public FuturesSearchWindow(@NonNull Context context,
      OnFuturesSearchResult listener) {
    super(context, R.style.MyFullScreenDialog);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.context = context;
    configProperties = CommonUtility.getConfigProperties(context);
    this.searchResultListener = listener;
    // The content view must exist before initialItem, because the selectors look up their views in
    // contentView.
    setContentView(getContentView());
    initialItem();
  }

  private View getContentView() {
    contentView = LayoutInflater.from(context).inflate(
        R.layout.speedorder_futures_search_window, null);
    View actionbar = contentView.findViewById(R.id.actionbar);
    // The action bar height is scaled from a width ratio of 30 by UICalculator.
    actionbar.getLayoutParams().height = (int) UICalculator.getRatioWidth(
        context, 30);
    ImageView btnBack = actionbar.findViewById(R.id.actionbar_back);
    btnBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (searchResultListener != null) {
          searchResultListener.onCancel();
        }
        dismiss();
      }
    });

    // The result uses the three current indexes; contractIndex points into contracts, which
    // matches the order of getContractList.
    Button btnSelect = contentView.findViewById(R.id.button1);
    btnSelect.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Before the first range reply there are no contracts yet, and the tap does nothing.
        if(searchResultListener != null && contracts != null) {
          String productCode = categorySubCodeList.get(categoryIndex).get(productIndex);
          FutureListItem item = contracts.get(contractIndex);
          STKItem stkItem = null;

          // No matching code leaves stkItem null, and the listener receives it as such.
          for(STKItem it : stkItems) {
            if(it.code.equals(item.idCode)) {
              stkItem = it;
              break;
            }
          }
          searchResultListener.onItemSelected(categoryIndex, productCode, item, stkItem);
          dismiss();
        }
      }
    });
    return contentView;
  }

  /**
   * Dates are listed in contracts order, so a position picked from this list is directly a
   * contracts index.
   */
  final List<String> getContractList() {
    List<String> result = new ArrayList<String>();
    for(FutureListItem item : contracts) {
      result.add(item.date);
    }
    return result;
  }

  /**
   * Order matters: config arrays first, then categories, then product 0; setupProductSelector
   * sends the first range request.
   */
  private void initialItem() {
    hasDefaultItem = false;
    defaultItem = null;

    loadProductArrays();

    // 期貨類目設定項
    initialProductCategory();
    // 選擇產品
    productIndex = 0;
    // Assumes the first category kept at least one product; an empty list throws here.
    currentCode = categorySubCodeList.get(categoryIndex).get(productIndex);

    setupCategorySelector(0);
    setupProductSelector(0);
  }

  /**
   * 初始新增期貨產品 選取件
   */
  private void initialProductCategory() {
    // Always starts at the first category; parseFUTCAT only resets it if it is out of range.
    categoryIndex = 0;
    idNameMapping = new Bundle();
    for (int i = 0; i < productCodes.length; i++) {
      // FF and NN get no name here, so parseFUTCAT drops them from every category.
      if(productCodes[i].equals("FF") || productCodes[i].equals("NN")) continue;
      idNameMapping.putString(productCodes[i], productNames[i]);
    }

    // If the file is missing or unreadable, categories and the per-category lists stay unset.
    byte[] fileData = CommonUtility.loadFile(context, "common_FUTCAT.txt");
    if (fileData != null) {
      String content = null;
      try {
        content = IOUtility.readString(fileData);
      } catch (Exception e) {
      }
      if (content != null) {
        parseFUTCAT(content);
      }
    }
  }

  /**
   * 解析期貨產品類目檔
   */
  private void parseFUTCAT(String FUTCATString) {
    // Each CRLF-separated line has the form name=code,code; for example "IDX=AA,BB" gives category
    // IDX with sub-codes AA and BB.
    String[] lines = FUTCATString.split("\r\n");
    int cateQuantity = lines.length;
    categories = new String[cateQuantity];
    List<String> productCodes = new ArrayList<String>();
    categoryProducts = new LinkedHashMap<String, List<String>>();
    String[][] subCodes = new String[cateQuantity][];
    for (int i = 0; i < cateQuantity; i++) {
      try {
        // A line without "=" makes words[1] throw; categories is then set to null and no
        // per-category lists are built.
        String[] words = lines[i].split("=");
        categories[i] = words[0];
        subCodes[i] = words[1].split(",");
      } catch (Exception e) {
        categories = null;
        e.printStackTrace();
        return;
      }
    }

    //不可選超過產品類目範圍
    if (categoryIndex >= categories.length)
      categoryIndex = 0;

    categorySubCodeList = new ArrayList<ArrayList<String>>();
    categoryNameList = new ArrayList<ArrayList<String>>();
    for (int i = 0; i < cateQuantity; i++) {
      ArrayList<String> productlist = new ArrayList<String>();
      ArrayList<String> namelist = new ArrayList<String>();
      // A code is kept only if it has a non-empty name; for example, with names only for AA,
      // "IDX=AA,BB" yields the list [AA].
      for (int k = 0; k < subCodes[i].length; k++) {
        if (subCodes[i][k] != null
            && idNameMapping.containsKey(subCodes[i][k])
            && !idNameMapping.getString(subCodes[i][k]).isEmpty()) {
          productlist.add(subCodes[i][k]);
          namelist.add(idNameMapping.getString(subCodes[i][k]));
        }
      }
      categorySubCodeList.add(productlist);
      categoryNameList.add(namelist);
      categoryProducts.put(categories[i], productlist);
    }

    // Picks the current product list for categoryIndex, 0 after the range check above.
    setCurrentCategoryCodeList(categoryIndex);
  }

  /**
   * Walks categories in map order to find the item's productCode, switching category if it lies
   * elsewhere. cateIndex counts map entries, so it matches a categories index only while category
   * names are distinct. An unknown product leaves the window unchanged.
   */
  public void setDefaultItem(FutureListItem item) {
    if (item == null)
      return;

    int index = -1;
    int cateIndex = 0;
    String cateName = "";
    boolean isTargetFound = false;
    for (Map.Entry<String, List<String>> entry : categoryProducts.entrySet()) {
      index = -1;
      cateName = entry.getKey();
      List<String> codeList = entry.getValue();
      for (String code : codeList) {
        // index ends as the product's position in its category list, which is also its position in
        // categoryNameList.
        index++;
        if (!code.equals(item.productCode))
          continue;
        if (categoryIndex != cateIndex)
          setCurrentCategoryCodeList(cateIndex);

        isTargetFound = true;
        break;
      }
      if (isTargetFound) {
        break;
      }
      cateIndex++;
    }

    if (!isTargetFound) {
      return;
    }

    // Armed only after the product is found, so the handler never looks for a contract of a
    // missing product.
    defaultItem = item;
    hasDefaultItem = true;

    TextView select1View = (TextView) contentView.findViewById(R.id.select1);
    select1View.setText(cateName);

    List<String> codes = categorySubCodeList.get(categoryIndex);
    int i=0;
    for(; i<codes.size(); i++) {
      if(codes.get(i).equals(item.productCode)) break;
    }

    // Sends a range query for the product; when the reply arrives, the handler selects the
    // contract whose idCode equals item.idCode.
    setupProductSelector(index);
  }

  public void setOnSearchResultListener(OnFuturesSearchResult listener) {
    this.searchResultListener = listener;
  }

  /**
   * Rebuilds contracts, spreadContracts and stkItems from a successful reply. A failed reply
   * changes nothing and sends no message.
   */
  public void callback(TelegramData td) {
    int nCallbackNo = td.packageNo;
    Logger.debug("************ getStkRange() Callback******************");
    // -----------檢查是否回應Stock查詢------------------
    if (nCallbackNo != requestPackageNo)
      return;

    // -----------檢視回應對應的資料------------------
    if (td.isSuccess()) {
      // -----------解析資料------------------
      final ArrayList<STKItem> lStkList = new ArrayList<STKItem>();
      // The parser gets a copy of the content bytes.
      final ArrayList<STKItem> STKList = ParserTelegram.parseSTK(
          ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(td.content)).list;

      contracts = new ArrayList<FuturesSearchWindow.FutureListItem>();
      spreadContracts = new ArrayList<FuturesSearchWindow.FutureListItem>();

      if(stkItems == null)
        stkItems = new ArrayList<STKItem>();
      else stkItems.clear();

      TradeUtility util = TradeUtility.getInstance();
      int adv = 0;
      int days = 0;
      for (int i = 0; i < STKList.size(); i++) {
        // Items whose code starts with "*" are skipped entirely, including from stkItems.
        if (!STKList.get(i).code.startsWith("*")) {
          FutureListItem item = new FutureListItem();
          STKItem stkItem = STKList.get(i);
          item.idCode = stkItem.code;
          item.productCode = categorySubCodeList.get(categoryIndex).get(
              productIndex);
          item.productName = categoryNameList.get(categoryIndex)
              .get(productIndex);
          // replaceAll takes currentCode as a regular expression and removes every match; for
          // example, with currentCode AA, the code AA1234 gives dateCode 1234.
          item.dateCode = stkItem.code.replaceAll(currentCode, "");
          item.deal = stkItem.deal;
          item.yclose = stkItem.yClose;
          // A "/" after the first character marks a spread: "X/Y" gives date from X and date2 from
          // Y, and the item goes to spreadContracts only.
          if (item.dateCode.indexOf("/") > 0) {
            String code[] = item.dateCode.split("/");
            item.date = util.TransCode2FutureDate(code[0]);
            item.date2 = util.TransCode2FutureDate(code[1]);
            // adv and days always equal the list sizes, so these inserts append in reply order.
            spreadContracts.add(adv, item);
            adv++;
          } else {
            item.date = util.TransCode2FutureDate(item.dateCode);
            contracts.add(days, item);
            days++;
          }
          stkItems.add(stkItem);
        }
      }
      // Contract selection goes through the handler rather than happening here in the callback.
      handler.sendEmptyMessage(GET_CONTRACT_PRODUCTS);
    }

  }

  /**
   * A timeout only shows a toast; the contract selector keeps its previous state.
   */
  public void callbackTimeout() {
    ToastUtility.showMessage(context, "callbackTimeout !! ");
  }

  /**
   * Queries the range for currentCode with this window as callback. The returned package number
   * lets callback discard older replies; a negative number means nothing was sent and is shown as
   * a toast.
   */
  final void sendGetRange() {
    FunctionTelegram ft = FunctionTelegram.getInstance();
    // 送出電文
    requestPackageNo = PublishTelegram.getInstance().send("S",
        ft.getSTKRange(currentCode, "01234ovBDIRSUZ", 0, 100), this);

    if (requestPackageNo < 0) {
      ToastUtility.showMessage(context, "stockPackageNo : " +
          requestPackageNo);
      return;
    }
  }

  //------------- 類別按鈕 -----------------
  int categoryIndex;
  int productIndex;
  int contractIndex;

  /**
   * Sets categoryIndex and points currentProductCodes at the category's list, found by name in
   * categoryProducts.
   */
  final void setCurrentCategoryCodeList(int index) {
    categoryIndex = index;
    String category = categories[index];
    List<String> list;
    for (Map.Entry<String, List<String>> entry : categoryProducts.entrySet()) {
      String key = entry.getKey();

      list = entry.getValue();
      if (key.equals(category)) {
        currentProductCodes = list;
        break;
      }
    }
  }

  /**
   * Picking the current category again is ignored. Picking another one switches the lists and
   * resets the product to the first entry, which sends a new query.
   */
  private void setupCategorySelector(int index) {
    categoryIndex = index;
    TextView categorySelector = (TextView) contentView.findViewById(R.id.select1);
    categorySelector.setText(categories[categoryIndex]);
    categorySelector.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showBottomUpDialog(categories, new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(position == categoryIndex) return;

            setCurrentCategoryCodeList(position);
            categorySelector.setText(categories[position]);
            setupProductSelector(0);
          }
        });
      }
    });
  }

  /**
   * 初始選取 product
   */
  final void setupProductSelector(int index) {
    // list and value are captured for the click handler, so they stay tied to the category current
    // at this call.
    TextView productSelector = (TextView) contentView.findViewById(R.id.select2);
    List<String> list = categorySubCodeList.get(categoryIndex);
    final List<String> value = categoryNameList.get(categoryIndex);

    // index must be valid for the category's lists; there is no range check.
    productIndex = index;

    currentCode = list.get(productIndex);
    productSelector.setText(value.get(productIndex));
    productSelector.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showBottomUpDialog(value.toArray(new String[0]), new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Re-picking the current product sends no query; any other pick updates currentCode
            // first, because sendGetRange reads it.
            if(position == productIndex) return;
            productIndex = position;
            currentCode = list.get(productIndex);
            productSelector.setText(value.get(position));
            sendGetRange();
          }
        });
      }
    });

    // Each call queries contracts for the selected product, whether from setup, a category change
    // or setDefaultItem.
    sendGetRange();
  }

  /**
   * Shows contents in a list dialog that pops up from the bottom; a tap forwards the position to
   * itemClickListener and then closes the dialog.
   */
  final void showBottomUpDialog(String[] contents, final AdapterView.OnItemClickListener itemClickListener) {
    View bottomUpDialog = LayoutInflater.from(context).inflate(R.layout.speedorder_bottom_up_dialog,null);

    final Dialog dialog = new Dialog(context);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(bottomUpDialog);
    dialog.setCancelable(true);

    ListView listView = (ListView) bottomUpDialog.findViewById(R.id.listview01);

    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.speedorder_fo_search_list_item_single_textview, contents);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With a null listener a tap neither reports nor closes; only cancel closes the dialog
        // then.
        if(itemClickListener != null) {
          itemClickListener.onItemClick(parent, view, position, id);
          dialog.dismiss();
        }
      }
    });

    TextView cancel = (TextView) bottomUpDialog.findViewById(R.id.text_cancel);

    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    //设置动画效果
    DialogUtility.showPopFromBottomDialog(dialog, null);
  }

  /**
   * Selects the first contract of the new reply.
   */
  private void updateContractList() {
    updateContractList(0);
  }

  /**
   * contracts must be non-empty, since the selector text is read from index index.
   */
  private void updateContractList(int index) {
    contractIndex = index;
    TextView contractSelector = (TextView) contentView.findViewById(R.id.select3);
    contractSelector.setText(contracts.get(contractIndex).date);
    contractSelector.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Takes a snapshot of the dates at click time; this local list hides the field of the same
        // name.
        final List<String> contracts = getContractList();
        showBottomUpDialog(contracts.toArray(new String[0]), new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only contractIndex and the text change; no query is sent for a contract pick.
            if(position == contractIndex) return;
            contractIndex = position;
            contractSelector.setText(contracts.get(contractIndex));
          }
        });
      }
    });
  }

  /**
   * Drops leading config entries: two if any code contains NN, otherwise one. For example, codes
   * "X,NN,C,D" give [C,D], while "A,B,C" give [B,C]. Names are cut at the same offsets, so codes
   * and names stay paired by index.
   */
  protected void loadProductArrays() {
    String names = configProperties.getProperty("03_Name");
    String codes = configProperties.getProperty("03_Code");

    String[] nameArray = names.split(",");
    String[] codeArray = codes.split(",");

    for(String code : codeArray) {
      if (code.indexOf("NN") >= 0) {
        productNames = new String[nameArray.length - 2];
        productCodes = new String[codeArray.length - 2];
        System.arraycopy(nameArray, 2, productNames, 0, productNames.length);
        System.arraycopy(codeArray, 2, productCodes, 0, productCodes.length);
        return;
      }
    }

    productNames = new String[nameArray.length - 1];
    productCodes = new String[codeArray.length - 1];
    System.arraycopy(nameArray, 1, productNames, 0, productNames.length);
    System.arraycopy(codeArray, 1, productCodes, 0, productCodes.length);
  }

}
