/*
 * Shows a three-column province, city and district picker and maps the chosen indexes back to
 * place names. Address data is read from a JSON file, from assets or an SD card path, with Gson
 * into the static mLocationData. It is then flattened into static name lists indexed by province,
 * and by province then city, which every instance shares. After construction, and after any
 * useCustomData call, one of the init methods must run: it parses the data, builds the lists,
 * optionally turns preset names into indexes and fills the pickers. Picker callbacks then cascade:
 * a province change rebuilds the city and district columns, and a city change rebuilds the
 * district column.
 */
package com.aldelin.lib.widget.picker;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.aldelin.lib.util.FileUtils;
import com.aldelin.lib.widget.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 支持动态更换省、市、区地址数据；
 */
public class AreaPickerView extends LinearLayout implements NumberPickerView.OnValueChangeListener, NumberPickerView.OnValueChangeListenerInScrolling {

    // 数据所在文本名称
    private static String LOCATION_DATA_FILE = "locations.json";
    // 是否使用了外部sd卡文件，默认false,表示使用内部asset目录下的文件
    // 如果用外部资源文件，卸载软件后 要注意删除 sd卡中的文件资源
    private static boolean USE_SD_FILE = false;
    // 省市 是否需要 后缀，比如 海南省、北京市、台北市
    private static boolean mUseProvinceAndCityResultSuffix = true;
    // 是否使用默认数据
    private static boolean mUseDefaultData = true;

    /**
     * 自定义静态数据类（用于更换地址数据）
     */
    public static abstract class CustomAreaHelper {
        /**
         * 需要实现 自定义数据所在 assets路径 或 sd卡路径
         * @return 文本名称
         */
        public abstract String getCustomLocationDataPath();

        /**
         * 是否assets路径数据 默认true
         * @return true为assets路径数据，反之为sd卡路径
         */
        protected boolean useAssetsPath() {
            // useCustomData stores the negation of this value in USE_SD_FILE, so the default means
            // the custom path is an asset name.
            return true;
        }
        /**
         * 省市 是否需要 后缀，比如 海南省、北京市、台北市
         * @return true 表示需要，反之则不需要。 默认为true
         */
        protected boolean useProvinceAndCitySuffix() {
            // Copied into mUseProvinceAndCityResultSuffix only when useCustomData accepts the
            // custom path. The fallback branches reset the suffix flag to true instead.
            return true;
        }
    }

    // 选择器默认字体颜色
    private static final int DEFAULT_SELECT_TEXT_COLOR = 0xffee5544;
    /**
     * Default for mNormalTextColor when no area_NormalTextColor attribute is given.
     */
    private static final int DEFAULT_NORMAL_TEXT_COLOR = 0xff555555;
    /**
     * Single entry shown when a column has nothing to list. onValueChange compares the district
     * text against it to tell a real pick from an empty one.
     */
    private static final String NO_VALUE_PLACE_HODLER = "---";
    private static final String TEXT_PROVINCE = "省";
    private static final String TEXT_CITY = "市";
    private static final String TEXT_DISTINCT = "区";
    private static final String TEXT_COUNTY = "县";
    /**
     * Suffix that getFullProvinceName adds to 香港 and 澳门. getFullCityName uses it to leave city
     * names under those regions unchanged.
     */
    private static final String TEXT_SPECIAL = "特别行政区";
    /**
     * Districts longer than LEN_6 characters are cut to 6 for display. Cities of LEN_5 or more
     * characters are cut to 4 plus "..". LEN_2 and LEN_3 are the accepted lengths of the init
     * arrays and result arrays.
     */
    private static final int LEN_6 = 6;
    private static final int LEN_5 = 5;
    private static final int LEN_3 = 3;
    private static final int LEN_2 = 2;

    /**
     * Shared by all instances, and null until the first successful parse. parseJsonData loads only
     * while it is null, and useCustomData sets it back to null to force a reload.
     */
    public static Location mLocationData;
    /**
     * mCityList.get(p) holds the display city names of province p, and mDistrictList.get(p).get(c)
     * holds the district names of city c. One entry is added per non-null province and per
     * non-null city, so the three lists stay aligned by index.
     */
    private static List<String> mProvinceList;
    private static List<List<String>> mCityList;
    private static List<List<List<String>>> mDistrictList;

    /**
     * Created in initInternal from the inflated layout. Every setter and callback reaches them
     * without null checks, so initInternal must run in each constructor.
     */
    private NumberPickerView mProvincePickerView;
    private NumberPickerView mCityPickerView;
    private NumberPickerView mDistrictPickerView;
    private int mSelectedTextColor = DEFAULT_SELECT_TEXT_COLOR;
    private int mNormalTextColor = DEFAULT_NORMAL_TEXT_COLOR;
    /**
     * Stays 0 when the attribute is absent and is passed to each picker as is.
     */
    private int mNormalTextSize = 0;
    private int mSelectTextSize = 0;
    private int mHintTextSize = 0;
    /**
     * Stays 0 and false when the attributes are absent. initAttr only visits attributes actually
     * set, so the fallbacks 3 and true in its getInt and getBoolean calls do not apply to missing
     * attributes.
     */
    private int mShowCount;
    private boolean mShowDivider;
    private String mInitProvinceName;
    private String mInitCityName;
    private String mInitDistrictName;
    /**
     * -1 means nothing chosen. The index fields are set by init(int[]), by name lookup or by
     * picker callbacks, and are clamped or defaulted when the pickers are filled.
     */
    private int mProvincePickerIndex = -1;
    private int mCityPickerIndex = -1;
    private int mDistrictPickerIndex = -1;

