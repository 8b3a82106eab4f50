/*
 * Preference row for one task action: tapping the row opens ActionEditFragment for a result with
 * the stored action and its index, while taps on the widget area go to a separate
 * WidgetClickListener. onClick sends whatever fragment, action and index were last set through
 * setFragment and setAction, so both need calling before a click.
 */
package nl.daldevio.android.lite.tasks;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import nl.daldevio.android.lite.activity.LiteActivity;
import nl.daldevio.android.lite.plus.R;

public class ActionPreference extends Preference {

    public interface WidgetClickListener {
        void onWidgetClick(Preference pref, View view);
    }

	public ActionPreference(Context context) {
		super(context);
	}
	
	public ActionPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onClick() {
		Bundle args = new Bundle();
		args.putSerializable("actionbundle", action);
		args.putInt("index", index);
		// Request code 10 identifies this editor's result to the host fragment, and the index
		// travels along so the result can be tied back to this row.
		LiteActivity.startFragmentForResult(fragment, ActionEditFragment.class, args, 10);
	}
	
	private Fragment fragment;
	private ActionBundle action;
	private int index;
	private LinearLayout widgetFrame;
	private WidgetClickListener clickListener = null;

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}
	
	public void setAction(ActionBundle action, int index) {
		this.action = action;
		this.index = index;
		// An index of -1 or less adds no widget layout, so such rows show no extra control.
		if(index > -1) {
			setWidgetLayoutResource(R.layout.preference_actionpreference);
		}
	}
	
	/**
	 * Opens the editor from code exactly as a tap would.
	 */
	public void triggerClick() {
		onClick();
	}
	
	public ActionBundle getAction() {
		return action;
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) {
		View view = super.onCreateView(parent);
		widgetFrame = (LinearLayout) view.findViewById(android.R.id.widget_frame);
		widgetFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(clickListener != null) {
					clickListener.onWidgetClick(ActionPreference.this, view);
				}
			}
		});
		return view;
	}

    public void setClickListener(WidgetClickListener listener) {
        this.clickListener = listener;
    }
}
