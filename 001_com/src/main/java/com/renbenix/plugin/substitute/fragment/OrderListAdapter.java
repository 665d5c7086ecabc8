/*
 * Binds one work order to a row of the order lists built by
 * ServiceStaffFragment.OrderPagerAdapter, using the pager's formats and helpers for prices, times
 * and status text. Rows for orders with status other than 3 or 4 whose dispatch-accept config is 1
 * and accept status 0 get an accept button wired to AcceptOrderClickListener. Tapping any row
 * opens WorkOrderInfoFragment with the order passed as JSON. The pager passes the same list as
 * data and as sourceList, so the size check in convert sees the items being drawn.
 */
package com.renbenix.plugin.substitute.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.entity.OrderBasicInfoWeb;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.util.JsonUtils;

import java.text.ParseException;
import java.util.List;

class OrderListAdapter extends BaseListAdapter<OrderBasicInfoWeb> {
    final ServiceStaffFragment.OrderPagerAdapter pager;
    /**
     * Checked in convert; when it is null or empty the row is left as inflated, with no data bound
     * and no click handler set.
     */
    final List sourceList;

    OrderListAdapter(ServiceStaffFragment.OrderPagerAdapter p, Context context, List data, int layoutId, List sourceList) {
        super(context, data, layoutId);
        this.pager = p;
        this.sourceList = sourceList;
    }

