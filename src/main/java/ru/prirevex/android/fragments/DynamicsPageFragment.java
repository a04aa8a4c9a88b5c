/*
 * Displays one child's name and a summary of the latest measurement as a single pager page. create
 * stores the child and the graph type in fields, and onSaveInstanceState writes them to the state
 * bundle. onCreateView reads them back when the page is recreated without them, then inflates the
 * layout and fills both text views. getParamsText chooses which last recorded entry to format from
 * the graph type.
 */
package ru.prirevex.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.prirevex.android.R;
import ru.prirevex.android.bean.Child;
import ru.prirevex.android.bean.HeadBreastGirthDynamicsInfo;
import ru.prirevex.android.bean.HeightWeightDynamicsInfo;
import ru.prirevex.android.model.DataManager;

public class DynamicsPageFragment extends Fragment {
	private Child child;
	private View view;
	private TextView childNameView;
	private TextView childDetailsView;
	private int graphType;

	/**
	 * The child and the graph type are set directly on the instance. When the system recreates the
	 * page, onSaveInstanceState is what restores them.
	 */
	public static DynamicsPageFragment create(Child child, int graphType, int childrenNumber) {
		DynamicsPageFragment fragment = new DynamicsPageFragment();
		fragment.child = child;
		fragment.graphType = graphType;
		return fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A page the system makes again (e.g. after a rotation) gets its child and type back.
		outState.putSerializable("child", child);
		outState.putInt(AbstractFragment.GRAPH_TYPE, graphType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A non-null child means create supplied it, so the bundle is read only for a page rebuilt
		// without one.
		if (child == null && savedInstanceState != null) {
			child = (Child) savedInstanceState.getSerializable("child");
			graphType = savedInstanceState.getInt(AbstractFragment.GRAPH_TYPE);
		}
		view = inflater.inflate(R.layout.activity_dynamics_pager_item, null);
		childNameView = (TextView) view.findViewById(R.id.dynamics_pager_item_child_name);
		childDetailsView = (TextView) view.findViewById(R.id.dynamics_pager_item_child_details);
		setChildDetails();
		return view;
	}

	public void setChildDetails() {
		childNameView.setText(child.name);
		childDetailsView.setText(getParamsText());
	}

	private String getParamsText() {
		// Returns an empty string when there is no child, when no entry is stored for it, or when
		// the graph type is not one of the three handled.
		String text = "";

		if (child!=null) {
			// 1 - girth, 0 - height and weight, 2 - feeding (shows the last weight)
			if (this.graphType== AbstractFragment.GRAPH_TYPE_GIRTH) {
				HeadBreastGirthDynamicsInfo girth = (HeadBreastGirthDynamicsInfo) DataManager.getLastDynamicsInfo(child, this.graphType);
				text = girth== null? "":String.format(getString(R.string.girth_dynamics_format), girth.headGirth, girth.breastGirth);
			} else if (this.graphType== AbstractFragment.GRAPH_TYPE_HEIGHT_WEIGHT) {
				HeightWeightDynamicsInfo heightWeight = (HeightWeightDynamicsInfo) DataManager.getLastDynamicsInfo(child, this.graphType);
				text = heightWeight== null? "":String.format(getString(R.string.weight_height_dynamics_format), heightWeight.weight, heightWeight.height);
			} else if (this.graphType== AbstractFragment.GRAPH_TYPE_FEEDING_DYNAMICS) {
				// The feeding page formats only the weight, taken from the child's latest height
				// and weight entry.
				HeightWeightDynamicsInfo heightWeight = (HeightWeightDynamicsInfo) DataManager.getLastDynamicsInfo(child, AbstractFragment.GRAPH_TYPE_HEIGHT_WEIGHT);
				text = heightWeight== null? "":String.format(getString(R.string.weight_dynamics_format), heightWeight.weight);
			}
		}

		return text;
	}
}
