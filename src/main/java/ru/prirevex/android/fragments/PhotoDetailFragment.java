/*
 * Pager page whose only data is a file path kept in its arguments. newInstance is how it is built,
 * because onCreateView reads the path back from there. The view is a bare RecyclingImageView,
 * handed to the hosting PhotoDetailActivity's ImageFetcher to fill.
 */
package ru.prirevex.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.stanko.view.RecyclingImageView;

import ru.prirevex.android.activities.PhotoDetailActivity;

/**
 * One page of the photo viewer: the photo whose path is in the arguments, loaded through the
 * activity's ImageFetcher.
 */
public class PhotoDetailFragment extends Fragment {

	public static PhotoDetailFragment newInstance(String photoFilePath) {
		PhotoDetailFragment fragment = new PhotoDetailFragment();
		Bundle args = new Bundle();
		args.putString(PhotoDetailActivity.EXTRA_IMAGE, photoFilePath);
		// Arguments survive the system recreating the fragment, unlike constructor fields, so the
		// path is still there after a restore.
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast requires PhotoDetailActivity as host; any other activity throws
		// ClassCastException here.
		RecyclingImageView imageView = new RecyclingImageView(getActivity(), null);
		((PhotoDetailActivity) getActivity()).getImageFetcher()
				.loadImage(getArguments().getString(PhotoDetailActivity.EXTRA_IMAGE), imageView);
		return imageView;
	}
}