    @Override
    public void convert(ViewHolder holder, final OrderBasicInfoWeb order) {
        if (sourceList != null && sourceList.size() > 0) {
            View view = holder.getConvertView();
            TextView tvName = (TextView) view.findViewById(R.id.tv_item_order_name); //商品名
            TextView tvPrice = (TextView) view.findViewById(R.id.tv_item_order_price); //总价
            TextView tvState = (TextView) view.findViewById(R.id.tv_item_order_state);
            TextView tvCreateTime = (TextView) view
                    .findViewById(R.id.tv_item_order_create_time);
            TextView tvServiceTime = (TextView) view.findViewById(R.id.tv_item_service_time);
            TextView tvYuyuetime = (TextView) view.findViewById(R.id.tv_item_time);
            TextView tvPriceTitle = (TextView) view.findViewById(R.id.tv_item_order_price_title);
            TextView tvPriceNum = (TextView) view.findViewById(R.id.tv_item_order_price_num);
            TextView tvName2 = (TextView) view.findViewById(R.id.tv_item_oldman);
            tvName2.setText("服务对象:" + order.getPpl_name());
            CircleImageView iconImage = (CircleImageView) view
                    .findViewById(R.id.iv_item_order_icon);

            RelativeLayout rl_qr = (RelativeLayout) view.findViewById(R.id.rl_qr);
            ImageView iv_qr = (ImageView) view.findViewById(R.id.iv_qr);
            ImageView iv_yqr = (ImageView) view.findViewById(R.id.iv_yqr);
            ImageView pic_point = (ImageView) view.findViewById(R.id.pic_point);
            // Status 3 or 4 always shows the status text, whatever the accept config; only other
            // statuses look at the accept config.
            if (order.getOrder_status() == 3 || order.getOrder_status() == 4) {
                rl_qr.setVisibility(View.GONE);
                pic_point.setVisibility(View.GONE);
                tvState.setVisibility(View.VISIBLE);
            } else if (order.getOrderDispatchAcceptEnableConfig() == 1) {//待确认区分
                rl_qr.setVisibility(View.VISIBLE);
                tvState.setVisibility(View.GONE);
                // Accept status 0 shows the accept button and the dot; any other value shows the
                // accepted icon, which is what AcceptOrderCallback switches to after setting 1.
                if (order.getDispatch_accept_status() == 0) {
                    iv_qr.setVisibility(View.VISIBLE);
                    pic_point.setVisibility(View.VISIBLE);
                    iv_yqr.setVisibility(View.GONE);

                    // A new listener on each bind ties the button to the order currently bound to
                    // this row.
                    iv_qr.setOnClickListener(new AcceptOrderClickListener(OrderListAdapter.this, order));
                } else {
                    iv_qr.setVisibility(View.GONE);
                    pic_point.setVisibility(View.GONE);
                    iv_yqr.setVisibility(View.VISIBLE);
                }
            } else {
                rl_qr.setVisibility(View.GONE);
                pic_point.setVisibility(View.GONE);
                tvState.setVisibility(View.VISIBLE);
            }

            // emptyToBlank turns a null or empty product name into an empty string, so the view
            // never shows the text null.
            tvName.setText(pager.emptyToBlank(order.getProduct_name()));
            // The unit price may be null, in which case nothing follows the unit price label; e.g.
            // 12.5 shows as ¥12.50 through the pager's #0.00 format.
            Double price = order.getProduct_price();
            tvPriceNum
                    .setText("数量:"
                            + pager.emptyToBlank(String.valueOf(order.getProduct_num()))
                            + "        单价:"
                            + (price != null ? "¥" + pager.priceFormat.format(price)
                            : ""));
            // A null amount still shows the ¥ sign with nothing after it.
            tvPrice.setText("¥"
                    + (order.getAmount() == null ? "" : pager.priceFormat.format(order
                    .getAmount())));
            tvState.setText(""
                    + pager.getStatusText(order.getOrder_status()));
            // The time string is parsed as "yyyy-MM-dd HH:mm:ss" and shown without seconds. A null
            // or unparsable value throws ParseException and the time is shown blank.
            try {
                tvCreateTime.setText("下单时间:"
                        + pager.minuteFormat.format(pager.dateTimeFormat.parse(pager.emptyToBlank(order
                        .getCreate_time_str()))));
            } catch (ParseException e) {
                tvCreateTime.setText("下单时间:");
            }

            // The service plan time follows the same parse rule as the create time, but a parse
            // failure clears the view with no label.
            try {
                tvServiceTime.setText(pager.minuteFormat.format(pager.dateTimeFormat
                        .parse(pager.emptyToBlank(order.getService_plan_time_str()))));
            } catch (ParseException e) {
                tvServiceTime.setText("");
            }

            // Both branches set all four colors, so a row's colors always match the order now
            // bound: red for status 2 and black54 for any other status.
            if (order.getOrder_status() == 2) {
                tvServiceTime.setTextColor(mContext.getResources().getColor(
                        R.color.red));
                tvYuyuetime.setTextColor(mContext.getResources().getColor(
                        R.color.red));
                tvPriceTitle.setTextColor(mContext.getResources().getColor(
                        R.color.red));
                tvPrice.setTextColor(mContext.getResources().getColor(R.color.red));
            } else {
                tvServiceTime.setTextColor(mContext.getResources().getColor(
                        R.color.black54));
                tvYuyuetime.setTextColor(mContext.getResources().getColor(
                        R.color.black54));
                tvPriceTitle.setTextColor(mContext.getResources().getColor(
                        R.color.black54));
                tvPrice.setTextColor(mContext.getResources().getColor(R.color.black54));
            }

            // The first bind saves the state view's original color list as a tag keyed by its own
            // id, so statuses other than 3 can restore it after an earlier status 3 order painted
            // the view green_h.
            if (tvState.getTag(R.id.tv_item_order_state) == null) {
                tvState.setTag(R.id.tv_item_order_state, tvState.getTextColors());
            }
            if (order.getOrder_status() == 3) {
                tvState.setTextColor(mContext.getResources().getColor(
                        R.color.green_h));
            } else {
                tvState.setTextColor((ColorStateList) tvState.getTag(R.id.tv_item_order_state));
            }

            // The URL is the store_img string resource plus the product picture path, loaded over
            // plain http with a placeholder shown until Picasso finishes or fails.
            String url = mContext.getResources().getString(R.string.store_img) + order.getProduct_picture();
            final com.squareup.picasso.RequestCreator imageRequest = com.squareup.picasso.Picasso.with(mContext)
                    .load("http://" + url);
            imageRequest.placeholder(R.drawable.work_order_balck);
            imageRequest.into(iconImage);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The detail fragment receives the whole order as JSON under the key
                    // OrderBasicInfoWeb.
                    bundle.putString("OrderBasicInfoWeb", JsonUtils.objectToJson(order));
                    FragmentController.getInstance().chgFragment(
                            WorkOrderInfoFragment.class.getName(), bundle);
                }
            });
        }
    }
}
