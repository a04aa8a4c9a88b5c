/*
 * Shows the user's saved favorites in a list and lets them open, select and delete them. initView
 * loads the favorites from DataManager into favoritItems and binds them through
 * FavoritesListItemAdapter. Each favorite is wrapped with a selection flag, and the adapter reads
 * that same list directly. A tap opens a detail fragment for the item's type, or toggles its
 * selection while isEditMode is on. A long press records the position and opens a context menu
 * whose choices enter edit mode, select items, delete all or cancel. The action bar's right button
 * deletes the selected items from DataManager and from the list.
 */
package ru.prirevex.android.fragments;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.prirevex.android.R;
import ru.prirevex.android.activities.MainActivity;
import ru.prirevex.android.bean.Article;
import ru.prirevex.android.bean.AudioFile;
import ru.prirevex.android.bean.FAQuestion;
import ru.prirevex.android.bean.Product;
import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.model.Favoritable;
import ru.prirevex.android.views.BuebchenActionBar;
import ru.prirevex.android.xml.ArticlesReader;

public class FavoritesFragment extends AbstractFragment implements AdapterView.OnItemClickListener,
		View.OnClickListener, AdapterView.OnItemLongClickListener {

	private BuebchenActionBar actionBar;
	private ListView listView;

	/**
	 * Shared with the adapter, whose getCount, getItem and getView read it by position, so it must
	 * be changed or replaced before notifyDataSetChanged is called.
	 */
	private ArrayList<FavoritsItemWrapper> favoritItems;
	private FavoritesListItemAdapter adapter;

	/**
	 * When true, rows show their checkboxes and a tap toggles selection instead of opening the
	 * item.
	 */
	private boolean isEditMode = false;
	/**
	 * Position from the most recent long press, -1 until one happens; selectFavoriteItem reads it.
	 */
	private int itemPositionToEdit = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getOnCreateView(inflater, R.layout.fragment_favorites);
	}

	/**
	 * Rebuilds favoritItems from DataManager and skips null entries, so all earlier selection
	 * flags are lost. A null or empty source leaves an empty list, never a null one.
	 */
	private void initData() {
		ArrayList<Favoritable> favoritables = DataManager.getFavorits();
		favoritItems = new ArrayList<FavoritsItemWrapper>();

		if (favoritables == null || favoritables.size() == 0) {
			return;
		}

		FavoritsItemWrapper item;

		for (Favoritable fav : favoritables) {
			if (fav != null) {
				item = new FavoritsItemWrapper(fav);
				favoritItems.add(item);
			}
		}
	}

	@Override
	protected void initView() {
		initData();

		View view = getView();

		initActionBar(view);

		listView = (ListView) view.findViewById(R.id.favorites_list_view);
		if (listView != null) {
			// Detaches any earlier adapter first, so when there are no favorites the list shows no
			// rows. The early return below then leaves no listeners set.
			listView.setAdapter(null);
		}
		if (favoritItems == null || favoritItems.size() == 0) {
			return;
		}

		adapter = new FavoritesListItemAdapter();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
		// The position indexes favoritItems directly because the adapter exposes that list in
		// order.
		FavoritsItemWrapper wrapper = favoritItems.get(position);
		
		if (!isEditMode) {

			Favoritable favorite = wrapper.favorite;
			AbstractFragment fragmentTostart = null;
			Bundle bundle = new Bundle();

			// Picks the target fragment by the favorite's runtime class. A favorite matching none
			// of the four types leaves fragmentTostart null, and nothing is started.
			if (favorite instanceof AudioFile) {
				fragmentTostart = new PlayerFragment();
				bundle.putSerializable("song", (AudioFile) favorite);
			} else if (favorite instanceof Product) {
				fragmentTostart = new ProductDetailsFragment();
				bundle.putSerializable("product", (Product) favorite);
			} else if (favorite instanceof FAQuestion) {
				fragmentTostart = new FAQDetailsFragment();
				bundle.putSerializable(FAQuestion.FAQ_EXTRAS_ID, (FAQuestion) favorite);
			} else if (favorite instanceof Article) {
				Article article = (Article) favorite;
				// An article id joins a file name and an index into that file's article list with
				// '*' (escaped because split takes a regex). For example "a*3" gives fileName "a"
				// and index 3, while an id with no '*' opens nothing.
				String[] splittedId = article.id.split("\\*");
				if (splittedId.length <= 1) {
					// we have to have both parts: filename and position in articles list
					return;
				}

				final String fileName = splittedId[0];
				int index;
				try {
					// A non-numeric index part aborts the tap without opening anything.
					index = Integer.valueOf(splittedId[1]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return;
				}

				ArticlesReader reader;
				boolean isPregnant;
				// The article's section title decides which list fragment hosts it and which
				// isPregnant flag the reader is given for the file.
				if (article.sectionTitle == R.string.fragment_child_title) {
					fragmentTostart = new ChildFragment();
					isPregnant = false;
				} else {
					fragmentTostart = new MotherFragment();
					isPregnant = true;
				}

				reader = new ArticlesReader(getActivity(), fileName, isPregnant);
				ArrayList<Article> articles = reader.retrieveInfoList();
				// The index must fall inside the freshly read list. For example, index 3 needs at
				// least four articles; otherwise the tap does nothing.
				if (articles == null || articles.size() == 0 || articles.size() <= index) {
					return;
				}
				// A fresh bundle carries the article read from the file rather than the stored
				// favorite. That article is marked as a favorite and sent together with the
				// favorites-mode flag.
				bundle = new Bundle();

				articles.get(index).isFavorite = true;
				bundle.putSerializable(Article.ARTICLE_EXTRAS, articles.get(index));
				bundle.putBoolean(EXTRAS_FRAGMENT_FAVORITES_MODE, true);
			}

			if (fragmentTostart != null) {
				startFragment(fragmentTostart, bundle);
			}
		} else {
			// In edit mode a tap only flips the row's selection, and the redraw brings the
			// checkbox in line with it.
			wrapper.isSelected = !wrapper.isSelected;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The delete button starts hidden and disabled, and onContextItemSelected reveals it when edit
	 * mode begins.
	 */
	private void initActionBar(View view) {
		actionBar = (BuebchenActionBar) view.findViewById(R.id.favorites_action_bar);
		actionBar.setTitle(R.string.favorites_title);
		actionBar.setToggleButton(this);
		actionBar.setRightButton(this, R.drawable.button_delete_selector);
		actionBar.rightButton.setVisibility(View.INVISIBLE);
		actionBar.rightButton.setEnabled(false);
	}

	@Override
	public void onClick(View v) {

		// Only clicks on the delete button do anything here.
		if (v == actionBar.rightButton) {

			// Selected wrappers are collected first, so favoritItems is not modified while it is
			// being iterated.
			ArrayList<FavoritsItemWrapper> itemsToDelete = new ArrayList<FavoritsItemWrapper>();
			for (FavoritsItemWrapper item : favoritItems) {
				if (item.isSelected) {
					itemsToDelete.add(item);
				}
			}

			ArrayList<Favoritable> favoritsToDelete = new ArrayList<Favoritable>();
			for (FavoritsItemWrapper item : itemsToDelete) {
				favoritsToDelete.add(item.favorite);
				DataManager.removeSelectedFavorites(favoritsToDelete);
			}

			// Wrappers do not override equals, so removeAll drops exactly the wrapper objects
			// collected above.
			favoritItems.removeAll(itemsToDelete);

			// After the removal the fragment leaves edit mode, redraws without checkboxes,
			// refreshes the activity's favorites button text and hides the delete button again.
			isEditMode = false;
			adapter.notifyDataSetChanged();
			((MainActivity) getActivity()).updateFavoritesButtonText();

			actionBar.rightButton.setVisibility(View.INVISIBLE);
			actionBar.rightButton.setEnabled(false);
			return;
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3) {

		// remember the item and let the list show the editing context menu
		itemPositionToEdit = position;
		// Returning false leaves the long press unconsumed, so the now-registered list goes on to
		// open its context menu.
		registerForContextMenu(listView);

		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		getActivity().getLayoutInflater().inflate(R.layout.select_photo_option_menu_item, null);
		getActivity().getMenuInflater().inflate(R.menu.menu_favorites_fragment_edite, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Every menu choice first enters edit mode and shows the delete button, including cancel
		// and delete all. Those two then switch both back off.
		isEditMode = true;

		actionBar.rightButton.setVisibility(View.VISIBLE);
		actionBar.rightButton.setEnabled(true);
		adapter.notifyDataSetChanged();

		switch (item.getItemId()) {

			case R.id.menu_favorites_edite:
				editFavoriteItem();
				break;

			case R.id.menu_favorites_select:
				selectFavoriteItem();
				break;

			case R.id.menu_favorites_select_all:
				selectAllFavoriteItems();
				break;

			case R.id.menu_favorites_delete_all:
				deleteAllFavoriteItems();
				break;

			case R.id.menu_favorites_cancel:
				cancelEditing();
				break;

			default:
				break;
		}
		return true;
	}

	private void editFavoriteItem() {

	}

	private void selectFavoriteItem() {
		// Relies on itemPositionToEdit having been set by the long press that opened this menu.
		favoritItems.get(itemPositionToEdit).setSelected(true);
		adapter.notifyDataSetChanged();
	}

	private void selectAllFavoriteItems() {

		// The adapter's count is favoritItems.size(), so every wrapper is marked.
		int itemsNumber = adapter.getCount();
		for (int i = 0; i < itemsNumber; i++) {
			favoritItems.get(i).setSelected(true);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Removes each listed favorite from DataManager, then swaps in a new empty list. The adapter
	 * sees it because it reads the field on every call.
	 */
	private void deleteAllFavoriteItems() {
		ArrayList<Favoritable> favoritsToDelete = new ArrayList<Favoritable>();
		for (FavoritsItemWrapper item : favoritItems) {
			favoritsToDelete.add(item.favorite);
			DataManager.removeSelectedFavorites(favoritsToDelete);
		}

		favoritItems = new ArrayList<FavoritesFragment.FavoritsItemWrapper>();
		isEditMode = false;
		adapter.notifyDataSetChanged();
		((MainActivity) getActivity()).updateFavoritesButtonText();

		actionBar.rightButton.setVisibility(View.INVISIBLE);
		actionBar.rightButton.setEnabled(false);
	}

	private void cancelEditing() {
		isEditMode = false;

		// Clears every selection, so the next edit session starts with no rows selected.
		int itemsNumber = adapter.getCount();
		FavoritsItemWrapper item;
		for (int i = 0; i < itemsNumber; i++) {
			item = favoritItems.get(i);
			item.setSelected(false);
		}
		adapter.notifyDataSetChanged();

		actionBar.rightButton.setVisibility(View.INVISIBLE);
		actionBar.rightButton.setEnabled(false);
	}

	@Override
	protected void onReturnToFragment() {
		super.onReturnToFragment();
		// adapter exists only if a non-empty list was shown before. In that case the list is
		// reloaded from DataManager to reflect its current contents; otherwise nothing changes
		// here.
		if (adapter != null) {
			initData();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Pairs a favorite with its row's selection flag. The flag lives only in this fragment and is
	 * not passed to DataManager.
	 */
	private class FavoritsItemWrapper {
		public Favoritable favorite;
		public boolean isSelected;

		public FavoritsItemWrapper(Favoritable fav) {
			favorite = fav;
			isSelected = false;
		}

		public void setSelected(boolean selected) {
			this.isSelected = selected;
		}
	}

	final class FavoritesListItemAdapter extends BaseAdapter {

		private final LayoutInflater inflater = getActivity().getLayoutInflater();

		public FavoritesListItemAdapter() {

		}

		@Override
		public int getCount() {
			return favoritItems.size();
		}

		@Override
		public Object getItem(int position) {
			return favoritItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the fragment works with positions, not ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			FavoritsItemWrapper favoriteItem = favoritItems.get(position);
			Favoritable favoritable = favoriteItem.favorite;
			ViewHolder viewHolder;

			// New rows inflate the layout and attach the shared listeners once, while recycled
			// rows reuse the holder kept in their tag.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.fragment_favorites_list_item, null);

				CheckBox editCheckBox = (CheckBox) convertView.findViewById(R.id.favorites_item_check_box);
				editCheckBox.setOnCheckedChangeListener(checkBoxPressed);

				TextView favoritTitle = (TextView) convertView.findViewById(R.id.favorites_item_title_view);
				TextView sectionButton = (TextView) convertView.findViewById(R.id.favorites_item_section_view);
				sectionButton.setOnClickListener(sectionButtonPressed);

				viewHolder = new ViewHolder(editCheckBox, favoritTitle, sectionButton);

				convertView.setTag(viewHolder);

			} else {

				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Tags tie the recycled views to the current favorite and wrapper, so the shared
			// listeners can tell which row was touched.
			viewHolder.sectionButton.setTag(favoritable);
			viewHolder.checkBox.setVisibility(isEditMode ? View.VISIBLE : View.GONE);

			viewHolder.favoritTitle.setText(favoritable.getTitle());

			viewHolder.sectionButton.setText(favoritable.getSectionTitle());
			// Tints the section label's background shape with the favorite's section color. The
			// cast requires that background to be a GradientDrawable.
			GradientDrawable bgDrawable = (GradientDrawable) viewHolder.sectionButton.getBackground();
			bgDrawable.setColor(getResources().getColor(favoritable.getSectionColor()));

			viewHolder.sectionButton.setTextColor(getResources().getColor(R.color.white));

			// The tag is set before setChecked because setChecked can fire checkBoxPressed, which
			// writes into the wrapper found in the tag. In the other order, a recycled row would
			// update the item it showed before.
			viewHolder.checkBox.setTag(favoriteItem);
			viewHolder.checkBox.setChecked(favoriteItem.isSelected);

			return convertView;
		}

	}

	private static class ViewHolder {
		public final CheckBox checkBox;
		public final TextView favoritTitle;
		public final TextView sectionButton;

		public ViewHolder(CheckBox checkBox, TextView favoritTitle, TextView sectionButton) {
			this.checkBox = checkBox;
			this.favoritTitle = favoritTitle;
			this.sectionButton = sectionButton;
		}
	}

	/**
	 * Copies the checkbox state into the wrapper and tints the row gray when checked and
	 * transparent when not. It also runs when getView restores a recycled row's checked state.
	 */
	private CompoundButton.OnCheckedChangeListener checkBoxPressed = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			((FavoritsItemWrapper) buttonView.getTag()).setSelected(isChecked);
			View view = (View) buttonView.getParent();
			if (isChecked) {
				view.setBackgroundColor(getResources().getColor(R.color.favorites_edit_cell_background_gray));
			} else {
				view.setBackgroundColor(0); // 0 = transparent
			}
		}
	};

	/**
	 * Outside edit mode, tapping the section label opens the whole section the favorite belongs to
	 * rather than the item itself. The chosen fragment replaces the content through MainActivity.
	 */
	private View.OnClickListener sectionButtonPressed = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (!isEditMode) {
				Favoritable favoritable = (Favoritable) view.getTag();
				if (favoritable != null) {
					AbstractFragment fragmentTostart = null;

					if (favoritable instanceof AudioFile) {
						fragmentTostart = new LullabyFragment();
					} else if (favoritable instanceof Product) {
						fragmentTostart = new ProductsFragment();
					} else if (favoritable instanceof FAQuestion) {
						fragmentTostart = new FAQFragment();
					} else if (favoritable instanceof Article) {
						Article article = (Article) favoritable;
						if (article.sectionTitle == R.string.fragment_child_title) {
							fragmentTostart = new ChildFragment();
						} else {
							fragmentTostart = new MotherFragment();
						}
					}

					if (fragmentTostart != null) {
						((MainActivity) getActivity()).switchContent(fragmentTostart);
					}
				}
			}
		}
	};
}
