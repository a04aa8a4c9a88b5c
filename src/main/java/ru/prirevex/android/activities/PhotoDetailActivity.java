/*
 * Shows one album's photos full screen in a swipeable pager and lets the user delete or share the
 * current photo. initData loads either the weekly or the regular album from DataManager into the
 * static photos list and finds the start index. initUI then builds the action bar, share popup,
 * image fetcher and pager, whose adapter reads that same list. photoIndex is the shared cursor:
 * page swipes update it along with the title, and deletion and every share path read it. Sharing
 * goes to Facebook through listener registration and a facade, or to a named app or any chooser
 * target through an ACTION_SEND intent.
 */
package ru.prirevex.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.socialsharing.common.AuthListener;
import com.nostra13.socialsharing.common.PostListener;
import com.nostra13.socialsharing.facebook.FacebookEvents;
import com.nostra13.socialsharing.facebook.FacebookFacade;
import com.stanko.image.ImageCache;
import com.stanko.image.ImageFetcher;
import com.stanko.image.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.prirevex.android.App;
import ru.prirevex.android.R;
import ru.prirevex.android.bean.Photo;
import ru.prirevex.android.fragments.PhotoDetailFragment;
import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.views.BuebchenActionBar;
import ru.prirevex.android.views.SharePopup;

/**
 * This activity shows photos in full screen mode.
 * A {@link android.support.v4.view.ViewPager} is used to instantiate a fragment for each image.
 */