    /**
     * With no attributes, all style fields keep their defaults before initInternal copies them
     * into the pickers.
     */
    public AreaPickerView(Context context) {
        super(context);
        initInternal(context);
    }

    public AreaPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initAttr has to run before initInternal, because initInternal copies the attribute
        // fields into the pickers once and does not read them again.
        initAttr(context, attrs);
        initInternal(context);
    }

    public AreaPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(context, attrs);
        initInternal(context);
    }

    /**
     * 初始化组件
     *
     * @param context
     */
    private void initInternal(Context context) {
        // Inflated with no root and then added with explicit MATCH_PARENT parameters, so the
        // layout fills this LinearLayout.
        View contentView = View.inflate(context, R.layout.layout_picker_area, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentView, layoutParams);

        mProvincePickerView = contentView.findViewById(R.id.picker_province);
        mCityPickerView = contentView.findViewById(R.id.picker_city);
        mDistrictPickerView = contentView.findViewById(R.id.picker_district);
        // All three pickers report settled changes to onValueChange. Only the city picker also
        // reports in-scroll changes, and onValueChangeInScrolling ignores them.
        mProvincePickerView.setOnValueChangedListener(this);
        mCityPickerView.setOnValueChangedListener(this);
        mDistrictPickerView.setOnValueChangedListener(this);
        mCityPickerView.setOnValueChangeListenerInScrolling(this);

        mProvincePickerView.setNormalTextSize(mNormalTextSize);
        mCityPickerView.setNormalTextSize(mNormalTextSize);
        mDistrictPickerView.setNormalTextSize(mNormalTextSize);

        mProvincePickerView.setSelectTextSize(mSelectTextSize);
        mCityPickerView.setSelectTextSize(mSelectTextSize);
        mDistrictPickerView.setSelectTextSize(mSelectTextSize);

        mProvincePickerView.setHintTextSize(mHintTextSize);
        mCityPickerView.setHintTextSize(mHintTextSize);
        mDistrictPickerView.setHintTextSize(mHintTextSize);

        mProvincePickerView.setShowCount(mShowCount);
        mCityPickerView.setShowCount(mShowCount);
        mDistrictPickerView.setShowCount(mShowCount);

        mProvincePickerView.setShowDivider(mShowDivider);
        mCityPickerView.setShowDivider(mShowDivider);
        mDistrictPickerView.setShowDivider(mShowDivider);

        // Wrapping is off, so each column stops at its first and last entry instead of cycling.
        mProvincePickerView.setWrapSelectorWheel(false);
        mCityPickerView.setWrapSelectorWheel(false);
        mDistrictPickerView.setWrapSelectorWheel(false);
        // Applies the selected color to the text, hint and divider of all three pickers, and the
        // normal color to unselected text.
        setColor(mSelectedTextColor,mNormalTextColor);

    }

    /**
     * 初始化属性
     *
     * @param context
     * @param attrs
     */
    private void initAttr(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // getIndexCount and getIndex cover only the attributes present in attrs, so fields for
            // absent attributes keep their initial values.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AreaPickerView);
            int attrCount = typedArray.getIndexCount();

            for (int i = 0; i < attrCount; i++) {
                int attr = typedArray.getIndex(i);
                if (attr == R.styleable.AreaPickerView_area_NormalTextColor) {
                    mNormalTextColor = typedArray.getColor(attr, DEFAULT_NORMAL_TEXT_COLOR);
                } else if (attr == R.styleable.AreaPickerView_area_SelectedColor) {
                    mSelectedTextColor = typedArray.getColor(attr, DEFAULT_SELECT_TEXT_COLOR);
                } else if (attr == R.styleable.AreaPickerView_area_NormalTextSize) {
                    mNormalTextSize = typedArray.getDimensionPixelSize(attr, 0);
                } else if (attr == R.styleable.AreaPickerView_area_SelectedTextSize) {
                    mSelectTextSize = typedArray.getDimensionPixelSize(attr, 0);
                } else if (attr == R.styleable.AreaPickerView_area_HintTextSize) {
                    mHintTextSize = typedArray.getDimensionPixelSize(attr, 0);
                } else if (attr == R.styleable.AreaPickerView_area_ShowCount) {
                    mShowCount = typedArray.getInt(attr, 3);
                } else if (attr == R.styleable.AreaPickerView_area_ShowDivider) {
                    mShowDivider = typedArray.getBoolean(attr, true);
                }
            }
            // The TypedArray must be recycled after use so the framework can reuse it.
            typedArray.recycle();
        }
    }

    /**
     * 初始化数据
     */
    public void init() {
        // Uses whatever indexes are already stored, -1 on a fresh view. When filled, the province
        // then falls back to 0, and the city and district fall back to the middle of their lists.
        initPickerDataInternal(false);
    }

    /**
     * 初始化数据
     *
     * @param index [0]表示省坐标 [0,1]表示省坐标+市坐标  [0,1,2]表示省坐标+市坐标+区坐标 长度为3个
     */
    public void init(int[] index) {
        // Length 1 sets only the province, length 2 the province and city, length 3 all three. Any
        // other length sets only the province. For example [3, 1] selects province 3 and city 1,
        // and the district index keeps its previous value. Out-of-range values are corrected
        // later, when the pickers are filled.
        if (index != null && index.length > 0) {
            mProvincePickerIndex = index[0];
            if (index.length == LEN_2) {
                mCityPickerIndex = index[1];
            }
            if (index.length == LEN_3) {
                mCityPickerIndex = index[1];
                mDistrictPickerIndex = index[2];
            }
        }
        initPickerDataInternal(false);
    }

    /**
     * 初始化数据
     *
     * @param localData [0]表示省 [0,1]表示省+市  [0,1,2]表示省+市+区 长度为3个
     */
    public void init(String[] localData) {
        // Name counterpart of init(int[]), with the same rules on length. Any non-empty array
        // turns on the name lookup, which finds the indexes after the lists are built.
        boolean flag = false;
        if (localData != null && localData.length > 0) {
            mInitProvinceName = localData[0];
            if (localData.length == LEN_2) {
                mInitCityName = localData[1];
            }
            if (localData.length == LEN_3) {
                mInitCityName = localData[1];
                mInitDistrictName = localData[2];
            }
            flag = true;
        }
        initPickerDataInternal(flag);
    }

    /**
     * @param isInitIndex 初始化坐标
     */
    private void initPickerDataInternal(boolean isInitIndex) {
        // 解析json
        parseJsonData(getContext());
        // 解析为集合数据
        parseListData();
        // 根据 省 市 区名称来初始化选择器坐标
        if (isInitIndex) {
            // Runs after parseListData because it searches the flattened name lists, and before
            // setValuesForPicker so the found indexes become the initial picks.
            parseIndexByInitName();
        }
        setValuesForPicker();
    }


    /**
     * 解析json数据
     */
    private static void parseJsonData(Context context) {
        // Loads at most once while mLocationData is non-null. Any exception during reading or
        // parsing is printed and swallowed, which leaves mLocationData null. parseListData then
        // builds nothing and setValuesForPicker hides the columns.
        try {
            if (mLocationData == null) {
                String content = null;
                if (USE_SD_FILE) {
                    content = FileUtils.readTxtFile(LOCATION_DATA_FILE);
                }
                if (TextUtils.isEmpty(content)) {
                    content = FileUtils.readAssetFile(context, LOCATION_DATA_FILE);
                }
                mLocationData = new Gson().fromJson(content, Location.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据初始化名称 查询索引位置
     */
    private void parseIndexByInitName() {
        // Matches the province first by equality, or by the given name containing a list entry,
        // and stops at the first hit. For example 广东省 contains 广东. With no hit, the province index
        // keeps its earlier value, so a fresh -1 ends the lookup early.
        if (mInitProvinceName != null && mProvinceList != null && mProvinceList.size() > 0) {
            // 获取 省索引
            for (int i = 0; i < mProvinceList.size(); i++) {
                if (mProvinceList.get(i).equals(mInitProvinceName) || mInitProvinceName.contains(mProvinceList.get(i))) {
                    mProvincePickerIndex = i;
                    break;
                }
            }
            // Stops early and leaves the city and district indexes as they were, because they
            // cannot be resolved without a province.
            if (mProvincePickerIndex <0) {
                return;
            }
            // The bound check on mCityList.size() guards the get below. mCityList and
            // mProvinceList hold one entry per province, so a found province index is always
            // within range.
            if (mInitCityName != null && mCityList != null && mCityList.size() > 0 && mProvincePickerIndex < mCityList.size()) {
                // 得到 市索引
                List<String> cityNameList = mCityList.get(mProvincePickerIndex);
                for (int i = 0; i < cityNameList.size(); i++) {
                    // 如果使用默认数据，对直辖市做了一处处理
                    if (mUseDefaultData) {
                        // With the default data, a city of 省直辖 plus a district is treated as a
                        // city lookup by the district name. For example 河南, 省直辖, 济源市 searches for
                        // 济源市 with no district. Only the first pass of the loop can change
                        // anything, because the district is set to null.
                        if (mInitCityName.equals(String.valueOf("省直辖")) && mInitDistrictName != null) {
                            mInitCityName = mInitDistrictName;
                            mInitDistrictName = null;
                        }
                    }
                    // Display names can be shortened by getCityName, so each entry is also tried
                    // with 县, 市, 区 or 州 removed and with ".." removed. For example a stored 克孜勒苏..
                    // becomes 克孜勒苏, which the full name contains. The first entry that matches
                    // wins.
                    if (cityNameList.get(i).equals(mInitCityName) || mInitCityName.contains(cityNameList.get(i)) ||
                            mInitCityName.contains(cityNameList.get(i).replace(TEXT_COUNTY, "")) ||
                            mInitCityName.contains(cityNameList.get(i).replace(TEXT_CITY, "")) ||
                            mInitCityName.contains(cityNameList.get(i).replace(TEXT_DISTINCT, "")) ||
                            mInitCityName.contains(cityNameList.get(i).replace("州", "")) ||
                            mInitCityName.contains(cityNameList.get(i).replace("..", ""))) {
                        mCityPickerIndex = i;
                        break;
                    }
                }
                if (mCityPickerIndex <0) {
                    return;
                }
                // District display names are cut to 6 characters, and a longer full name always
                // contains its own 6-character prefix, so the contains test still finds it.
                if (mInitDistrictName != null && mDistrictList != null && mDistrictList.size() > 0 && mProvincePickerIndex < mDistrictList.size()) {
                    // 得到 区索引
                    List<List<String>> lists = mDistrictList.get(mProvincePickerIndex);
                    if (lists != null && lists.size() > 0 && mCityPickerIndex < lists.size()) {
                        List<String> cityDistricts = lists.get(mCityPickerIndex);
                        if (cityDistricts != null && cityDistricts.size() > 0) {
                            for (int i = 0; i < cityDistricts.size(); i++) {
                                if (cityDistricts.get(i).equals(mInitDistrictName) || mInitDistrictName.contains(cityDistricts.get(i))) {
                                    mDistrictPickerIndex = i;
                                    break;
                                }
                            }
                        }
                    }

                }
            }
        }

    }

    /**
     * 解析为集合数据
     */
    private void parseListData() {
        // 防止下次重复解析
        boolean flag = true;
        // Skips rebuilding only when all three lists are non-empty. useCustomData nulls them so
        // the next init rebuilds the lists from new data.
        if (mProvinceList == null || mProvinceList.size() == 0) flag = false;
        if (mCityList == null || mCityList.size() == 0) flag = false;
        if (mDistrictList == null || mDistrictList.size() == 0) flag = false;
        if (flag) return;
        // With no parsed data the lists keep their old contents, which are null on a first failed
        // load.
        if (mLocationData == null) return;
        List<Location.Province> provinceList = mLocationData.getData();
        if (provinceList != null && provinceList.size() > 0) {
            // New lists replace the old ones instead of appending, so a rebuild after
            // useCustomData holds no stale entries.
            mProvinceList = new ArrayList<>();
            mCityList = new ArrayList<>();
            mDistrictList = new ArrayList<>();
            for (Location.Province province : provinceList) {
                if (province != null) {
                    // 获取 省集合名
                    mProvinceList.add(getProvinceName(province));
                    // 获取 市
                    List<Location.City> cityList = province.getCities();
                    // These two lists are filled in step, so for each province the city names and
                    // the district lists share the same indexes.
                    List<List<String>> districtListOfCityListOfCurrRrovince = new ArrayList<>();
                    List<String> cityNameList = new ArrayList<>();
                    if (cityList != null && cityList.size() > 0) {
                        for (Location.City city : cityList) {
                            if (city != null) {
                                // 装载 城市集合
                                cityNameList.add(getCityName(city));
                                // 获取行政区
                                List<Location.District> districtList = city.getDistricts();
                                List<String> districtNameList = getDistrictList(districtList);
                                districtListOfCityListOfCurrRrovince.add(districtNameList);
                            }
                        }
                    } else {
                        if (cityList == null) {
                            cityList = new ArrayList<>();
                        }
                        // 如果没有行政区
                        Location.City city = new Location.City();
                        city.setId(0);
                        city.setName(NO_VALUE_PLACE_HODLER);
                        cityList.add(city);
                    }

                    // 装载 城市集合
                    mCityList.add(cityNameList);
                    // 装载 区集合
                    mDistrictList.add(districtListOfCityListOfCurrRrovince);
                }
            }
        }

    }

    /**
     * 获取 省名
     */
    private String getProvinceName(Location.Province province) {
        return province.getName();
    }

    /**
     * 获取 城市名称
     */
    private String getCityName(Location.City city) {
        // Names of 5 or more characters become their first 4 plus "..". For example 克孜勒苏柯尔克孜自治州
        // becomes 克孜勒苏.., while a 4-character name is unchanged. getResults reads the raw data, so
        // results carry the full name.
        String cityName = city.getName();
        if (cityName != null && cityName.length() >= LEN_5) {
            cityName = cityName.substring(0, 4) + "..";
        }
        return cityName;
    }

    /**
     * 获取 县名称
     */
    private String getDistrictName(Location.District district) {
        // Cut to 6 characters with no marker. Only the display is shortened, and getResults
        // returns the full district name.
        String districtName = district.getName();
        if (districtName != null && districtName.length() > LEN_6) {
            districtName = districtName.substring(0, LEN_6);
        }
        return districtName;
    }

    /**
     * 获取行政区数据
     */
    private List<String> getDistrictList(List<Location.District> districtList) {
        // Returns an empty list for null or empty input and skips null entries. Its size can then
        // differ from the raw district list, while getResults indexes the raw list.
        List<String> districtNameList = new ArrayList<>();
        if (districtList != null && districtList.size() > 0) {
            for (Location.District district : districtList) {
                if (district != null) {
                    districtNameList.add(getDistrictName(district));
                }
            }
        }
        return districtNameList;
    }

    /**
     * 为省、市、区选择器 填充值 和 设置默认选中项
     */
    private void setValuesForPicker() {
        // 设置省选择器值
        setProvincePicker();

        // Columns are hidden from the top level down when their list is empty. This method never
        // makes a column visible again.
        if (mProvinceList !=null && mProvinceList.size()>0) {
            // 设置市选择器值
            if (mCityList !=null && mCityList.size()>0){
                // 设置市选择器值
                setCityPicker();
                // 设置区选择器值
                if (mDistrictList !=null && mDistrictList.size()>0){
                    setDistrictPicker();
                }else {
                    setNumberPickerVisibility(mDistrictPickerView,View.GONE);
                }
            }else {
                setNumberPickerVisibility(mCityPickerView,View.GONE);
                setNumberPickerVisibility(mDistrictPickerView,View.GONE);
            }
        }else {
            setNumberPickerVisibility(mProvincePickerView,View.GONE);
            setNumberPickerVisibility(mCityPickerView,View.GONE);
            setNumberPickerVisibility(mDistrictPickerView,View.GONE);
        }

    }

    /**
     * [超过边界时，setProvincePickerIndex 不会设置时，考虑是否大于 getMaxValue/getMinValue ]
     * 设置 省   选择Index
     */
    public void setProvincePickerIndex(int pickerIndex) {
        // Ignores out-of-range values, and does nothing before init has built the lists. Only the
        // province column and index change here.
        if (mProvinceList != null && mProvinceList.size() > 0 && pickerIndex < mProvinceList.size() && pickerIndex >=0) {
            mProvincePickerIndex = pickerIndex;
            mProvincePickerView.setPickedIndexRelativeToRaw(pickerIndex);
        }
    }

    /**
     * 设置 市  选择Index
     */
    public void setCityPickerIndex(int pickerIndex) {
        // Checks the value against the city list of the province currently stored in
        // mProvincePickerIndex, so the province must be set first.
        if (mCityList!=null && mProvincePickerIndex >= 0 && mProvincePickerIndex < mCityList.size()
                && pickerIndex < mCityList.get(mProvincePickerIndex).size() && pickerIndex >=0) {
            mCityPickerIndex = pickerIndex;
            mCityPickerView.setPickedIndexRelativeToRaw(pickerIndex);
        }
    }
    /**
     * 设置 区  选择Index
     */
    public void setDistrictPickerIndex(int pickerIndex) {
        // Needs valid province and city indexes, and checks the value against that city's district
        // list.
        if (mDistrictList!=null && mProvincePickerIndex >= 0 && mProvincePickerIndex < mDistrictList.size()
                && mCityPickerIndex >= 0 && mCityPickerIndex < mDistrictList.get(mProvincePickerIndex).size()
                && pickerIndex < mDistrictList.get(mProvincePickerIndex).get(mCityPickerIndex).size() && pickerIndex>=0) {
            mDistrictPickerIndex = pickerIndex;
            mDistrictPickerView.setPickedIndexRelativeToRaw(pickerIndex);
        }
    }

    /**
     * 返回 省   选择Index
     */
    public int getProvincePickerIndex() {
        // -1 until a province is chosen or defaulted.
        return mProvincePickerIndex;
    }

    /**
     * 返回 市   选择Index
     */
    public int getCityPickerIndex() {
        // -1 before any choice, or while the placeholder is shown.
        return mCityPickerIndex;
    }

    /**
     * 返回 区   选择Index
     */
    public int getDistrictPickerIndex() {
        // -1 when no district is chosen, including when the placeholder is picked.
        return mDistrictPickerIndex;
    }

    /**
     * 设置省选择器值
     */
    private void setProvincePicker() {
        if (mProvinceList != null && mProvinceList.size() > 0) {
            String[] provinceValues = mProvinceList.toArray(new String[0]);
            // An unset or out-of-range province index falls back to the first province.
            if (mProvincePickerIndex < 0 || mProvincePickerIndex >= provinceValues.length) {
                mProvincePickerIndex = 0;
            }
            mProvincePickerView.setDisplayedValuesAndPickedIndex(provinceValues, mProvincePickerIndex, false);
        }
    }

    /**
     * 设置市选择器默认值
     */
    private void setCityPicker() {
        if (mCityList != null && mCityList.size() > 0) {
            // 获取当前所在省下的城市
            List<String> curProvCityValues = mCityList.get(mProvincePickerIndex);
            if (curProvCityValues != null && curProvCityValues.size() > 0) {
                String[] cityValues = curProvCityValues.toArray(new String[0]);
                if (mCityPickerIndex < 0 || mCityPickerIndex >= cityValues.length) {
                    // An unset or out-of-range city index falls back to the middle entry. For
                    // example 21 cities give index 10.
                    mCityPickerIndex = cityValues.length / 2;
                }
                mCityPickerView.setDisplayedValuesAndPickedIndex(cityValues, mCityPickerIndex, false);
            } else {
                // 无下级行政区
                setNoCity();
            }
        } else {
            // 无下级行政区
            setNoCity();
        }
    }

    /**
     * 设置区选择器默认值
     */
    private void setDistrictPicker() {
        if (mDistrictList != null && mDistrictList.size() > 0) {
            // 获取当前所在省下的行政区
            List<List<String>> curProvDistrictListOfCityData = mDistrictList.get(mProvincePickerIndex);
            if (curProvDistrictListOfCityData != null && curProvDistrictListOfCityData.size() > 0) {
                // 获取当前选择的地级市 下的行政区
                if (mCityPickerIndex >= 0) {
                    // The city index was clamped by setCityPicker against a list with as many
                    // entries as this one, or set to -1 by setNoCity, which the check above sends
                    // to setNoDistrict.
                    List<String> cityDistrictList = curProvDistrictListOfCityData.get(mCityPickerIndex);
                    if (cityDistrictList != null && cityDistrictList.size() > 0) {
                        String[] districtValues = cityDistrictList.toArray(new String[0]);
                        if (mDistrictPickerIndex < 0 || mDistrictPickerIndex >= districtValues.length) {
                            // Same middle default as the city column. For example 7 districts give
                            // index 3.
                            mDistrictPickerIndex = districtValues.length / 2;
                        }
                        mDistrictPickerView.setDisplayedValuesAndPickedIndex(districtValues, mDistrictPickerIndex, false);
                    } else {
                        setNoDistrict();
                    }
                } else {
                    // 无下级行政区
                    setNoDistrict();
                }

            } else {
                // 无下级行政区
                setNoDistrict();
            }

        } else {
            // 无下级行政区
            setNoDistrict();
        }
    }

    /**
     * 刷新城市选择器
     */
    private void refreshCityPicker(boolean isOrderFlow) {
        // Called after a province change. It always resets the city to the middle of the new list
        // and discards the previous city index.
        if (mCityList != null && mCityList.size() > 0) {
            // 获取当前所在省下的城市
            List<String> curProvCityValues = mCityList.get(mProvincePickerIndex);
            if (curProvCityValues != null && curProvCityValues.size() > 0) {
                String[] cityValues = curProvCityValues.toArray(new String[0]);
                // For example a province with 5 cities selects index 2.
                mCityPickerIndex = cityValues.length / 2;
                mCityPickerView.refreshByNewDisplayedValues(cityValues);
                // The scroll starts from the top value when the province index grew, and from the
                // maximum value when it shrank.
                if (isOrderFlow) {
                    mCityPickerView.smoothScrollToValue(0, mCityPickerIndex, false);
                } else {
                    mCityPickerView.smoothScrollToValue(mCityPickerView.getMaxValue(), mCityPickerIndex, false);
                }
            } else {
                // 无下级行政区
                setNoCity();
            }
        } else {
            // 无下级行政区
            setNoCity();
        }
    }

    /**
     * 无下级行政区(市)
     */
    private void setNoCity() {
        // With the index at -1, getResults finds no city and returns null until a real city is
        // picked.
        String[] districtValues = {NO_VALUE_PLACE_HODLER};
        mCityPickerIndex = -1;
        mCityPickerView.refreshByNewDisplayedValues(districtValues);
    }

    /**
     * 刷新区选择器
     */
    private void refreshDistrictPicker(boolean isOrderFlow) {
        // Reads mCityPickerIndex, so it must run after refreshCityPicker whenever the province
        // changes, or it would use the old city.
        if (mDistrictList != null && mDistrictList.size() > 0) {
            // 获取当前所在省下的行政区
            List<List<String>> curProvDistrictListOfCityData = mDistrictList.get(mProvincePickerIndex);
            if (curProvDistrictListOfCityData != null && curProvDistrictListOfCityData.size() > 0) {
                // 获取当前选择的地级市 下的行政区
                if (mCityPickerIndex >= 0) {
                    List<String> cityDistrictList = curProvDistrictListOfCityData.get(mCityPickerIndex);
                    if (cityDistrictList != null && cityDistrictList.size() > 0) {
                        String[] districtValues = cityDistrictList.toArray(new String[0]);
                        mDistrictPickerIndex = districtValues.length / 2;
                        mDistrictPickerView.refreshByNewDisplayedValues(districtValues);
                        if (isOrderFlow) {
                            mDistrictPickerView.smoothScrollToValue(0, mDistrictPickerIndex, false);
                        } else {
                            mDistrictPickerView.smoothScrollToValue(mDistrictPickerView.getMaxValue(), mDistrictPickerIndex, false);
                        }
                    } else {
                        // 无下级行政区
                        setNoDistrict();
                    }
                } else {
                    // 无下级行政区
                    setNoDistrict();
                }

            } else {
                // 无下级行政区
                setNoDistrict();
            }
        } else {
            // 无下级行政区
            setNoDistrict();
        }
    }

    /**
     * 无下级行政区(县/区)
     */
    private void setNoDistrict() {
        String[] districtValues = {NO_VALUE_PLACE_HODLER};
        // With the index at -1, getResults returns only the province and city names.
        mDistrictPickerIndex = -1;
        mDistrictPickerView.refreshByNewDisplayedValues(districtValues);
    }

    /**
     * 设置选中字体文字颜色
     *
     * @param textSelectedColor 选中的颜色
     * @param textColor         普通的颜色
     */
    public void setColor(int textSelectedColor, int textColor) {
        setThemeColor(textSelectedColor);
        setNormalColor(textColor);
    }

    /**
     * 设置选中字体文字颜色
     *
     * @param textSelectedColor 字体颜色值
     */
    public void setThemeColor(int textSelectedColor) {
        // The selected color also colors the hint text and the divider in each column.
        mProvincePickerView.setSelectedTextColor(textSelectedColor);
        mProvincePickerView.setHintTextColor(textSelectedColor);
        mProvincePickerView.setDividerColor(textSelectedColor);

        mCityPickerView.setSelectedTextColor(textSelectedColor);
        mCityPickerView.setHintTextColor(textSelectedColor);
        mCityPickerView.setDividerColor(textSelectedColor);

        mDistrictPickerView.setSelectedTextColor(textSelectedColor);
        mDistrictPickerView.setHintTextColor(textSelectedColor);
        mDistrictPickerView.setDividerColor(textSelectedColor);
    }

    /**
     * 设置普通文字未选中文字颜色
     *
     * @param textColor 普通的颜色
     */
    public void setNormalColor(int textColor) {
        mProvincePickerView.setNormalTextColor(textColor);
        mCityPickerView.setNormalTextColor(textColor);
        mDistrictPickerView.setNormalTextColor(textColor);
    }

    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
        // The province and city branches react only to a real change. The district branch updates
        // on every callback so that picking the placeholder sets the index back to -1.
        if (picker == null) return;
        if (picker == mProvincePickerView && newVal != oldVal) {
            mProvincePickerIndex = newVal;
            // 更新市、区选择器的数据
            boolean isOrderFlow = newVal > oldVal;
            refreshCityPicker(isOrderFlow);
            // Order matters: the city column must be rebuilt first so the district refresh reads
            // the new city index.
            refreshDistrictPicker(isOrderFlow);
        } else if (picker == mCityPickerView && newVal != oldVal) {
            mCityPickerIndex = newVal;
            boolean isOrderFlow = newVal > oldVal;
            refreshDistrictPicker(isOrderFlow);
        } else if (picker == mDistrictPickerView) {
            // The district is checked by its displayed text, because the placeholder occupies a
            // real slot in the picker.
            String s = picker.getContentByCurrValue();
            if (!s.equals(NO_VALUE_PLACE_HODLER)) {
                mDistrictPickerIndex = newVal;
            } else {
                mDistrictPickerIndex = -1;
            }

        }
    }

    @Override
    public void onValueChangeInScrolling(NumberPickerView picker, int oldVal, int newVal) {

    }

    /**
     * 返回 数据索引 坐标信息
     * @return  索引 坐标信息
     */
    public  int[] getIndexs() {
        // Returns a new array of province, city and district indexes, where -1 marks an unset
        // level.
        int pickerIndex = mProvincePickerIndex;
        int pickerIndex1 = mCityPickerIndex;
        int pickerIndex2 = mDistrictPickerIndex;
        return new int[]{pickerIndex, pickerIndex1, pickerIndex2};
    }

    /**
     * 返回 数据结果 名称信息
     * @return  名称信息
     */
    public String[] getResults() {
        // Reads names from the raw Location data, not from the display lists, so they are never
        // truncated. Returns null without a province and city, and a two-element array when no
        // district is chosen.
        if (mLocationData == null) return null;
        String provinceName = null;
        String cityName = null;
        String districtName = null;
        // 得到省名
        if (mProvincePickerIndex>=0 && mProvincePickerIndex < mLocationData.getData().size()) {
            provinceName = mLocationData.getData().get(mProvincePickerIndex).getName();
            // 得到城市
            List<Location.City> cities = mLocationData.getData().get(mProvincePickerIndex).getCities();
            if (mCityPickerIndex>=0 && cities != null && mCityPickerIndex < cities.size()) {
                cityName = cities.get(mCityPickerIndex).getName();
                // 得到区
                List<Location.District> districts = cities.get(mCityPickerIndex).getDistricts();
                if (districts != null && districts.size() > 0 && mDistrictPickerIndex >= 0 && mDistrictPickerIndex < districts.size()) {
                    districtName = districts.get(mDistrictPickerIndex).getName();
                }
            }
        }

        // Both a province and a city are required. A placeholder city sets the index to -1, and
        // this check then returns null.
        if (provinceName == null || cityName == null) return null;
        // 如果设置省市 要加后缀
        String realProvName = provinceName;
        String realCityName = cityName;
        // For example 广东 and 广州 become 广东省 and 广州市. The city suffix depends on the already
        // suffixed province name.
        if (mUseProvinceAndCityResultSuffix) {
            realProvName = getFullProvinceName(provinceName);
            realCityName = getFullCityName(realProvName, cityName);
        }
        if (districtName != null) {
            return new String[]{realProvName, realCityName, districtName};
        } else {
            return new String[]{realProvName, realCityName};
        }
    }

    /**
     * 获取完整地址
     * @return
     */
    public String getFullNameResult() {
        // Joins the names from getResults with no separator. For example 广东省, 广州市 and 天河区 give
        // 广东省广州市天河区. A null from getResults becomes null here.
        if (mLocationData == null) return null;
        String provinceName = null;
        String cityName = null;
        String districtName = null;
        String[] results = getResults();
        if (results == null) {
            return null;
        }
        // getResults returns only 2 or 3 names, so these two checks cover every non-null case.
        if (results.length == LEN_2) {
            provinceName = results[0];
            cityName = results[1];
        }
        if (results.length == LEN_3) {
            provinceName = results[0];
            cityName = results[1];
            districtName = results[2];
        }
        if (provinceName != null && cityName != null) {
            return districtName != null ? provinceName+cityName+districtName : provinceName+cityName;
        }
        return null;
    }
    /**
     * 香港 and 澳门 get 特别行政区, and the four municipalities get 市. Every other name gets 省 appended
     * with no check, for example 海南 becomes 海南省. Null input is returned as is.
     */
    public  String getFullProvinceName(String provinceName){
        if (provinceName == null) return provinceName;
        switch (provinceName){
            case "香港":
            case "澳门":
                provinceName += TEXT_SPECIAL;
                break;
            case "北京":
            case "上海":
            case "天津":
            case "重庆":
                provinceName += TEXT_CITY;
                break;
            default:
                provinceName += TEXT_PROVINCE;
                break;
        }
        return provinceName;
    }
    /**
     * Under a name ending in 省 or 市, a city ending in 市, 县 or 区 is kept and any other city gets 市,
     * so 广州 becomes 广州市 and 朝阳区 stays. Under a special administrative region the city is
     * unchanged, and any other province gives null.
     */
    public  String getFullCityName(String provinceName, String cityName){
        if (cityName == null) return cityName;
        if (provinceName.endsWith(TEXT_PROVINCE)||provinceName.endsWith(TEXT_CITY)){
            if (cityName.endsWith(TEXT_CITY)|| cityName.endsWith(TEXT_COUNTY)|| cityName.endsWith(TEXT_DISTINCT)) {
                return cityName;
            }
            cityName = cityName + TEXT_CITY;
        } else if (provinceName.endsWith(TEXT_SPECIAL)){
            return cityName;
        }else {
            return  null;
        }
        return cityName;
    }

    // 获取 省 选择器
    public  View getNumberPickerProvince(){
        // These getters return the inner picker views directly, so a caller can change them
        // outside this class's index bookkeeping.
        return mProvincePickerView;
    }
    // 获取 市 选择器
    public  View getNumberPickerCity(){
        return mCityPickerView;
    }
    // 获取 区 选择器
    public  View getNumberPickerDistrict(){
        return mDistrictPickerView;
    }
    /**
     * Only GONE, VISIBLE and INVISIBLE are applied, and only when they differ from the current
     * visibility. Any other value is ignored.
     */
    public  void setNumberPickerVisibility(NumberPickerView numberPickerView, int visibility){
        int mvisibility = numberPickerView.getVisibility();
        if (mvisibility != visibility && (visibility == View.GONE || visibility == View.VISIBLE|| visibility == View.INVISIBLE)) {
            numberPickerView.setVisibility(visibility);
        }
    }

    /**
     * Scrolling 都未停下来
     *
     * @return true为滚动中  反之为 停止
     */
    public boolean isScrolling() {
        // True while any column is still scrolling. The stored indexes change only in the settled
        // callbacks, so results read during a scroll can be stale.
        if (mProvincePickerView.isScrolling() || mCityPickerView.isScrolling() || mDistrictPickerView.isScrolling()) {
            return true;
        }
        return false;
    }

    /**
     * 使用自定义的地址数据(默认有sd卡读取权限)
     * 数据样式必须按照Location类 的样式
     *
     * @param customAreaHelper 帮助者
     */
    public static void useCustomData(Context context, CustomAreaHelper customAreaHelper) {
        // Static, so it changes the data source for every instance. Call it before init. An empty
        // custom path restores the default asset file, the default-data flag and the suffix flag.
        if (customAreaHelper == null) return;
        // 如果自定义数据路径不对为空，则使用默认数据
        if (!TextUtils.isEmpty(customAreaHelper.getCustomLocationDataPath())) {
            // 是否asset路径 默认true
            USE_SD_FILE = !customAreaHelper.useAssetsPath();
            // 使用到外部sd卡文件
            if (USE_SD_FILE) {
                // 更新 静态 data text 路径信息
                String LOCATION_DATA_FILE_ATEMP = customAreaHelper.getCustomLocationDataPath();

                // 加载数据文件 和 检验合法性
                File file = new File(LOCATION_DATA_FILE_ATEMP);
                // An SD file is accepted only if it exists, is a regular file and is larger than
                // 50 * 1024 = 51200 bytes. Otherwise the default asset settings are restored.
                if (file.exists() && file.isFile() && file.length() > 50 * 1024) {
                    LOCATION_DATA_FILE = LOCATION_DATA_FILE_ATEMP;
                    mUseDefaultData = false;
                    // 是否使用 省市后缀
                    mUseProvinceAndCityResultSuffix = customAreaHelper.useProvinceAndCitySuffix();
                    // 更新数据
                    if (mLocationData != null) {
                        // Data already loaded is dropped and parsed again at once. The name lists
                        // are nulled so the next init rebuilds them, and pickers already filled
                        // stay unchanged until init runs again.
                        mLocationData = null;
                        mProvinceList = null;
                        mCityList = null;
                        mDistrictList = null;
                        // 解析json
                        parseJsonData(context);
                    }
                } else {
                    // 恢复初始化数据 和 使用内部asset 资源文件
                    USE_SD_FILE = false;
                    mUseDefaultData = true;
                    // Same reset as an empty custom path: the default asset, the default-data
                    // handling and the suffixes.
                    LOCATION_DATA_FILE = "locations.json";
                    mUseProvinceAndCityResultSuffix = true;
                    if (mLocationData != null) {
                        mLocationData = null;
                        mProvinceList = null;
                        mCityList = null;
                        mDistrictList = null;
                        parseJsonData(context);
                    }
                }
            } else {// 使用内部asset 资源文件
                // 更新 静态 data text 路径信息
                LOCATION_DATA_FILE = customAreaHelper.getCustomLocationDataPath();
                // An asset path is taken without any existence or size check. A read failure shows
                // up only later, inside parseJsonData.
                mUseDefaultData = false;
                // 是否使用 省市后缀
                mUseProvinceAndCityResultSuffix = customAreaHelper.useProvinceAndCitySuffix();
                // 更新数据
                if (mLocationData != null) {
                    mLocationData = null;
                    mProvinceList = null;
                    mCityList = null;
                    mDistrictList = null;
                    // 解析json
                    parseJsonData(context);
                }
            }

        } else {
            // 恢复初始化数据 和 使用内部asset 资源文件
            USE_SD_FILE = false;
            mUseDefaultData = true;
            LOCATION_DATA_FILE = "locations.json";
            mUseProvinceAndCityResultSuffix = true;
            if (mLocationData != null) {
                mLocationData = null;
                mProvinceList = null;
                mCityList = null;
                mDistrictList = null;
                parseJsonData(context);
            }
        }
    }

}
