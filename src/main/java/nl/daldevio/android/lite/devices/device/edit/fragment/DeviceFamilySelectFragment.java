/*
 * Shows one row per device family found among the selectable allowed device types. When a row is
 * tapped, the activity finishes with a result naming the alphabetically first type of that family.
 * onCreate builds the family list from the repository's type map, and onCreateView binds that list
 * through the adapter. The click handler indexes the same list by position and hands the chosen
 * type to selectDeviceType, which returns it wrapped in a DeviceSetupProgress marked FAMILY.
 */
package nl.daldevio.android.lite.devices.device.edit.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import nl.daldevio.android.lite.devices.device.Device;
import nl.daldevio.android.lite.devices.device.DeviceType;
import nl.daldevio.android.lite.devices.family.LiteDeviceFamily;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.ui.util.FadeAnimations;

public class DeviceFamilySelectFragment extends DeviceSetupFragment {

    private ListView deviceTypeList;

    private List<DeviceType> filteredDeviceTypes = new ArrayList<>();
    /**
     * Built once in onCreate, before onCreateView, and read by position in both the adapter and
     * the click handler.
     */
    private List<LiteDeviceFamily> families;

    /**
     * Family last put on screen by setupToolbar, compared by reference with family to decide
     * whether to refresh the list.
     */
    private LiteDeviceFamily shownFamily;
    private LiteDeviceFamily family;

    private TextView subHeader;

    private HashMap<String, DeviceType> deviceTypes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        deviceTypes = deviceRepository.getAllowedDeviceTypes();

        families = getFamilies(deviceTypes);
        // When a family is already known, the types of that family are filtered up front.
        if(deviceFamily != null) {
            family = deviceFamily;
            filteredDeviceTypes = getDeviceTypesForFamily(deviceTypes, family);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.edit_device_type_select, container, false);

        deviceTypeList = (ListView) rootView.findViewById(R.id.deviceTypeList);
        deviceTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // pick the first device type of the chosen family
                filteredDeviceTypes = getDeviceTypesForFamily(deviceTypes, families.get(position));
                if (filteredDeviceTypes != null && filteredDeviceTypes.size() > 0) {
                    // Types are sorted by display name, so this is the alphabetically first
                    // selectable type of the family.
                    selectDeviceType(filteredDeviceTypes.get(0));
                }
            }
        });

        // set adapter
        deviceTypeList.setAdapter(familyAdapter);

        // Must be assigned before setupToolbar runs below, because setupToolbar writes to it.
        subHeader = (TextView) rootView.findViewById(R.id.subHeader);

        setupToolbar();
        return rootView;
    }

    @Override
    protected void setupToolbar(){
        super.setupToolbar();

        subHeader.setText(R.string.add_dvc_sub_header_a);
        // Reference comparison: when no family was preset both are null and nothing is rebound;
        // after a rebind shownFamily matches, so later resumes skip the fade.
        if(family != shownFamily){
            deviceTypeList.setAdapter(familyAdapter);
            FadeAnimations.fadeIn(deviceTypeList);
            FadeAnimations.fadeIn(subHeader);
            shownFamily = family;
        }
    }

    /**
     * Keeps one LiteDeviceFamily per family type, the first met while walking the map, and only
     * from selectable types; a family whose types are all unselectable is left out. HashMap
     * iteration order is unspecified, so the rows follow the map's order, not a sort.
     */
    private List<LiteDeviceFamily> getFamilies(HashMap<String, DeviceType> deviceTypes){
        // we don't want duplicates we collect
        LinkedHashSet<LiteDeviceFamily.LiteDeviceFamilyEnum> deviceFamilyDups = new LinkedHashSet<>();
        LinkedHashSet<LiteDeviceFamily> families = new LinkedHashSet<>();
        for(Map.Entry<String, DeviceType> entry : deviceTypes.entrySet()) {
            DeviceType type = entry.getValue();
            if(!deviceFamilyDups.contains(type.getFamily().getType()) && type.isSelectable()){
                deviceFamilyDups.add(type.getFamily().getType());
                families.add(type.getFamily());
            }
        }

        // Arrays.asList gives a fixed-size list, so callers cannot add or remove families.
        return Arrays.asList(families.toArray(new LiteDeviceFamily[families.size()]));
    }

    private List<DeviceType> getDeviceTypesForFamily(HashMap<String, DeviceType> deviceTypes, LiteDeviceFamily liteDeviceFamily){
        // collect the selectable types of this family
        List<DeviceType> types = new ArrayList<>();

        for(Map.Entry<String, DeviceType> entry : deviceTypes.entrySet()) {
            DeviceType type = entry.getValue();
            // Families match by their enum type, not by object, so types holding different
            // LiteDeviceFamily objects still group together.
            if(type.getFamily().getType() == liteDeviceFamily.getType()){
                if(type.isSelectable()){
                    types.add(type);
                }
            }
        }

        //Sort the List usings a custom Comparator
        Collections.sort(types, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByDisplayName((DeviceType) lhs, (DeviceType) rhs);
            }

            public int compareByDisplayName(DeviceType obj1, DeviceType obj2) {
                // String.compareTo is case-sensitive: "Lamp" sorts before "dimmer" because 'L' is
                // 76 and 'd' is 100.
                return obj1.getDisplayName().compareTo(obj2.getDisplayName());
            }
        });

        return types;
    }

    private void selectDeviceType(DeviceType type){
        // The chosen type travels only as the typeName of an otherwise empty Device, inside the
        // progress stored under the key "progress".
        Bundle bundle = new Bundle();
        Intent intent = new Intent();

        // add the progress for what we have chosen
        bundle.putSerializable("progress", new DeviceSetupProgress(new Device(null, null, null, null, type.getName()), DeviceSetupProgress.progressDoneTill.FAMILY));
        // add this info to the intent
        intent.putExtras(bundle);

        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Registered observers are not kept, so the list only shows a new families list when the
     * adapter is set again, as setupToolbar does.
     */
    private BaseAdapter familyAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return families.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.add_device_type_item, null);
            ((ImageView)layout.findViewById(R.id.typeIcon)).setImageDrawable(getResources().getDrawable(families.get(position).getIconRes()));
            ((TextView)layout.findViewById(R.id.typeItemText)).setText(families.get(position).getTitleRes());
            return layout;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }
    };

    @Override
    public void onResume(){
        super.onResume();
        // Refreshes the list and the sub-header each time the screen comes back.
        setupToolbar();
    }
}
