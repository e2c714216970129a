/*
 * Backs a search results list that mixes result rows with native ad rows, each kept as a map whose
 * "type" entry says which kind it is. The constructor copies the results and gives each a 1-based
 * "position", and a showAdBanner overload then inserts ad maps into the same list, shifting later
 * rows without renumbering them. getView reads the kind through getItemViewType. Ad rows get a
 * freshly inflated ad layout each time, while result rows reuse a holder-tagged raw_search view
 * filled with title, category, downloads or a sponsored label, rating and icon. Tapping a result
 * opens WebViewer when it has a "url" and AppInfo otherwise.
 */
package com.garlaren.apksdrop.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.drawer.AppInfo;
import com.garlaren.apksdrop.drawer.WebViewer;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchAdapter extends BaseAdapter {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_AD = 1;
    SparseArray<NativeExpressAdView> adViews = new SparseArray<NativeExpressAdView>();
    Context context;
    ArrayList<HashMap<String, Object>> data;

    LayoutInflater inflater;
    /**
     * Shared by getView and every click listener it creates; each reassigns it to the row it works
     * on, so it holds whichever row was touched last.
     */
    HashMap<String, Object> resultp;
    String finalLocation;
    // Los ad views
    int[] nativeAdViews = {
            R.id.adViewTop
    };

    public SearchAdapter(Context context, ArrayList<HashMap<String, Object>> arraylist) {
        this.context = context;

        data = new ArrayList<HashMap<String, Object>>();
        /* seteo el index posicion y tipo de item */
        int i = 1;
        // "type" and "position" are put into the caller's map before it is copied, so the caller's
        // rows change too. The number is the row's place among the results, so the third result
        // still shows as "3. title" after ads are inserted before it.
        for (HashMap<String, Object> row : arraylist) {
            row.put("type", TYPE_NORMAL);
            row.put("position", i);
            data.add(new HashMap<String, Object>(row));
            i++;
        }
    }

    /**
     * Show anuncion banner al comienzo de la lista
     */
    public void showAdBanner() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("type", TYPE_AD);
        map.put("adnum", "");
        // Prepended with an empty "adnum", which getView turns into the raw_native_ad layout;
        // every row after it moves down one index.
        data.add(0, new HashMap<String, Object>(map));
    }

    /**
     * Show ads info en posiciones especificas
     *
     * @param positions posiciones donde se muestran los anuncios <p>Ejemplo: {2,10}</p>
     */
    public void showAdBanner(int[] positions) {
        /* Setea posiciones del ad de manera relativa*/
        for (int i = 0; i < positions.length; i++) {
            // Positions are applied in order to the list as already changed, so {2,10} puts an ad
            // at index 2 and then at index 10 of the list that already holds the first ad. A
            // position equal to or past the current size is skipped. Only the first ad gets an
            // empty "adnum"; later ones get their array index, which selects raw_native_ad1.
            if (positions[i] < data.size()) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("type", TYPE_AD);
                map.put("adnum", i == 0 ? "" : i + "");
                data.add(positions[i], new HashMap<String, Object>(map));
            }
        }
    }

    /**
     * Show ads por posicion relativa cada X
     *
     * @param position la posicion para mostrar cada ads
     */
    public void showAdBanner(int position) {
        /* Setea posiciones del ad de manera relativa*/
        for (int i = 0; i < data.size(); i++) {
            // The interval must be above zero, since 0 makes the modulo throw. Because data.size()
            // is read on each pass, with interval 3 and five results the list becomes ad, r0, r1,
            // ad, r2, r3, ad, r4: one ad every third slot. "adnum" is the insertion index as text,
            // empty only at index 0.
            if (i % position == 0) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("type", TYPE_AD);
                map.put("adnum", i == 0 ? "" : i + "");

                // The row just inserted is skipped, so an interval of 1 puts one ad before each row.
                data.add(i++, new HashMap<String, Object>(map));
            }
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int item) {
        return data.get(item);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows made by this class carry type 0 or 1, and any other value falls back to the base
        // adapter. Unboxing makes a row without a "type" entry throw.
        return (Integer) data.get(position).get("type") == TYPE_NORMAL ? TYPE_NORMAL :
                (Integer) data.get(position).get("type") == TYPE_AD ? TYPE_AD :
                        super.getItemViewType(position);
    }
    @Override
    public int getViewTypeCount(){
        // Matches the two types above, so the ListView hands back only views of the same kind for
        // recycling.
        return 2;
    }

    @Override
    public View getView(final int position, View vi, ViewGroup parent) {

        ViewHolderItem viewHolder = null;
        AdViewHolderItem viewAdHolder = null;
        /* Segun la posicion es el tipo de layout a mostrar */
        final int typeView = getItemViewType(position);

        /* Si es nulo el valor del layout*/
        if (vi == null || typeView == TYPE_AD) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Ad rows are inflated anew on every call and return without binding row data, while
            // result rows reach the else branch only when no view was passed in.
            if (typeView != TYPE_NORMAL) {
                resultp = (HashMap<String, Object>) getItem(position);
                final String adTitle = (String) resultp.get("adnum");
                vi = inflater.inflate(adTitle == "" ? R.layout.raw_native_ad : R.layout.raw_native_ad1, parent, false);
                final RelativeLayout adContainer;
                final NativeExpressAdView ad;

                // Create a view holder
                viewAdHolder = new AdViewHolderItem();

                // View lookup cache
                adContainer = (RelativeLayout) vi.findViewById(R.id.adContainer);
                ad = Constant.createNativeAd((NativeExpressAdView) vi.findViewById(R.id.adViewTop));

                viewAdHolder.Ad = ad;
                viewAdHolder.AdContainer = adContainer;
                // Make sure to show the ad
                adContainer.setVisibility(View.VISIBLE);
                return vi;

            } else {
                // Create a view holder
                viewHolder = new ViewHolderItem();

                vi = inflater.inflate(R.layout.raw_search, parent, false);
                viewHolder.ItemContainer = (RelativeLayout) vi.findViewById(R.id.itemContainer);

                // View lookup cache
                viewHolder.Title = (TextView) vi.findViewById(R.id.raw_search_title);
                viewHolder.Cat = (TextView) vi.findViewById(R.id.raw_search_cat);
                viewHolder.Download = (TextView) vi.findViewById(R.id.raw_search_download);
                viewHolder.Icon = (ImageView) vi.findViewById(R.id.raw_search_img);
                viewHolder.rating = (RatingBar) vi.findViewById(R.id.rbAvg);
                vi.setTag(viewHolder);
            }
        } else {
            // With two view types, the recycled view for a result row is a raw_search view, so its
            // tag is a ViewHolderItem.
            viewHolder = (ViewHolderItem) vi.getTag();
        }
        resultp = (HashMap<String, Object>) getItem(position);

        /* si es el ad de regular */
        if (typeView == TYPE_NORMAL && viewHolder != null && resultp != null) {
            viewHolder.Title.setText(resultp.get("position") + ". " + resultp.get("title"));
            viewHolder.Cat.setText(resultp.get("cat") + "");

            final ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) viewHolder.Download.getLayoutParams();

            Boolean sponsored = (Boolean) resultp.get("isSponsored");
            if (sponsored == null) sponsored = false;

            // Both branches set text, background, icon visibility and margin, because a recycled
            // view may still carry the other branch's state.
            if (sponsored.equals(true)) {
                viewHolder.Download.setText(context.getResources().getString(R.string.sponsored));
                viewHolder.Download.setBackgroundColor(Color.parseColor("#FFF7AA"));
                vi.findViewById(R.id.raw_down_img).setVisibility(View.GONE);
                p.setMargins(0, 0, 5, 0);

            } else {
                viewHolder.Download.setBackgroundColor(Color.WHITE);
                viewHolder.Download.setText(resultp.get("downloads") + "");
                vi.findViewById(R.id.raw_down_img).setVisibility(View.VISIBLE);
                p.setMargins(0, 0, 40, 0);
            }
            // The margin was changed on the existing layout params object, which does not by
            // itself start a new layout pass.
            viewHolder.Download.requestLayout();

            // A missing or empty "rating" (Search stores "" when a result has none) counts as 0, so
            // the bar is hidden.
            float rating = 0;
            try {
                rating = Float.parseFloat(resultp.get("rating") + "");
            } catch (Exception e) {
            }
            if (rating <= 0) {
                viewHolder.rating.setVisibility(View.GONE);
            } else {
                viewHolder.rating.setVisibility(View.VISIBLE);
                try {
                    viewHolder.rating.setRating(Float.parseFloat(resultp.get("rating") + ""));
                } catch (Exception e) {
                }
            }

            try {
                final ImageLoader imageLoader = ImageLoader.getInstance();
                final DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .displayer(new RoundedBitmapDisplayer(15))
                        .showStubImage(R.drawable.ic_launcher)
                        .showImageForEmptyUri(R.drawable.ic_launcher)
                        .showImageOnFail(R.drawable.ic_launcher)
                        .cacheOnDisc()
                        .build();

                // Corners are rounded with a radius of 15 px, and a missing "imgIcon" is passed as
                // the string "null" rather than null.
                imageLoader.displayImage(resultp.get("imgIcon") + "", viewHolder.Icon, options);
            } catch (Exception e) {
                Log.e("Excep", "File not found");
            }

            // A new listener on every bind replaces the one a recycled view had, so the captured
            // position matches the row on screen.
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("apksdrop", "Postion: " + position);
                    // The row is read from data again when tapped, using the position captured
                    // when the view was bound.
                    resultp = data.get(position);
                    Intent PageView;
                    // A non-null "url" wins even when an "id" is present; otherwise the id goes to
                    // AppInfo as a string under "appId".
                    if (resultp.get("url") != null) {
                        PageView = new Intent(context, WebViewer.class);
                        PageView.setData(Uri.parse(resultp.get("url").toString()));
                    } else {
                        PageView = new Intent(context, AppInfo.class);
                        PageView.putExtra("appId", resultp.get("id") + "");
                    }
                    if (PageView != null) {
                        context.startActivity(PageView);
                    }
                }
            });
        }
        return vi;
    }

    // The view holder caches references to the subviews
    static class ViewHolderItem {
        RelativeLayout ItemContainer;
        TextView Title;
        TextView Cat;
        TextView Download;
        RatingBar rating;
        ImageView Icon;
    }

    static class AdViewHolderItem {
        RelativeLayout AdContainer;
        NativeExpressAdView Ad;
    }
}
