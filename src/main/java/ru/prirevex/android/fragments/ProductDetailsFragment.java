/*
 * Shows one Product passed in the arguments under "product": its image, category title, name and
 * description, plus a heart that toggles its favorite flag. initView must run initData first
 * because every view reads the product. A heart click updates the flag, then the icon, then
 * MainActivity's favorites button text.
 */
package ru.prirevex.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.prirevex.android.R;
import ru.prirevex.android.activities.MainActivity;
import ru.prirevex.android.bean.Product;
import ru.prirevex.android.views.BuebchenActionBar;

public class ProductDetailsFragment extends AbstractFragment implements View.OnClickListener {
	private BuebchenActionBar actionBar;
	private ImageButton likeButton;
	private Product product;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getOnCreateView(inflater, R.layout.fragment_product_details);
	}

	private void initData() {
		// ProductsFragment puts the tapped product under this key.
		product = (Product) getArguments().getSerializable("product");
	}

	@Override
	protected void initView() {
		initData();

		View view = getView();

		actionBar = (BuebchenActionBar) view.findViewById(R.id.product_details_action_bar);
		actionBar.setBackButton(this);
		actionBar.disableRightButton();
		actionBar.setTitle(R.string.product_details_title);

		likeButton = (ImageButton) view.findViewById(R.id.details_heart_image_view);
		// Filled heart for favorites, empty heart otherwise; onClick makes the same choice again
		// after toggling.
		likeButton.setImageResource(product.isFavorite ? R.drawable.icon_heart_purple : R.drawable.icon_heart_purple_empty);
		likeButton.setOnClickListener(this);

		ImageView productImage = (ImageView) view.findViewById(R.id.product_details_image_view);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) productImage.getLayoutParams();
		// A quarter of MainActivity.fragmentViewWidth, the same width ProductsFragment gives its
		// list thumbnails; the height comes from the layout.
		layoutParams.width = MainActivity.fragmentViewWidth / 4;
		productImage.setLayoutParams(layoutParams);

		productImage.setImageResource(product.imageResource);

		TextView productCategory = (TextView) view.findViewById(R.id.product_category_title_text);
		productCategory.setText(product.category.title);

		TextView productTitle = (TextView) view.findViewById(R.id.product_detailes_title_view);
		productTitle.setText(product.title);

		TextView productDescription = (TextView) view.findViewById(R.id.product_description_text);
		productDescription.setText(product.description);
	}

	@Override
	public void onClick(View view) {
		if (view == likeButton) {
			// Changes the flag on the Product object held here. The cast below assumes the host
			// activity is MainActivity.
			product.changeFavoriteState();
			likeButton.setImageResource(product.isFavorite ? R.drawable.icon_heart_purple : R.drawable.icon_heart_purple_empty);
			MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.updateFavoritesButtonText();
		}
	}

}
