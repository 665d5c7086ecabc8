/*
 * Drives the real-name verification page through static widget fields shared by one cached
 * RealNamePager instance. getView records the current context and inflates a fresh layout whose
 * widgets replace the static fields, so initData must follow it. initData picks the form, waiting
 * or failure panel from the stored status and wires the buttons. Submitting reads the name, ID
 * number and chosen photo, validates them in that order and uploads them, then decodes the HTML
 * reply into JSON and moves to the waiting panel on code 223. setNameID prefills the form from
 * stored person data, and onActivityResult hands picker results to the photo helper.
 */
package com.renbenix.wdmj.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.face2face.R;
import com.renbenix.plugin.substitute.common.PeopleInfoApp;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.wdmj.common.FullwayEncrypter;
import com.renbenix.wdmj.common.HtmlUtils;
import com.renbenix.wdmj.common.RealNamePicture;
import com.renbenix.wdmj.net.InterfaceMethodManager;
import com.renbenix.wdmj.net.NetCallBack;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNamePager extends View{
    /**
     * Created once by getView and kept in this static field; later calls reuse it even when they
     * pass another context.
     */
    public static RealNamePager instances = null;
    /**
     * Overwritten by every getView call; it is used for inflation and toasts, and is cast to
     * Activity for the photo picker.
     */
    private static Context ctx ;
    /**
     * Holds the last photo saved by isCommit and is never cleared, so a later submit with no image
     * in the view still sends the earlier file.
     */
    File file=null;
    /**
     * Static and rebound on each getView, so these fields always point at the most recently
     * inflated layout, whichever instance uses them.
     */
    static  TextView tv_real_name,tv_real_id_card,tv_real_hint,btn_commit,btn_back,btn_recertification,tv_reason;
    static LinearLayout ll_real_no,ll_wait,ll_failure;
    static RelativeLayout ll_picture;
    static ImageView real_picture;
    static RealNamePicture picture;
    /**
     * 2 means waiting and 3 means failed with a reason; any other value, including the default 0,
     * shows the entry form.
     */
    static int status=0;
    public RealNamePager(Context context) {
        super(context);
    }
    public static RealNamePager getInstances(){
        return instances;
    }
    /**
     * The instance is set only on the first call. ctx is the activity of the latest call, which
     * the photo picker is started from.
     */
    public static View getView(Context context){
        if (instances == null){
            instances = new RealNamePager(context);
        }
        ctx=context;
        // Every call inflates a new view, and the static fields drop their references to the
        // previous view's widgets.
        return initView();
    }

    /**
     * 初始化布局
     */
    private static View initView() {
        View view = LayoutInflater.from(ctx).inflate(R.layout.fragment_unknown_real_name, null);
        ll_real_no=view.findViewById(R.id.ll_real_no);
        tv_real_name=view.findViewById(R.id.tv_real_name);
        tv_real_id_card=view.findViewById(R.id.tv_real_id_card);
        tv_real_hint=view.findViewById(R.id.tv_real_hint);
        ll_picture=view.findViewById(R.id.ll_picture);
        real_picture=view.findViewById(R.id.real_picture);
        btn_commit=view.findViewById(R.id.btn_commit);
        ll_wait=view.findViewById(R.id.ll_wait);
        btn_back=view.findViewById(R.id.btn_back);

        ll_failure=view.findViewById(R.id.ll_failure);
        tv_reason=view.findViewById(R.id.tv_reason);
        btn_recertification=view.findViewById(R.id.btn_recertification);

        return view;
    }

    /**
     * 初始化数据
     */
    public void initData(){
        status=0;
        // A missing or empty preference leaves status at 0, while a non-numeric value makes
        // parseInt throw NumberFormatException. For example, "3" gives status 3 and shows the
        // failure panel with the stored RNMSG text.
        String statu=PreferenceUtil.getInstance().getString("WDSTATUS","");
        if (statu!=null&&!statu.equals("")){
            status=Integer.parseInt(statu);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder("* 上传照片应无反光和水印，确保身份证文字清晰可见。");
        // The span covers range 0 to 1, so only the leading asterisk turns red; getResources uses
        // the context this instance was created with.
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_real_hint.setText(builder);
        if (status==2){
            ll_real_no.setVisibility(GONE);
            ll_wait.setVisibility(VISIBLE);
            ll_failure.setVisibility(GONE);
        }else if (status==3){
            ll_real_no.setVisibility(GONE);
            ll_wait.setVisibility(GONE);
            ll_failure.setVisibility(VISIBLE);
            tv_reason.setText(PreferenceUtil.getInstance().getString("RNMSG",""));
        }else {
            ll_real_no.setVisibility(VISIBLE);
            ll_wait.setVisibility(GONE);
            ll_failure.setVisibility(GONE);
        }
        ll_picture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new helper that replaces the previous one, so isCommit and
                // onActivityResult work with the helper from the latest tap; ctx must be an
                // Activity or the cast throws.
                picture=new RealNamePicture((Activity)ctx,real_picture);
                picture.showDialog();
            }
        });
        btn_commit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isCommit();
            }
        });

        // Leaving the waiting panel goes to the failure panel, not to the entry form.
        btn_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_real_no.setVisibility(GONE);
                ll_wait.setVisibility(GONE);
                ll_failure.setVisibility(VISIBLE);
            }
        });

        btn_recertification.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_real_no.setVisibility(VISIBLE);
                ll_wait.setVisibility(GONE);
                ll_failure.setVisibility(GONE);
            }
        });
    }
    /**
     * The image drawable is taken to be a BitmapDrawable and is saved through picture, which is
     * set only once the photo area has been tapped.
     */
    public void isCommit(){
        String name=tv_real_name.getText().toString();
        String id_card=tv_real_id_card.getText().toString();
        if (real_picture.getDrawable()!=null){
            BitmapDrawable drawable = (BitmapDrawable)real_picture.getDrawable();
            Bitmap bitmap= drawable.getBitmap();
            file = picture.saveBitmapFile(bitmap);
        }
        Log.d("filepicture",file+"");
        // The checks run name, then ID number, then photo, and only the first one that fails shows
        // its toast.
        if (name!=null&&!name.equals("")){
            if (id_card!=null&&!id_card.equals("")){
                if (file==null){
                    Toast.makeText(ctx,"请选择照片",Toast.LENGTH_SHORT).show();
                }else {
                    InterfaceMethodManager.certificate(name ,id_card,file, new NetCallBack() {
                        @Override
                        public void processMessage(int well, String info) {
                            // The reply body is HTML carrying two meta tags, whose values go to
                            // the encrypter; the decoded text replaces info and is parsed as JSON
                            // below. Decoding runs before the status check, so it also happens for
                            // replies other than 200.
                            String keywords = HtmlUtils.getMetaFromHtmlByName(info, "fullway:keywords");
                            String token = HtmlUtils.getMetaFromHtmlByName(info, "fullway:token");
                            FullwayEncrypter encrypter = new FullwayEncrypter();
                            info = encrypter.decode(keywords,token);
                            Log.e("sub","info="+info);
                            if (well==200){
                                try {
                                    JSONObject object=new JSONObject(info);
                                    // Code "223" moves the page to the waiting panel, and any
                                    // other code shows the server's msg text through the host
                                    // toast. A missing key throws JSONException, which is only
                                    // printed.
                                    if (object.get("code").toString().equals("223")){
                                        ll_real_no.setVisibility(GONE);
                                        ll_wait.setVisibility(VISIBLE);
                                        ll_failure.setVisibility(GONE);
                                    }else {
                                        HostInterfaceManager.getHostApplicationItf().toast(object.get("msg").toString());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                        @Override
                        public void onError(int well) {

                        }
                    });
                }
            }else{
                Toast.makeText(ctx,"请输入身份证号",Toast.LENGTH_SHORT).show();
            }

        }else {
            Toast.makeText(ctx,"请输入姓名",Toast.LENGTH_SHORT).show();
        }
    }

    public RealNamePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RealNamePager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        try {
            // Any exception here, including a null picture when the photo area was never tapped,
            // is caught and dropped, so a failed result leaves the page unchanged.
            picture.onActivityResult(requestCode,resultCode,intent);
        } catch (Exception e) {
        }
    }
    public void setNameID(){
        String old= PreferenceUtil.getInstance().getString("oldmenInfo","");
        // An empty value and the literal text "null" are both treated as no stored data.
        if (old!=null&&!old.equals("")&&!old.equals("null")){
            PeopleInfoApp peopleInfoApp = JsonUtils.jsonToBean(old ,PeopleInfoApp.class);
            // Concatenating with an empty string turns a null getter result into the text "null"
            // in the field.
            tv_real_name.setText(""+peopleInfoApp.getPpl_name());
            tv_real_id_card.setText(""+peopleInfoApp.getPpl_IDnumber());
        }

    }
}
