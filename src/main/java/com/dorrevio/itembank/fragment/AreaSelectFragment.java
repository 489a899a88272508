/*
 * Lets the user pick a province, city or district from a ListView, chosen by the KEY_TAG argument.
 * The data is loaded as a side effect of getTitle, which BaseFragment.onCreateView calls before
 * initData, so initData can build the adapter from fields that getTitle has already filled. The
 * province level parses the bundled city.json asset with Gson. The city and district levels read
 * the parent object from KEY_DATA and a name array from KEY_AREA_DATA.
 */
package com.dorrevio.itembank.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.adapter.AreaAdapter;
import com.dorrevio.itembank.model.Province;
import com.dorrevio.itembank.util.AppUtils;

import java.lang.reflect.Type;
import java.util.List;

public class AreaSelectFragment extends BaseFragment {

    public static final String TAG = "AreaSelectFragment";

    /**
     * Argument keys and level tags; callers must put one of the three TAG_ values under KEY_TAG.
     */
    public static final String KEY_DATA = "DATA";
    public static final String KEY_TAG = "TAG";
    public static final String TAG_PROVINCE = "TAG1";
    public static final String TAG_CITY = "TAG2";
    public static final String TAG_DISTRICT = "TAG3";
    public static final String KEY_AREA_DATA = "AREADATA";

    private ListView listView;
    private List<Province> provinces;
    private Province province;
    private Province.City city;
    private AreaAdapter adapter;
    /**
     * Names passed in under KEY_AREA_DATA for the city and district levels.
     */
    private String[] areaNames;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_areaselect;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View contentView) {
        listView = (ListView) contentView.findViewById(R.id.listView);
    }

    @Override
    protected void initData() {
        String tag = getArguments().getString(KEY_TAG);
        switch (tag) {
            case TAG_PROVINCE:
                // provinces was parsed earlier in getTitle; this relies on getTitle running first.
                adapter = new AreaAdapter(getActivity(), provinces);
                break;
            case TAG_CITY:
                adapter = new AreaAdapter(getActivity(), province, areaNames);
                break;
            case TAG_DISTRICT:
                adapter = new AreaAdapter(getActivity(), city, areaNames);
                break;
        }
        // A tag matching no case leaves adapter unchanged, which is null on first creation.
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initExtras() {

    }

    /**
     * Besides the title, this loads the list data for the level, so it must run before initData.
     */
    @Override
    protected String getTitle() {
        // Without arguments the title is empty and no data fields are set.
        if (getArguments() != null) {
            String tag = getArguments().getString(KEY_TAG);
            switch (tag) {
                case TAG_PROVINCE:
                    String areeSourceString = AppUtils.readAssetFile("city.json", getActivity());
                    // The TypeToken subclass keeps the generic List<Province> type, so Gson builds
                    // Province objects rather than maps.
                    Type type = new TypeToken<List<Province>>() {
                    }.getType();
                    provinces = new Gson().fromJson(areeSourceString, type);
                    return getActivity().getString(R.string.choose_province);
                case TAG_CITY:
                    province = (Province) getArguments().getSerializable(KEY_DATA);
                    areaNames = getArguments().getStringArray(KEY_AREA_DATA);
                    // The title is the name of the province whose cities are listed.
                    return province.getName();
                case TAG_DISTRICT:
                    city = (Province.City) getArguments().getSerializable(KEY_DATA);
                    areaNames = getArguments().getStringArray(KEY_AREA_DATA);
                    return city.getName();
            }
        }
        return "";
    }
}
