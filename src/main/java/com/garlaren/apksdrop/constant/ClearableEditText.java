/*
 * An EditText that shows a clear icon on the right while it is focused and non-empty; tapping the
 * icon empties the text, reopens the keyboard and notifies a Listener. It registers itself with
 * super as its own touch and focus listener and delegates to the listeners callers set. While it
 * is focused, text changes start Suggest tasks. The first task with at least three characters
 * fetches suggestions into the shared suggest list, and later tasks filter that list locally.
 * Matches appear in a ListView with id listaSugerencias found among the ancestors, and tapping a
 * row opens AppInfo.
 */
package com.garlaren.apksdrop.constant;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Savedata;
import com.garlaren.apksdrop.Splash;
import com.garlaren.apksdrop.adapter.SuggestAdapter;
import com.garlaren.apksdrop.drawer.AppInfo;
import com.garlaren.apksdrop.parser.GetRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClearableEditText extends EditText implements
    View.OnTouchListener, View.OnFocusChangeListener, TextWatcherAdapter.TextWatcherListener {

    private Drawable clearIcon;
    private View.OnTouchListener touchListener;
    private View.OnFocusChangeListener focusListener;
    private Listener listener;
    /**
     * Cached suggestion rows from the last fetch, changed only on the UI thread; while non-empty,
     * new keystrokes filter it instead of fetching.
     */
    private ArrayList<HashMap<String,Object>> suggest = new ArrayList<HashMap<String,Object>>();
    /**
     * Trimmed text length at the previous change, used to tell whether the length has moved.
     */
    private int counter;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Stores the caller's listener instead of replacing this view's own, which init registers
     * through super.
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener focusListener) {
        this.focusListener = focusListener;
    }
    public void showSoftKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean touchEventConsumedByListener = false;
        // Index 2 is the right drawable, which is non-null only while setClearIconVisible(true) is
        // in effect.
        if (getCompoundDrawables()[2] != null) {
            // A touch is on the icon when its x is within the icon width of the right padding
            // edge; e.g. width 400, padding 16 and icon 48 mean x > 336.
            boolean tappedX = event.getX() > (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth());
            if (tappedX) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setText("");
                    showSoftKeyboard(v);
                    if (listener != null) {
                        listener.didClearText();
                    }
                }
                // Every event in the icon zone is consumed, so the text is cleared only on
                // ACTION_UP, and the delegate never sees these events.
                return true;
            }
        }
        if (touchListener != null) {
            touchEventConsumedByListener = touchListener.onTouch(v, event);
        }
        return touchEventConsumedByListener;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        String text = getText().toString();
        if (hasFocus) {
            setClearIconVisible(isNotEmpty(getText()));
            // The hint is cleared on focus and restored on blur, except when the text is the
            // non-empty saved search keyword.
            if (text != null && !text.equals("") && text.equals(Savedata.search_keyword)){

            }else{
                setHint("");
            }
        } else {
            setClearIconVisible(false);
            if (text != null && !text.equals("") && text.equals(Savedata.search_keyword)){

            }else{
                setHint(getResources().getString(R.string.search_text));
            }
        }

        // Delegation happens after the icon and hint are updated.
        if(focusListener != null){
        	focusListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public void onTextChanged(EditText view, String text) {
        if(this.isFocused()){
            try{
                String search = getText().toString().trim();
                int counterb = search.length();
                // A task runs when the length changed and the cache is filled, or when the cache
                // is empty and at least 3 characters are typed; otherwise the cache is emptied.
                // E.g. "wh" with an empty cache does nothing, "wha" fetches, and "what" then
                // filters. A same-length edit empties the cache, so the next change fetches again.
                if ((counterb != counter && !suggest.isEmpty()) || (suggest.isEmpty() && counterb >= 3)) {
                    new Suggest(search).execute();
                }else{
                    suggest.clear();
                }
                // Updated on every focused change, whichever branch ran.
                counter = counterb;
            }catch(Exception e){}
            setClearIconVisible(isNotEmpty(text));
        }
    }

    private void init() {
        // A right drawable from the layout becomes the icon, with a system drawable as fallback;
        // the icon is kept even while hidden.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(
                    android.R.drawable.presence_offline);
        }
        // setCompoundDrawables draws using these bounds, so they must be set once here.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
                clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        // The adapter forwards text changes to onTextChanged above.
        addTextChangedListener(new TextWatcherAdapter(this, this));
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable x = visible ? clearIcon : null;
        // Only the right drawable changes; the left, top and bottom drawables are passed through.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], x, getCompoundDrawables()[3]);
    }
    /**
     * Fetches or filters suggestions for one keyword, lowercased so matching ignores case.
     */
    class Suggest extends AsyncTask<Void, Void, Void>{
        String keyword;
        JSONObject jsonResponse;
        ListView lista;
        ArrayList<HashMap<String,Object>> rows = new ArrayList<HashMap<String,Object>>();
        public Suggest(String keyword){
            this.keyword = keyword.toLowerCase();
            // Runs on the creating thread and walks up the ancestors until a view contains
            // listaSugerencias; lista stays null if none does.
            for (ViewParent p = getParent(); lista == null && p instanceof View; p = p.getParent())
                lista = (ListView) ((View) p).findViewById(R.id.listaSugerencias);
        }
        @Override
        protected Void doInBackground(Void... params) {
            if (this.keyword.trim().equalsIgnoreCase("") && lista != null) {
                // The shared list is cleared on the UI thread, in onPostExecute.
            }else{
                // A network fetch happens only with an empty cache and a connection; otherwise
                // rows stays empty and onPostExecute filters the existing cache.
                if (suggest.size() == 0){
                    if (Constant.isConnected(getContext())) {
                        // The URL combines the CDN base, language, store and encoded keyword, with
                        // the key sent as a parameter.
                        String Search = Constant.BaseUrlCDN+Savedata.lang +"/"+Constant.getSharedData(getContext(),"Store",Splash.default_store)+"/search/"+ Uri.encode(keyword)+".json";
                        try {
                            ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
                            pair.add(new BasicNameValuePair("key", Constant.getKey()));
                            GetRequest parser = new GetRequest();
                            jsonResponse = parser.getResponse(Search,pair);
                            if (jsonResponse != null) {
                                String valid = jsonResponse.getString(Key.Valid);
                                if (valid.equalsIgnoreCase(Key.Sucess)) {
                                    JSONArray ja = jsonResponse.getJSONArray(Key.Response);
                                    for(int i=0;i<ja.length();i++){
                                        HashMap<String, Object> map = new HashMap<String, Object>();
                                        JSONObject jo1 = ja.getJSONObject(i);
                                        // Each row keeps id, title and icon; title is filtered
                                        // below and id is passed on click.
                                        map.put("id", jo1.getInt("id"));
                                        map.put("title", jo1.getString("title"));
                                        map.put("icon", jo1.getString("imgIcon"));
                                        rows.add(map);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            Splash.errorReporting(new Throwable(Search+" a generado errores de respuesta"));
                        }catch (Exception e) {
                            Splash.errorReporting(e);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The shared list changes only here on the UI thread; rows fetched in the background
            // join it unless an earlier task has filled it meanwhile.
            if (this.keyword.trim().equalsIgnoreCase("") && lista != null) {
                suggest.clear();
            }
            // Fetched rows are adopted only if the cache is still empty.
            if (suggest.isEmpty()) suggest.addAll(rows);
            final  ArrayList<HashMap<String, Object>> response = new ArrayList<HashMap<String, Object>>();
            if (suggest.size()>0){
                for(int i=0;i<suggest.size();i++){
                    // Substring match on the lowercased title; e.g. keyword "cam" matches
                    // "Camera". Later keystrokes filter only the rows of the first fetch.
                    if (suggest.get(i).get("title").toString().toLowerCase().indexOf(keyword)>=0){
                        response.add(suggest.get(i));
                    }
                }
            }
            try{
                // With no matches the list is hidden.
                if ( response.size()>0 && lista != null){
                    final SuggestAdapter adaptador_fileList = new SuggestAdapter(getContext(), response);
                    lista.setAdapter(adaptador_fileList);
                    lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view, final int item, long id) {
                            try{
                                Intent i;
                                i = new Intent(getContext(), AppInfo.class);
                                // The chosen row's id is passed as a string in the "appId" extra.
                                i.putExtra("appId", response.get(item).get("id").toString());
                                getContext().startActivity(i);
                            }catch (Exception e) {
                                Splash.errorReporting(e);
                            }
                        }
                    });
                    adaptador_fileList.notifyDataSetChanged();
                    lista.setVisibility(View.VISIBLE);
                    if (Savedata.from2 == 1 ){
                        // When Savedata.from2 is 1, the list height becomes the converted 59 dp
                        // times the row count, so all rows show.
                        lista.getLayoutParams().height = ( (int) (Util.convertDpToPixel(59, getContext())) )* response.size();
                    }
                }else{
                    lista.setVisibility(View.GONE);
                }
            }catch(Exception e){
                    Log.d("apksdrop",e.getMessage());
            }
        }
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * Null counts as empty, so isNotEmpty(null) is false.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Notified right after a tap on the clear icon empties the text.
     */
    public interface Listener {
        public void didClearText();
    }

}
