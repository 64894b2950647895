/*
 * Presents location search results from the Tencent LBS search SDK in a list, taking either a
 * suggestion result or a reverse-geocoding result as the same BaseObject. Each access first tries
 * the SuggestionResultObject form and, if that throws, the POI list of the Geo2AddressResultObject
 * form. getCount, getItem and getView all go through this fallback. getSearchResult copies the
 * chosen entry's id, title, address and location into a SearchResultBean, and setResult swaps the
 * whole result and asks the list to redraw.
 */
package com.dorvizo.casamiel.main.ui.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.my.SearchResultBean;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SuggestionResultObject;

public class SuggestAdapter extends BaseAdapter {

    private Context context;
    /**
     * The current result; null gives an empty list.
     */
    private BaseObject result;

    @Override
    public Object getItem(int position) {
        return getSearchResult(position);
    }

    public SuggestAdapter(Context context, BaseObject object) {
        this.context = context;
        setResult(object);
    }

    /**
     * Replacing the result also triggers a redraw, so callers need no separate notify call.
     */
    public void setResult(BaseObject object) {
        this.result = object;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A failed cast or a null data list throws, which sends control to the POI branch; if that
        // also throws, the count is 0.
        if (result != null) {
            try {
                return ((SuggestionResultObject) result).data.size();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    return ((Geo2AddressResultObject) result).result.pois.size();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return 0;
                }
            }
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a new bean on every call, and returns null when result is null or neither form has an
     * entry at this position.
     */
    public SearchResultBean getSearchResult(int position) {
        if (result != null) {
            try {
                SuggestionResultObject.SuggestionData data = ((SuggestionResultObject) result).data.get(position);
                SearchResultBean searchResult = new SearchResultBean();
                searchResult.setAddress(data.address);
                searchResult.setId(data.id);
                searchResult.setLocation(data.location);
                searchResult.setTitle(data.title);
                return searchResult;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Geo2AddressResultObject.ReverseAddressResult.Poi data = ((Geo2AddressResultObject) result).result.pois.get(position);
                    SearchResultBean searchResult = new SearchResultBean();
                    searchResult.setAddress(data.address);
                    searchResult.setId(data.id);
                    searchResult.setLocation(data.location);
                    searchResult.setTitle(data.title);
                    return searchResult;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return null;
                }
            }
        } else {
            return null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SuggestHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_suggest_address, parent, false);
            holder = new SuggestHolder(convertView);
        } else {
            holder = (SuggestHolder) convertView.getTag();
        }

        SearchResultBean searchResult = getSearchResult(position);
        // Binding is skipped when no entry could be built for this position.
        if (searchResult != null) {
            holder.titleView.setText(searchResult.title);
            holder.addressView.setText(searchResult.address);
        }

        return convertView;
    }

    /**
     * Holds the title and address views and stores itself in the row's tag so getView can reuse
     * it.
     */
    class SuggestHolder {
        TextView titleView;
        TextView addressView;

        public SuggestHolder(View itemView) {
            this.titleView = itemView.findViewById(R.id.tv_title);
            this.addressView = itemView.findViewById(R.id.tv_content);

            itemView.setTag(this);
        }
    }
}
