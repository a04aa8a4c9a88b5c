/*
 * Shows the photo album as a sectioned grid grouped by calendar day, and adds new photos taken
 * with the camera or picked from a gallery. Photos come from DataManager into the static photos
 * list. They are grouped into albumMap, keyed by the start-of-day timestamp, and headers holds the
 * map's keys by section index so the adapter can turn a flat position into a section and an item.
 * The camera button opens a context menu, and the chosen action starts an external activity.
 * onActivityResult moves or copies the image into a new album file, builds a preview, registers
 * the photo and appends it to its day group. onResume reloads everything from DataManager and
 * installs a fresh adapter.
 */
package ru.prirevex.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.stanko.image.ImageCache;
import com.stanko.image.ImageFetcher;
import com.stanko.image.ImageTask;
import com.stanko.image.ImageUtils;
import com.stanko.tools.DeviceInfo;
import com.stanko.tools.FileUtils;
import com.stanko.tools.Log;
import com.stanko.tools.SDCardHelper;
import com.stanko.tools.ViewSizeHelper;
import com.stanko.view.RecyclingImageView;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;

import ru.prirevex.android.R;
import ru.prirevex.android.activities.PhotoDetailActivity;
import ru.prirevex.android.bean.Photo;
import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.utils.SectionableAdapter;
import ru.prirevex.android.views.BuebchenActionBar;

public class PhotoAlbumFragment extends AbstractFragment {

	
	/**
	 * Set in initView from a dimension resource; used both as the fetcher's image size and as the
	 * preview size passed to makePreviewAndSave.
	 */
	public static int mImageThumbSize;
	/**
	 * Created in initView; updateEmptyAlbumMessage and bindView both use it, so they rely on
	 * initView having run first.
	 */
	public static ImageFetcher mImageFetcher;

	/**
	 * Formats only day, month, year and weekday, so parsing a formatted date back drops the time
	 * of day; the same text is shown as the section header.
	 */
	private static final SimpleDateFormat formatter = new SimpleDateFormat("dd MMMMMMM yyyy, EEEEEEE", new Locale("ru"));

	public static ArrayList<Photo> photos;
	/**
	 * Maps a day's midnight timestamp to that day's photos, in the order they appear in photos;
	 * TreeMap keeps the days in ascending order.
	 */
	private TreeMap<Long, ArrayList<Photo>> albumMap = new TreeMap<Long, ArrayList<Photo>>();
	/**
	 * Section index i maps to day key headers.get(i). initHeaders copies the map's keys in
	 * ascending order, and refreshPhotosMap appends any new day at the end.
	 */
	private ArrayList<Long> headers;
	private PhotosAdapter adapter;
	private ListView list;
	private BuebchenActionBar actionBar;

	// add photo action
	static final int ACTION_PHOTO_FROM_CAMERA = 0;
	static final int ACTION_PHOTO_FROM_GALLERY = 1;
	/**
	 * Path the camera writes into; kept in the saved instance state so the result handler can
	 * still find it if the fragment is recreated while the camera runs.
	 */
	File tempCameraPhotoFile;
	public static final String WM_KEY_PHOTO_FILE = "photoFile";
	public static final String WM_KEY_IS_WEEKLY_ALBUM = "isWeeklyAlbum";

	private LinearLayout bgImageContainer;
	private ImageView emptyAlbumView;