public class PhotoDetailActivity extends FragmentActivity implements View.OnClickListener,
										SharePopup.OnSharePopupChoiceListener {

	public static final String EXTRA_IMAGE = "extra_image";
	public static final String SLIDESHOW_MODE = "mode";
    public static final int FAVOURITES_MODE_ON = 1, FAVOURITES_MODE_OFF = 0;
	
	private BuebchenActionBar actionBar;
	private AlertDialog.Builder alertDialog;
	
	SharePopup sharePopup;
	private FacebookFacade facebook;
	private AuthListener fbAuthListener;
	private PostListener fbPostListener;
	
	private ImageFetcher mImageFetcher;
	
	/**
	 * Static list shared with the nested adapter; every album reload replaces the object, and
	 * getCount and getItem read it on each pager query.
	 */
	public static ArrayList<Photo> photos;
	private Photo photoFile;
	/**
	 * Zero-based position of the photo on screen; the title shows it plus one.
	 */
	private int photoIndex;
	private boolean isWeeklyAlbum;
	
	private ImagePagerAdapter mAdapter;
	private ViewPager mPager;
	
	/**
	 * Reused buffer; getTitleText clears and refills it instead of allocating a new one.
	 */
	private StringBuffer title = new StringBuffer();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_detail_pager);
		initData();
		initUI();

	}
	
	private void initData() {
		// A missing photoFile extra leaves photoIndex at 0, so the pager opens on the first photo.
		photoFile = (Photo) getIntent().getSerializableExtra("photoFile");
		isWeeklyAlbum = getIntent().getBooleanExtra("isWeeklyAlbum", false);
		if (isWeeklyAlbum)
			photos = DataManager.getWeeklyPhotoAlbum();
        else
            photos = DataManager.getPhotoAlbum();

		if (photoFile != null)
			photoIndex = photos.indexOf(photoFile);
	}
	
	/**
	 * Builds "<position> / <total>"; for example, photoIndex 2 in a 5-photo album gives "3 / 5".
	 * The same buffer object is returned on each call.
	 */
	private StringBuffer getTitleText() {
		return title.replace(0, title.length(), "")
					.append(String.valueOf(photoIndex + 1))
					.append(" / ")
					.append(photos.size());
	}
	
	private void initUI() {
		alertDialog = new AlertDialog.Builder(this);		
		actionBar = (BuebchenActionBar)findViewById(R.id.photo_details_action_bar);
		actionBar.setBackButton(this);
		actionBar.setRightButton(this, R.drawable.button_delete_selector);
		actionBar.setTitle(getTitleText());
		
		sharePopup = new SharePopup(this);
		sharePopup.setOnSharePopupChoiceListener(this);
		
  		//Calculate ideal image size
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int height = displayMetrics.heightPixels;
		int width = displayMetrics.widthPixels;
		// The requested image size is half the longer screen side; for example, a 1280x720 display
		// gives 640 pixels, passed to the ImageFetcher.
		int longest = (height > width ? height : width) / 2;
		
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(0.25f);
	
		// The ImageFetcher takes care of loading images into our ImageView
		// children asynchronously
		mImageFetcher = new ImageFetcher(this, longest);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        mImageFetcher.setImageFadeIn(false);	
		
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
		mPager = (ViewPager)findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setPageMargin((int)getResources().getDimension(R.dimen.image_detail_pager_margin));
		// Keeps one page on each side of the current one alive.
		mPager.setOffscreenPageLimit(1);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pageNumber) {
				// Swipes keep photoIndex in step with the pager; deletion sets it directly
				// instead.
				PhotoDetailActivity.this.photoIndex = pageNumber;
				actionBar.setTitle(getTitleText());
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { }
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Runs after setAdapter so the start index from initData refers to pages the adapter
		// already reports.
		mPager.setCurrentItem(photoIndex);
	}
	
    @Override
    public void onResume() {
        super.onResume();
        // Lets image loading work run normally again after a pause.
        mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While hidden, the fetcher is told to end background tasks early and the cache is written
        // out; onResume clears the first flag.
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cache is closed only on destroy, after onPause has already flushed it.
        mImageFetcher.closeCache();
    }
	
	public ImageFetcher getImageFetcher() {
		return mImageFetcher;
	}
	
	@Override
	public void onClick(View clickedView) {
		// Only a click on the right action-bar button, given the delete image in initUI, is acted
		// on, and an empty album shows no dialog.
		if (clickedView == actionBar.rightButton)
			if (photos.size() == 0) return;
			else {
				showAlertDialog();				
			}
	}
	
	/**
	 * shows alert dialog which confirm user's action of deleting the photo	
	 */
	private void showAlertDialog() {
		// The builder is reused, so each call resets its message and buttons before showing a new
		// dialog.
		alertDialog.setMessage(R.string.photo_details_delete_photo_alert);
		alertDialog.setPositiveButton(R.string.alert_dialog_positive, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deletePhoto();
			}
		});
		alertDialog.setNegativeButton(R.string.alert_dialog_negative, null);
		alertDialog.show();
	}
	
	public void onButtonShareClick(View button) {
		sharePopup.show();
	}
	
	
	/**
	 * When the last photo is deleted, photoIndex moves back so it stays inside the shorter list;
	 * for example, deleting index 4 of 5 leaves index 3 of 4. With a single photo the activity
	 * finishes, but the rest still runs, so the file is still removed and the list reloaded.
	 */
	private void deletePhoto() {
		Photo photoToDelete = photos.get(photoIndex);
		int photosNumber = photos.size();
		if (photosNumber == 1)
			finish();
		else 
			if (photoIndex == photosNumber - 1)
				photoIndex--;
		// The album is read again from DataManager afterwards rather than edited in place.
		DataManager.removePhotoFromDisc(photoToDelete);
		
		if (isWeeklyAlbum)
			photos = DataManager.getWeeklyPhotoAlbum();
        else
            photos = DataManager.getPhotoAlbum();
		
		actionBar.setTitle(getTitleText());
		
		// A fresh adapter is set because the list object was replaced; it rebuilds the pages, then
		// the pager jumps to the adjusted index.
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(photoIndex);
	}

	/**
	 * The main adapter that backs the ViewPager.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
            return photos.size();
		}

		@Override
		public Fragment getItem(int position) {
			Photo photoFile = photos.get(position);
			// The fragment receives the Photo's file path field, not the Photo object.
			return PhotoDetailFragment.newInstance(photoFile.photoFile);
		}
		
		@Override
		public void notifyDataSetChanged() {
			// Reloads the static list before the base class refreshes, so the count comes from the
			// freshly read album.
			if (isWeeklyAlbum)
				photos = DataManager.getWeeklyPhotoAlbum();
			else
				photos = DataManager.getPhotoAlbum();
			super.notifyDataSetChanged(); 
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this); 
		
		// The listeners exist only after a Facebook share was started, and they are unregistered
		// when the activity stops.
		if (fbAuthListener != null) {
			FacebookEvents.removeAuthListener(fbAuthListener);
			FacebookEvents.removePostListener(fbPostListener);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(getBaseContext());
		EasyTracker.getInstance().activityStart(this);

	}
	
	private void showToastOnUIThread(final String text) {
		// Toasts from the Facebook listeners go through runOnUiThread, so they show on the main
		// thread whichever thread calls back.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void handleSharePopupChoice(int positionInList) {
		// Positions 1 to 4 map to Facebook, the com.vkontakte.android package, the ru.ok.android
		// package and the generic chooser; any other position, including 0, does nothing.
		switch (positionInList) {
		case 1: // Facebook
			shareViaFB();
			break;
			
		case 2: // В контакте
			// When no matching activity can take the share, the dialog offers to open that
			// package's store page through a market: URI.
			if (!shareViaIntent("com.vkontakte.android")) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.app_name)
						.setMessage(R.string.vk_not_installed)
						.setPositiveButton(
								R.string.alert_dialog_positive,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.setData(Uri.parse("market://details?id=com.vkontakte.android"));
										startActivity(intent);
									}
								}
							)
							.setNeutralButton(
									R.string.alert_dialog_negative, null)
							.show();
			}
			
			break;
			
		case 3: // Одноклассники
			if (!shareViaIntent("ru.ok.android"))
				new AlertDialog.Builder(this)
						.setTitle(R.string.app_name)
						.setMessage(R.string.ok_not_installed)
						.setPositiveButton(
								R.string.alert_dialog_positive,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.setData(Uri.parse("market://details?id=ru.ok.android"));
										startActivity(intent);
									}
								}
							)	
						.setNeutralButton(
								R.string.alert_dialog_negative,
								null
								)
						.show();
			break;
			
		case 4: // Другое
			shareViaIntent();
			break;
			
		default:
			break;
		}
	}
	
	
	private void shareViaFB() {
		// The pair of an earlier tap is removed, so each outcome is reported once.
		FacebookEvents.removeAuthListener(fbAuthListener);
		FacebookEvents.removePostListener(fbPostListener);
		// Successful authorization leads straight to postOnFB; a failure only shows a toast.
		fbAuthListener = new AuthListener() {
			@Override
			public void onAuthSucceed() {
				postOnFB();
			}
			
			@Override
			public void onAuthFail(String error) { 
				showToastOnUIThread(getString(R.string.share_via_fb_auth_error));
			}
		};
		
		fbPostListener = new PostListener() {
			
			@Override
			public void onPostPublishingFailed() {
				showToastOnUIThread(getString(R.string.share_via_fb_post_error));
			}
			
			@Override
			public void onPostPublished() {
				showToastOnUIThread(getString(R.string.share_via_fb_posted_ok));
			}
			
			@Override
			public void onPostPublishingCancelled() { }

		}; 

		FacebookEvents.addAuthListener(fbAuthListener);
		FacebookEvents.addPostListener(fbPostListener);
		
		// A new facade is created for each share and kept in a field, because postOnFB later
		// publishes through it.
		facebook = new FacebookFacade(this, getString(R.string.app_fb_id));
		
		if (!facebook.isAuthorized()) {
            // If an installed activity matches the Facebook app package, native authorization is
            // used; otherwise the web flow is used.
            if(checkForIntent("com.facebook.katana")) {
                facebook.authorize(fbAuthListener);
            } else {
                facebook.authorizeWeb(fbAuthListener);
            }
		} else 
			postOnFB();
		
	}
	
	/**
	 * posts the photo on facebook. assuming user has authorized at that moment
	 */
	private void postOnFB() {
		// The current photo is decoded through ImageUtils with 612 as its size argument,
		// re-encoded as JPEG at quality 100, and the bytes are published with an empty caption.
		Bitmap bm = ImageUtils.getPreviewBitmapFromFile(new File(photos.get(photoIndex).photoFile), 612);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] imageData = baos.toByteArray();
		facebook.publishImage(imageData, "");
	}
	
	/**
	 * shares the photo via some sharing intents and permittets user to choose
	 * destination from some list
	 */
	private boolean shareViaIntent(String ... sharePackages) {
		
		// Returns whether a share was started. With no packages, any resolvable target opens the
		// chooser. With packages, the first resolved activity whose lowercased package or class
		// name contains one of them is pinned with setPackage before the chooser opens. An empty
		// resolve list returns false without starting anything.
		boolean found = false;
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/jpeg");
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(photos.get(photoIndex).photoFile)));
		shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_inscription));
		
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent, 0);
		if(resInfo.size() == 0)
		    found = false;
		else
		    if (sharePackages == null || sharePackages.length == 0) {
		       //Просто шарим через intent
				found = true;
				startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via_other_client)));
		    }
		    //Нужно найти приложение в списке
			else if (!resInfo.isEmpty()){
			   for(ResolveInfo info: resInfo) {
				   for(String sharePackage: sharePackages)
					   if(info.activityInfo.packageName.toLowerCase(Locale.US).contains(sharePackage) ||
							   info.activityInfo.name.toLowerCase(Locale.US).contains(sharePackage)) {
					   found = true;
					   // This break leaves only the inner loop; the found check below ends the
					   // outer one.
					   break;
				   }
					   
				   if(found) {
					   shareIntent.setPackage(info.activityInfo.packageName); 
					   break;
				   }
			   }
			   
			   if(found)
				   startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via_other_client)));
		    }
	
		return found;
	}

	/**
	 * checks for sharing intent with package names
	 * @param sharePackages package names. Example: com.facebook.katana
	 * @return boolean is there any relevant intent with package name
	 */
	private boolean checkForIntent(String ... sharePackages) {
		boolean found = false;
		
		// The query intent has no type or data, so the result says whether any activity accepting
		// a bare ACTION_SEND belongs to a matching package.
		Intent intent = new Intent(Intent.ACTION_SEND);
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, 0);
		   if(!resInfo.isEmpty()){
			   for(ResolveInfo info: resInfo) {
				   for(String sharePackage: sharePackages)
					   if(info.activityInfo.packageName.toLowerCase(Locale.US).contains(sharePackage) ||
							   info.activityInfo.name.toLowerCase(Locale.US).contains(sharePackage) ) {
					   found = true;
					   break;
				   }
			   }
		   }
		   
		   return found;
	}
	
	/**
	 * Re-initializes the static helpers after the activity is restarted, as AbstractActivity does;
	 * this class extends FragmentActivity instead.
	 */
	@Override
    protected void onRestart() {
        super.onRestart();
        App.initHelpers(getApplicationContext());
    }
}
