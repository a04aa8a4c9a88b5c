/*
 * Shows one of four table images, picked by the current period from DataManager and scaled to the
 * display width. When the user returns to this fragment in pregnancy mode, the content is switched
 * to another fragment.
 */
package ru.prirevex.android.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.stanko.image.ImageUtils;
import com.stanko.tools.DeviceInfo;

import ru.prirevex.android.R;
import ru.prirevex.android.activities.MainActivity;
import ru.prirevex.android.bean.User;
import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.views.BuebchenActionBar;

public class FeedingGrowthTableFragment extends AbstractFragment {

	/**
	 * Period thresholds: values up to 15 pick the first image, 16 and 17 each have their own, and
	 * anything above 17 picks the last.
	 */
	private static final int SIX_MONTH_PERIOD = 15;
	private static final int SEVEN_MONTH_PERIOD = 16;
	private static final int EIGHT_MONTH_PERIOD = 17;
	
	private BuebchenActionBar actionBar;
	private ImageView feedingTableView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getOnCreateView(inflater, R.layout.fragment_feeding_growth_table);
	}

	@Override
	protected void initView() {
		View view = getView();

		actionBar = (BuebchenActionBar) view.findViewById(R.id.feeding_growth_table_action_bar);
		actionBar.setToggleButton(this);
		actionBar.disableRightButton();
		actionBar.setTitle(R.string.fragment_feeding_table_title);

		feedingTableView = (ImageView) view.findViewById(R.id.feeding_growth_table_image);
		setTableImage();
	}

	private void setTableImage() {
		int period = DataManager.getCurrentPeriod();

		int resource = 0;
		if (period <= SIX_MONTH_PERIOD) {
			resource = R.drawable.prikorm_4_6;
		} else if (period == SEVEN_MONTH_PERIOD) {
			resource = R.drawable.prikorm_7;
		} else if (period == EIGHT_MONTH_PERIOD) {
			resource = R.drawable.prikorm_8;
		} else if (period > EIGHT_MONTH_PERIOD) {
			resource = R.drawable.prikorm_9_12;
		}

		Bitmap bitmap = ImageUtils
				.getBitmapFromResources(getActivity(), resource);

		if (bitmap != null) {
			ImageUtils.BitmapInfo bitmapInfo = ImageUtils.getBitmapInfoFromResId(resource, getActivity());

			float realWidth = bitmapInfo.width;
			float realHeight = bitmapInfo.height;
			// Scaling keeps the aspect ratio. For example, a 1000x2000 image on a 720-pixel-wide
			// display gives ratio 0.5 and a 720x1440 bitmap.
			float ratio = realWidth / realHeight;
			float newWidth = DeviceInfo.displayWidth;
			float newHeight = newWidth / ratio;

			bitmap = ImageUtils.getResizedBitmap(bitmap, (int)newWidth, (int)newHeight);
		}

		// If loading failed, the null bitmap is still passed, which leaves the image view empty.
		feedingTableView.setImageBitmap(bitmap);
	}

	@Override
	public void onReturnToFragment() {
		super.onReturnToFragment();
		User user = User.getInstance();

		// the feeding table is not shown in pregnancy mode
		if (user.isPregnant) {
			MainActivity activity = (MainActivity) getActivity();
			activity.switchContent(new AboutBuebchenFragment());
		}
	}

}
