/*
 * Shows the metro map as a zoomable image loaded from the app's assets, picking the French or
 * English file by CfgManager.LOCALE. setContentView triggers onContentChanged, which looks up the
 * image view before onCreate calls showMetroImage.
 */
package com.elvatix.stm;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;

import com.elvatix.config.CfgManager;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.IOException;
import java.io.InputStream;

public class MetroMapActivity extends Activity {

	private ImageViewTouch mImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.metro_map_view);

		showMetroImage();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// Runs during setContentView, so mImageView is set before showMetroImage uses it.
		mImageView = (ImageViewTouch) findViewById(R.id.metromapView);

	}

	public void showMetroImage() {

		Bitmap bitmap = null;
		try {
			if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
				bitmap = getBitmapFromAsset("Plan_metro_mobile_fr.png");
			} else {
				bitmap = getBitmapFromAsset("Plan_metro_mobile_ang.png");
			}

			// If the asset cannot be opened, the IOException skips this line and the view keeps no
			// image.
			mImageView.setImageBitmap(bitmap);

		} catch (IOException e) {
		}
	}

	private Bitmap getBitmapFromAsset(String strName) throws IOException {
		AssetManager assetManager = getAssets();

		// The stream is closed after decoding; decodeStream returns null for data it cannot
		// decode.
		try (InputStream istr = assetManager.open(strName)) {
			return BitmapFactory.decodeStream(istr);
		}
	}

}
