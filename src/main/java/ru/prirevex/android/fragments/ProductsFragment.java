/*
 * Shows the product catalog as a sectioned list, one section per category, with a drop-down list
 * of categories to filter by and a text search. Two fields carry the list's shape: headers gives
 * the order of the sections and productsMap gives each section's products. initProductsMap and
 * initSearchResultMap rebuild both, and productAdapter reads them after notifyDataSetChanged. The
 * chosen category is held in a static field and in shared preferences, so a new instance reopens
 * with the same filter; thumbnails load through an ImageFetcher made in initData and released in
 * onDestroy.
 */
package ru.prirevex.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.stanko.image.ImageCache;
import com.stanko.image.ImageFetcher;
import com.stanko.image.ImageUtils;
import com.stanko.tools.Log;
import com.stanko.tools.SharedPrefsHelper;
import com.stanko.tools.ViewSizeHelper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

import ru.prirevex.android.R;
import ru.prirevex.android.activities.MainActivity;
import ru.prirevex.android.bean.Category;
import ru.prirevex.android.bean.Product;
import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.model.SearchFragment;
import ru.prirevex.android.utils.SectionableAdapter;
import ru.prirevex.android.views.BuebchenActionBar;

public class ProductsFragment extends AbstractFragment implements SearchFragment, AdapterView.OnItemClickListener {
	private static final String SELECTED_PRODUCTS_CATEGORY_NAME = "selectedProductsCategoryName";
	private static final String SELECTED_PRODUCTS_CATEGORY_ID = "selectedProductsCategoryId";
	/**
	 * Static, so every instance in the process shares it; initData overwrites it from preferences
	 * when an id is stored.
	 */
	private static Category selectedCategory;
	private BuebchenActionBar actionBar;
	private ProductListViewItemAdapter productAdapter;
	private ArrayList<Product> products;
	private ArrayList<Category> categories;
	/**
	 * A fixed locale keeps search lowercasing independent of the device language.
	 */
	private Locale locale = new Locale("ru");
	private CategoryListViewItemAdapter categoryAdapter;
	private ListView categoryListView;
	private Category allProductionCat;
	private ArrayList<Category> headers;
	/**
	 * A TreeMap without a comparator orders and finds keys by Category's natural ordering, so
	 * Category has to be comparable and lookups go through compareTo. Section order comes from
	 * headers, not from this map.
	 */
	private TreeMap<Category, ArrayList<Product>> productsMap;
	public RelativeLayout categoriesContainer;
	private final static String BUEBCHEN_BRAND = "Bubchen";
	private static final String NUK_BRAND = "Nuk";
	private Category buebchenCategory;
	private Category nukCategory;
	private ListView productsListView;
	public int categoryId;