	public PhotoAlbumFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Restores the pending camera file path written by onSaveInstanceState.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(WM_KEY_PHOTO_FILE)) {
				tempCameraPhotoFile = new File(savedInstanceState.getString(WM_KEY_PHOTO_FILE));
			}	
		}
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getOnCreateView(inflater, R.layout.activity_photo_album);
	}

	/**
	 * Loads photos before creating the adapter, and creates the image fetcher before
	 * updateEmptyAlbumMessage, which may load the empty-album drawable through it.
	 */
	protected void initView() {

		getPhotoAlbumFiles();

		View view = getView();

		list = (ListView) view.findViewById(R.id.sectionedGrid_list);
		adapter = new PhotosAdapter(getActivity().getLayoutInflater());
		list.setAdapter(adapter);
		list.setDividerHeight(0);

		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(0.25f);
		mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
		mImageFetcher.addImageCache(getActivity(), cacheParams);

		actionBar = (BuebchenActionBar) view.findViewById(R.id.photo_album_action_bar);
		actionBar.setToggleButton(this);
		actionBar.setRightButton(onPhotoCameraPressed, R.drawable.button_camera_selector);
		actionBar.setTitle(R.string.photo_album_title);

		bgImageContainer = (LinearLayout) view.findViewById(R.id.empty_album_image_container);
		emptyAlbumView = (ImageView) view.findViewById(R.id.empty_alum_background_view);
		ViewSizeHelper.fixHeight(emptyAlbumView, R.drawable.empty_gallery, DeviceInfo.displayWidth);
		updateEmptyAlbumMessage();

	}

	/**
	 * With photos present, the empty-album container is hidden and its drawable is released;
	 * otherwise the container is shown and the drawable is loaded through the fetcher.
	 */
	private void updateEmptyAlbumMessage() {
		if (photos.size() != 0) {
			bgImageContainer.setVisibility(View.GONE);
			emptyAlbumView.setImageDrawable(null);
		} else {
			bgImageContainer.setVisibility(View.VISIBLE);
			mImageFetcher.loadImage(new ImageTask(R.drawable.empty_gallery), emptyAlbumView);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		if (tempCameraPhotoFile != null) {
			savedInstanceState.putString(WM_KEY_PHOTO_FILE, tempCameraPhotoFile.getAbsolutePath());
		}

		super.onSaveInstanceState(savedInstanceState);
	}

	private void getPhotoAlbumFiles() {
		photos = DataManager.getPhotoAlbum();

		initPhotosMap();
		initHeaders();
	}

	/**
	 * Rebuilds the whole grouping. For example, a photo modified at 14:30 on some day is formatted
	 * as that day's text and parsed back to 00:00 of that day, so all photos from that day share
	 * one key. If parsing fails, the original timestamp is kept and the photo gets its own key.
	 */
	private void initPhotosMap() {
		albumMap = null;
		albumMap = new TreeMap<Long, ArrayList<Photo>>();

		if (photos.size() != 0) {
			for (Photo photo : photos) {
				Date date = new Date(photo.lastModified);
				String headerString = formatter.format(date);
				try {
					date = formatter.parse(headerString);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Long time = date.getTime();

				if (!albumMap.containsKey(time)) {
					ArrayList<Photo> datedPhotosGroup = new ArrayList<Photo>();
					datedPhotosGroup.add(photo);
					albumMap.put(time, datedPhotosGroup);
				} else {
					ArrayList<Photo> datedPhotosGroup = albumMap.get(time);
					datedPhotosGroup.add(photo);
				}
			}
		}
	}

	private void initHeaders() {
		headers = new ArrayList<Long>(albumMap.keySet());
	}

	/**
	 * Adds one photo to its day group without rebuilding the map, and does nothing while photos is
	 * empty. A day not seen before gets a new group and a new header at the end.
	 */
	private void refreshPhotosMap(Photo photo) {
		if (photos.size() != 0) {
			Date date = new Date(photo.lastModified);
			String headerString = formatter.format(date);
			try {
				date = formatter.parse(headerString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Long time = date.getTime();
			
			if (albumMap.containsKey(time)) {
				ArrayList<Photo> group = albumMap.get(time);
				group.add(photo);
			} else {
				ArrayList<Photo> datedPhotosGroup = new ArrayList<Photo>();
				datedPhotosGroup.add(photo);
				albumMap.put(time, datedPhotosGroup);
				headers.add(time);
			}
		}
	}

	/**
	 * Registers the pressed button for a context menu and opens it at once; the menu is built in
	 * onCreateContextMenu.
	 */
	View.OnClickListener onPhotoCameraPressed = new View.OnClickListener() {
		public void onClick(View v) {
			registerForContextMenu(v);
			getActivity().openContextMenu(v);
		}
	};

	public class PhotosAdapter extends SectionableAdapter {

		public PhotosAdapter(LayoutInflater inflater) {
			super(inflater, R.layout.activity_photo_album_photos_row, R.id.bookRow_header, R.id.bookRow_itemHolder, 0);
		}

		/**
		 * Walks the sections, subtracting each section's size from the position. For example, with
		 * sections of 3 and 2 photos, position 4 skips the first section (4 - 3 = 1) and returns
		 * the second photo of the second day. A position past the last photo returns null.
		 */
		@Override
		public Object getItem(int position) {
			int lastElementPosition = position;
			int mapSize = albumMap.size();
			for (int i = 0; i < mapSize; i++) {

				ArrayList<Photo> photos = albumMap.get(headers.get(i));
				if (lastElementPosition < photos.size()) {
					return photos.get(lastElementPosition);
				}
				lastElementPosition -= photos.size();
			}
			return null;
		}

		@Override
		protected int getDataCount() {
			return photos.size();
		}

		@Override
		protected int getSectionsCount() {
			return albumMap.size();
		}

		@Override
		protected int getCountInSection(int section) {
			return albumMap.get(headers.get(section)).size();
		}

		@Override
		protected int getTypeFor(int position) {
			int lastElementPosition = position;
			int elementsCountForRowType = 0;
			int mapSize = albumMap.size();

			for (int i = 0; i < mapSize; i++) {

				elementsCountForRowType = albumMap.get(headers.get(i)).size();

				if (lastElementPosition < elementsCountForRowType) {
					return i;
				}
				lastElementPosition -= elementsCountForRowType;
			}

			return -1;
		}

		@Override
		protected String getHeaderForSection(int section) {
			Long time = headers.get(section);
			Date date = new Date(time);

			return formatter.format(date);
		}

		/**
		 * Each cell's height is set to a third of the list width, so with three cells per row they
		 * come out square; for example, a 720 px list gives 240 px cells.
		 */
		@Override
		protected void bindView(View row, final int position) {

			final Photo photo = (Photo) getItem(position);

			RecyclingImageView photoView = (RecyclingImageView) row.findViewById(R.id.photoalbum_grid_cell_img);
			ViewGroup.LayoutParams params = photoView.getLayoutParams();
			params.height = list.getWidth() / 3;
			photoView.setLayoutParams(params);
			mImageFetcher.loadImage(photo.photoFile, photoView);

			row.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					Intent intent = new Intent(getActivity(), PhotoDetailActivity.class);
					// The Photo object itself is passed under the file key, and the extra flag
					// marks it as coming from this album.
					intent.putExtra(WM_KEY_PHOTO_FILE, photo);
					intent.putExtra(WM_KEY_IS_WEEKLY_ALBUM, false);
					startActivity(intent);
				}
			});
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		getActivity().getLayoutInflater().inflate(R.layout.select_photo_option_menu_item, null);
		getActivity().getMenuInflater().inflate(R.menu.select_photo_menu, menu);
	}

	/**
	 * Refuses both options while external storage is unavailable, shows an error and returns
	 * false.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;

		if (!SDCardHelper.isExternalStorageAvailable()) {
			Toast.makeText(getActivity(), getString(R.string.sd_card_error), Toast.LENGTH_LONG).show();
			result = false;
		} else {

			switch (item.getItemId()) {
			case R.id.photo_album_camera_selector:
				takePhotoFromCamera();
				break;
			case R.id.photo_album_gallery_selector:
				takePhotoFromGallery();
				break;
			default:
				break;
			}
		}

		return result;
	}

	/**
	 * The chosen file is remembered so onActivityResult can move the shot; nothing starts if no
	 * writable file could be found.
	 */
	void takePhotoFromCamera() {
		File file = getTempPhotoFile();
		if (file != null) {
			tempCameraPhotoFile = file;
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri outputFileUri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			startActivityForResult(intent, ACTION_PHOTO_FROM_CAMERA);
		}
	}

	void takePhotoFromGallery() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(Intent.createChooser(intent, getString(R.string.profile_change_avatar_title)), ACTION_PHOTO_FROM_GALLERY);
	}

	/**
	 * Prefers Prirevex/photo.tmp on external storage. If its directories can't be made or the file
	 * isn't writable, it falls back to a temp file from File.createTempFile. If that isn't
	 * writable either, an error is shown and null is returned. The external name is fixed, so each
	 * new shot reuses the same path.
	 */
	private File getTempPhotoFile() {
		File tmpFile = null;
		if (SDCardHelper.isExternalStorageAvailable()) {
			tmpFile = new File(Environment.getExternalStorageDirectory() + "/Prirevex/photo.tmp");
			if (!FileUtils.makeDirsForFile(tmpFile)) {
				tmpFile = null;
			}
		}

		if (!FileUtils.isWritable(tmpFile)) {
			tmpFile = null;
			try {
				tmpFile = File.createTempFile("photo", null);
			} catch (IOException e) {
				// ignore
			}
		}

		if (!FileUtils.isWritable(tmpFile)) {
			Toast.makeText(getActivity(), getResources().getString(R.string.tempor_file_error), Toast.LENGTH_LONG).show();
			tmpFile = null;
		}

		return tmpFile;
	}

	/**
	 * Results other than RESULT_OK are ignored. Each failure path shows an error and returns
	 * before anything is recorded. A successful camera result is renamed into a fresh album file;
	 * a gallery result is copied from its content URI into that file.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		if (resultCode == Activity.RESULT_OK) {
			if (!SDCardHelper.isExternalStorageAvailable()) {
				Toast.makeText(getActivity(), getResources().getString(R.string.sd_card_error), Toast.LENGTH_SHORT).show();
			} else {

				File photoFile = DataManager.getNewPhotoAlbumFile();

				switch (requestCode) {
				case ACTION_PHOTO_FROM_CAMERA: {
					// move temp photo file; a shot that cannot be moved is reported, not added
					if (!tempCameraPhotoFile.renameTo(photoFile)) {
						Toast.makeText(getActivity(), getResources().getString(R.string.get_photo_error), Toast.LENGTH_SHORT).show();
						return;
					}

					tempCameraPhotoFile = null;
					ImageUtils.deleteLastTakenPhotoDupe(getActivity());
					break;
				}
				case ACTION_PHOTO_FROM_GALLERY: {
					if (imageReturnedIntent != null) {
						Uri imageUri = imageReturnedIntent.getData();

						if (imageUri != null) {
							if (!FileUtils.intentDataToFile(getActivity(), imageUri, photoFile)) {
								Toast.makeText(getActivity(), R.string.profile_change_avatar_from_gallery_error, Toast.LENGTH_SHORT).show();
								return;
							}
						} else {
							Toast.makeText(getActivity(), getResources().getString(R.string.get_photo_error), Toast.LENGTH_SHORT).show();
							return;
						}
					} else {
						Toast.makeText(getActivity(), getResources().getString(R.string.get_photo_error), Toast.LENGTH_SHORT).show();
						return;
					}

					break;
				}
				default: {
					Log.w(this, "onActivityResult returned unknown requestCode");
				}
				}

				// Rotation by EXIF is applied only when the bitmap info reports landscape
				// orientation.
				ImageUtils.BitmapInfo bitmapInfo = ImageUtils.getBitmapInfoFromFile(photoFile);
				if (bitmapInfo.hasLandscapeOrientation) {
					ImageUtils.rotateBitmapByExifAndSave(photoFile);
				}

				// The preview is cached at a location derived from the full photo's path and
				// scaled to the thumbnail size.
				File previewImageFile = SDCardHelper.getFileForPreviewImageCaching(photoFile.getAbsolutePath());
				Bitmap previewImageBitmap = ImageUtils.makePreviewAndSave(photoFile, previewImageFile, mImageThumbSize);

				// The photo is recorded and shown only if a preview bitmap was produced; otherwise
				// (e.g. the camera wrote nothing) the failure is shown and the file is not kept.
				if (previewImageBitmap != null) {

					Photo photo = new Photo(null, previewImageFile.getAbsolutePath(), photoFile.getAbsolutePath(), photoFile.lastModified());

					DataManager.addPhoto(photo);
					refreshPhotosMap(photo);
					adapter.notifyDataSetChanged();

					updateEmptyAlbumMessage();
				} else {
					photoFile.delete();
					Toast.makeText(getActivity(), getResources().getString(R.string.get_photo_error), Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

	/**
	 * Reloads photos and regroups them, then replaces the adapter so the list rebuilds from the
	 * new grouping.
	 */
	@Override
	public void onResume() {
		super.onResume();

		getPhotoAlbumFiles();

		updateEmptyAlbumMessage();

		adapter = new PhotosAdapter(getActivity().getLayoutInflater());
		list.setAdapter(adapter);

	}
}
