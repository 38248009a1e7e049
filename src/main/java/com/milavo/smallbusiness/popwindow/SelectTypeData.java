/*
 * Builds selection lists of SelectTypeEntity from paired resource arrays and looks entries up by
 * their numeric value. Each getXDatas call reads a label array and a matching int array through
 * AppUtils and tags every entity with a key from EventBusTags. Each getX(String) builds that list
 * again and passes it to getTypeEntityById. The three builder methods fill entities the same way:
 * the int value becomes index, the key becomes type and the label becomes content.
 */
package com.milavo.smallbusiness.popwindow;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.bean.SelectTypeEntity;
import com.milavo.smallbusiness.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectTypeData {

    /**
     * Keys stored as the type of each entity; the car and city car lists share
     * TAG_SELECT_CAR_TYPE, so the type alone does not tell them apart.
     */
    public interface EventBusTags {
        String TAG_SELECT_GOOD_TYPE = "select_good_type";
        String TAG_SELECT_CAR_TYPE = "select_car_type";
        String TAG_SELECT_DISTRIBUTE_MODE = "select_distribute_mode";
        String TAG_SELECT_TIME_TYPE = "select_time_type";
    }

    public static List<SelectTypeEntity> getGoodsTypeDatas() {
        String type = EventBusTags.TAG_SELECT_GOOD_TYPE;
        // Labels and values pair by position, so goods_type_value needs at least as many entries
        // as goods_type.
        String[] goodsTypes = AppUtils.getStringArray(R.array.goods_type);
        int[] goodsTypesValue = AppUtils.getIntArray(R.array.goods_type_value);
        return generateDataClass(type, goodsTypes, goodsTypesValue);
    }

    /**
     * Rebuilds the whole list from resources on each call before searching it.
     */
    public static SelectTypeEntity getGoodsType(String goodsType) {
        return getTypeEntityById(getGoodsTypeDatas(), goodsType);
    }

    public static List<SelectTypeEntity> getCarTypeDatas() {
        String type = EventBusTags.TAG_SELECT_CAR_TYPE;
        String[] carTypes = AppUtils.getStringArray(R.array.car_type);
        int[] carTypeValues = AppUtils.getIntArray(R.array.car_type_value);
        return generateDataWithValue(type, carTypes, carTypeValues);
    }

    public static SelectTypeEntity getCarType(String carType) {
        return getTypeEntityById(getCarTypeDatas(), carType);
    }

    public static List<SelectTypeEntity> getCityCarTypeDatas() {
        String type = EventBusTags.TAG_SELECT_CAR_TYPE;
        String[] carTypes = AppUtils.getStringArray(R.array.city_car_type);
        int[] carTypeValues = AppUtils.getIntArray(R.array.city_car_value);
        return generateData(type, carTypes, carTypeValues);
    }

    public static SelectTypeEntity getCityCarType(String carType) {
        return getTypeEntityById(getCityCarTypeDatas(),carType);
    }

    public static List<SelectTypeEntity> getDistributeModeDatas() {
        String type = EventBusTags.TAG_SELECT_DISTRIBUTE_MODE;
        String[] types = AppUtils.getStringArray(R.array.distribute_mode);
        int[] typesValues = AppUtils.getIntArray(R.array.distribute_mode_value);
        return generateData(type, types, typesValues);
    }

    public static SelectTypeEntity getDistributeMode(String value) {
        return getTypeEntityById(getDistributeModeDatas(), value);
    }

    /**
     * Feeds the time wheel in SelectTimeWindow.
     */
    public static List<SelectTypeEntity> getDateTypeDatas() {
        String type = EventBusTags.TAG_SELECT_TIME_TYPE;
        String[] dateAreaTypes = AppUtils.getStringArray(R.array.date_area);
        int[] dateAreaTypesValue = AppUtils.getIntArray(R.array.date_area_value);
        return generateData(type, dateAreaTypes, dateAreaTypesValue);
    }

    public static SelectTypeEntity getDateType(String dateType) {
        return getTypeEntityById(getDateTypeDatas(), dateType);
    }

    private static List<SelectTypeEntity> generateDataClass(String type, String[] types, int[] values) {
        List<SelectTypeEntity> selectTypeEntities = new ArrayList<SelectTypeEntity>();
        // Loops over the labels; a shorter values array throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < types.length; i++) {
            SelectTypeEntity entity = new SelectTypeEntity();
            // The index is the value from the int array, not the list position: labels {A, B} with
            // values {5, 7} give entities with index 5 and 7 at positions 0 and 1.
            entity.setIndex(values[i]);
            entity.setType(type);
            entity.setContent(types[i]);
            selectTypeEntities.add(entity);
        }
        return selectTypeEntities;
    }

    private static List<SelectTypeEntity> generateData(String type, String[] types, int[] values) {
        List<SelectTypeEntity> selectTypeEntities = new ArrayList<SelectTypeEntity>();
        for (int i = 0; i < types.length; i++) {
            SelectTypeEntity entity = new SelectTypeEntity();
            entity.setIndex(values[i]);
            entity.setType(type);
            entity.setContent(types[i]);
            selectTypeEntities.add(entity);
        }
        return selectTypeEntities;
    }

    /**
     * Matches on each entity's index value, not its list position, and returns the first match.
     */
    public static SelectTypeEntity getTypeEntityById(List<SelectTypeEntity> datas, String indexStr) {
        try {
            // A null or non-numeric id throws NumberFormatException, which is caught, so the
            // result is null; an id with no matching entry also gives null.
            int index = Integer.parseInt(indexStr);
            for (int i = 0; i < datas.size(); i++) {
                SelectTypeEntity entity = datas.get(i);
                if (entity.getIndex() == index) {
                    return entity;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Used only for the car type list.
     */
    private static List<SelectTypeEntity> generateDataWithValue(String type, String[] types, int[] values) {
        List<SelectTypeEntity> selectTypeEntities = new ArrayList<SelectTypeEntity>();
        for (int i = 0; i < types.length; i++) {
            SelectTypeEntity entity = new SelectTypeEntity();
            entity.setIndex(values[i]);
            entity.setType(type);
            entity.setContent(types[i]);
            selectTypeEntities.add(entity);
        }
        return selectTypeEntities;
    }
}