	protected int targetImageWidth;
	protected ImageFetcher mImageFetcher;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getOnCreateView(inflater, R.layout.fragment_products);
	}

	private void initData() {
		// restores the previously selected category, if any
		Integer storedSelectedCategoryId = SharedPrefsHelper.getInteger(SELECTED_PRODUCTS_CATEGORY_ID, null);
		if (storedSelectedCategoryId != null) {
			selectedCategory = new Category(storedSelectedCategoryId, SharedPrefsHelper.getString(getActivity(),
					SELECTED_PRODUCTS_CATEGORY_NAME));
		}

		products = DataManager.getProductsList();
		categories = new ArrayList<Category>(DataManager.getCategoriesList());
		// adds an "all production" category to the beggining of the categories
		// list

		allProductionCat = new Category(0, getString(R.string.products_category_all_production_title));

		// Added at index 0 unless an equal category is already there. The drop-down then shows it
		// first, and positions in onItemClick match this list.
		if (!categories.contains(allProductionCat)) {
			categories.add(0, allProductionCat);
		}

		if (selectedCategory != null && selectedCategory.id != 0) {
			initProductsMap(selectedCategory);
		} else {
			initProductsMap(null);
		}

		// Thumbnails are a quarter of MainActivity.fragmentViewWidth, the same width the details
		// screen uses.
		targetImageWidth = MainActivity.fragmentViewWidth / 4;
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				0.25f);
		mImageFetcher = new ImageFetcher(getActivity(), targetImageWidth);
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		mImageFetcher.addImageCache(getActivity(), cacheParams);

	}

	private TreeMap<Category, ArrayList<Product>> initProductsMap(Category categoryToSort) {
		// With no filter, every category becomes a section, the "all production" entry included.
		// With a filter, the one chosen category is the only section.
		if (categoryToSort == null) {
			headers = new ArrayList<Category>(categories);
		} else {
			// if a filter is selected, sets the categorie with the filter field
			// selected by the user as headers for the table of contents
			headers = new ArrayList<Category>();
			headers.add(categoryToSort);
		}
		// because there is already a brands category, here we check for
		// primitive brands categories and if ony one is selected we do a
		// special routine of filtering the list of products.
		productsMap = new TreeMap<Category, ArrayList<Product>>();

		// headers is never empty here: it is either the one given category or a copy of
		// categories, which holds at least the "all production" entry.
		Category firstCatogory = headers.get(0);
		// Brand branch: when the only section is the very object held in buebchenCategory or
		// nukCategory, products are picked by their brand string instead of by category.
		if (headers.size() == 1 && (firstCatogory == buebchenCategory || firstCatogory == nukCategory)) {

			ArrayList<Product> categorieProducts = new ArrayList<Product>();
			String brand = firstCatogory == buebchenCategory ? BUEBCHEN_BRAND : NUK_BRAND;

			for (int i = 0; i < products.size(); i++) {
				Product p = products.get(i);
				if (p.brand.equals(brand)) {
					categorieProducts.add(p);
				}
			}
			productsMap.put(firstCatogory, categorieProducts);

			return productsMap;
		}

		for (Category cat : headers) {

			ArrayList<Product> categorieProducts = new ArrayList<Product>();

			for (int i = 0; i < products.size(); i++) {
				Product p = products.get(i);
				// Each section gets the products whose category equals its header, kept in the
				// order of the products list.
				if (p.category.equals(cat)) {
					categorieProducts.add(p);
				}
			}
			productsMap.put(cat, categorieProducts);
		}

		return productsMap;
	}

	@Override
	protected void initView() {
		initData();
		View view = getView();
		actionBar = (BuebchenActionBar) view.findViewById(R.id.products_action_bar);
		actionBar.setToggleButton(this);

		actionBar.setSearchButton(this);
		actionBar.setTitle(R.string.products_title);

		actionBar.setDropDownButton(this);

		productsListView = (ListView) view.findViewById(R.id.products_list_view);

		// Add dummy footer view for padding at the buttom so it is not blocked
		// from the user
		View listFooter = getActivity().getLayoutInflater().inflate(R.layout.period_selector, productsListView, false);
		listFooter.setVisibility(View.INVISIBLE);
		productsListView.addFooterView(listFooter);

		productAdapter = new ProductListViewItemAdapter(getActivity().getLayoutInflater());
		productsListView.setAdapter(productAdapter);

		categoriesContainer = (RelativeLayout) view.findViewById(R.id.categories_list_container);
		categoryListView = (ListView) view.findViewById(R.id.categories_list_view);
		categoryAdapter = new CategoryListViewItemAdapter();
		categoryListView.setAdapter(categoryAdapter);
		categoryListView.setOnItemClickListener(this);

		// A restored filter starts with the category list hidden and the drop-down indicator
		// unchecked.
		if (selectedCategory != null) {
			categoriesContainer.setVisibility(View.GONE);
			actionBar.dropDownButton.setButtonDrawable(R.drawable.products_drop_down_menu_indicator);
			actionBar.dropDownButton.setChecked(false);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
		if (parentView == categoryListView) {

			categoriesContainer.setVisibility(View.GONE);
			actionBar.dropDownButton.setButtonDrawable(R.drawable.products_drop_down_menu_indicator);
			actionBar.dropDownButton.setChecked(false);

			// position indexes categories, the same list CategoryListViewItemAdapter shows, so it
			// maps straight to the tapped entry.
			Category catToSort = categories.get(position);
			int categoryId = catToSort.id;
			selectedCategory = catToSort;

			// Saved so that initData restores this filter the next time the fragment is built.
			SharedPrefsHelper.save(getActivity(), SELECTED_PRODUCTS_CATEGORY_ID, categoryId);
			SharedPrefsHelper.save(getActivity(), SELECTED_PRODUCTS_CATEGORY_NAME, catToSort.title);
			// Choosing "all production" clears the filter and shows every category as a section.
			if (categoryId == 0) {
				initProductsMap(null);
			} else {
				initProductsMap(catToSort);
			}

			// refill products list
			productAdapter.notifyDataSetChanged();

			categoriesContainer.setVisibility(View.GONE);
			actionBar.dropDownButton.setChecked(false);
			categoryAdapter.notifyDataSetChanged();

		}
	}

	final class ProductListViewItemAdapter extends SectionableAdapter {

		public ProductListViewItemAdapter(LayoutInflater inflater) {
			super(inflater, R.layout.fragment_products_row, R.id.products_row_header, R.id.products_row_items_container, 0);
		}

		@Override
		public Object getItem(int position) {
			// position is a flat index across sections. With sections of 3 and 5 products,
			// position 4 skips the first section (4 - 3 = 1) and returns the second product of the
			// second section. A position past the last section gives null.
			int mapSize = headers.size();
			for (int i = 0; i < mapSize; i++) {
				ArrayList<Product> sectionProducts = productsMap.get(headers.get(i));
				if (position < sectionProducts.size()) {
					return sectionProducts.get(position);
				}
				position -= sectionProducts.size();
			}
			return null;
		}

		@Override
		protected int getDataCount() {
			return products.size();
		}

		@Override
		protected int getSectionsCount() {
			return headers.size();
		}

		@Override
		protected int getCountInSection(int index) {
			// The header's list is looked up in productsMap, so each header needs an entry there.
			// Both map builders add one for every header they add.
			return productsMap.get(headers.get(index)).size();
		}

		@Override
		protected int getTypeFor(int position) {
			// Same walk as getItem, but it returns the section index. With sections of 3 and 5,
			// position 4 gives 1, and a position past the end gives -1.
			int runningTotal = 0;
			int mapSize = productsMap.size();
			for (int i = 0; i < mapSize; i++) {
				ArrayList<Product> sectionProducts = productsMap.get(headers.get(i));
				int sectionCount = sectionProducts.size();
				if (position < runningTotal + sectionCount) {
					return i;
				}
				runningTotal += sectionCount;
			}
			return -1;
		}

		@Override
		protected String getHeaderForSection(int section) {
			Category productCategory = headers.get(section);
			return productCategory.title;
		}

		@Override
		protected void bindView(View convertView, int position) {
			final Product product = (Product) getItem(position);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.product_image_view);

			ViewSizeHelper.setWidth(imageView, targetImageWidth);
			// An image resource of 0 means none. The bitmap is cleared so that a recycled row does
			// not keep the previous product's picture.
			if (product.imageResource != 0) {
				mImageFetcher.loadImage(ImageUtils.getUriOfBitmapFromResources(getActivity(), product.imageResource), imageView);
			} else {
				imageView.setImageBitmap(null);
			}
			Log.i(this, "bindView(): setImageResource(): " + product.imageResource);

			TextView productTitle = (TextView) convertView.findViewById(R.id.product_title_text);
			productTitle.setText(product.title);

			TextView productDescription = (TextView) convertView.findViewById(R.id.product_description_text_view);
			productDescription.setText(product.description);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					Bundle bundle = new Bundle();
					// ProductDetailsFragment reads the product back from this key.
					bundle.putSerializable("product", product);
					startFragment(new ProductDetailsFragment(), bundle);

				}
			});
		}

	}

	final class CategoryListViewItemAdapter extends BaseAdapter {

		private final LayoutInflater inflater;

		public CategoryListViewItemAdapter() {
			this.inflater = getActivity().getLayoutInflater();
		}

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public Object getItem(int position) {
			return categories.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The category id doubles as the row id.
			return categories.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Category category = categories.get(position);
			CategoryViewHolder viewHolder;

			// Inflates a row only when none is recycled, and keeps its TextView in a holder tag so
			// reused rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fragment_category_list_item, null);

				TextView title = (TextView) convertView.findViewById(R.id.category_text_view);

				viewHolder = new CategoryViewHolder(title);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (CategoryViewHolder) convertView.getTag();
			}

			// binding
			viewHolder.categoryTitle.setText(category.title);

			return convertView;
		}
	}

	private static class CategoryViewHolder {
		// TextView
		public TextView categoryTitle;

		public CategoryViewHolder(TextView title) {
			categoryTitle = title;
		}

	}

	// search
	@Override
	public void performSearch(String keyWord) {

		// Matching is a case-insensitive substring test over title, brand, category title and
		// description. An empty keyword is contained in every string, so it matches every product.
		keyWord = keyWord.toLowerCase(locale);
		ArrayList<Product> searchResult = new ArrayList<Product>();

		for (Product product : products) {
			if (product.title.toLowerCase(locale).contains(keyWord) || product.brand.toLowerCase(locale).contains(keyWord)
					|| product.category.title.toLowerCase(locale).contains(keyWord)
					|| product.description.toLowerCase(locale).contains(keyWord)) {
				searchResult.add(product);
			}
		}

		// With no matches the toast is shown and the current sections stay as they were.
		if (searchResult.size() == 0)
			// No results message to the user
			Toast.makeText(getActivity(), getString(R.string.search_result_empty), Toast.LENGTH_SHORT).show();
		else {
			// fill the product list
			initSearchResultMap(searchResult);
			productAdapter.notifyDataSetChanged();
		}

	}

	private TreeMap<Category, ArrayList<Product>> initSearchResultMap(ArrayList<Product> searchResult) {
		headers = new ArrayList<Category>();
		productsMap = new TreeMap<Category, ArrayList<Product>>();

		// Sections follow the order in which each category first appears in the results. Products
		// A (category X), B (Y) and C (X) give headers X, Y, with X holding A and C. A search does
		// not change selectedCategory.
		for (Product product : searchResult) {

			Category cat = product.category;

			// See if the category exists
			if (productsMap.containsKey(cat)) {
				ArrayList<Product> categorizedProducts = productsMap.get(cat);
				categorizedProducts.add(product);
			} else {
				ArrayList<Product> categorizedProducts = new ArrayList<Product>();
				categorizedProducts.add(product);
				productsMap.put(cat, categorizedProducts);

				// save the category as a section header
				headers.add(cat);
			}
		}

		// Adds an "all production" category
		if (!categories.contains(allProductionCat)) {
			// The drop-down adapter reads categories directly, so it must be told the list
			// changed.
			categories.add(0, allProductionCat);
			categoryAdapter.notifyDataSetChanged();
		}

		return productsMap;
	}

	@Override
	public void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
		// The adapter exists only once initView has run.
		if (productAdapter != null)
			productAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.setPauseWork(false);
		// Stops pending image work, then flushes, closes and clears the fetcher's cache, in that
		// order.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		mImageFetcher.closeCache();
		mImageFetcher.clearCache();
	}
}
