/*
 * Lets the user pick one product from a searchable grid and append it to a shared "SelGoods" list
 * kept in the host's global map. onShow builds the grid adapter over the products list, requests
 * the unfiltered list and wires the search button; each reply from the host network call replaces
 * the list and refreshes the grid. Tapping a cell stores it in selectedProduct and redraws the
 * grid, so only the cell with the matching id gets the border. Confirm copies the stored list,
 * adds the selection, saves it back, navigates back and then tells the fragment now in front to
 * refresh.
 */
package com.renbenix.plugin.substitute.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.common.L;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.Product;
import com.renbenix.plugin.substitute.entity.ProductReq;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ChoiceGoodsFragment extends BaseFragment implements View.OnClickListener{
    private EditText searchInput;
    private ImageView searchButton;
    private GridView productGrid;
    private TextView titleView;
    private ImageView backButton;
    private Button confirmButton;
    /**
     * Created in onShow, not initView, so loadProducts callbacks and cell clicks assume onShow has
     * already run.
     */
    BaseListAdapter<Product> productAdapter;
    List<Product> products = new ArrayList<>();
    /**
     * Single selection, compared by id in convert, so after a new search the same product is still
     * highlighted if the reply contains it.
     */
    Product selectedProduct;

    /**
     * Uses the given view only for its window token, so any view in the window works; the search
     * button is passed after a search.
     */
    private void hideKeyBoard(View editText){
        InputMethodManager imm = (InputMethodManager)getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(editText.getWindowToken(),0); //强制隐藏键盘
    }

    /**
     * Requires a non-null search because equals is called on it; an empty string sends no name, so
     * every product is requested, while any other text is sent as the name filter.
     */
    public void loadProducts(String search) {
        ResultCallback myCallBack = new ResultCallback() {
            @Override
            public void onError(int i) {
                L.e("error i=" + i);
            }

            @Override
            public void processMessage(String s) {
                Type listType = new com.google.gson.reflect.TypeToken<ArrayList<Product>>() {
                }.getType();
                L.e("s=" + s);
                com.google.gson.Gson jsonParser = new com.google.gson.Gson();
                products.clear();

                // Gson returns null for an empty body, which the check below turns into an empty
                // list so the adapter never gets null.
                products = jsonParser.fromJson(s, listType);
                if (products == null) {
                    products = new ArrayList<>();
                }
                // setData is needed because products now refers to a new list, not the one handed
                // to the adapter when it was built.
                productAdapter.setData(products);
                productAdapter.notifyDataSetChanged();
            }
        };
        ProductReq p = new ProductReq();
        if(!search.equals(""))
        	p.setName(search);
        // Page size 0 is sent to the host unchanged with every request.
        p.setPageSize(0);
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getProductList", "productInfo",
        		p, myCallBack);

    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup parent,
                            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_choice_goods, parent, false);
        searchInput = (EditText) V.f(view, R.id.et_search);
        searchButton = (ImageView) V.f(view, R.id.btn_search);
        productGrid = (GridView) V.f(view, R.id.my_grid_view);
        titleView = (TextView) V.f(view, R.id.tv_title);
        backButton = (ImageView) V.f(view, R.id.iv_back);
        confirmButton = (Button) V.f(view, R.id.btn_ok);

        titleView.setText("选择商品");
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // Confirm does nothing but show a toast until a cell has been tapped.
                if(selectedProduct==null){
                    HostInterfaceManager.getHostApplicationItf().toast("您还没有选择商品~");
                    return;
                }
                // The stored list is copied into a new one before appending; nothing checks for
                // duplicates, so confirming the same product twice stores it twice.
                Object obj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("SelGoods");
                List<Product> si = new ArrayList<>();
                if(obj != null){
                    si.addAll((ArrayList<Product>) obj);
                }
                si.add(selectedProduct);
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("SelGoods", si);

                // The tag checks run after the back navigation, so they see the tag as it stands
                // after that call; only those two fragments are notified.
                FragmentController.getInstance().chgFragment("back");
                if(FragmentController.getInstance().currentTag!=null && FragmentController.getInstance().currentTag.equals(ServiceStaffFragment.class.getName())){
                    ((ServiceStaffFragment)FragmentController.getInstance().getFragmentByTag(ServiceStaffFragment.class.getName())).loadSelectedItems();
                }
                if(FragmentController.getInstance().currentTag!=null && FragmentController.getInstance().currentTag.equals(NewPhoneMain.class.getName())){
                    ((NewPhoneMain)FragmentController.getInstance().getFragmentByTag(NewPhoneMain.class.getName())).hideTools();
                }
                break;
            case R.id.iv_back:
                FragmentController.getInstance().chgFragment("back");
                break;
            default:
                break;
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Rebuilt on every onShow over the current products list, then handed to the grid below.
        productAdapter = new BaseListAdapter<Product>(getOwner(), products, R.layout.item_choice_goods) {
            @Override
            public void convert(ViewHolder holder, final Product product) {
                LinearLayout l = (LinearLayout) holder.getView(R.id.ll_layout);
                // Example: if selectedProduct has id 7, the cell for id 7 gets border_index7 and
                // every other cell is reset to white, which also clears the highlight from
                // recycled cells.
                boolean isSel = selectedProduct != null && product.getId() == selectedProduct.getId();
                if (isSel) {
                    l.setBackground(getResources().getDrawable(R.drawable.border_index7));
                } else {
                    l.setBackgroundColor(getResources().getColor(R.color.white));
                }
                TextView name = (TextView) holder.getView(R.id.name);
                TextView price = (TextView) holder.getView(R.id.price);
                name.setText(product.getName());
                price.setText("单价:  ￥" + product.getNowPrice());
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Notifying the whole adapter redraws every visible cell, so the old
                        // highlight is removed when the new one is drawn.
                        selectedProduct = product;
                        productAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        productGrid.setAdapter(productAdapter);
        loadProducts("");
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text and typed text both go through loadProducts, which already drops an
                // empty filter; the keyboard is hidden in either case.
                if(searchInput.getText().toString().equals(""))
                	loadProducts("");
                else 
                	loadProducts(searchInput.getText().toString());
                hideKeyBoard(searchButton);
            }
        });
    }


    @Override
    public String getRealName() {
        return "ChoiceGoods";
    }

}
