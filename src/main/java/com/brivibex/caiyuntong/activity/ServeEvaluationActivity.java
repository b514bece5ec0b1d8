/*
 * Loads a list of people for the customer and agency codes held in Global, shows them in a list,
 * and opens a detail screen for the tapped entry. onCreate sets up views and click listeners, then
 * either starts the signed form POST or, when either code is missing, posts the failure message
 * directly. The network callback runs off the main thread, fills mPersonalList (and mErrorMsg on
 * server errors) and reports every outcome as a message code to mPGGLHandler. The handler closes
 * the progress dialog and then toasts, sends the user to login, or attaches an adapter over that
 * same list.
 */
package com.brivibex.caiyuntong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.bean.PersonalBean;
import com.brivibex.caiyuntong.dialog.ProgressBarDialog;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.util.SignToken;
import com.brivibex.caiyuntong.util.Util;
import com.brivibex.caiyuntong.view.GlideCircleTransform;
import com.brivibex.caiyuntong.view.MsgToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ServeEvaluationActivity extends BaseActivity{

    private RelativeLayout mrlBack;
    private ListView mListView;
    /**
     * Filled by the OkHttp callback thread and then read on the main thread by the handler, the
     * adapter and the item click listener; the adapter wraps this same reference, so list
     * positions and bean indexes match.
     */
    private List<PersonalBean> mPersonalList;

    private static final int HANDLER_MASSAGE_GET_PEOPLE_LIST_LOSE = 0x000;
    private static final int HANDLER_MASSAGE_GET_PEOPLE_LIST_SUCCESS = 0x001;
    private MyAdapter mAdapter;
    /**
     * Written on the callback thread before a failure message with arg1 2333 is sent, so the
     * handler can read the server's text when it handles that message.
     */
    private String mErrorMsg = "";

    private static final int HANDLER_MESSAGE_HTTP_ERROR = 0X63;
    private static final int HANDLER_MASSAGE_TIMEOUT = 0X58;

    private ProgressBarDialog mProgress;
    private OkHttpClient mOkHttpClient = new OkHttpClient();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serve_evaluation);

        mPersonalList = new ArrayList<>();
        initViews();
        onClick();
        // Both codes must be non-null and non-empty; otherwise no request is made and the failure
        // message goes out with arg1 left at 0, so the handler shows the fixed no-data toast
        // instead of a server message.
        if(Global.global_khbm != null && Global.global_khbm.length() != 0
                && Global.global_dljgbm != null && Global.global_dljgbm.length() != 0){
            getPeopleList();

        }else{
            Message msg = mPGGLHandler.obtainMessage();
            msg.what  = HANDLER_MASSAGE_GET_PEOPLE_LIST_LOSE;
            mPGGLHandler.sendMessage(msg);

        }
    }

    private void initViews(){
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mListView = (ListView) findViewById(R.id.serve_evaluation_listview);
    }

    private void onClick(){
         mrlBack.setOnClickListener(new NoDoubleClickListener() {
             @Override
             protected void onNoDoubleClick(View v) {
                 finish();
             }
         });

         mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 // The position indexes mPersonalList directly; this holds because the list has no
                 // header views and the adapter shows exactly this list.
                 PersonalBean bean = mPersonalList.get(position);
                 Intent intent = new Intent(ServeEvaluationActivity.this, ServeEvaluationItemActivity.class);
                 // The detail screen receives four of the bean's fields as extras: name, position,
                 // logo and zydm.
                 Bundle bundle = new Bundle();
                 bundle.putString("name", bean.getPersonalName());
                 bundle.putString("position", bean.getPersonalPosition());
                 bundle.putString("logo", bean.getImgLogo());
                 bundle.putString("zydm", bean.getZydm());
                 intent.putExtras(bundle);
                 startActivity(intent);
             }
         });
    }

    /**
     * Created with no Looper argument while the activity is being built, so it binds to the main
     * thread and handleMessage may touch views; each message first closes the progress dialog.
     */
    private Handler mPGGLHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            closePro();
            switch (msg.what){
                case HANDLER_MESSAGE_HTTP_ERROR:
                    MsgToast.toast(ServeEvaluationActivity.this,getString(R.string.http_connection_error),"s");
                    break;

                case HANDLER_MASSAGE_TIMEOUT:
                    MsgToast.toast(ServeEvaluationActivity.this,"登录超时，请重新登录","s");
                    // Server code "2" leads here: the login screen is started with mark=1, but
                    // this screen is not finished.
                    Intent intent = new Intent(ServeEvaluationActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;

                case HANDLER_MASSAGE_GET_PEOPLE_LIST_LOSE:
                    // 2333 marks a failure whose text came from the server in mErrorMsg; any other
                    // arg1, such as 0 from the onCreate path, gives the fixed no-data toast.
                    if(msg.arg1 == 2333){
                        MsgToast.toast(ServeEvaluationActivity.this,mErrorMsg,"s");
                    }else{
                        MsgToast.toast(ServeEvaluationActivity.this,"暂无数据","s");
                    }
                    break;

                case HANDLER_MASSAGE_GET_PEOPLE_LIST_SUCCESS:
                    // A successful reply with an empty data array ends here with a toast, and no
                    // adapter is set.
                    if(mPersonalList == null || mPersonalList.size() == 0){
                        MsgToast.toast(ServeEvaluationActivity.this,"暂无派工人员","s");
                        break;
                    }
                    mAdapter = new MyAdapter(mPersonalList);
                    mListView.setAdapter(mAdapter);
                    break;
            }
        }
    };

    private void getPeopleList(){
        showPro(ServeEvaluationActivity.this);
        String data = "";
        // One timestamp value goes both into the signed map and into the form, so the signed and
        // sent values are the same.
        long timestamp = System.currentTimeMillis();

        String time_str = String.valueOf(timestamp);
        Map<String, String> map = new HashMap<String, String>();
        map.put("khbm",Global.global_khbm);
        map.put("dljgbm",Global.global_dljgbm);
        map.put("timestamp", time_str);
        Log.e("lala: ", map.toString());
        try {
            // The token is passed only to the signing call and is not a form field; if signing
            // throws, data stays "" and the request is still sent with an empty sign.
            String info = "token=" + Global.global_token + "&";
            data = SignToken.createSign(map, true, info);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // khbm, dljgbm and timestamp repeat the signed map; appkey and sign are sent outside it.
        RequestBody formBody = new FormBody.Builder()
                .add("khbm",Global.global_khbm)
                .add("dljgbm",Global.global_dljgbm)
                .add("appkey", Global.global_appkey)
                .add("timestamp", time_str)
                .add("sign", data)
                .build();

        Request request = new Request.Builder()
                .url(Constant.pgglUrl)
                .post(formBody)
                .build();

        Call call = mOkHttpClient.newCall(request);

        // enqueue runs the callbacks on an OkHttp worker thread, so results reach the UI only as
        // messages to mPGGLHandler.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mPGGLHandler.obtainMessage();
                msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                mPGGLHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try{
                    // A non-200 status, an unparsable body, or any exception while reading fields
                    // all become HTTP_ERROR; code "1" is success, "2" is the login timeout, and
                    // any other code is a server failure carrying its message.
                    if(response.code() == 200){
                        JsonObject jsonObject = Util.getGsonObject(response.body().string());
                        if(jsonObject != null){
                            String code = jsonObject.get("code").getAsString();
                            if("1".equals(code)){
                                JsonArray jsonArray = jsonObject.getAsJsonArray("data");
                                // Each element must hold all six fields as strings; a missing or
                                // null field throws, the catch below reports HTTP_ERROR, and beans
                                // added before that element stay in the list.
                                for(JsonElement jsonElement : jsonArray){
                                    JsonObject jsonObjectData = jsonElement.getAsJsonObject();
                                    PersonalBean bean = new PersonalBean();

                                    bean.setKhbm(jsonObjectData.get("khbm").getAsString());
                                    bean.setDljgbm(jsonObjectData.get("dljgbm").getAsString());
                                    bean.setZydm(jsonObjectData.get("zydm").getAsString());

                                    bean.setImgLogo(jsonObjectData.get("grtx").getAsString());
                                    bean.setPersonalName(jsonObjectData.get("ygxm").getAsString());
                                    bean.setPersonalPosition(jsonObjectData.get("pgjsmc").getAsString());

                                    // The list is only appended to and never cleared, so it stays
                                    // correct because getPeopleList runs once per onCreate.
                                    mPersonalList.add(bean);
                                }
                                Message msg = mPGGLHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_PEOPLE_LIST_SUCCESS;
                                mPGGLHandler.sendMessage(msg);

                            }else if("2".equals(code)){
                                Message msg = mPGGLHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mPGGLHandler.sendMessage(msg);

                            }else{
                                // Example: a reply with code "0" and a message field stores that
                                // text here, then the handler toasts it because arg1 is 2333.
                                mErrorMsg = jsonObject.get("message").getAsString();
                                Message msg = mPGGLHandler.obtainMessage();
                                msg.what  = HANDLER_MASSAGE_GET_PEOPLE_LIST_LOSE;
                                msg.arg1 = 2333;
                                mPGGLHandler.sendMessage(msg);
                            }
                        }else{
                            Message msg = mPGGLHandler.obtainMessage();
                            msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                            mPGGLHandler.sendMessage(msg);
                        }
                    }else{
                        Message msg = mPGGLHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mPGGLHandler.sendMessage(msg);
                    }
                }catch (Exception e){
                    Message msg = mPGGLHandler.obtainMessage();
                    msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                    mPGGLHandler.sendMessage(msg);
                }
            }
        });
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen; other keys get the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Wraps the list it is given, without copying it, and uses each row's position as its id.
     */
    private class MyAdapter extends BaseAdapter {
        List<PersonalBean> items = new ArrayList<>();
        PersonalBean persona = null;

        MyAdapter(List<PersonalBean> list) {

            items = list;
        }
        @Override
        public int getCount() {

            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        /**
         * A recycled row view keeps its ViewHolder in the view tag, so the findViewById lookups
         * run only when a row is first inflated.
         */
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if(view==null){
                holder = new ViewHolder();
                view = LayoutInflater.from(ServeEvaluationActivity.this).inflate(R.layout.serve_list_item, null);
                holder.imgLogo = (ImageView) view.findViewById(R.id.item_img_logo);
                holder.tvName = (TextView) view.findViewById(R.id.item_tv_name);
                holder.tvPosition = (TextView) view.findViewById(R.id.item_tv_positin);
                holder.rlNext = (RelativeLayout) view.findViewById(R.id.item_rl_next);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }

            if(holder!=null){
                // Stored in the adapter field, so it always holds the most recently bound row's
                // bean.
                persona = items.get(i);

                // This transparent colour goes to GlideCircleTransform along with 0 for every row.
                int color = getResources().getColor(R.color.transparent);
                // The ImageView background is cleared only when the row has a non-empty logo URL;
                // with an empty URL the layout's background stays.
                if(persona.getImgLogo().length() > 0){
                    holder.imgLogo.setBackgroundResource(0);
                }

                // SOURCE caches the downloaded original image on disk, so reloading a row after
                // scrolling does not need the network again.
                Glide.with(ServeEvaluationActivity.this).load(persona.getImgLogo()).transform(new GlideCircleTransform(ServeEvaluationActivity.this, 0, color)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.imgLogo);
                holder.tvName.setText(persona.getPersonalName());
                holder.tvPosition.setText(persona.getPersonalPosition());
            }

            return view;
        }
    }

    /**
     * Holds one row's child views; an instance is stored as the view tag by getView.
     */
    public final class ViewHolder{
        public ImageView imgLogo;
        public TextView tvName;
        public TextView tvPosition;
        public RelativeLayout rlNext;
    }

}
