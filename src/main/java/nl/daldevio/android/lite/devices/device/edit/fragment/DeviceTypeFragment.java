/*
 * Device type step of the setup flow: it lists the selectable device types of the family carried
 * in by the progress and returns the picked type. onCreate builds that list from the selected
 * plug's allowed types, filtered to the family and sorted by display name. The adapter draws each
 * row with the family's icon and the type's display name. Tapping a row creates a new Device
 * holding only the type name and returns it as progress done till TYPE. When the progress brought
 * no family, onResume finishes the activity.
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
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import nl.daldevio.android.lite.devices.device.Device;
import nl.daldevio.android.lite.devices.device.DeviceType;
import nl.daldevio.android.lite.devices.family.LiteDeviceFamily;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.ui.util.FadeAnimations;

public class DeviceTypeFragment extends DeviceSetupFragment {
    private ListView deviceTypeList;
    private List<LiteDeviceFamily> families;
    private HashMap<String, DeviceType> deviceTypes;
    /**
     * Family whose list was last put on screen. setupToolbar compares it by reference with
     * selectedFamily, so the list and sub header fade in only when the family changes.
     */
    private LiteDeviceFamily shownFamily;
    /**
     * Copied from the inherited deviceFamily in onCreate. While it is null, no list is shown and
     * row taps are ignored.
     */
    private LiteDeviceFamily selectedFamily;
    /**
     * Starts empty, so the adapter reports zero rows until a family is known.
     */
    private List<DeviceType> typesInFamily = new ArrayList<>();
    private TextView subHeader;
    /**
     * Adapter that reads typesInFamily directly by index. It keeps no data of its own.
     */
    private BaseAdapter typeAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return typesInFamily.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row view is inflated on every call and the recycled view is not reused. Every
            // row shows the same family icon.
            LayoutInflater inflater = LayoutInflater.from(getActivity());

            View itemView = inflater.inflate(R.layout.add_device_type_item, null);

            ImageView  typeIcon = (ImageView) itemView.findViewById(R.id.typeIcon);
            // selectedFamily is non-null here: rows exist only once typesInFamily was filled, and
            // that happens only when a family was set.
            typeIcon.setImageDrawable(getResources().getDrawable(selectedFamily.getIconRes()));

            TextView typeItemText = (TextView) itemView.findViewById(R.id.typeItemText);
            typeItemText.setText(typesInFamily.get(i).getDisplayName());

            return itemView;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int i) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isEnabled(int i) {
            return true;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        // Observers are not kept, so notifyDataSetChanged reaches no list; setupToolbar sets the
        // adapter again instead.
        @Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, which sets deviceRepository and deviceFamily.
        deviceTypes = deviceRepository.getAllowedDeviceTypes();

        families = collectFamilies(deviceTypes);


        if (deviceFamily != null) {
            selectedFamily = deviceFamily;

            typesInFamily = filterTypesByFamily(deviceTypes, selectedFamily);
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is set here so the inherited setupToolbar can find the toolbar.
        rootView = inflater.inflate(R.layout.edit_device_type_select, container, false);

        deviceTypeList = (ListView) rootView.findViewById(R.id.deviceTypeList);

        deviceTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes typesInFamily, the same list the adapter draws from.
                if (selectedFamily != null)
                    finishWithDeviceType(typesInFamily.get(position));
            }
        });
        deviceTypeList.setAdapter(typeAdapter);

        subHeader = (TextView) rootView.findViewById(R.id.subHeader);

        // Called here and again from onResume; the shownFamily check limits the fade-in to the
        // first call for a family.
        setupToolbar();

        return rootView;
    }

    /**
     * Besides setting up the toolbar, it sets the adapter again and fades in the list and the sub
     * header the first time a given family is shown.
     */
    @Override
    protected void setupToolbar() {
        super.setupToolbar();

        if (selectedFamily == null) return;

        if (shownFamily != selectedFamily) {
            deviceTypeList.setAdapter(typeAdapter);
            FadeAnimations.fadeIn(deviceTypeList);

            subHeader.setText(R.string.add_dvc_sub_header_b);
            FadeAnimations.fadeIn(subHeader);

            shownFamily = selectedFamily;
        }
    }

    /**
     * Keeps one family per family enum value among the selectable types, in the map's iteration
     * order. LiteDeviceFamily defines no equals, so the second set alone would not merge two
     * objects of the same family; the enum set does. For example, two selectable dimmer types and
     * one switch type give two families.
     */
    private List<LiteDeviceFamily> collectFamilies(HashMap<String, DeviceType> deviceTypes) {
        LinkedHashSet<LiteDeviceFamily.LiteDeviceFamilyEnum> familyTypes = new LinkedHashSet<>();
        LinkedHashSet<LiteDeviceFamily> result = new LinkedHashSet<>();

        for(HashMap.Entry<String, DeviceType> deviceTypeEntry : deviceTypes.entrySet()) {
            DeviceType deviceType = deviceTypeEntry.getValue();

            // ensure a selectable family doesn't end up more than once
            if(!familyTypes.contains(deviceType.getFamily().getType()) && deviceType.isSelectable()){
                familyTypes.add(deviceType.getFamily().getType());
                result.add(deviceType.getFamily());
            }
        }

        // The returned list is fixed-size and backed by the array.
        return Arrays.asList(result.toArray(new LiteDeviceFamily[result.size()]));
    }

    /**
     * Unlike finishStep, this starts from a fresh Device holding only the type name, so any device
     * carried in by the progress is dropped.
     */
    private void finishWithDeviceType(DeviceType selectedType) {
        Bundle bundle = new Bundle();
        Intent resultIntent = new Intent();

        DeviceSetupProgress progress = new DeviceSetupProgress(new Device(null, null, null, null, selectedType.getName()),
                DeviceSetupProgress.progressDoneTill.TYPE);

        bundle.putSerializable("progress", progress);

        resultIntent.putExtras(bundle);
        getActivity().setResult(Activity.RESULT_OK, resultIntent);
        getActivity().finish();
    }

    /**
     * Families are compared by enum value rather than by object, since each type may hold its own
     * family object. Only selectable types are kept.
     */
    private List<DeviceType> filterTypesByFamily(HashMap<String, DeviceType> deviceTypes, LiteDeviceFamily filterFamily) {
        ArrayList<DeviceType> result = new ArrayList<>();

        Iterator it = deviceTypes.entrySet().iterator();

        while(it.hasNext()) {
            Map.Entry<String, DeviceType> pair = (Map.Entry<String, DeviceType>) it.next();

            DeviceType deviceType = pair.getValue();

            if(deviceType.getFamily().getType() == filterFamily.getType() && deviceType.isSelectable()) {
                result.add(deviceType);
            }
        }
        // sort by display name
        Collections.sort(result, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByName((DeviceType) lhs, (DeviceType) rhs);
            }

            public int compareByName(DeviceType lhs, DeviceType rhs) {
                return lhs.getDisplayName().compareTo(rhs.getDisplayName());
            }
        });

        return result;

    }

    @Override
    public void onResume() {
        super.onResume();

        // With no family there is nothing to list, so the activity is closed; setupToolbar still
        // runs afterwards.
        if (deviceFamily == null && getActivity() != null) {
            getActivity().finish();
        }
        setupToolbar();
    }
}
